/*
 * Redeems a red-packet code typed by the user. The button handler trims the input and, if it is
 * not empty, requestExChange posts it as {"sn": code} to the exchange API together with the shared
 * client, token and city fields. A loading HUD covers the request; when the server returns error
 * "0" the page closes, otherwise the server's message is added to the failure toast.
 */
package com.raldebex.waimai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 兑换红包
 */
public class ExChangeActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackIv;
    private TextView mTitleTv;
    private EditText mInputCodeEt;
    private Button mExChangeBtn;
    private String mInputCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange);
        initView();
    }

    /**
     * 初始化View
     */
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
                // Surrounding spaces are trimmed, so input made only of spaces counts as empty and
                // no request is sent.
                mInputCode = mInputCodeEt.getText().toString().trim();
                if (!Utils.isEmpty(mInputCode)) {
                    requestExChange("member/hongbao/exchange", mInputCode);
                } else {
                    Toast.makeText(this, R.string.兑换码为空, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 兑换红包
     *
     * @param api
     * @param inputCode
     */
    private void requestExChange(String api, String inputCode) {
        JSONObject object = new JSONObject();
        try {
            object.put("sn", inputCode);
            // The HUD is non-cancelable and is dismissed only in the success callback.
            ProgressHUD.showLoadingMessage(this, getString(R.string.加载数据), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        // Echoes the code being submitted back to the user before the request starts.
        Toast.makeText(getApplicationContext(), inputCode, Toast.LENGTH_SHORT).show();
        ApiModule.apiService().requestNeedData(api, Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, data, new Callback<JHRepo>() {
            @Override
            public void success(JHRepo jhRepo, Response response) {
                // The cookie string from this response is stored only when none is held yet, so an
                // existing cookieStore is never replaced here.
                if (WaiMaiApplication.cookieStore == null) {
                    WaiMaiApplication.cookieStore = Utils.getCookieString(response);
                }
                ProgressHUD.dismiss();
                if (jhRepo.error.equals("0")) {
                    Toast.makeText(getApplicationContext(), R.string.兑换成功, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // The server's message is shown after the failure text and the page stays open
                    // for another attempt.
                    Toast.makeText(getApplicationContext(), getString(R.string.兑换失败) + jhRepo.message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A network failure shows the error HUD with the generic network error text.
                ProgressHUD.showErrorMessage(ExChangeActivity.this, getString(R.string.error_network));
            }
        });
    }
}
