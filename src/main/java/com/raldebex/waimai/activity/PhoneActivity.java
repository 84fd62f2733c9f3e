/*
 * Lets a signed-in user change the account's mobile number in two steps: first request an SMS code
 * for the typed number, then submit that number together with the code. Both steps read the
 * trimmed input fields and check the number with Utils.isMobileNumber. Each then posts a JSON body
 * through ApiModule's requestNeedData, along with the shared Global token and city id. A server
 * reply counts as a success only when its error field equals "0". After a successful second step,
 * the new number is written into the stored UserInfos through AccountInfo and the screen closes.
 */
package com.raldebex.waimai.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldebex.waimai.BaseActivity;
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

public class PhoneActivity extends BaseActivity implements View.OnClickListener{


    private ImageView title_back;
    private TextView title_text;
    private EditText mPhoneNumberEt;
    private EditText mVerifyNumberEt;
    private Button code_button;
    private Button login_button;

    /**
     * Both fields are overwritten from the input boxes on every button press, so they only hold
     * the values from the most recent press.
     */
    private String mVerification;
    private String mPhoneNumber;
    private int captcha;
    private TimeCount time;



    ProgressDialog progressDialog ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone);
        init();
    }

    private void init() {
        title_text = (TextView) findViewById(R.id.title_name);
        title_text.setText(R.string.换绑手机);


        title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setOnClickListener(this);

        mPhoneNumberEt = (EditText) findViewById(R.id.login_phonenumber);
        mVerifyNumberEt = (EditText) findViewById(R.id.login_verifynumber);
        login_button = (Button) findViewById(R.id.login);
        login_button.setOnClickListener(this);
        code_button = (Button) findViewById(R.id.code);
        code_button.setOnClickListener(this);

        // The countdown is tied to the code button and built with 10000 and 1000 as arguments;
        // sendVerifyCode starts it only after the number passes both checks.
        time = new TimeCount(10000,1000,code_button,this);

    }

    @Override
    public void onClick(View v) {
        // Routes clicks from the three views that init registered, matching on view id.
        switch (v.getId()){
            case R.id.title_back:
                finish();
                break;
            case R.id.login:
                login();
                break;
            case R.id.code:
                sendVerifyCode();
                break;
        }
    }
    /**
     * The two checks run in order: an empty number and a badly formed number each show their own
     * toast, and only a valid number reaches the countdown and the SMS request.
     */
    private void sendVerifyCode() {
        mPhoneNumber = mPhoneNumberEt.getText().toString().trim();
        captcha = new Random().nextInt(89999) + 10000;
        if (mPhoneNumber.equals("")) {
            Toast.makeText(getApplicationContext(), R.string.手机号为空, Toast.LENGTH_SHORT).show();
        } else {
            if (!Utils.isMobileNumber(mPhoneNumber)) {
                Toast.makeText(getApplicationContext(), R.string.手机11位, Toast.LENGTH_SHORT).show();
            } else {
                // The countdown starts before the request is sent, so it runs whether or not the
                // request later succeeds.
                time.start();
                sendSMS("magic/sendsms", mPhoneNumber);
            }
        }
    }
    /**
     * Checks run in order (empty number, bad number format, empty code) and only the first one
     * that fails shows a toast; the request goes to "member/updatemobile".
     */
    private void login() {
        mPhoneNumber = mPhoneNumberEt.getText().toString().trim();
        mVerification = mVerifyNumberEt.getText().toString().trim();

        if (mPhoneNumber.equals("")) {
            Toast.makeText(this, R.string.手机号为空, Toast.LENGTH_SHORT).show();
        } else if (!Utils.isMobileNumber(mPhoneNumber)) {
            Toast.makeText(this, R.string.手机11位, Toast.LENGTH_SHORT).show();
        } else if (mVerification.equals("")) {
            Toast.makeText(this, R.string.验证码为空, Toast.LENGTH_SHORT).show();
        } else {
            requestlogin("member/updatemobile",mPhoneNumber, mVerification);
        }
    }

    /**
     * The body holds only "mobile"; the parameter hides the field of the same name, so the value
     * used is the one passed in.
     */
    private void sendSMS(String api, String mPhoneNumber) {

        JSONObject obj = new JSONObject();
        try {
            obj.put("mobile", mPhoneNumber);
            // The overlay is shown inside the try only after put succeeds; if put threw, no
            // overlay would appear but the request would still be sent.
            ProgressHUD.showLoadingMessage(PhoneActivity.this, getString(R.string.发送验证码), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();

        ApiModule.apiService().requestNeedData(api, Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, data, new Callback<JHRepo>() {
            @Override
            public void success(JHRepo jhRepo, Response response) {
                ProgressHUD.dismiss();
                // The cookie string is taken from the first reply that arrives while none is
                // stored; later replies leave it unchanged.
                if (WaiMaiApplication.cookieStore == null) {
                    WaiMaiApplication.cookieStore = Utils.getCookieString(response);
                }
                // Any error value other than "0" replaces the overlay with the failure message
                // instead of showing a toast.
                if (jhRepo.error.equals("0")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.获取验证码成功), Toast.LENGTH_SHORT).show();


                } else {
                    ProgressHUD.showErrorMessage(PhoneActivity.this, getString(R.string.获取验证码失败));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // On a network failure the loading overlay is switched to an error message rather
                // than dismissed.
                ProgressHUD.showErrorMessage(PhoneActivity.this, getString(R.string.error_network));

            }
        });
    }

    private void requestlogin(String api,String mPhoneNumber,String mVerification) {

        JSONObject obj = new JSONObject();
        try {
            obj.put("new_mobile", mPhoneNumber);
            obj.put("sms_code", mVerification);
            ProgressHUD.showLoadingMessage(PhoneActivity.this, getString(R.string.正在换绑), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        Toast.makeText(getApplicationContext(), data, Toast.LENGTH_SHORT).show();
        // The number is copied into a final local so the anonymous callback below can read it
        // after this method returns.
        final String Userphone = mPhoneNumber;
        ApiModule.apiService().requestNeedData(api, Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, data, new Callback<JHRepo>() {
            @Override
            public void success(JHRepo jhRepo, Response response) {
                ProgressHUD.dismiss();

                // Unlike in sendSMS, the cookie is stored here only when the reply reports
                // success.
                if (jhRepo.error.equals("0")) {
                    if (WaiMaiApplication.cookieStore == null) {
                        WaiMaiApplication.cookieStore = Utils.getCookieString(response);
                    }


                    Toast.makeText(getApplicationContext(), R.string.换绑成功, Toast.LENGTH_SHORT).show();
                    // Loading, changing and saving the whole account keeps every other stored
                    // field and changes only mobile.
                    UserInfos userInfos = AccountInfo.getInstance().loadAccount();
                    userInfos.mobile = Userphone;
                    AccountInfo.getInstance().saveAccount(userInfos);

                    finish();

                } else {
                    // The server's message is appended to the failure text so the user sees the
                    // reason.
                    Toast.makeText(getApplicationContext(), getString(R.string.换绑失败)+ jhRepo.message, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                ProgressHUD.showErrorMessage(PhoneActivity.this, getString(R.string.error_network));

            }
        });
    }
}
