/*
 * Sign-up screen. It checks the phone number, password and SMS code, then posts them with the pmid
 * field to passport/signup. The send-code button runs the same validation, 60-second countdown and
 * magic/sendsms request as the SMS sign-in screen. A checkbox switches the password field between
 * masked and plain text and swaps the checkbox image. A successful sign-up saves the user to
 * AccountInfo, Global.token and the "userInfo" preferences, closes LoginActivity and opens
 * MainActivity with page "4".
 */
package com.raldebex.waimai.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldebex.waimai.BaseActivity;
import com.raldebex.waimai.MainActivity;
import com.raldebex.waimai.R;
import com.raldebex.waimai.model.AccountInfo;
import com.raldebex.waimai.model.JHRepo;
import com.raldebex.waimai.model.UserInfos;
import com.raldebex.waimai.utils.ApiModule;
import com.raldebex.waimai.utils.Global;
import com.raldebex.waimai.utils.TimeCount;
import com.raldebex.waimai.utils.Utils;
import com.raldebex.waimai.utils.WaiMaiApplication;
import com.raldebex.waimai.widget.ProgressHUD;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RegistersActivity extends BaseActivity implements View.OnClickListener {

    ProgressDialog progressDialog;
    private String mCode;
    private String mNumber;
    private String mPassword;
    private String mPmid;
    private Button button;
    private TextView title_text;
    private TextView title_tar;
    private ImageView title_back;
    /**
     * Set to a value from 10000 to 99998 on each send-code tap, from nextInt(89999) plus 10000.
     */
    private int captcha;
    private EditText mNumberEt;
    private EditText mPasswordEt;
    private EditText mCodeET;
    private EditText mPmidET;
    private Button code_button;
    private TimeCount time;
    private TextView xieyi;
    private CheckBox checkBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_registers);



        initView();
    }

    private void initView() {
        title_text = (TextView) findViewById(R.id.title_name);
        title_text.setText(getString(R.string.注册));
        title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setOnClickListener(this);
        button = (Button) findViewById(R.id.button);
        button.setOnClickListener(this);
        code_button = (Button) findViewById(R.id.code);
        code_button.setOnClickListener(this);
        // Built with a 60000 ms total and a 1000 ms step; it is started in sendVerifyCode only
        // after the number passes the checks.
        time = new TimeCount(60000, 1000,code_button,this);

        mNumberEt = (EditText) findViewById(R.id.user_name);
        mPasswordEt = (EditText) findViewById(R.id.user_pwd);
        mCodeET = (EditText) findViewById(R.id.user_code);
        mPmidET = (EditText) findViewById(R.id.user_pmid);

        xieyi = (TextView) findViewById(R.id.xieyi);
        xieyi.setOnClickListener(this);
        checkBox = (CheckBox) findViewById(R.id.recharge_check);
        // Checked shows the password as plain text; unchecked masks it again. Each change also
        // swaps the checkbox background between the register_checked and register_unchecked
        // images.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked){
                    mPasswordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    checkBox.setBackgroundResource(R.mipmap.register_checked);
                }else  {
                    mPasswordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    checkBox.setBackgroundResource(R.mipmap.register_unchecked);
                }

            }
        });

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button:
                Register();
                break;
            case R.id.title_back:
                finish();
                break;
            case R.id.code:
                sendVerifyCode();
                break;
            case R.id.xieyi:

                // Opens the agreement page through an ACTION_VIEW intent, which Android hands to a
                // browser or another app that can view it.
                Uri uri = Uri.parse("http://www.agreement-host.example/api.phphelp/agreement.html");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
                break;
        }
    }
    //注册
    private void Register() {
        // All four inputs are trimmed, so leading and trailing spaces in the password are dropped
        // before sending.
        mNumber = mNumberEt.getText().toString().trim();
        mPassword = mPasswordEt.getText().toString().trim();
        mCode = mCodeET.getText().toString().trim();
        mPmid = mPmidET.getText().toString().trim();

        // The checks run in order: empty number, number format, empty password, empty code. The
        // first one that fails shows a toast. pmid is never checked and is sent even when empty.
        if (mNumber.equals("")) {
            Toast.makeText(getApplicationContext(),getString(R.string.手机号为空), Toast.LENGTH_SHORT).show();
        }else if (!Utils.isMobileNumber(mNumber)) {
            Toast.makeText(getApplicationContext(),getString(R.string.手机11位), Toast.LENGTH_SHORT).show();
        }else if (mPassword.equals("")) {
            Toast.makeText(getApplicationContext(),getString(R.string.密码为空), Toast.LENGTH_SHORT).show();
        }else if (mCode.equals("")) {
            Toast.makeText(getApplicationContext(),getString(R.string.验证码为空), Toast.LENGTH_SHORT).show();
        }else
            request("passport/signup",mNumber,mPassword,mCode,mPmid);
    }
    private void request(String api, String number, String password ,String smscode,String pmid) {

        // The body has mobile, passwd, sms_code and pmid, posted with the current Global.token and
        // Global.city_id.
        JSONObject obj = new JSONObject();
        try {
            obj.put("mobile", number);
            obj.put("passwd", password);
            obj.put("sms_code",smscode);
            obj.put("pmid",pmid);
            ProgressHUD.showLoadingMessage(this, getString(R.string.正在注册), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String  str = obj.toString();
        ApiModule.apiService().requestNeedData(api, Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, str, new Callback<JHRepo>() {
            @Override
            public void success(JHRepo jhRepo, Response response) {

                // Cookies are updated and the HUD is dismissed for every HTTP success, before the
                // error code is checked.
                WaiMaiApplication.cookieStore = Utils.getCookieString(response, WaiMaiApplication.cookieStore);

                ProgressHUD.dismiss();

                if (jhRepo.error.equals("0")){

                    Toast.makeText(getApplicationContext(), R.string.注册成功, Toast.LENGTH_SHORT).show();

                    // The new account's token becomes Global.token and is also stored under
                    // "userInfo" with MODE_PRIVATE (0). Unlike the WeChat bind, no wx_type is
                    // written.
                    UserInfos user = new UserInfos();
                    user.nickname = jhRepo.data.nickname;
                    user.face = jhRepo.data.face;
                    user.mobile = jhRepo.data.mobile;
                    user.token = jhRepo.data.token;
                    Global.token =jhRepo.data.token;
                    AccountInfo.getInstance().saveAccount(user);
                    SharedPreferences userInfo = getSharedPreferences("userInfo", 0);
                    SharedPreferences.Editor editor = userInfo.edit();//获取编辑器
                    editor.putString("token",user.token);
                    editor.commit();//提交修改

                    // LoginActivity is closed through its static instance before MainActivity
                    // opens, so returning from MainActivity does not land on the login screen.
                    LoginActivity.instance.finish();

                    Intent i = new Intent(RegistersActivity.this,MainActivity.class);
                    // The "page" extra is passed as the string "4" and read by MainActivity.
                    i.putExtra("page","4");
                    startActivity(i);
                    finish();

                }else {

                    // A rejected sign-up shows a fixed failure HUD and also a toast with the
                    // server's message. Concatenating with "" turns a null message into the text
                    // "null".
                    ProgressHUD.showErrorMessage(RegistersActivity.this,getString(R.string.注册失败));
                    Toast.makeText(getApplicationContext(), "" + jhRepo.message, Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Prints the Retrofit error to standard output before showing the network-error
                // HUD.
                System.out.println(error + "-----------------------");
                ProgressHUD.showErrorMessage(RegistersActivity.this,getString(R.string.error_network));
            }
        });

    }
    private void sendVerifyCode() {

        mNumber = mNumberEt.getText().toString().trim();

        // Recomputed on each tap, whether or not the number passes the checks below.
        captcha = new Random().nextInt(89999)+10000;
        if (mNumber.equals("")) {

            Toast.makeText(getApplicationContext(), getString(R.string.手机号为空), Toast.LENGTH_SHORT).show();
        } else if (!Utils.isMobileNumber(mNumber)) {
            Toast.makeText(getApplicationContext(), getString(R.string.手机11位), Toast.LENGTH_SHORT).show();

        }else {
             // The countdown starts before the request is sent and keeps running even if the send
             // fails.
             time.start();
            sendSMS("magic/sendsms",mNumber);
        }
    }

    //发送验证码
    private void sendSMS(final String api, final String mPhoneNumber) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("mobile", mPhoneNumber);
            ProgressHUD.showLoadingMessage(this, getString(R.string.发送验证码), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String data = obj.toString();

        ApiModule.apiService().requestNeedData(api, Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, data,new Callback<JHRepo>() {
            @Override
            public void success(JHRepo jhRepo, Response response) {

                ProgressHUD.dismiss();

                // Cookies are merged into the existing store for every HTTP success, before the
                // error code is checked.
                WaiMaiApplication.cookieStore = Utils.getCookieString(response, WaiMaiApplication.cookieStore);

                if (jhRepo.error.equals("0")){

                    Toast.makeText(getApplicationContext(), getString(R.string.获取验证码成功), Toast.LENGTH_SHORT).show();
                }else {

                    // Unlike the SMS sign-in screen, a rejected send shows a fixed failure string,
                    // not the server's message.
                    ProgressHUD.showErrorMessage(RegistersActivity.this,getString(R.string.获取验证码失败));                }

            }

            @Override
            public void failure(RetrofitError error) {
                ProgressHUD.showErrorMessage(RegistersActivity.this,getString(R.string.error_network));
            }

        });
    }
}
