/*
 * Screen for changing a password from the user profile or resetting a forgotten one, both
 * confirmed by an SMS code. The launching intent's type picks the mode. With user, the phone
 * number is pre-filled and locked and the change posts to member/passwd; otherwise the number is
 * editable and the reset posts to passport/forgot. sendVerifyCode checks the number, starts the
 * resend countdown and asks the server to text a code. change checks every field before request
 * sends phone, code and new password; on success the saved token is cleared and the user is sent
 * to LoginActivity.
 */
package com.brivevel.waimai.activity;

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

import com.brivevel.waimai.BaseActivity;
import com.brivevel.waimai.R;
import com.brivevel.waimai.model.JHRepo;
import com.brivevel.waimai.utils.ApiModule;
import com.brivevel.waimai.utils.Global;
import com.brivevel.waimai.utils.TimeCount;
import com.brivevel.waimai.utils.Utils;
import com.brivevel.waimai.utils.WaiMaiApplication;
import com.brivevel.waimai.widget.ProgressHUD;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 修改密码界面/找回密码
 */
public class MdyPwdActivity extends BaseActivity implements View.OnClickListener {

    private ImageView title_back;
    private TextView title_text;

    private Button codeBtn, confirmBtn;

    private EditText numberEdt, codeEdt, oldpwdEdt, newpwdEdt;

    /**
     * Trimmed field values copied on each click; oldpwd is compared with newpwd as a confirmation
     * entry.
     */
    private String newpwd, oldpwd, phone, code;

    private int captcha;

    private String type;//用于判断是哪个界面进入

    private TimeCount time;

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
        oldpwdEdt = (EditText) findViewById(R.id.newpwd);
        newpwdEdt = (EditText) findViewById(R.id.oldpwd);

        // codeBtn is handed to TimeCount with a 60000 ms total and a 1000 ms interval; start() is
        // called only after the phone number passes its checks.
        time = new TimeCount(60000L, 1000L, codeBtn, this);

        // A non-empty type other than user leaves both the title and the phone field as the layout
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
        }
    }

    private void sendVerifyCode() {
        phone = numberEdt.getText().toString().trim();
        captcha = new Random().nextInt(89999) + 10000;

        // An empty number is reported before the format check, so each case gets its own message.
        if (phone.equals("")) {
            Toast.makeText(getApplicationContext(), getString(R.string.手机号为空), Toast.LENGTH_SHORT)
                    .show();
        } else if (!Utils.isMobileNumber(phone)) {

            Toast.makeText(getApplicationContext(), getString(R.string.手机11位), Toast.LENGTH_SHORT).show();
        } else {
            // The countdown starts before the request, so it runs whether or not the SMS call
            // succeeds.
            time.start();
            sendSMS("magic/sendsms", phone);
        }
    }

    // 发送验证码
    private void sendSMS(String api, String mPhoneNumber) {
        JSONObject obj = new JSONObject();

        try {
            obj.put("mobile", mPhoneNumber);

            ProgressHUD.showLoadingMessage(MdyPwdActivity.this,
                    getString(R.string.发送验证码),
                    false);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String data = obj.toString();

        ApiModule.apiService().requestNeedData(api, Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, data, new Callback<JHRepo>() {

            @Override
            public void success(JHRepo jhRepo, Response response) {

                ProgressHUD.dismiss();
                // The value Utils.getCookieString derives from the response replaces
                // WaiMaiApplication.cookieStore before the error field is checked, so it is stored
                // even when the server rejects the request.
                WaiMaiApplication.cookieStore = Utils
                        .getCookieString(response,
                                WaiMaiApplication.cookieStore);
                if (jhRepo.error.equals("0")) {

                    Toast.makeText(getApplicationContext(), R.string.获取验证码成功, Toast.LENGTH_SHORT).show();
                } else {
                    // The failure text is followed by the server's own message.
                    Toast.makeText(getApplicationContext(), MdyPwdActivity.this.getString(R.string.获取验证码失败) + jhRepo.message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ProgressHUD.showErrorMessage(MdyPwdActivity.this, getString(R.string.error_network));
            }
        });
    }

    private void change() {
        phone = numberEdt.getText().toString().trim();
        code = codeEdt.getText().toString().trim();
        newpwd = newpwdEdt.getText().toString().trim();
        oldpwd = oldpwdEdt.getText().toString().trim();

        // Checks run in a fixed order and stop at the first failure: empty phone, invalid phone,
        // empty code, empty new password, then mismatch. For example, matching passwords with an
        // empty code show only the empty-code toast.
        if (phone.equals("")) {
            Toast.makeText(this, getString(R.string.手机号为空), Toast.LENGTH_SHORT).show();
        } else if (!Utils.isMobileNumber(phone)) {
            Toast.makeText(this, getString(R.string.手机11位), Toast.LENGTH_SHORT).show();

        } else if (code.equals("")) {
            Toast.makeText(this, R.string.验证码为空, Toast.LENGTH_SHORT).show();
        } else if ((newpwd.equals(""))) {
            Toast.makeText(this, getString(R.string.密码为空), Toast.LENGTH_SHORT).show();
        } else if (!newpwd.equals(oldpwd)) {
            Toast.makeText(this, R.string.密码不一致, Toast.LENGTH_SHORT).show();
        } else if ("user".equals(type)) {
            request("member/passwd", phone, code, newpwd);
        } else {

            request("passport/forgot", phone, code, newpwd);
        }
    }

    private void request(final String rmp, String tel, String mCode,
                         String pswd) {
        JSONObject obj = new JSONObject();
        try {
            // The server expects the keys mobile, sms_code and new_passwd.
            obj.put("mobile", tel);
            obj.put("sms_code", mCode);
            obj.put("new_passwd", pswd);

            ProgressHUD.showLoadingMessage(MdyPwdActivity.this, getString(R.string.请稍后), false);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String data = obj.toString();

        ApiModule.apiService().requestNeedData(rmp, Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, data, new Callback<JHRepo>() {

            @Override
            public void success(JHRepo jhRepo, Response response) {

                if (jhRepo.error.equals("0")) {

                    // In this request the cookie store is updated only on success.
                    WaiMaiApplication.cookieStore = Utils
                            .getCookieString(response,
                                    WaiMaiApplication.cookieStore);

                    ProgressHUD.dismiss();

                    Toast.makeText(getApplicationContext(), R.string.修改成功, Toast.LENGTH_SHORT).show();

                    // The in-memory token and the one saved under userInfo are both cleared, so
                    // the user must log in again; commit writes the change synchronously.
                    Global.token = null;
                    SharedPreferences userInfo = getSharedPreferences("userInfo", 0);
                    SharedPreferences.Editor editor = userInfo.edit();
                    editor.putString("token", "");
                    editor.commit();

                    Intent i = new Intent(MdyPwdActivity.this, LoginActivity.class);
                    i.putExtra("type", "modify");
                    startActivity(i);
                    // finish removes this screen, so Back from the login screen does not return
                    // here.
                    MdyPwdActivity.this.finish();
                } else {

                    ProgressHUD.dismiss();

                    Toast.makeText(getApplicationContext(), MdyPwdActivity.this.getString(R.string.修改失败) + jhRepo.message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {

                // On a network failure the fields stay filled, so the user can try again without
                // retyping.
                ProgressHUD.showErrorMessage(MdyPwdActivity.this, getString(R.string.error_network));
            }
        });
    }
}
