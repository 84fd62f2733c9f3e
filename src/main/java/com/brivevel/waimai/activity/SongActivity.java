/*
 * Runs the order form that is sent to the "paotui/song" API. The user picks pickup and delivery
 * addresses in MapActivity and pickup and delivery times in a wheel dialog, types contacts, weight
 * and a requirement, and may attach one photo and one voice recording. At start a price config is
 * fetched. Once it arrives, number() turns the current weight and the pickup-to-delivery distance
 * into a base fee kept in gress, and the seek bar adds 0 to 50 on top of that for the money text.
 * Submitting checks login and each field in turn, then posts all values as one JSON string plus
 * the optional files.
 */
package com.brivevel.waimai.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.brivevel.waimai.BaseActivity;
import com.brivevel.waimai.R;
import com.brivevel.waimai.model.AccountInfo;
import com.brivevel.waimai.model.JHRepo;
import com.brivevel.waimai.model.PaotuiInfo;
import com.brivevel.waimai.model.UploadResponse;
import com.brivevel.waimai.utils.ApiModule;
import com.brivevel.waimai.utils.Global;
import com.brivevel.waimai.utils.Utils;
import com.brivevel.waimai.widget.CycleWheelView;
import com.brivevel.waimai.widget.MediaManager;
import com.brivevel.waimai.widget.ProgressHUD;
import com.brivevel.waimai.widget.RecordButton;
import com.brivevel.waimai.widget.WheelView;

import java.io.File;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Handles clicks for the submit button, back arrow, photo slot, both address rows and both time
 * rows through a single switch on the view id in onClick.
 */
public class SongActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Records into the fixed path below; when recording finishes, the length in seconds goes to
     * soundUse.
     */
    RecordButton Recordbutton;
    /**
     * Every recording goes to this one file, so a new recording overwrites the previous one and a
     * long press on the voice row deletes it.
     */
    String path = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/brivevel.mp3";
    private ImageView title_back;
    private TextView title_text;
    private ImageView addimage;
    private TextView one_number, two_number, thre_number,
            four_number, five_number;
    private SeekBar seekBar = null;
    private TextView moneyText;//跑腿费
    private TextView getTimeText;
    private TextView outTimeText;
    private TextView txttime;
    private TextView distanceText;
    /**
     * Base fee from the last number() call, or start_price when the config first arrives; the seek
     * bar progress is added to it for the shown fee, so gress 14 with progress 7 shows "21￥".
     */
    private int gress = 0;
    private WheelView dayWheel, hourWheel, minuteWheel;
    public static String[] dayContent = null;
    public static String[] hourContent = null;
    public static String[] minuteContent = null;
    private EditText getAddrEdit;
    private EditText outAddrEdit;
    private LinearLayout sound_file;
    private EditText getNameEdit;
    private EditText getPhoneEdit;
    private EditText requireEdit;
    private EditText weightEdit;
    private EditText getPlateEdit;
    private EditText outPlateEdit;
    private EditText outNameEdit;
    private EditText outphoneEdit;
    private LinearLayout getTimeLay;
    private LinearLayout outTimeLay;
    private LinearLayout getAddrLay;
    private LinearLayout outAddrLay;
    private Button button;
    private View animView;
    /**
     * Recording length in whole seconds, truncated from milliseconds, and sent as voice_time in
     * the order JSON.
     */
    private int voice_time;
    /**
     * Non-null only after soundUse finds the recording file; request() attaches the voice file
     * only when this is set, and the long press clears it again.
     */
    private String voicePath;
    /**
     * Pickup and delivery coordinates from MapActivity; the fee and submit checks treat a latitude
     * of 0 as "not chosen yet".
     */
    private double getlat;
    private double getlng;
    private double outlat;
    private double outlng;
    /**
     * Distance between the two points as returned by Utils.Distance, with the fraction dropped by
     * the int cast before pricing.
     */
    private int dis;
    /**
     * Integer weight from the weight field; 0 means the field is empty, and submitting is refused
     * while it is 0.
     */
    private int weight;
    /**
     * Path of the chosen image; request() uploads it as "photo" only when it is not null.
     */
    private String photoPath;
    // 跑腿计价配置
    PaotuiInfo paotuiInfo;
    // 时间戳
    long time;
    /**
     * Filled in by the time dialog as a number of seconds (it adds 86400 per extra day); o_time is
     * the pickup time, and both are sent in the order JSON.
     */
    long o_time;
    /**
     * Request code for the image selector; the map screens use request code 0 instead.
     */
    private static final int REQUEST_IMAGE = 2;
    /**
     * Paths returned by the image selector; at most one entry is expected, since the selector is
     * asked for a maximum of 1.
     */
    private ArrayList<String> mSelectPath;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song);
        // Binds every view and listener, and also starts the price config request.
        initView();

    }

    private void initView() {
        // The price request is asynchronous, and its callback runs on the main thread after
        // initView has returned, so the views it touches (tick labels, money text) are already
        // bound by then.
        requestPaoTuiData();
        title_text = (TextView) findViewById(R.id.title_name);
        title_text.setText(R.string.帮我送);
        title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setOnClickListener(this);
        seekBar = (SeekBar) findViewById(R.id.seekBarId);

        one_number = (TextView) findViewById(R.id.one_number);
        two_number = (TextView) findViewById(R.id.two_number);
        thre_number = (TextView) findViewById(R.id.thre_number);
        four_number = (TextView) findViewById(R.id.four_number);
        five_number = (TextView) findViewById(R.id.five_number);
        // The slider adds 0 to 50 on top of the computed fee; setSeekBar labels the ticks at +0,
        // +10, +20, +30 and +40.
        seekBar.setMax(50);
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(seekBarListener);

        moneyText = (TextView) findViewById(R.id.money_text);
        distanceText = (TextView) findViewById(R.id.distance_text);

        button = (Button) findViewById(R.id.button);
        button.setOnClickListener(this);

        addimage = (ImageView) findViewById(R.id.addimage);
        addimage.setOnClickListener(this);

        Recordbutton = (RecordButton) findViewById(R.id.microphone);
        Recordbutton.setSavePath(path);
        Recordbutton.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {

            @Override
            public void onFinishedRecord(String audioPath,
                                         long millis) {
                // Integer division truncates the length, so a 2700 ms recording is stored and
                // shown as "2s".
                long time2 = millis / 1000;
                voice_time = (int) time2;
                String time1 = voice_time + "s";
                soundUse(time1);
            }
        });
        txttime = (TextView) findViewById(R.id.time_text);
        sound_file = (LinearLayout) findViewById(R.id.yuying);
        animView = findViewById(R.id.id_recoder_anim);
        // Long press removes the attached voice: it hides the row, deletes the file and resets the
        // path and length so request() sends no voice file and a voice_time of 0.
        sound_file.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                sound_file.setVisibility(View.GONE);
                File file = new File(path);
                // The recording is deleted now and is no longer sent with the order.
                file.delete();
                voicePath = null;
                voice_time = 0;
                // Returns false, so the long press is not reported as consumed.
                return false;
            }
        });

        getPlateEdit = (EditText) findViewById(R.id.get_plate);
        outPlateEdit = (EditText) findViewById(R.id.out_plate);

        getNameEdit = (EditText) findViewById(R.id.get_name);
        outNameEdit = (EditText) findViewById(R.id.out_name);

        getPhoneEdit = (EditText) findViewById(R.id.get_phone);

        outphoneEdit = (EditText) findViewById(R.id.out_phone);

        requireEdit = (EditText) findViewById(R.id.require_Edit);
        moneyText = (TextView) findViewById(R.id.money_text);
        weightEdit = (EditText) findViewById(R.id.weight_Edit);
        // Reprices on every edit of the weight field; the text is expected to be an integer string
        // for parseInt.
        weightEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field sets weight back to 0.
                if (!TextUtils.isEmpty(weightEdit.getText().toString()
                        .trim())) {
                    weight = Integer.parseInt(weightEdit.getText()
                            .toString().trim());
                    // 物重变化时重新计算跑腿费用
                    if (outlat != 0 && getlat != 0) {
                        if (weight != 0) {
                            String distance;
                            dis = (int) Utils.Distance(getlat, getlng,
                                    outlat, outlng);
                            // A distance below one whole unit truncates to 0, and gets its own
                            // label instead of "0.00".
                            if (dis == 0) {
                                distance = getString(R.string.小于1千米);
                            } else {
                                // Formats the integer distance with two decimals, so 6 becomes
                                // "6.00" followed by the unit string.
                                distance = new DecimalFormat("0.00")
                                        .format(dis)
                                        + getString(R.string.千米);
                            }
                            distanceText.setText(distance);
                            // The return value is ignored; number() itself writes the money text
                            // and tick labels and stores the fee in gress.
                            number(weight, dis);
                        }
                    }

                } else {
                    // Emptying the field resets weight to 0 but leaves the last shown fee and
                    // distance in place.
                    weight = 0;
                }
            }
        });

        getTimeText = (TextView) findViewById(R.id.get_time);
        outTimeText = (TextView) findViewById(R.id.out_time);
        getAddrEdit = (EditText) findViewById(R.id.get_addr);
        outAddrEdit = (EditText) findViewById(R.id.out_addr);
        getTimeLay = (LinearLayout) findViewById(R.id.get_time_layout);
        outTimeLay = (LinearLayout) findViewById(R.id.out_time_layout);
        getAddrLay = (LinearLayout) findViewById(R.id.get_addr_layout);
        outAddrLay = (LinearLayout) findViewById(R.id.out_addr_layout);
        getTimeLay.setOnClickListener(this);
        outTimeLay.setOnClickListener(this);
        getAddrLay.setOnClickListener(this);
        outAddrLay.setOnClickListener(this);
    }

    /**
     * Shows the voice row only if the recorder actually produced the file; this is also the only
     * place that sets voicePath, so a missing file means no voice is sent.
     */
    private void soundUse(final String time) {
        File file = new File(path);
        //录音文件存在，才显示
        if (file.exists()) {
            voicePath = path;
            sound_file.setVisibility(View.VISIBLE);
            txttime.setText(time);
            // Tapping the voice row plays the recording while a frame animation runs on the same
            // view.
            animView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // 重置动画
                    if (animView != null) {
                        animView.setBackgroundResource(R.drawable.audio1_l);
                        animView = null;
                    }
                    // 开始播放动画
                    animView = view.findViewById(R.id.id_recoder_anim);
                    animView.setBackgroundResource(R.drawable.customer_audio_bg_l);
                    // The cast holds only while customer_audio_bg_l is an animation-list drawable.
                    final AnimationDrawable animation = (AnimationDrawable) animView
                            .getBackground();
                    animation.start();
                    // 播放录音
                    MediaManager.playSound(path,
                            new MediaPlayer.OnCompletionListener() {

                                // When playback completes, the animation stops and the field's
                                // current view is restored to the static image.
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // 停止动画
                                    animation.stop();
                                    animView.setBackgroundResource(R.drawable.audio1_l);
                                }
                            });
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is paused and resumed with the activity, and the player is released when the
        // activity is destroyed.
        MediaManager.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MediaManager.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MediaManager.release();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button:
                // Logged-out users are sent to LoginActivity with Global.ENTRY_ORDER set; the form
                // stays as filled in.
                if (AccountInfo.getInstance().isLogin()) {
                    String getTime = getTimeText.getText().toString()
                            .trim();
                    String outTime = outTimeText.getText().toString()
                            .trim();
                    String getAddr = getAddrEdit.getText().toString()
                            .trim();
                    String getPlate = getPlateEdit.getText().toString()
                            .trim();
                    String getName = getNameEdit.getText().toString()
                            .trim();
                    String getPhone = getPhoneEdit.getText().toString()
                            .trim();

                    String outAddr = outAddrEdit.getText().toString()
                            .trim();
                    String outPlate = outPlateEdit.getText().toString()
                            .trim();
                    String outName = outNameEdit.getText().toString()
                            .trim();
                    String outPhone = outphoneEdit.getText().toString()
                            .trim();

                    String require = requireEdit.getText().toString()
                            .trim();
                    String money = moneyText.getText().toString().trim();
                    Log.e("123123", money);
                    // Fields are checked in screen order and only the first empty one gets a
                    // toast; getText().toString() never returns null, so each test in practice
                    // checks for emptiness.
                    if (getTime != null && getTime.length() > 0) {
                        if (outTime != null && outTime.length() > 0) {
                            if (getAddr != null && getAddr.length() > 0) {
                                if (getPlate != null && getPlate.length() > 0) {
                                    if (getName != null && getName.length() > 0) {
                                        if (getPhone != null && getPhone.length() > 0) {
                                            if (outAddr != null && outAddr.length() > 0) {
                                                if (outPlate != null && outPlate.length() > 0) {
                                                    if (outName != null && outName.length() > 0) {
                                                        if (outPhone != null && outPhone.length() > 0) {
                                                            if (require != null && require.length() > 0) {
                                                                if (money != null && money.length() > 0) {
                                                                    // Weight and coordinates are checked last, since
                                                                    // they come from the watcher and the map result
                                                                    // rather than from the text fields.
                                                                    if (weight == 0) {
                                                                        Toast.makeText(getApplicationContext(), R.string.物重不为空, Toast.LENGTH_SHORT).show();
                                                                    } else if (outlat == 0 || getlat == 0) {
                                                                        Toast.makeText(getApplicationContext(), R.string.距离不为空, Toast.LENGTH_SHORT).show();
                                                                    } else {
                                                                        // The money argument is the displayed text, such as
                                                                        // "21￥", currency sign included, and it is sent as
                                                                        // paotui_amount.
                                                                        request("paotui/song",
                                                                                getAddr,
                                                                                getPlate,
                                                                                getName,
                                                                                getPhone,
                                                                                outAddr,
                                                                                outPlate,
                                                                                outName,
                                                                                outPhone,
                                                                                require,
                                                                                money
                                                        );
                                                                    }
                                                                } else {
                                                                    Toast.makeText(getApplicationContext(), R.string.跑腿费用不为空, Toast.LENGTH_SHORT).show();
                                                                }
                                                            } else {
                                                                Toast.makeText(getApplicationContext(), R.string.要求不为空, Toast.LENGTH_SHORT).show();
                                                            }
                                                        } else {
                                                            Toast.makeText(getApplicationContext(), R.string.送件手机号不为空, Toast.LENGTH_SHORT).show();
                                                        }
                                                    } else {
                                                        Toast.makeText(getApplicationContext(), R.string.送件联系人不为空, Toast.LENGTH_SHORT).show();
                                                    }
                                                } else {
                                                    Toast.makeText(getApplicationContext(), R.string.送件门牌号不为空, Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                Toast.makeText(getApplicationContext(), R.string.送件地不为空, Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(getApplicationContext(), R.string.取件手机号不为空, Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(getApplicationContext(), R.string.取件联系人不为空, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), R.string.取件门牌号不为空, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), R.string.取件地不为空, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.送件时间不为空, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.取件时间不能为空, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Global.ENTRY_ORDER = true;
                    Intent i = new Intent(SongActivity.this, LoginActivity.class);
                    startActivity(i);
                }
                break;
            case R.id.title_back:
                finish();
                break;
            // Opens the image selector with the camera option, at most one image and select-count
            // mode 0; the result returns with REQUEST_IMAGE and RESULT_OK.
            case R.id.addimage:
                Intent intent = new Intent(SongActivity.this, MultiImageSelectorActivity.class);
                intent.putExtra("show_camera", true);
                intent.putExtra("max_select_count", 1);
                intent.putExtra("select_count_mode", 0);

                intent.putExtra("default_list", 1);
                startActivityForResult(intent, REQUEST_IMAGE);

                break;
            // Both address rows open MapActivity with request code 0; "table" tells which end is
            // being picked and comes back in the result extras.
            case R.id.get_addr_layout:
                Intent mapIntent = new Intent(SongActivity.this, MapActivity.class);
                mapIntent.putExtra("table", "get");
                mapIntent.putExtra("type", "song");
                startActivityForResult(mapIntent, 0);
                break;
            case R.id.out_addr_layout:
                Intent mapIntent2 = new Intent(SongActivity.this, MapActivity.class);
                mapIntent2.putExtra("table", "out");
                mapIntent2.putExtra("type", "song");
                startActivityForResult(mapIntent2, 0);
                break;
            // Both time rows share one dialog; the type string decides whether the choice goes to
            // time or to o_time.
            case R.id.out_time_layout:
                setTime(outTimeText, "out");
                break;
            case R.id.get_time_layout:
                setTime(getTimeText, "get");
                break;
            default:
                break;
        }
    }

    /**
     * Builds the order as one JSON string in the "data" part of a multipart POST, alongside the
     * client, city and token fields and the optional photo and voice files.
     */
    private void request(String api,
                         String getAddr,
                         String getPlate,
                         String getName,
                         String getPhone,
                         String outAddr,
                         String outPlate,
                         String outName,
                         String outPhone,
                         String require,
                         String money
    ) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        // Keys with the o_ prefix carry the pickup side and unprefixed keys the delivery side,
        // matching the o_time and time mapping in setTime.
        try {
            obj.put("o_time", o_time);
            obj.put("time", time);
            obj.put("o_addr", getAddr);
            obj.put("o_house", getPlate);
            obj.put("o_contact", getName);
            obj.put("o_mobile", getPhone);
            obj.put("o_lng", getlng);
            obj.put("o_lat", getlat);
            obj.put("lng", outlng);
            obj.put("lat", outlat);
            obj.put("addr", outAddr);
            obj.put("house", outPlate);
            obj.put("contact", outName);
            obj.put("mobile", outPhone);
            obj.put("intro", require);
            obj.put("voice_time", voice_time);
            obj.put("paotui_amount", money);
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
        params.put("data", str);
        // Files are attached only when chosen, so an order without a photo or recording sends
        // neither part.
        if (photoPath != null) params.put("photo", new File(photoPath));
        if (voicePath != null) params.put("voice", new File(voicePath));


        // The loading message is dismissed on each outcome below: success, server-side error or
        // network failure.
        ProgressHUD.showLoadingMessage(this, getString(R.string.正在下单), false);
        HttpRequest.post("http://waimai.example/api.php", params, new BaseHttpRequestCallback<UploadResponse>() {
            @Override
            public void onSuccess(UploadResponse uploadResponse) {
                super.onSuccess(uploadResponse);

                // A "success" message opens RunOrderActivity and finishes this activity, so Back
                // does not return to the filled form.
                if (uploadResponse.message.equals("success")) {

                    ProgressHUD.dismiss();
                    Toast.makeText(getBaseContext(), getString(R.string.下单成功), Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent();
                    intent.setClass(SongActivity.this, RunOrderActivity.class);
                    startActivity(intent);
                    SongActivity.this.finish();

                } else {
                    ProgressHUD.dismiss();
                    Toast.makeText(getApplicationContext(), getString(R.string.下单失败) + uploadResponse.message, Toast.LENGTH_SHORT).show();
                    // Error code 101 also opens LoginActivity after the failure toast;
                    // String.valueOf lets the comparison work whatever type error has.
                    if (String.valueOf(uploadResponse.error).equals("101")) {
                        Intent i = new Intent(getContext(), LoginActivity.class);
                        startActivity(i);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                ProgressHUD.dismiss();
                Toast.makeText(getBaseContext(), getString(R.string.下单失败重新尝试), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProgress(int progress, long networkSpeed, boolean done) {

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode rather than requestCode: the map screen answers with code 1, and
        // the image selector with RESULT_OK, which is then matched against REQUEST_IMAGE.
        switch (resultCode) {
            case 1:
                // Expects the map result to carry table, Snippet, lat and lng; Snippet becomes the
                // address text.
                Bundle b = data.getExtras(); //data为B中回传的Intent
                if (b.getString("table").equals("out")) {
                    outAddrEdit.setText(b.getString("Snippet"));
                    outlat = b.getDouble("lat");
                    outlng = b.getDouble("lng");
                    // Reprices as soon as both ends are known; unlike the weight watcher this does
                    // not require a nonzero weight, so weight 0 still prices start_price plus any
                    // distance charge.
                    if (outlat != 0 && getlat != 0) {
                        String distance;
                        dis = (int) Utils.Distance(getlat, getlng, outlat, outlng);
                        if (dis == 0) {
                            distance = getString(R.string.小于1千米);
                        } else {
                            distance = new DecimalFormat("0.00").format(dis) + "千米";
                        }
                        distanceText.setText(distance);
                        number(weight, dis);
                    }
                } else {
                    getAddrEdit.setText(b.getString("Snippet"));
                    getlat = b.getDouble("lat");
                    getlng = b.getDouble("lng");
                    // Same repricing as the delivery branch; whichever address is chosen second
                    // triggers the first fee.
                    if (outlat != 0 && getlat != 0) {
                        String distance;
                        dis = (int) Utils.Distance(getlat, getlng, outlat, outlng);
                        if (dis == 0) {
                            distance = getString(R.string.小于1千米);
                        } else {
                            distance = new DecimalFormat("0.00").format(dis) + getString(R.string.千米);
                        }
                        distanceText.setText(distance);
                        number(weight, dis);
                    }
                }
                break;
            case RESULT_OK:
                if (requestCode == REQUEST_IMAGE) {
                    // The selected paths are concatenated with no separator, which gives a usable
                    // path only because at most one image is selected.
                    mSelectPath = data.getStringArrayListExtra("select_result");
                    StringBuilder sb = new StringBuilder();
                    for (String p : mSelectPath) {
                        sb.append(p);
                    }
                    photoPath = sb.toString();
                    // Shows a 100x100 thumbnail in the photo slot; the full-size file is what gets
                    // uploaded.
                    Bitmap mbmp = convertToBitmap(photoPath, 100, 100);
                    addimage.setImageBitmap(mbmp);
                }
                break;
        }

    }

    /**
     * Only progress changes matter: the fee text becomes base fee plus slider value, so gress 14
     * with progress 30 shows "44￥".
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            moneyText.setText(gress + progress + "￥");
        }
    };

    /**
     * Labels the five ticks with the base fee plus 0, 10, 20, 30 and 40; a base of 14 gives 14,
     * 24, 34, 44 and 54.
     */
    private void setSeekBar(int gress) {
        one_number.setText(gress + "￥");
        two_number.setText((gress + 10) + "￥");
        thre_number.setText((gress + 20) + "￥");
        four_number.setText((gress + 30) + "￥");
        five_number.setText((gress + 40) + "￥");
    }

    /**
     * Decodes twice: the first pass reads only the size, the second decodes with a subsampling
     * factor, and the result is stretched to exactly w by h without keeping the aspect ratio.
     */
    public Bitmap convertToBitmap(String path, int w, int h) {

        // 解析Bitmap
        BitmapFactory.Options ops = new BitmapFactory.Options();

        // 只加载资源的边界
        ops.inJustDecodeBounds = true;
        // 设置颜色格式
        ops.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeFile(path, ops);

        // 得到加载后的图片的原尺寸
        int widthRatio = ops.outWidth;
        int heightRatio = ops.outHeight;

        // 计算缩放比例
        float scaleWidth = 0.f, scaleHeight = 0.f;
        // Ratios are computed only when the image is larger than the target in some direction;
        // otherwise both stay 0, so inSampleSize is 0, which BitmapFactory treats as 1.
        if (widthRatio > w || heightRatio > h) {
            scaleWidth = (float) widthRatio / w;
            scaleHeight = (float) heightRatio / h;
        }
        // 真正加载图片
        ops.inJustDecodeBounds = false;
        // The larger ratio is truncated to an int, so a 400x300 image with target 100x100 gives
        // ratios 4 and 3, sample size 4, a 100x75 decode, then a stretch to 100x100.
        float scale = Math.max(scaleWidth, scaleHeight);
        ops.inSampleSize = (int) scale;
        Bitmap decoded = BitmapFactory.decodeFile(path, ops);
        // An unreadable or missing file decodes to null, and null is returned instead of a scaled
        // copy.
        if (decoded == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(decoded, w, h, true);
    }

    /**
     * Builds a three-wheel dialog (day offset, hour 00-23, minute 00-59); on confirm it writes the
     * label text into textView and stores a time in seconds in o_time or time.
     */
    private void setTime(final TextView textView, final String type) {
        List<String> data = new ArrayList<String>();
        data.add(getString(R.string.今天));
        data.add(getString(R.string.明天));
        data.add(getString(R.string.后天));
        Calendar calendar = Calendar.getInstance();
        int thour = calendar.get(Calendar.HOUR_OF_DAY);
        int tminute = calendar.get(Calendar.MINUTE);

        List<String> hourData = new ArrayList<String>();
        // Values below 10 are zero-padded so each label is two digits, which the "HH:mm" pattern
        // in the confirm handler expects.
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                hourData.add("0" + i);
            } else {
                hourData.add("" + i);
            }
        }

        List<String> minuteData = new ArrayList<String>();
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                minuteData.add("0" + i);
            } else {
                minuteData.add("" + i);
            }
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.time_picker, null);
        final CycleWheelView dayWheel = (CycleWheelView) view
                .findViewById(R.id.cycleWheelView);
        final CycleWheelView hourWheel = (CycleWheelView) view
                .findViewById(R.id.cycleWheelView1);
        final CycleWheelView minuteWheel = (CycleWheelView) view
                .findViewById(R.id.cycleWheelView2);
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setView(view);
        dayWheel.setLabels(data);
        try {
            dayWheel.setWheelSize(3);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        hourWheel.setLabels(hourData);
        try {
            hourWheel.setWheelSize(3);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        minuteWheel.setLabels(minuteData);
        try {
            minuteWheel.setWheelSize(3);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }

        // 循环滚动
        dayWheel.setCycleEnable(true);
        // 第一项位置
        dayWheel.setSelection(0);
        // 透明度渐显，范围0.0f-1.0f
        dayWheel.setAlphaGradual(0.6f);
        // 分割线，必须在setSolid方法前调用
        dayWheel.setDivider(Color.parseColor("#abcdef"), 2);
        // 纯色背景
        dayWheel.setSolid(Color.WHITE, Color.WHITE);
        // 设置label文字颜色
        dayWheel.setLabelColor(Color.BLUE);
        // 设置选中时的文字颜色
        dayWheel.setLabelSelectColor(Color.RED);
        // 滚动时回调接口
        dayWheel.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
            // The wheel listeners only log; the chosen values are read from getSelectLabel when
            // the dialog is confirmed.
            @Override
            public void onItemSelected(int position, String label) {
                Log.d("test", label);
            }
        });

        hourWheel.setCycleEnable(true);
        hourWheel.setSelection(0);
        hourWheel.setAlphaGradual(0.6f);
        hourWheel.setDivider(Color.parseColor("#abcdef"), 2);
        hourWheel.setSolid(Color.WHITE, Color.WHITE);
        hourWheel.setLabelColor(Color.BLUE);
        hourWheel.setLabelSelectColor(Color.RED);
        hourWheel
                .setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position, String label) {
                        Log.d("test", label);
                    }
                });

        minuteWheel.setCycleEnable(true);
        minuteWheel.setSelection(0);
        minuteWheel.setAlphaGradual(0.6f);
        minuteWheel.setDivider(Color.parseColor("#abcdef"), 2);
        minuteWheel.setSolid(Color.WHITE, Color.WHITE);
        minuteWheel.setLabelColor(Color.BLUE);
        minuteWheel.setLabelSelectColor(Color.RED);
        minuteWheel
                .setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position, String label) {
                        Log.d("test", label);
                    }
                });

        // Confirm combines today's date with the chosen hour and minute, then adds whole days for
        // the later labels, so the stored value depends on the wall clock at confirm time.
        dialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        String setDay = dayWheel.getSelectLabel();
                        String setHour = hourWheel.getSelectLabel();
                        String setMinute = minuteWheel.getSelectLabel();
                        Calendar c = Calendar.getInstance();
                        int year = c.get(Calendar.YEAR);
                        int month = c.get(Calendar.MONTH) + 1;
                        int day = c.get(Calendar.DAY_OF_MONTH);
                        // Month and day are not zero-padded here, while the parse pattern is
                        // "yyyy-MM-dd HH:mm".
                        String nowTime = year + "-" + month + "-" + day
                                + " " + setHour + ":" + setMinute;
                        String time = setDay + " " + setHour + ":" + setMinute;
                        long timel = 0;

                        System.out.println("now-->" + nowTime);
                        // Utils.convertTime returns the time as a string of seconds, which is
                        // parsed as a long below.
                        String now = Utils.convertTime(nowTime,
                                "yyyy-MM-dd HH:mm");
                        System.out.println("now-->" + now);
                        if (setDay.equals(getString(R.string.今天))) {
                            timel = Long.parseLong(now);
                            System.out.println("today-->" + timel);

                        } else if (setDay.equals(getString(R.string.明天))) {
                            // Adds 86400 seconds per day, so if today parses to N, the next label
                            // gives N + 86400 and the one after gives N + 172800.
                            timel = Long.parseLong(now) + 24 * 60 * 60;
                            System.out.println("nowl-->" + timel);
                            String nowd = Utils.convertDate(timel, "yyyy-MM-dd HH:mm");
                            System.out.println("nowd-->" + nowd);
                        } else if (setDay.equals(getString(R.string.后天))) {
                            timel = Long.parseLong(now) + 2 * 24 * 60 * 60;
                            System.out.println("nowl-->" + timel);
                            String nowd = Utils.convertDate(timel, "yyyy-MM-dd HH:mm");
                            System.out.println("nowd-->" + nowd);
                        }
                        // 取件时间对应o_time，送件时间对应time
                        if (type.equals("get")) {
                            // If the day label matched none of the three strings, timel is still 0
                            // and 0 is stored.
                            SongActivity.this.o_time = timel;
                            System.out.println("ssss-->" + SongActivity.this.o_time);
                        } else if (type.equals("out")) {
                            SongActivity.this.time = timel;
                            System.out.println("ssss-->" + SongActivity.this.time);
                        }

                        // The field shows the label form, such as the day label followed by
                        // "09:30", while the numeric time only goes to the order JSON.
                        textView.setText(time);
                        dialog.cancel();
                    }
                });

        dialog.setNegativeButton(getString(R.string.取消),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Converts seconds to milliseconds, formats the time in the default time zone, and returns
     * only the "HH:mm" part at characters 11 to 15; on any exception it returns null.
     */
    public static String getTime(int time) {//秒转换为时间
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String result = null;
        try {
            String times = format.format(new Timestamp(IntToLong(time)));

            String hour = times.substring(11, 16);//小时
            String month = times.substring(5, 7);//月
            String day = times.substring(8, 10);//日
            result = hour;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Widening to long before multiplying keeps large values exact: 3,000,000 seconds times 1000
     * is 3,000,000,000, which would overflow an int.
     */
    public static long IntToLong(int i) {//int 秒转换为long 毫秒
        long result = (long) i;
        result *= 1000;
        return result;
    }

    /**
     * Fee = start_price, plus (weight − start_kg) × addkg_price when weight exceeds start_kg, plus
     * (dis − start_km) × addkm_price when dis exceeds start_km. For example, with start_price 5,
     * start_kg 5, addkg_price 2, start_km 3 and addkm_price 1, weight 8 and dis 6 give 5 + 6 + 3 =
     * 14. Gives 0 without paotuiInfo, which is assigned only after the price config request succeeds.
     * Every config field must be an integer string for parseInt.
     */
    public int number(int weight, int dis) {
        // Callers run before the config arrives, and get 0 with no change to the display.
        if (paotuiInfo == null) {
            return 0;
        }
        int start_kg = Integer.parseInt(paotuiInfo.start_kg);// 基础重量
        int addkg_price = Integer.parseInt(paotuiInfo.addkg_price);// 超出重量价格
        int start_km = Integer.parseInt(paotuiInfo.start_km);// 基础里程
        int addkm_price = Integer.parseInt(paotuiInfo.addkm_price);// 超出里程价格
        int kgfee = 0;
        int km = 0;
        // Only the excess above the base weight and base distance is charged; values at or below
        // the base add nothing.
        if (weight - start_kg > 0) {
            kgfee = (weight - start_kg) * addkg_price;
        }
        if (dis - start_km > 0) {
            km = (dis - start_km) * addkm_price;
        }

        int dyn = Integer.parseInt(paotuiInfo.start_price) + kgfee + km;
        // Updates the money text, the tick labels and gress; the slider position is not reset, so
        // its extra is left out of the text until the slider moves again.
        moneyText.setText(dyn + "￥");
        setSeekBar(dyn);
        gress = dyn;
        System.out.println(getString(R.string.计算结果) + dyn);
        return dyn;
    }

    /**
     * Fetches the price config once per screen; on failure nothing happens, so number() keeps
     * returning 0 and the fee is never shown.
     */
    private void requestPaoTuiData() {
        ApiModule.apiService().requestData("paotui/price_formula_config", Global.CUSTOM, Global.ANDROID,
                "1.0", Global.token, Global.city_id, new Callback<JHRepo>() {
                    @Override
                    public void success(JHRepo jhRepo, Response response) {
                        // An error value of "0" marks success; any other value leaves paotuiInfo
                        // null, with the same effect as a failure.
                        if (jhRepo.error.equals("0")) {
                            paotuiInfo = jhRepo.data.cfg;
                            // Starts the base fee and the tick labels at start_price before any
                            // address or weight is known.
                            gress = Integer.parseInt(paotuiInfo.start_price);
                            setSeekBar(gress);
                            // Calling with weight and distance 0 makes both extra charges 0, so
                            // the money text shows start_price alone.
                            number(0, 0);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                }
        );

    }
}
