/*
 * Lets the user change or recover a password with a phone number and an SMS code. initView reads
 * the type extra: user fills the phone field from the phone extra and locks it, while no type
 * leaves it editable. The code button validates the phone, starts the TimeCount on codeBtn and
 * posts to magic/sendsms. The confirm button validates every field and posts mobile, sms_code and
 * new_passwd to member/passwd for type user or passport/forgot for type nouser. A successful
 * change clears the stored token and moves to LoginActivity.
 */
package com.raldebex.waimai.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.raldebex.waimai.utils.TimeCount;
import com.raldebex.waimai.utils.Utils;
import com.raldebex.waimai.utils.WaiMaiApplication;
import com.raldebex.waimai.widget.ProgressHUD;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MdyPwdActivity extends BaseActivity implements View.OnClickListener {
    private ImageView title_back;
    private EditText numberEdt, codeEdt, newpwdEdt, oldpwdEdt;
    private Button codeBtn, confirmBtn;
    private String phone, code, newpwd, oldpwd;
    private String type;
    private TimeCount time;
    private int captcha;
    private TextView title_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mdypwd);
        initView();
    }

    private void initView() {
        type = getIntent().getStringExtra("type");
        title_text = (TextView) findViewById(R.id.title_name);
        title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setOnClickListener(this);
        codeBtn = (Button) findViewById(R.id.codeBtn);
        codeBtn.setOnClickListener(this);
        confirmBtn = (Button) findViewById(R.id.confirmBtn);
        confirmBtn.setOnClickListener(this);
        numberEdt = (EditText) findViewById(R.id.phonenumber);
        codeEdt = (EditText) findViewById(R.id.codeEdt);
        // change() sends the text of newpwdEdt only after checking that it equals the text of
        // oldpwdEdt, so either field may hold either entry.
        oldpwdEdt = (EditText) findViewById(R.id.newpwd);
        newpwdEdt = (EditText) findViewById(R.id.oldpwd);
        time = new TimeCount(60000L, 1000L, codeBtn, this);

        // A non-empty type other than user leaves the title and the phone field as the layout
        // defines them.
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("user")) {
                String phone = getIntent().getStringExtra("phone");
                numberEdt.setText(phone);
                title_text.setText(getString(R.string.修改密码));
                numberEdt.setEnabled(false);
            }
        } else {
            title_text.setText(getString(R.string.找回密码));
            numberEdt.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.codeBtn:
                sendVerifyCode();
                break;
            case R.id.confirmBtn:
                change();
                break;
            default:
                break;
        }
    }

    private void sendVerifyCode() {
        phone = numberEdt.getText().toString().trim();
        // nextInt(89999) returns 0 to 89998, so captcha runs from 10000 to 99998 and always has
        // five digits.
        captcha = new SecureRandom().nextInt(89999) + 10000;
        if (phone.equals("")) {
            Toast.makeText(getApplicationContext(), getString(R.string.手机号为空), Toast.LENGTH_SHORT).show();
        } else if (!Utils.isMobileNumber(phone)) {
            Toast.makeText(getApplicationContext(), getString(R.string.手机11位), Toast.LENGTH_SHORT).show();
        } else {
            // The timer starts before the request goes out, so it keeps running even when sending
            // then fails.
            time.start();
            sendSMS("magic/sendsms",phone);
        }
    }

    private void sendSMS(String api, String mPhoneNumber) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("mobile", mPhoneNumber);
            ProgressHUD.showLoadingMessage(this, getString(R.string.发送验证码), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        ApiModule.apiService().requestNeedData(api, Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, data, new Callback<JHRepo>() {
            @Override
            public void success(JHRepo jhRepo, Response response) {
                ProgressHUD.dismiss();
                // Cookies from the response are merged into WaiMaiApplication.cookieStore whatever
                // error value the body carries.
                WaiMaiApplication.cookieStore = Utils.getCookieString(response, WaiMaiApplication.cookieStore);

                if (jhRepo.error.equals("0")) {

                    Toast.makeText(getApplicationContext(), R.string.获取验证码成功, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.获取验证码失败) + jhRepo.message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A transport failure shows an error HUD, and the countdown started in
                // sendVerifyCode continues.
                ProgressHUD.showErrorMessage(MdyPwdActivity.this, getString(R.string.error_network));

            }
        });
    }

    private void change() {

        phone = numberEdt.getText().toString().trim();
        code = codeEdt.getText().toString().trim();
        newpwd = newpwdEdt.getText().toString().trim();
        oldpwd = oldpwdEdt.getText().toString().trim();

        // Checks run in order and stop at the first failure with one toast: empty phone, phone
        // rejected by Utils.isMobileNumber, empty code, empty new password, then the two password
        // fields differing.
        if (phone.equals("")) {
            Toast.makeText(this, getString(R.string.手机号为空), Toast.LENGTH_SHORT).show();
        } else if (!Utils.isMobileNumber(phone)) {
            Toast.makeText(this, getString(R.string.手机11位), Toast.LENGTH_SHORT).show();
        } else if (code.equals("")) {
            Toast.makeText(this, R.string.验证码为空, Toast.LENGTH_SHORT).show();
        } else if (newpwd.equals("")) {
            Toast.makeText(this, getString(R.string.密码为空), Toast.LENGTH_SHORT).show();
        } else if (!(newpwd.equals(oldpwd))) {
            Toast.makeText(this, R.string.密码不一致, Toast.LENGTH_SHORT).show();
        } else {
            // Only the types user and nouser send a request; any other value falls through with
            // nothing sent.
            if (type.equals("user")) {
                request("member/passwd", phone, code, newpwd);
            } else if (type.equals("nouser")) {
                request("passport/forgot", phone, code, newpwd);
            }
        }
    }

    private void request(String api, String phone, String mVerification, String pwd) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("mobile", phone);
            obj.put("sms_code", mVerification);
            obj.put("new_passwd", pwd);
            ProgressHUD.showLoadingMessage(this, getString(R.string.请稍后), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        ApiModule.apiService().requestNeedData(api, Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, data, new Callback<JHRepo>() {
            @Override
            public void success(JHRepo jhRepo, Response response) {
                // Unlike sendSMS, cookies are saved here only when the change succeeds.
                if (jhRepo.error.equals("0")) {
                    WaiMaiApplication.cookieStore = Utils.getCookieString(response, WaiMaiApplication.cookieStore);
                    ProgressHUD.dismiss();
                    Toast.makeText(getApplicationContext(), R.string.修改成功, Toast.LENGTH_SHORT).show();
                    // Logs the user out both in memory and in the userInfo preferences by blanking
                    // the token, so the next session needs a fresh login with the new password.
                    Global.token = null;
                    //改变登录状态
                    SharedPreferences userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
                    SharedPreferences.Editor editor = userInfo.edit();
                    editor.putString("token", "");
                    editor.commit();

                    Intent i = new Intent(MdyPwdActivity.this, LoginActivity.class);
                    // The extra type modify is handed to LoginActivity, and finish() removes this
                    // screen from the back stack.
                    i.putExtra("type", "modify");
                    startActivity(i);
                    finish();
                } else {
                    ProgressHUD.dismiss();
                    Toast.makeText(getApplicationContext(), getString(R.string.修改失败) + jhRepo.message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ProgressHUD.showErrorMessage(MdyPwdActivity.this, getString(R.string.error_network));
            }
        });
    }
}
