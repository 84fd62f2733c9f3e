/*
 * Shows one image full screen by appending the "photo" intent extra to a fixed media prefix and
 * loading it with Utils.displayImage. Tapping the image or pressing back closes the screen with
 * the same exit animation pair.
 */
package com.brivevel.waimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.brivevel.waimai.BaseActivity;
import com.brivevel.waimai.R;
import com.brivevel.waimai.utils.Utils;

/**
 * 功能描述：点击图片展示大图
 */
public class PhotoViewActivity extends BaseActivity {

    /**
     * 用来展示图片的控件
     */
    private ImageView mPhotoIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_photoview);
        initView();
    }


    private void initView() {
        Intent i = getIntent();
        mPhotoIv = (ImageView) findViewById(R.id.iv_photo);
        String postor = "http://media.example/attachs/";
        // If the extra is absent, string concatenation appends the text "null" to the prefix.
        String photo = postor + i.getStringExtra("photo");
        Utils.displayImage(photo, mPhotoIv);
        //点击大图关闭窗口
        mPhotoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击关闭窗口
                finish();
                //动画
                overridePendingTransition(R.anim.out1, R.anim.out2);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The override comes after super.onBackPressed so it applies to the finish that call
        // triggers.
        super.onBackPressed();
        //动画
        overridePendingTransition(R.anim.out1, R.anim.out2);
    }
}
