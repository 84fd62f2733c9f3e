/*
 * Lets the user crop an image given by its file path and returns the crop as a new PNG file. The
 * "path" extra is decoded and shown in ClipImageLayout. Pressing the clip button crops the image
 * on a worker thread, saves it under the takeout/cache folder of external storage, and finishes
 * with RESULT_OK and the new file's "path".
 */
package com.brivevel.waimai.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.brivevel.waimai.BaseActivity;
import com.brivevel.waimai.R;
import com.brivevel.waimai.utils.ImageTools;
import com.brivevel.waimai.widget.ClipImageLayout;

import java.io.File;

public class ClipActivity extends BaseActivity {
	private ClipImageLayout mClipImageLayout;
	private String path;
	private ProgressDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clipimage);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		

		loadingDialog = new ProgressDialog(this);
		loadingDialog.setTitle(getString(R.string.请稍后));
		
		path = getIntent().getStringExtra("path");
		// A missing path or an absent file only shows a toast and returns, leaving the screen open
		// with no bitmap and no clip listener.
		if (TextUtils.isEmpty(path)||!new File(path).exists()) {
			Toast.makeText(this, R.string.图片加载失败, Toast.LENGTH_SHORT).show();
			return;
		}
		Bitmap bitmap = ImageTools.convertToBitmap(path, 600, 600);
		// If decoding returns null, the same toast is shown and the clip button gets no listener.
		if (bitmap==null)
			Toast.makeText(this, R.string.图片加载失败, Toast.LENGTH_SHORT).show();
		else {
			mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
			mClipImageLayout.setBitmap(bitmap);
			
			Button mButton = (Button) findViewById(R.id.id_action_clip);
			mButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadingDialog.show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Clipping and the PNG write run on a worker thread. The file name is
							// the current time in milliseconds, which gives each clip its own
							// file.
							Bitmap bitmap = mClipImageLayout.clip();
							String path = Environment.getExternalStorageDirectory() + "/takeout/cache/"
									+ System.currentTimeMillis() + ".png";
							ImageTools.savePhotoToSDCard(bitmap, path);
							loadingDialog.dismiss();
							
							Intent i = new Intent();
							i.putExtra("path", path);
							setResult(RESULT_OK, i);
							finish();
						}
					}).start();
				}
			});
		}
	}

}
