/*
 * Shows the signed-in account's profile (nickname, mobile, avatar and WeChat binding) and lets the
 * user replace the avatar. Tapping the avatar opens a popup with two choices, camera or gallery.
 * Either choice yields a local file path, which is handed to ClipActivity. The path ClipActivity
 * returns is Base64-encoded, stored as the account's temppath, and posted to "member/uploadface".
 * onResume re-reads the account each time and prefers that local temppath image. The pending
 * camera file name is kept in the instance state so the captured file can still be found if the
 * activity is recreated.
 */
package com.brivevel.waimai.activity;

import Decoder.BASE64Encoder;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivevel.waimai.BaseActivity;
import com.brivevel.waimai.R;
import com.brivevel.waimai.model.AccountInfo;
import com.brivevel.waimai.model.UserInfos;
import com.brivevel.waimai.model.JHRepo;
import com.brivevel.waimai.utils.ApiModule;
import com.brivevel.waimai.utils.Global;
import com.brivevel.waimai.utils.Utils;
import com.brivevel.waimai.utils.WaiMaiApplication;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout title_bar, modifyPasswdLayout;
	private TextView tv_title, photograph, albums;
	private TextView title_text;
	private ImageView title_back;
	private ImageView head;
	/**
	 * Directory for camera output, with a trailing slash so that photoSaveName can be appended
	 * directly.
	 */
	private String photoSavePath;// 保存的确定路径
	private String photoSaveName;// 图片名
	/**
	 * Full path of the image just taken or picked; it is the path sent to ClipActivity.
	 */
	private String path;// 图片全路径
	/**
	 * Request code for the gallery pick; PHOTOTAKE is the camera capture and IMAGE_COMPLETE is the
	 * ClipActivity result.
	 */
	public static final int PHOTOZOOM = 0; // 相册
	public static final int PHOTOTAKE = 1; // 拍照
	public static final int IMAGE_COMPLETE = 2; // 结果
	public static final int CROPREQCODE = 3; // 结果
	private RelativeLayout name_layout, phone_layout;
	private TextView arrow_weixin;
	private TextView name, phone;
	// PopupWindow对象
	private PopupWindow popWindow;
	// 自定义布局加载器
	private LayoutInflater layoutInflater;
	private LinearLayout cancel, ll;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		initView();
		// Restored after initView because initView assigns a fresh timestamp name; overriding it
		// here keeps the name of a capture that was pending before recreation.
		String savedName = savedInstanceState == null ? null
				: savedInstanceState.getString("photoSaveName");
		if (savedName != null) {
			photoSaveName = savedName;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("photoSaveName", photoSaveName);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The account is reloaded on every resume, so edits made in NameActivity or PhoneActivity
		// show on return.
		name.setText(AccountInfo.getInstance().loadAccount().nickname);
		phone.setText(AccountInfo.getInstance().loadAccount().mobile);

		// A non-empty temppath (the last cropped local image) replaces whatever initView loaded
		// from the remote face value.
		if (AccountInfo.getInstance().loadAccount().temppath != null
				&& !"".equals(AccountInfo.getInstance().loadAccount().temppath)) {
			head.setImageBitmap(getLoacalBitmap(AccountInfo.getInstance()
					.loadAccount().temppath));
		} else {
			head.setBackgroundResource(R.mipmap.headimg);
		}
		// When wx_type is "1" the binding label reads as bound and the control stops taking
		// clicks; initView applies the same check.
		if(Global.wx_type.equals("1"))
		{
			arrow_weixin.setText(R.string.已绑定);
			arrow_weixin.setEnabled(false);
		}
	}

	private void initView() {
		modifyPasswdLayout = (RelativeLayout) findViewById(R.id.modify_passwd);
		modifyPasswdLayout.setOnClickListener(this);
		title_text = (TextView) findViewById(R.id.title_name);
		title_text.setText(R.string.账户信息);
		title_back =(ImageView)findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		name_layout = (RelativeLayout) findViewById(R.id.name_layout);
		name_layout.setOnClickListener(this);
		phone_layout = (RelativeLayout) findViewById(R.id.phone_layout);
		phone_layout.setOnClickListener(this);
		name = (TextView) findViewById(R.id.name);
		phone = (TextView) findViewById(R.id.phone);
		arrow_weixin = (TextView) findViewById(R.id.arrow_weixin);
		arrow_weixin.setOnClickListener(this);
				
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The camera writes into takeout/cache under external storage, so the directory is created
		// before any capture.
		File temp = new File(Environment.getExternalStorageDirectory(),
				"takeout/cache");
		if (!temp.exists()) {
			temp.mkdirs();
		}
		photoSavePath = Environment.getExternalStorageDirectory()
				+ "/takeout/cache/";
		// Initial name only; each camera tap replaces it with a new timestamp.
		photoSaveName = System.currentTimeMillis() + ".png";
		head = (ImageView) findViewById(R.id.head);
		head.setOnClickListener(this);

		if (AccountInfo.getInstance().loadAccount() == null) {
			Log.d("123123123", "nullllllllllllllllllllll");
		}
		// An empty face value falls back to the default avatar; otherwise the face file name is
		// appended to the image base address and loaded into head.
		if ((TextUtils.isEmpty(AccountInfo.getInstance().loadAccount().face))) {
			head.setBackgroundResource(R.mipmap.headimg);
		} else {
			System.out.println(AccountInfo.getInstance().loadAccount().face
					+ "+++++++++++++++++");
			Utils.displayImage(
					"http://images.example/attachs/"
							+ AccountInfo.getInstance().loadAccount().face,
					head);
		}
		// msgApi is created once here and used by the arrow_weixin click to send the auth request.
		msgApi = WXAPIFactory.createWXAPI(UserActivity.this, WX_APP_ID);
		if(Global.wx_type.equals("1"))
		{
			arrow_weixin.setText(getString(R.string.已绑定));
			arrow_weixin.setEnabled(false);
		}
	}
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";
	private IWXAPI msgApi;
	@Override
	public void onClick(View v) {
		// Shared by the name and phone branches; the password branch builds its own intent with
		// extras.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.head:
			showPopupWindow(head);
			break;
		case R.id.name_layout:
			intent.setClass(UserActivity.this, NameActivity.class);
			startActivity(intent);
			break;
		case R.id.phone_layout:
			intent.setClass(UserActivity.this, PhoneActivity.class);
			startActivity(intent);
			break;
		case R.id.arrow_weixin:
			// sendReq only dispatches the authorization request with scope snsapi_userinfo; the
			// label change below depends on the stored bangding flag, not on any reply.
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo_test";
			msgApi.sendReq(req);
			if(AccountInfo.getInstance().loadAccount().bangding){
				arrow_weixin.setText(R.string.绑定微信);
			}
			break;
		case R.id.modify_passwd:
			Intent i = new Intent(UserActivity.this, MdyPwdActivity.class);
			// MdyPwdActivity receives the mode "user" and the account's mobile number.
			i.putExtra("type", "user");
			i.putExtra("phone",AccountInfo.getInstance().loadAccount().mobile);
			startActivity(i);
			break;
		}
	}

	private void showPopupWindow(View ev) {
		// The popup is inflated and wired through initPop only on first use; later taps reuse the
		// same window and only reapply the settings below.
		if (popWindow == null) {
			View popView = layoutInflater.inflate(R.layout.pop_select_photo,
					null);
			popWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, true);
			initPop(popView);
		}
		popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);// 设置点击外部消失
		// Setting a background drawable is what lets the outside-touch setting above dismiss the
		// window.
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 在屏幕中央显示
		popWindow.showAtLocation(ev, Gravity.CENTER, 0, 0);
	}

	public void initPop(View v) {
		photograph = (TextView) v.findViewById(R.id.photograph);
		albums = (TextView) v.findViewById(R.id.albums);

		// 照相
		photograph.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popWindow.dismiss();
				// Each capture gets a new timestamp name so earlier files are not overwritten.
				// onActivityResult rebuilds the path from this field, not from the returned
				// intent.
				photoSaveName = String.valueOf(System.currentTimeMillis())
						+ ".png";
				Intent openCameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				Uri imageUri = Uri.fromFile(new File(photoSavePath,
						photoSaveName));
				openCameraIntent.putExtra("orientation", 0);
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(openCameraIntent, PHOTOTAKE);
			}
		});

		// 相册
		albums.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popWindow.dismiss();
				// A GET_CONTENT request for any image type; the result comes back under PHOTOZOOM.
				Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
				openAlbumIntent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(openAlbumIntent, PHOTOZOOM);
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored entirely, including the call to super.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTOTAKE:
			case PHOTOZOOM: {
				if (requestCode == PHOTOTAKE) {
					// For example, ".../takeout/cache/" plus "123.png" gives
					// ".../takeout/cache/123.png", the file the camera was told to write.
					path = photoSavePath + photoSaveName;
					File picture = new File(path);
					Uri uri = Uri.fromFile(picture);
					Intent intent = new Intent(UserActivity.this,
							ClipActivity.class);
					intent.putExtra("path", path);
					startActivityForResult(intent, IMAGE_COMPLETE);
				} else if (data != null) {
					Uri uri = data.getData();
					Cursor cursor = null;
					String[] proj = { MediaStore.Images.ImageColumns.DATA };
					// Resolves the picked content URI to a file path through its DATA column. If
					// there is no row, the column is missing or the value is null, the method
					// returns without starting ClipActivity.
					cursor = managedQuery(uri, proj, null, null, null);
					if (cursor == null || !cursor.moveToFirst()) {
						return;
					}
					int column_index = cursor
							.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					path = column_index < 0 ? null : cursor.getString(column_index);
					if (path == null) {
						return;
					}
					Intent intent = new Intent(UserActivity.this,
							ClipActivity.class);
					intent.putExtra("path", path);
					startActivityForResult(intent, IMAGE_COMPLETE);
				} else {
					return;
				}
			}
				break;
			case IMAGE_COMPLETE:
				// ClipActivity returns the path of the cropped file. temppath is saved before the
				// upload, so onResume shows the new image whatever the server answers.
				String temppath = data.getStringExtra("path");
				String str = encodeBase64File(temppath);
				UserInfos account = AccountInfo.getInstance().loadAccount();
				account.temppath = temppath;
				AccountInfo.getInstance().saveAccount(account);
				requestHand("member/uploadface", str);
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void requestHand(String api, String face) {
		// Wraps the Base64 text as {"face": ...}. error "0" is success; either outcome toasts the
		// server message, and the cookie is captured only if none is stored yet.
		JSONObject obj = new JSONObject();
		try {
			obj.put("face", face);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = obj.toString();
		ApiModule.apiService().requestNeedData(api, Global.CUSTOM, Global.ANDROID, "1.0",
				Global.token, Global.city_id, data, new Callback<JHRepo>() {
					@Override
					public void success(JHRepo jhRepo, Response response) {
						if (jhRepo.error.equals("0")) {
							if (WaiMaiApplication.cookieStore == null) {
								WaiMaiApplication.cookieStore = Utils
										.getCookieString(response);
							}
							Toast.makeText(getApplicationContext(),
									getString(R.string.上传成功) + jhRepo.message,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(),
									getString(R.string.上传失败) + jhRepo.message,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void failure(RetrofitError error) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.连接失败), Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Returns null if the file is missing, cannot be read or does not decode; the stream is closed
	 * in finally even when decoding throws.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(url);
			try {
				bitmap = BitmapFactory.decodeStream(fis);
			} finally {
				fis.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Reads the whole file into a buffer sized by file.length() and encodes it with BASE64Encoder;
	 * any exception yields null.
	 */
	public static String encodeBase64File(String path) { // 本地路径传进来
		String base64 = null;
		try {
			File file = new File(path);
			FileInputStream inputFile = new FileInputStream(file);
			byte[] buffer = new byte[(int) file.length()];
			inputFile.read(buffer);
			inputFile.close();

			base64 = new BASE64Encoder().encode(buffer);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return base64;

	}

}
