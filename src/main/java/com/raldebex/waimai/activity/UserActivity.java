/*
 * Shows the signed-in account's nickname, mobile number and avatar, opens the name, phone and
 * password screens, sends a WeChat authorization request, and replaces the avatar. Replacing the
 * avatar runs through onActivityResult in steps. The popup starts either the camera, which writes
 * to photoSavePath plus photoSaveName, or a content picker. The chosen image path goes to
 * ClipActivity. The path it returns is Base64-encoded by encodeBase64File and posted by
 * requestHand to "member/uploadface". That path is also stored on the loaded account's temppath,
 * and onResume shows it in place of the remote face image set in initView.
 */
package com.raldebex.waimai.activity;

import Decoder.BASE64Encoder;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldebex.waimai.BaseActivity;
import com.raldebex.waimai.R;
import com.raldebex.waimai.model.AccountInfo;
import com.raldebex.waimai.model.JHRepo;
import com.raldebex.waimai.utils.ApiModule;
import com.raldebex.waimai.utils.Global;
import com.raldebex.waimai.utils.Utils;
import com.raldebex.waimai.utils.WaiMaiApplication;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 个人信息
 */
public class UserActivity extends BaseActivity implements View.OnClickListener {
    private TextView title_text;                    //标题文字
    private ImageView title_back;                //返回
    private RelativeLayout name_layout,             //昵称布局
            phone_layout,                            //手机号布局
            modifyPasswdLayout;                            //修改密码布局
    private TextView name, phone;                //昵称，手机号
    private TextView arrow_weixin;                //绑定微信
    private TextView tv_title;
    private RelativeLayout title_bar;

    private ImageView head;                //头像
    private LayoutInflater layoutInflater;
    private LinearLayout cancel;                //取消
    private TextView photograph;                //拍照
    private TextView albums;                    //相册
    private LinearLayout ll;
    private PopupWindow popWindow;
    /**
     * Directory for camera output, ending in a slash so that photoSavePath + photoSaveName forms a
     * full file path.
     */
    private String photoSavePath;
    /**
     * File name of the current camera shot, built from currentTimeMillis plus ".png"; it is
     * regenerated on each camera launch and written to the saved instance state.
     */
    private String photoSaveName;
    /**
     * Source image path last handed to ClipActivity for cropping.
     */
    private String path;
    // 拍照的结果
    public static final int PHOTOTAKE = 1;
    //相册的结果
    public static final int PHOTOZOOM = 0;
    // 处理完成的结果
    public static final int IMAGE_COMPLETE = 2;
    /**
     * WeChat API handle created in initView and used only by the bind-WeChat click to send an
     * authorization request.
     */
    private IWXAPI msgApi;
    public static final int CROPREQCODE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        initView();
        // The saved name is restored after initView because initView assigns a fresh timestamp
        // name; without this, a camera result delivered to a recreated activity would point at a
        // file the camera never wrote.
        String savedName = savedInstanceState == null ? null
                : savedInstanceState.getString("photoSaveName");
        if (savedName != null) {
            photoSaveName = savedName;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoSaveName", photoSaveName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The account is re-read on every resume, so values changed while another screen was in
        // front show on return.
        name.setText(AccountInfo.getInstance().loadAccount().nickname);
        phone.setText(AccountInfo.getInstance().loadAccount().mobile);
        // A non-empty temppath, set after a successful crop, wins: that local file is decoded and
        // shown. Otherwise the default headimg background is used. If the file cannot be opened,
        // getLoacalBitmap returns null and setImageBitmap receives null.
        if (AccountInfo.getInstance().loadAccount().temppath != null && !"".equals(AccountInfo.getInstance().loadAccount().temppath)) {
            head.setImageBitmap(getLoacalBitmap(AccountInfo.getInstance().loadAccount().temppath));
        } else {
            head.setBackgroundResource(R.mipmap.headimg);
        }
        // A wx_type of "1" marks WeChat as bound: the control shows the bound label and is
        // disabled so its click handler can't send another auth request. initView runs the same
        // check.
        if (Global.wx_type.equals("1")) {
            arrow_weixin.setText(R.string.已绑定);
            arrow_weixin.setEnabled(false);
        }
    }

    private void initView() {
        modifyPasswdLayout = (RelativeLayout) findViewById(R.id.modify_passwd);
        modifyPasswdLayout.setOnClickListener(this);

        title_text = (TextView) findViewById(R.id.title_name);
        title_text.setText(R.string.账户信息);
        title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setOnClickListener(this);
        name_layout = (RelativeLayout) findViewById(R.id.name_layout);
        name_layout.setOnClickListener(this);
        phone_layout = (RelativeLayout) findViewById(R.id.phone_layout);
        phone_layout.setOnClickListener(this);
        name = (TextView) findViewById(R.id.name);
        phone = (TextView) findViewById(R.id.phone);
        arrow_weixin = (TextView) findViewById(R.id.arrow_weixin);
        arrow_weixin.setOnClickListener(this);

        //修改头像的弹出窗口
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Creates takeout/cache on external storage up front, because the camera intent writes its
        // output file into that directory.
        File file = new File(Environment.getExternalStorageDirectory(), "takeout/cache");
        if (!file.exists()) {
            file.mkdirs();
        }
        photoSavePath = Environment.getExternalStorageDirectory() + "/takeout/cache/";
        photoSaveName = System.currentTimeMillis() + ".png";

        head = (ImageView) findViewById(R.id.head);
        head.setOnClickListener(this);
        if (AccountInfo.getInstance().loadAccount() == null) {
            Log.d("123123123", "nullllllllllllllllllllll");
        }
        // An empty face value falls back to the bundled headimg resource; otherwise
        // Utils.displayImage loads the image from the server's attachs path joined with face.
        if (TextUtils.isEmpty(AccountInfo.getInstance().loadAccount().face)) {
            head.setBackgroundResource(R.mipmap.headimg);
        } else {
            System.out.println(AccountInfo.getInstance().loadAccount().face + "+++++++++++++++++");
            Utils.displayImage("http://www.takeout.example/attachs/" + AccountInfo.getInstance().loadAccount().face, head);
        }
        msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        if (Global.wx_type.equals("1")) {
            arrow_weixin.setText(getString(R.string.已绑定));
            arrow_weixin.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // This intent is shared by the name and phone cases; the password case builds its own,
        // with the extras "type" = "user" and the account's mobile number.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.head:
                showPopupWindow(head);
                break;
            case R.id.name_layout:
                intent.setClass(UserActivity.this, NameActivity.class);
                startActivity(intent);
                break;
            case R.id.phone_layout:
                intent.setClass(UserActivity.this, PhoneActivity.class);
                startActivity(intent);
                break;
            case R.id.arrow_weixin://绑定微信
                // Sends a SendAuth request with scope snsapi_userinfo; the reply is not handled in
                // this method. The label is reset to the bind text only when the loaded account's
                // bangding flag is true.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                msgApi.sendReq(req);
                if(AccountInfo.getInstance().loadAccount().bangding){
                    arrow_weixin.setText(R.string.绑定微信);
                }
                break;
            case R.id.modify_passwd://修改密码
                Intent i = new Intent(UserActivity.this, MdyPwdActivity.class);
                i.putExtra("type", "user");
                i.putExtra("phone", AccountInfo.getInstance().loadAccount().mobile);
                startActivity(i);
                break;
        }
    }

    //头像弹出窗
    private void showPopupWindow(View parent) {
        // The popup is inflated and its buttons wired only on the first show; later calls reuse
        // the same window and just reapply its display settings. The background drawable together
        // with outside-touchable lets a touch outside the window dismiss it.
        if (popWindow == null) {
            View view = layoutInflater.inflate(R.layout.pop_select_photo, null);
            popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            initPop(view);
        }
        popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public void initPop(View view) {
        photograph = (TextView) view.findViewById(R.id.photograph);
        albums = (TextView) view.findViewById(R.id.albums);
        photograph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popWindow.dismiss();
                // A new name for each shot keeps a new capture from overwriting the previous file.
                // EXTRA_OUTPUT makes the camera write the full image to that file, which is why
                // the PHOTOTAKE result rebuilds the path from these fields instead of reading the
                // returned data.
                photoSaveName = System.currentTimeMillis() + ".png";
                Intent openCameraIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                Uri imageUri = Uri.fromFile(new File(photoSavePath,
                        photoSaveName));
                openCameraIntent.putExtra("orientation", 0);
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(openCameraIntent, PHOTOTAKE);// 如果指定了就填写指定的resultcode
            }
        });
        albums.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popWindow.dismiss();
                Intent openAlbumIntent = new Intent(
                        Intent.ACTION_GET_CONTENT);
                // Asks for any image type; the pick comes back as PHOTOZOOM with a content URI in
                // the result data.
                openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(openAlbumIntent, PHOTOZOOM);// 如果指定了就填写指定的resultcode
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled result skips every case and the super call. The
        // chain is PHOTOTAKE or PHOTOZOOM, then ClipActivity under IMAGE_COMPLETE, then the
        // upload.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case IMAGE_COMPLETE:
                    // ClipActivity returns the cropped file in the "path" extra. It is encoded,
                    // stored as the account's temppath so onResume shows it, and then uploaded.
                    String temppath = data.getStringExtra("path");
                    String str = encodeBase64File(temppath);
                    AccountInfo.getInstance().loadAccount().temppath = temppath;
                    requestHand("member/uploadface", str);
                    break;
                case PHOTOZOOM:
                    if (data == null) {
                        return;
                    } else {
                        Uri mImageCaptureUri = data.getData();
                        final String[] pojo = {MediaStore.Images.Media.DATA};
                        // Resolves the content URI to a filesystem path through the MediaStore
                        // DATA column. The method returns without starting a crop if the cursor is
                        // null or empty, the column is absent, or the path is null.
                        Cursor cursor = managedQuery(mImageCaptureUri, pojo, null, null, null);
                        if (cursor == null || !cursor.moveToFirst()) {
                            return;
                        }
                        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        path = column_index < 0 ? null : cursor.getString(column_index);
                        if (path == null) {
                            return;
                        }
                        Intent intent3 = new Intent(UserActivity.this, ClipActivity.class);
                        intent3.putExtra("path", path);
                        startActivityForResult(intent3, IMAGE_COMPLETE);//启动裁剪程序
                    }
                    break;
                case PHOTOTAKE:
                    // The camera result carries no path, so the path is rebuilt from the fields
                    // that were set before launch; this is why photoSaveName must survive
                    // recreation.
                    path = photoSavePath + photoSaveName;
                    Uri.fromFile(new File(path));
                    Intent intent2 = new Intent(UserActivity.this, ClipActivity.class);
                    intent2.putExtra("path", path);
                    startActivityForResult(intent2, IMAGE_COMPLETE);
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Decodes a local file into a Bitmap and returns null if the file cannot be opened. The stream
     * is closed in finally on both paths.
     */
    public static Bitmap getLoacalBitmap(String url) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(url);
            return BitmapFactory.decodeStream(fis);  // 把流转化为Bitmap图片
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Reads the whole file into an array sized by file.length(), then Base64-encodes it with
     * BASE64Encoder. Any exception, such as a missing file, makes it return null.
     */
    public static String encodeBase64File(String path) {
        byte[] buffer = null;
        File file;
        FileInputStream inputFile = null;
        try {
            file = new File(path);
            inputFile = new FileInputStream(file);
            buffer = new byte[(int) file.length()];
            inputFile.read(buffer);
            inputFile.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return new BASE64Encoder().encode(buffer);
    }

    /**
     * Wraps the encoded image as {"face": ...} and posts it through requestNeedData with client
     * type, platform, version "1.0", token and city id. An error of "0" stores the response's
     * cookie string if none is stored yet and toasts success plus the server message. Any other
     * code toasts failure plus the message, and a network failure toasts the connection-failed
     * text.
     */
    private void requestHand(String api, String face) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("face", face);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        ApiModule.apiService().requestNeedData(api,
                Global.CUSTOM,
                Global.ANDROID,
                "1.0",
                Global.token,
                Global.city_id,
                data, new Callback<JHRepo>() {
                    @Override
                    public void success(JHRepo jhRepo, Response response) {
                        if (jhRepo.error.equals("0")) {
                            if (WaiMaiApplication.cookieStore == null) {
                                WaiMaiApplication.cookieStore = Utils.getCookieString(response);
                            }
                            Toast.makeText(UserActivity.this.getApplicationContext(), getString(R.string.上传成功) + jhRepo.message, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(UserActivity.this.getApplicationContext(), getString(R.string.上传失败) + jhRepo.message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        error.printStackTrace();
                        Toast.makeText(UserActivity.this.getApplicationContext(), getString(R.string.连接失败), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
