/*
 * Redeems a code typed by the user through the member/hongbao/exchange API. The click handler
 * trims the input and rejects an empty code, then sends it as "sn" in a JSON body through the
 * Retrofit service. On success the activity closes; a server error shows its message and keeps the
 * page open for another try.
 */
package com.brivevel.waimai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivevel.waimai.BaseActivity;
import com.brivevel.waimai.R;
import com.brivevel.waimai.model.JHRepo;
import com.brivevel.waimai.utils.ApiModule;
import com.brivevel.waimai.utils.Global;
import com.brivevel.waimai.utils.Utils;
import com.brivevel.waimai.utils.WaiMaiApplication;
import com.brivevel.waimai.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 兑换红包页
 */
public class ExChangeActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTitleTv;

    private ImageView mBackIv;

    private EditText mInputCodeEt;
    private String mInputCode;

    private Button mExChangeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange);

        initView();
    }

    private void initView() {
        mBackIv = (ImageView) findViewById(R.id.title_back);
        mTitleTv = (TextView) findViewById(R.id.title_name);
        mInputCodeEt = (EditText) findViewById(R.id.exchange_input_code);
        mExChangeBtn = (Button) findViewById(R.id.exchange_exchangebtn);

        mTitleTv.setText(R.string.兑换红包);

        mBackIv.setOnClickListener(this);
        mExChangeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.exchange_exchangebtn:
                // Trimmed, so a code made only of spaces counts as empty and never reaches the
                // network.
                mInputCode = mInputCodeEt.getText().toString().trim();
                if (Utils.isEmpty(mInputCode)) {
                    Toast.makeText(this, R.string.兑换码为空, Toast.LENGTH_SHORT).show();
                } else {
                    requestExChange("member/hongbao/exchange", mInputCode);
                }
                break;
        }
    }


    /**
     * params carries the API name, not request parameters; the code travels as "sn" inside the
     * JSON string.
     */
    private void requestExChange(String params, String code) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("sn", code);

            // The loading HUD is shown inside the try block, after the put succeeds, and is
            // non-cancellable until a callback runs.
            ProgressHUD.showLoadingMessage(this, this.getString(R.string.加载数据), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String str = obj.toString();
        Toast.makeText(getApplicationContext(), code, Toast.LENGTH_SHORT).show();
        ApiModule.apiService().requestNeedData(params, Global.CUSTOM, Global.ANDROID, "1.0",
                Global.token, Global.city_id, str, new Callback<JHRepo>() {
                    @Override
                    public void success(JHRepo addressRepo, Response response) {
                        // The response cookie is captured only when none is stored yet, so a
                        // cookie stored earlier is kept.
                        if (WaiMaiApplication.cookieStore == null) {
                            WaiMaiApplication.cookieStore = Utils.getCookieString(response);
                        }
                        ProgressHUD.dismiss();
                        if (addressRepo.error.equals("0")) {
                            Toast.makeText(getApplicationContext(), R.string.兑换成功, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            // The server's message is appended to the failure text so the user
                            // sees the reason for the rejection.
                            Toast.makeText(getApplicationContext(), getString(R.string.兑换失败) + addressRepo.message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // showErrorMessage is used here instead of dismiss; this branch does not
                        // finish the activity.
                        ProgressHUD.showErrorMessage(ExChangeActivity.this, getString(R.string.error_network));

                    }
                });
    }

}
