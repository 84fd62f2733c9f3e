/*
 * Shows a complaint form for one order and sends the chosen reason and typed text to the server.
 * initView fills three reason labels, hands them to ComplainAdapter and reads the order id from
 * the launching intent. On submit, onClick checks the reason and then the text, and only then
 * calls sendComplainContent. The chosen reason is not read from the list but from the shared
 * counter UserInfos.complain_count, which getComplainType maps onto the labels. A successful reply
 * closes the screen; any other outcome leaves it open with an error message.
 */
package com.raldebex.waimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldebex.waimai.BaseActivity;
import com.raldebex.waimai.R;
import com.raldebex.waimai.adapter.ComplainAdapter;
import com.raldebex.waimai.model.JHRepo;
import com.raldebex.waimai.model.UserInfos;
import com.raldebex.waimai.utils.ApiModule;
import com.raldebex.waimai.utils.Global;
import com.raldebex.waimai.utils.Utils;
import com.raldebex.waimai.utils.WaiMaiApplication;
import com.raldebex.waimai.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Description 投诉反馈
 */
public class ComplainActivity extends BaseActivity implements View.OnClickListener {
    private ListView mComplainlv;
    private ImageView mBack;
    private Button mCommit;
    private TextView mTitle, fresh;
    private ComplainAdapter mComplainAdater;
    LinearLayout network;
    RelativeLayout no_network;
    private EditText mWriteContent;
    String order_id;

    /**
     * Three reason labels filled in initView; the index of each matches a value 0 to 2 of
     * UserInfos.complain_count as read by getComplainType.
     */
    String[] complainReson = new String[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain);
        initView();
    }

    private void initView() {
        mComplainlv = (ListView) findViewById(R.id.lv_complain);
        mBack = (ImageView) findViewById(R.id.title_back);
        mTitle = (TextView) findViewById(R.id.title_name);
        mCommit = (Button) findViewById(R.id.complain_commit);

        mTitle.setText(R.string.投诉反馈);
        complainReson[0] = getString(R.string.Title_商家已接单);
        complainReson[1] = getString(R.string.Title_商家参加了活动);
        complainReson[2] = getString(R.string.Title_投诉其他);


        Intent intent = getIntent();
        // The order id comes from the extras key "order_id" and is sent with every complaint, so
        // the screen must be started with that extra.
        order_id = intent.getExtras().getString("order_id");

        mBack.setOnClickListener(this);
        mCommit.setOnClickListener(this);

        mComplainAdater = new ComplainAdapter(this);
        mComplainAdater.setComPlainRson(complainReson);
        mComplainlv.setAdapter(mComplainAdater);
        // The list itself is disabled; submit does not ask the ListView for a selection but reads
        // UserInfos.complain_count through getComplainType.
        mComplainlv.setEnabled(false);

        mWriteContent = (EditText) findViewById(R.id.et_complain_content);


    }

    /**
     * Builds the JSON body {order_id, title, content}, shows a loading HUD and posts it to the
     * given endpoint with client type, platform, version "1.0", token and city id.
     */
    public void sendComplainContent(String api, String title, String content) {
        JSONObject obj = new JSONObject();
        ProgressHUD.showLoadingMessage(this,getString(R.string.加载数据), false);
        try {
            obj.put("order_id", order_id);
            obj.put("title", title);
            obj.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonParams = obj.toString();

        ApiModule.apiService().requestNeedData(api,
                Global.CUSTOM,
                Global.ANDROID,
                "1.0",
                Global.token,
                Global.city_id,
                jsonParams,
                new Callback<JHRepo>() {
                    @Override
                    public void success(JHRepo jhRepo, Response response) {
                        // The cookie is captured only once, from the first successful response
                        // while the store is still null; later responses don't replace it.
                        if (WaiMaiApplication.cookieStore == null) {
                            WaiMaiApplication.cookieStore = Utils.getCookieString(response);
                        }

                        ProgressHUD.dismiss();
                        // Error "0" means the complaint was accepted: a toast (duration 0 equals
                        // Toast.LENGTH_SHORT) confirms it and the screen closes; otherwise the
                        // server message is shown and the user stays on the form.
                        if (jhRepo.error.equals("0")) {
                            Toast.makeText(getApplicationContext(), R.string.投诉提交成功, 0).show();
                            finish();
                        } else {
                            ProgressHUD.showErrorMessage(ComplainActivity.this,jhRepo.message );
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ProgressHUD.showErrorMessage(ComplainActivity.this, getString(R.string.error_network));
                    }
                });
    }

    public String getComplainContent() {
        return mWriteContent.getText().toString().trim();
    }

    /**
     * Maps the shared counter onto a label, e.g. 1 gives complainReson[1]; any other value, such
     * as -1 or 3, gives "", which onClick reports as no type chosen.
     */
    public String getComplainType() {

        String complainType = "";
        if (UserInfos.complain_count == 0) {
            complainType = complainReson[0];
        } else if (UserInfos.complain_count == 1) {
            complainType = complainReson[1];
        } else if (UserInfos.complain_count == 2) {
            complainType = complainReson[2];
        }
        return complainType;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.complain_commit:
               // Type is checked before content; content is trimmed first, so text made only of
               // spaces reaches the check as an empty string.
               if(Utils.isEmpty(getComplainType())){
                   Toast.makeText(this,R.string.选择投诉类型,Toast.LENGTH_SHORT).show();
               }else if(Utils.isEmpty(getComplainContent())){
                   Toast.makeText(this,R.string.输入投诉内容,Toast.LENGTH_SHORT).show();
               }else{
                   sendComplainContent("order/complaint",getComplainType(),
                           getComplainContent());
               }
               break;
        }
    }
}
