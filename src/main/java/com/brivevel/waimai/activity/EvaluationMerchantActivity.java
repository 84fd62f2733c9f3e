/*
 * Lets the user review a finished order, then posts the review as a multipart form and closes the
 * page if the server accepts it. The order, shop and display data come from the launching Intent's
 * extras. Listeners store state in fields as the user acts: rating changes fill the two score
 * fields, the time dialog fills pei_time, and the photo picker result fills selectedPhotos and
 * photos. request() reads all of these when the submit button is pressed. A follow button posts to
 * member/collect/add or member/collect/cancel through the Retrofit service, and onStart/onStop
 * open and close an app-indexing view session on the GoogleApiClient.
 */
package com.brivevel.waimai.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.brivevel.waimai.BaseActivity;
import com.brivevel.waimai.R;
import com.brivevel.waimai.adapter.SelectedPhotoAdapter;
import com.brivevel.waimai.dialog.PayDialog;
import com.brivevel.waimai.model.AccountInfo;
import com.brivevel.waimai.model.JHRepo;
import com.brivevel.waimai.model.UploadResponse;
import com.brivevel.waimai.utils.ApiModule;
import com.brivevel.waimai.utils.Global;
import com.brivevel.waimai.utils.PhotoPickerIntent;
import com.brivevel.waimai.utils.Utils;
import com.brivevel.waimai.widget.FullyGridLayoutManager;
import com.brivevel.waimai.widget.ProgressHUD;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 评论商家页
 */
public class EvaluationMerchantActivity extends BaseActivity implements View.OnClickListener, RatingBar.OnRatingBarChangeListener, SelectedPhotoAdapter.OnPhotoItemClickListener {
    private ImageView mBack, mPicIv;
    private TextView mTitle, mNameTv, mJifenTv, mPopTitle, mPayTimetv;
    private StringBuffer mPhotoStringBuffer;

    private EditText mEvaluationET;
    private RatingBar mTaste, mService;
    /**
     * Filled only by onRatingChanged; a bar the user never touches is sent as 0.0 in the submitted
     * JSON.
     */
    private float mTastePoint;
    private float mServicePoint;

    private ImageView mAddPhoto;

    private String mEvluationgContent;

    private LinearLayout mSendTime;

    private PopupWindow popWindow;

    private Button mAttention;

    private Button button;

    private LayoutInflater layoutInflater;
    private TextView albums;
    private TextView photograph;

    private String path;
    private String photoSaveName;
    private String photoSavePath;

    /**
     * Numeric value sent as "pei_time". It stays null until a time is picked, and the submit
     * button then defaults it to "10".
     */
    String pei_time;
    public final static int REQUEST_PHOTO_PICKER_CODE = 0X01;
    public final static int REQUEST_FRIEND_PICKER_CODE = 0X02;
    /**
     * Backing list shared with mPhotoAdapter: it is cleared and refilled in place so the adapter
     * keeps the same list reference.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<>();
    RecyclerView mRecyclerView;
    private SelectedPhotoAdapter mPhotoAdapter;

    /**
     * Nineteen labels for the time dialog; index 18 is the open-ended last choice, which is
     * treated differently from the rest below.
     */
    String[] payTime = new String[19];

    /**
     * 图库  数据
     */
    //请求码
    public static final int PHOTOZOOM = 0; //相册
    public static final int PHOTOTAKE = 1; //相机
    public static final int IMAGE_COMPLETE = 2; //结果
    public static final int CROPREQCODE = 3;

    String order_id;
    String jifen;
    String logo;
    String title;
    String shop_id;

    String sendTime;
    String[] split;
    /**
     * Maps each payTime label to the numeric string sent as pei_time; it is built in initView.
     */
    private HashMap<String, String> hashMap = new HashMap<String, String>();
    private GoogleApiClient client;
    /**
     * Last path list returned by the picker; request() turns each entry into an upload file part,
     * so it must stay in step with selectedPhotos.
     */
    List<String> photos = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation_merchant);
        Intent i = getIntent();
        // getExtras() is dereferenced for every key, so this activity must be started with an
        // Intent that carries extras.
        order_id = i.getExtras().getString("order_id");
        jifen = i.getExtras().getString("jifen");
        logo = i.getExtras().getString("logo");
        title = i.getExtras().getString("title");
        shop_id = i.getExtras().getString("shop_id");
        initView();
        // Built after initView and connected in onStart, which runs after onCreate, so client is
        // never null when onStart uses it.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    private void initView() {

        payTime[0] = getString(R.string.Title_10分钟);
        payTime[1] = getString(R.string.Title_20分钟);
        payTime[2] = getString(R.string.Title_30分钟);
        payTime[3] = getString(R.string.Title_40分钟);
        payTime[4] = getString(R.string.Title_50分钟);
        payTime[5] = getString(R.string.Title_1小时);
        payTime[6] = getString(R.string.Title_1小时10分钟);
        payTime[7] = getString(R.string.Title_1小时20分钟);
        payTime[8] = getString(R.string.Title_1小时30分钟);
        payTime[9] = getString(R.string.Title_1小时40分钟);
        payTime[10] = getString(R.string.Title_1小时50分钟);
        payTime[11] = getString(R.string.Title_2小时);
        payTime[12] = getString(R.string.Title_2小时10分钟);
        payTime[13] = getString(R.string.Title_2小时20分钟);
        payTime[14] = getString(R.string.Title_2小时30分钟);
        payTime[15] = getString(R.string.Title_2小时40分钟);
        payTime[16] = getString(R.string.Title_2小时50分钟);
        payTime[17] = getString(R.string.Title_3小时);
        payTime[18] = getString(R.string.Title_3小时以上);

        // Every label except the last maps to (i + 1) * 10, so index 0 gives "10", index 5 gives
        // "60" and index 17 gives "180".
        for (int i = 0; i < payTime.length; i++) {
            if (i < payTime.length - 1) {
                hashMap.put(payTime[i], i * 10 + 10 + "");
            } else {
                // The last label gets one more than the previous step: (18 - 1) * 10 + 10 + 1 =
                // 181, which keeps it distinct from index 17's "180".
                hashMap.put(payTime[i], (i - 1) * 10 + 10 + 1 + "");
            }
        }

        mNameTv = (TextView) findViewById(R.id.merchant_name);
        mPicIv = (ImageView) findViewById(R.id.merchant_pic);
        mJifenTv = (TextView) findViewById(R.id.jifen);
        mSendTime = (LinearLayout) findViewById(R.id.ll_send_time);
        mBack = (ImageView) findViewById(R.id.title_back);
        mTitle = (TextView) findViewById(R.id.title_name);
        mTaste = (RatingBar) findViewById(R.id.rating_bar_taste);
        mService = (RatingBar) findViewById(R.id.rating_bar_service);

        mTitle.setText(R.string.评论商家);
        mJifenTv.setText(getString(R.string.Title_获得积分));
        mNameTv.setText(title);
        mEvaluationET = (EditText) findViewById(R.id.envaluate_edit);
        mPayTimetv = (TextView) findViewById(R.id.tv_send_time);
        mAttention = (Button) findViewById(R.id.bt_merchant_attention);

        /** 图片 */
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new FullyGridLayoutManager(this, 4));
        mPhotoAdapter = new SelectedPhotoAdapter(this, selectedPhotos);
        mPhotoAdapter.setOnPhotoItemClickListener(this);
        mRecyclerView.setAdapter(mPhotoAdapter);

        // logo comes from the Intent extras and is appended as a relative path under the
        // attachment base URL.
        Utils.displayImage("http://waimai.example/attachs/" + logo, mPicIv);
        mBack.setOnClickListener(this);
        mSendTime.setOnClickListener(this);

        mService.setOnRatingBarChangeListener(this);
        mTaste.setOnRatingBarChangeListener(this);

        mAttention.setOnClickListener(this);

        /** 图库 */
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        button = (Button) findViewById(R.id.button);
        button.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker request is handled; a cancelled pick leaves the current selection
        // untouched.
        if (resultCode == RESULT_OK && requestCode == REQUEST_PHOTO_PICKER_CODE) {
            if (data != null) {
                photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            }
            // If data is null, photos keeps its previous list, so the earlier selection is
            // restored rather than dropped.
            selectedPhotos.clear();
            if (photos != null) {
                selectedPhotos.addAll(photos);
            }
            mPhotoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the trimmed text, or "" when Utils.isEmpty rejects it, so the JSON "content" key is
     * always a string.
     */
    public String getEvluationContent() {
        String evaluation = mEvaluationET.getText().toString().trim();
        if (Utils.isEmpty(evaluation)) {
            return "";
        }
        return evaluation;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.button:
                // Submitting without opening the time dialog sends "10", the same value as
                // payTime[0].
                if (pei_time == null) {
                    pei_time = "10";
                }
                request("shop/comment/create");
                break;
            case R.id.bt_merchant_attention:
                if (AccountInfo.getInstance().isLogin()) {
                    // The follow state is read from the button's label: the add text triggers a
                    // follow and any other text triggers an unfollow. The success callbacks swap
                    // the label so the next click does the opposite.
                    if (mAttention.getText().equals(getString(R.string.添加关注))) {
                        requestAddCollect();
                    } else {
                        requestCancleCollect();
                    }

                } else {
                    Intent i = new Intent(this, LoginActivity.class);
                    startActivity(i);
                }
                break;
            case R.id.title_back:
                finish();
                break;
            case R.id.ll_send_time:
                // The callback runs on each pick, so a later choice overwrites pei_time and
                // sendTime.
                PayDialog timeDialog = new PayDialog(this, R.style.DialogTheme, new PayDialog.OnSelecteTimeDialogListener() {
                    @Override
                    public void selecteTimes(String time) {
                        mPayTimetv.setText(time + getString(R.string.送达));
                        // The last label is pinned to "181". Any other label is looked up in
                        // hashMap, and a label missing from the map leaves pei_time null, which
                        // the submit button then turns back into "10".
                        if (time.equals(payTime[18])) {
                            pei_time = "181";
                        } else {
                            String words = time;
                            split = words.split("\u5206");
                            for (int i = 0; i < split.length; i++) {
                                pei_time = hashMap.get(time);
                            }
                        }
                        // sendTime holds the same mapped value as pei_time, and request() does not
                        // read it.
                        sendTime = hashMap.get(time);
                    }
                });
                timeDialog.show();
                break;
        }
    }

    /**
     * Builds one POST: client and session fields from Global, the API name, one file part per
     * picked photo (file0, file1, …), and a "data" field holding the JSON with order, scores, text
     * and pei_time.
     */
    private void request(String api) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("order_id", order_id);
            obj.put("score_fuwu", mServicePoint);
            obj.put("score_kouwei", mTastePoint);
            obj.put("content", getEvluationContent());
            obj.put("pei_time", pei_time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String str = obj.toString();
        params.put("CLIENT_VAR", "1.0");
        params.put("CITY_ID", Global.city_id);
        params.put("CLIENT_API", Global.CUSTOM);
        params.put("TOKEN", Global.token);
        params.put("CLIENT_OS", Global.ANDROID);
        params.put("API", api);
        // Photo paths are wrapped as File objects without checking that they exist. Three photos
        // produce parts file0, file1 and file2.
        if (photos != null) {
            for (int i = 0; i < photos.size(); i++) {
                params.put("file" + i, new File(photos.get(i)));
            }
        }
        params.put("data", str);

        // The HUD is created as non-cancellable, so each callback path below must call dismiss.
        ProgressHUD.showLoadingMessage(this, getString(R.string.正在评论), false);
        HttpRequest.post("http://waimai.example/api.php", params, new BaseHttpRequestCallback<UploadResponse>() {
            @Override
            public void onSuccess(UploadResponse uploadResponse) {
                super.onSuccess(uploadResponse);

                ProgressHUD.dismiss();
                // Only error "0" is a saved review; otherwise the page stays open to try again.
                if ("0".equals(uploadResponse.error)) {
                    Toast.makeText(getBaseContext(), R.string.评论成功, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(getBaseContext(), R.string.评论失败, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgress(int progress, long networkSpeed, boolean done) {

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                ProgressHUD.dismiss();
                Toast.makeText(getBaseContext(), R.string.评论失败, Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        switch (ratingBar.getId()) {
            case R.id.rating_bar_service:
                mServicePoint = rating;
                break;
            case R.id.rating_bar_taste:
                mTastePoint = rating;
                break;
        }
    }

    /**
     * Follow request with only shop_id in the JSON body. On error "0" the button label flips to
     * the cancel text, which makes the next click take the unfollow branch.
     */
    private void requestAddCollect() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("shop_id", shop_id);
            String str = obj.toString();
            ApiModule.apiService().requestNeedData("member/collect/add", Global.CUSTOM, Global.ANDROID, "1.0",
                    Global.token, Global.city_id, str, new Callback<JHRepo>() {
                        @Override
                        public void success(JHRepo jhRepo, Response response) {
                            if (jhRepo.error.equals("0")) {
                                mAttention.setText(R.string.取消关注);
                                Toast.makeText(EvaluationMerchantActivity.this, R.string.关注成功, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(EvaluationMerchantActivity.this, R.string.关注失败, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Toast.makeText(EvaluationMerchantActivity.this, R.string.关注失败, Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of requestAddCollect: it posts to the cancel endpoint and, on error "0", restores the
     * add label.
     */
    private void requestCancleCollect() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("shop_id", shop_id);
            String str = obj.toString();
            ApiModule.apiService().requestNeedData("member/collect/cancel", Global.CUSTOM, Global.ANDROID, "1.0",
                    Global.token, Global.city_id, str, new Callback<JHRepo>() {
                        @Override
                        public void success(JHRepo jhRepo, Response response) {
                            if (jhRepo.error.equals("0")) {
                                mAttention.setText(R.string.添加关注);
                                Toast.makeText(EvaluationMerchantActivity.this, R.string.取消关注成功, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(EvaluationMerchantActivity.this, R.string.取消关注失败, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Toast.makeText(EvaluationMerchantActivity.this, R.string.取消关注失败, Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPhotoClick(View v, int position) {
        if (position == selectedPhotos.size()) {
            PhotoPickerIntent intent = new PhotoPickerIntent(this);
            intent.setPhotoCount(4);
            startActivityForResult(intent, REQUEST_PHOTO_PICKER_CODE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "EvaluationMerchant Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.brivevel.waimai.activity/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "EvaluationMerchant Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.brivevel.waimai.activity/http/host/path")
        );
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }
}
