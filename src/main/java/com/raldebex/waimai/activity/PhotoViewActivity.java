/*
 * Shows one photo, whose file name arrives in the "photo" intent extra, appended to a fixed
 * attachment base address. Tapping the image or pressing back closes the screen. Both paths apply
 * the same out1/out2 exit animation.
 */
package com.raldebex.waimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.raldebex.waimai.BaseActivity;
import com.raldebex.waimai.R;
import com.raldebex.waimai.utils.Utils;

public class PhotoViewActivity extends BaseActivity {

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

        Utils.displayImage("http://www.photo-host.example/attachs/"+i.getStringExtra("photo"), mPhotoIv);
        mPhotoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // This is called right after finish so that it replaces the default exit
                // animation.
                overridePendingTransition(R.anim.out1,R.anim.out2);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.out1, R.anim.out2);
    }
}
