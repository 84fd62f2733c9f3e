/*
 * Shows the user's invite earnings and prepares the content for sharing an invite. Each time the
 * page resumes with a login token, it fetches member/invite, stores the share title, photo and url
 * in fields, and fills five stat texts from the reply. The share button forwards those three
 * fields to ShareActivity, so they are still null until a fetch succeeds. The detail link opens
 * ShareDetailWebActivity.
 */
package com.raldebex.waimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldebex.waimai.BaseActivity;
import com.raldebex.waimai.R;
import com.raldebex.waimai.model.JHRepo;
import com.raldebex.waimai.utils.ApiModule;
import com.raldebex.waimai.utils.Global;
import com.raldebex.waimai.utils.Utils;
import com.raldebex.waimai.utils.WaiMaiApplication;
import com.raldebex.waimai.widget.ProgressHUD;
import com.umeng.socialize.media.UMImage;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 分享赚钱
 */
public class ShareAboutActivity extends BaseActivity implements View.OnClickListener{

    private TextView title_text;
    private ImageView title_back;
    private Button button;
    private TextView tv_share_count_person,tv_share_count_money;
    private TextView tv_share_money,tv_click_money,tv_get_money;
    private TextView share_detail;

    /**
     * Assigned only by a successful member/invite reply and read only by the share button.
     */
    String title,photo,url;
    UMImage urlImage ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shareabout);
        initView();

    }

    private void initView() {
        title_text= (TextView) findViewById(R.id.title_name);
        title_text.setText(R.string.分享);
        title_back= (ImageView) findViewById(R.id.title_back);
        title_back.setOnClickListener(this);
        button= (Button) findViewById(R.id.button);
        button.setOnClickListener(this);
        tv_share_count_person= (TextView) findViewById(R.id.tv_share_count_person);
        tv_share_count_money= (TextView) findViewById(R.id.tv_share_count_money);
        tv_share_money= (TextView) findViewById(R.id.tv_share_money);
        tv_click_money= (TextView) findViewById(R.id.tv_click_money);
        tv_get_money= (TextView) findViewById(R.id.tv_get_money);
        share_detail= (TextView) findViewById(R.id.share_detail);
        share_detail.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Passes title, photo and url as extras under the same names. Values from an earlier
            // successful fetch are kept if a later fetch fails.
            case R.id.button:
                Intent intent1=new Intent();
                intent1.putExtra("title",title);
                intent1.putExtra("photo", photo);
                intent1.putExtra("url",url);
                intent1.setClass(getApplicationContext(), ShareActivity.class);
                startActivity(intent1);
                break;
            case R.id.title_back:
                finish();
                break;
            case R.id.share_detail:
                Intent i = new Intent(this,ShareDetailWebActivity.class);
                startActivity(i);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped when there is no token, which leaves the layout's texts in place and the share
        // fields null.
        if (!TextUtils.isEmpty(Global.token)) {
            request("member/invite");
        }

    }

    private void request(String api){
        // The loading HUD stays up until success dismisses it or failure shows an error message.
        ProgressHUD.showLoadingMessage(ShareAboutActivity.this, getString(R.string.请稍后), false);
        ApiModule.apiService().requestData(api, Global.CUSTOM, Global.ANDROID, "1.0",Global.token,Global.city_id,new Callback<JHRepo>() {
            @Override
            public void success(final JHRepo jhRepo, Response response) {
                if(WaiMaiApplication.cookieStore==null){
                    WaiMaiApplication.cookieStore = Utils.getCookieString(response);
                }
                ProgressHUD.dismiss();
                // Error "0" marks success. hongbao_amount fills two texts, one as a price and one
                // inside the invite sentence. Appending "" turns each value into its string form
                // for the format arguments.
                if (jhRepo.error.equals("0")){
                   title=jhRepo.data.share_title;
                    photo=jhRepo.data.share_photo;
                    url=jhRepo.data.share_url;
                    // Only the text updates run inside runOnUiThread. The share fields above are
                    // assigned directly in the callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_share_count_person.setText(getString(R.string.累计邀请, jhRepo.data.invite_count));
                            tv_share_count_money.setText(getString(R.string.价格, jhRepo.data.invite_money));
                            tv_share_money.setText(getString(R.string.价格, jhRepo.data.hongbao_amount+""));
                            tv_click_money.setText(getString(R.string.邀请好友, jhRepo.data.hongbao_amount+""));
                            tv_get_money.setText(getString(R.string.好友下单,jhRepo.data.invite_order_money+""));
                        }
                    });

                }else {
                    // On a non-zero error the HUD is already dismissed, and the share fields and
                    // texts keep their previous values.
                    Toast.makeText(getApplicationContext(), R.string.获取失败, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A network failure leaves the share fields unchanged, so a previous successful
                // fetch still backs the share button.
                ProgressHUD.showErrorMessage(ShareAboutActivity.this, getString(R.string.error_network));
            }
        });
    }
}
