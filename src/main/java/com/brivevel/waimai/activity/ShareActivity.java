/*
 * Fills the title, url and photo from the starting Intent's extras. The share button hands a
 * plain-text ACTION_SEND to the system chooser.
 */
package com.brivevel.waimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivevel.waimai.BaseActivity;
import com.brivevel.waimai.R;
import com.brivevel.waimai.utils.Utils;

/**
 * Shares the invite that member/invite returned (title, photo and url) with the apps the device
 * offers for sending text.
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Kept from the Intent so the share button can build the message after onCreate.
     */
    private String title, url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        ((TextView) findViewById(R.id.title_name)).setText(R.string.邀请好友);
        ((TextView) findViewById(R.id.share_title)).setText(title);
        ((TextView) findViewById(R.id.share_url)).setText(url);
        // The photo extra is a path relative to the image host; if the extra is missing, the
        // string concatenation produces a URL ending in "null".
        Utils.displayImage("http://images.example/attachs/" + getIntent().getStringExtra("photo"),
                (ImageView) findViewById(R.id.share_photo));
        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.share_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.share_button:
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_SUBJECT, title);
                // The subject is the title alone, and the body is the title, one space and the
                // url; for example, a title "Join" and a link give "Join <link>".
                send.putExtra(Intent.EXTRA_TEXT, title + " " + url);
                // createChooser shows the app picker every time, instead of using a remembered
                // default app.
                startActivity(Intent.createChooser(send, getString(R.string.分享)));
                break;
        }
    }
}
