/*
 * Runs an errand "send for me" order form. The user picks pickup and delivery points through
 * MapActivity and pickup and delivery times through a wheel dialog, then enters contacts, weight
 * and requirements, and may attach a photo and a recorded voice note. On start it fetches the
 * city's errand price config, and number() combines that config with the entered weight and the
 * pickup-to-delivery distance into a base fee, which the seek bar can raise by 0 to 50. The fields
 * outlat/getlat, weight, gress, o_time and time carry state between the map results, the weight
 * watcher, the time dialog and the submit handler. Submitting checks the form in a fixed order,
 * posts the order as JSON and opens RunOrderActivity on success.
 */
package com.raldebex.waimai.activity;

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

import com.raldebex.waimai.BaseActivity;
import com.raldebex.waimai.R;
import com.raldebex.waimai.model.AccountInfo;
import com.raldebex.waimai.model.JHRepo;
import com.raldebex.waimai.model.PaotuiInfo;
import com.raldebex.waimai.model.UploadResponse;
import com.raldebex.waimai.utils.ApiModule;
import com.raldebex.waimai.utils.Global;
import com.raldebex.waimai.utils.Utils;
import com.raldebex.waimai.widget.CycleWheelView;
import com.raldebex.waimai.widget.MediaManager;
import com.raldebex.waimai.widget.ProgressHUD;
import com.raldebex.waimai.widget.RecordButton;
import com.raldebex.waimai.widget.WheelView;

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
 * Serves as the click listener for the back arrow, the submit button, the photo slot and the four
 * time and address rows; onClick dispatches on the view id.
 */
public class SongActivity extends BaseActivity implements View.OnClickListener {
    private TextView title_text;
    private ImageView title_back;
    private WheelView dayWheel;
    private WheelView hourWheel;
    private WheelView minuteWheel;
    private LinearLayout getTimeLay;
    private LinearLayout outTimeLay;
    private LinearLayout getAddrLay;
    private LinearLayout outAddrLay;
    private EditText getPlateEdit;
    private EditText outPlateEdit;
    private EditText getNameEdit;
    private EditText outNameEdit;
    private EditText getPhoneEdit;
    private EditText outphoneEdit;
    private EditText outAddrEdit;
    private EditText getAddrEdit;
    private EditText requireEdit;
    private EditText weightEdit;
    private ImageView addimage;
    private TextView txttime;
    public static String dayContent[] = null;
    public static String hourContent[] = null;
    public static String minuteContent[] = null;
    /**
     * Pickup-to-delivery distance as returned by Utils.Distance, truncated to an int. A value of 0
     * makes the label read 小于1千米 and adds no extra distance in number().
     */
    private int dis;
    private TextView moneyText;
    private TextView distanceText;
    private SeekBar seekBar = null;
    private TextView one_number;
    private TextView two_number;
    private TextView thre_number;
    private TextView four_number;
    private TextView five_number;
    /**
     * Single file that the RecordButton writes to and MediaManager plays back. Each new recording
     * reuses it, and a long-click on the voice row deletes it.
     */
    String path = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/brivevel" + ".mp3";
    private LinearLayout sound_file;
    private View animView;
    private Button button;
    private TextView getTimeText;
    private TextView outTimeText;
    /**
     * Coordinates returned by MapActivity. A latitude of 0 is treated as "not chosen yet":
     * distance and fee are computed, and the order is submitted, only once both getlat and outlat
     * are non-zero.
     */
    private double outlat;
    private double outlng;
    private double getlat;
    private double getlng;
    /**
     * Request code for the image picker. Map results are recognised instead by result code 1 in
     * onActivityResult.
     */
    private static final int REQUEST_IMAGE = 2;
    private ArrayList<String> mSelectPath;
    private String photoPath;
    /**
     * Parsed from weightEdit by its text watcher. It drops to 0 when the field is emptied, and 0
     * blocks submission.
     */
    private int weight;
    private String voicePath;//语音文件路径
    /**
     * Whole seconds of the last recording, sent as voice_time. It is reset to 0 when the recording
     * is deleted by long-click.
     */
    private int voice_time;//声音的时间




    /**
     * Delivery time (time) and pickup-ready time (o_time), set by the setTime dialog for the "out"
     * and "get" sides. Each stays 0 until its dialog is confirmed and goes into the order JSON
     * unchanged.
     */
    long time;
    long o_time;
    RecordButton Recordbutton;
    /**
     * Base fee from the last number() call, seeded with the config start price. The fee label
     * shows gress plus the slider progress, so the slider adds to the computed fee instead of
     * replacing it.
     */
    private int gress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song);
        initView();
    }

    private void initView() {
        // The request is issued before the views below are looked up. Its success callback writes
        // to the slider tick labels and the fee text, which this same main-thread pass assigns
        // before a Retrofit callback can be delivered.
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

        // With max 50 and start 0 the surcharge ranges from 0 to 50 over the base fee; setSeekBar
        // labels the five ticks gress, gress+10 up to gress+40.
        seekBar.setMax(50);//设置最大进度
        seekBar.setProgress(0);//设置默认进度
        seekBar.setOnSeekBarChangeListener(seekBarListener);//添加监听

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
            public void onFinishedRecord(String audioPath, long time) {
                // The listener reports the duration in milliseconds, and integer division
                // truncates, so 3500 ms becomes 3 and is shown as "3s".
                Long seconds = time / 1000;//录音时间
                voice_time = seconds.intValue();
                soundUse(voice_time + "s");
            }
        });

        txttime = (TextView) findViewById(R.id.time_text);
        sound_file = (LinearLayout) findViewById(R.id.yuying);
        animView = findViewById(R.id.id_recoder_anim);
        // Long-pressing the voice row discards the recording: it hides the row, deletes the file
        // at path and clears voicePath and voice_time, so a later order carries voice_time 0.
        sound_file.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                sound_file.setVisibility(View.GONE);
                File file = new File(path);
                file.delete();
                voicePath = null;
                voice_time = 0;
                return false;
            }
        });
        //取件信息
        getPlateEdit = (EditText) findViewById(R.id.get_plate);//取件门牌
        outPlateEdit = (EditText) findViewById(R.id.out_plate);//送件门牌
        getNameEdit = (EditText) findViewById(R.id.get_name);//取件名称
        outNameEdit = (EditText) findViewById(R.id.out_name);//送件名称
        getPhoneEdit = (EditText) findViewById(R.id.get_phone);//取件电话
        outphoneEdit = (EditText) findViewById(R.id.out_phone);//送件电话
        requireEdit = (EditText) findViewById(R.id.require_Edit);//要求
        moneyText = (TextView) findViewById(R.id.money_text);//钱数
        weightEdit = (EditText) findViewById(R.id.weight_Edit);//物品重量
        weightEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, and an empty field resets weight to 0. Non-empty text
                // goes through Integer.parseInt, and the fee is recalculated only when both points
                // are chosen and weight is non-zero.
                if (!TextUtils.isEmpty(weightEdit.getText().toString().trim())) {
                    weight = Integer.parseInt(weightEdit.getText().toString().trim());
                    if (outlat != 0 && getlat != 0 && weight != 0) {
                        dis = (int) Utils.Distance(getlat, getlng, outlat, outlng);
                        String dist = "";
                        // For example, dis 0 shows 小于1千米, while dis 5 formats through "0.00" as
                        // "5.00" followed by the 千米 string.
                        if (dis == 0) {
                            dist = getString(R.string.小于1千米);
                        } else {
                            dist = new DecimalFormat("0.00").format(dis) + getString(R.string.千米);
                        }
                        distanceText.setText(dist);
                        // number() overwrites moneyText with the new base fee and resets the tick
                        // labels and gress to it.
                        number(weight, dis);
                    }
                } else {
                    weight = 0;
                }
            }
        });

        getTimeText = (TextView) findViewById(R.id.get_time);//取件时间
        outTimeText = (TextView) findViewById(R.id.out_time);//送件时间
        getAddrEdit = (EditText) findViewById(R.id.get_addr);//取件地址
        outAddrEdit = (EditText) findViewById(R.id.out_addr);//送件地址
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
     * Shows the voice row only when the recorder actually produced the file at path; the label is
     * the seconds string built by the record listener. Playback is bound to animView as it stands
     * at this call, so each finished recording rebinds the click listener.
     */
    private void soundUse(final String voice_time) {
        File file = new File(path);
        if (file.exists()) {
            voicePath = path;
            sound_file.setVisibility(View.VISIBLE);
            txttime.setText(voice_time);

            animView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before starting playback, whichever view was animating is reset to the
                    // static audio drawable; the animation view is then looked up again inside the
                    // clicked view v.
                    if (animView != null) {
                        animView.setBackgroundResource(R.drawable.audio1_l);
                        animView = null;
                    }
                    //播放语音
                    animView = v.findViewById(R.id.id_recoder_anim);
                    // The background is cast to AnimationDrawable, so customer_audio_bg_l must be
                    // an animation list. The animation runs until MediaManager reports completion,
                    // and then the static drawable is put back.
                    animView.setBackgroundResource(R.drawable.customer_audio_bg_l);
                    final AnimationDrawable animation = (AnimationDrawable) animView
                            .getBackground();
                    animation.start();
                    MediaManager.playSound(path,
                            new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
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
        // Playback follows the activity lifecycle: it is paused when the screen is hidden, resumed
        // on return and released on destroy.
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
                // Submit path. Fields are checked in form order (pickup time, delivery time,
                // pickup address, plate, name and phone, then the delivery equivalents,
                // requirements and fee); the first empty one shows its own toast and nothing is
                // sent.
                if (AccountInfo.getInstance().isLogin()) {

                    String get_time = getTimeText.getText().toString().trim();
                    String out_time = outTimeText.getText().toString().trim();
                    String get_addr = getAddrEdit.getText().toString().trim();
                    String get_plate = getPlateEdit.getText().toString().trim();
                    String get_name = getNameEdit.getText().toString().trim();
                    String get_phone = getPhoneEdit.getText().toString().trim();
                    String out_addr = outAddrEdit.getText().toString().trim();
                    String out_plate = outPlateEdit.getText().toString().trim();
                    String out_name = outNameEdit.getText().toString().trim();
                    String out_phone = outphoneEdit.getText().toString().trim();
                    String requie = requireEdit.getText().toString().trim();
                    String money = moneyText.getText().toString().trim();
                    Log.e("123123", money);

                    if (get_time != null && get_time.length() > 0) {
                        if (out_time != null && out_time.length() > 0) {
                            if (get_addr != null && get_addr.length() > 0) {
                                if (get_plate != null && get_plate.length() > 0) {
                                    if (get_name != null && get_name.length() > 0) {
                                        if (get_phone != null && get_phone.length() > 0) {
                                            if (out_addr != null && out_addr.length() > 0) {
                                                if (out_plate != null && out_plate.length() > 0) {
                                                    if (out_name != null && out_name.length() > 0) {
                                                        if (out_phone != null && out_phone.length() > 0) {
                                                            if (requie != null && requie.length() > 0) {
                                                                if (money != null && money.length() > 0) {
                                                                    // After the text fields, weight must be non-zero and
                                                                    // both map points must have been chosen. Only then
                                                                    // is the order posted.
                                                                    if (weight == 0) {
                                                                        Toast.makeText(getApplicationContext(), R.string.物重不为空, Toast.LENGTH_SHORT).show();
                                                                        return;
                                                                    } else {
                                                                        if (outlat == 0 || getlat == 0) {
                                                                            Toast.makeText(getApplicationContext(), R.string.距离不为空, Toast.LENGTH_SHORT).show();
                                                                        } else {
                                                                            // Argument order matters. request() maps the pickup
                                                                            // values to o_addr, o_house, o_contact and o_mobile
                                                                            // and the delivery values to addr, house, contact
                                                                            // and mobile; money is the fee label text including
                                                                            // its ￥ suffix.
                                                                            request("paotui/song",
                                                                                    get_addr, get_plate,
                                                                                    get_name, get_phone,
                                                                                    out_addr, out_plate,
                                                                                    out_name, out_phone,
                                                                                    requie, money);
                                                                        }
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
                    // Not logged in: Global.ENTRY_ORDER is set and LoginActivity opens, and the
                    // filled form stays as it is.
                    Global.ENTRY_ORDER = true;
                    Intent Intent = new Intent(this, LoginActivity.class);
                    startActivity(Intent);
                }
                break;
            case R.id.title_back:
                this.finish();
                break;
            case R.id.addimage://图片显示
                // Opens the image selector with the camera option and a limit of one picture. Its
                // result comes back with REQUEST_IMAGE and RESULT_OK.
                Intent intent = new Intent(this, MultiImageSelectorActivity.class);
                // 是否显示调用相机拍照
                intent.putExtra("show_camera", true);
                // 最大图片选择数量
                intent.putExtra("max_select_count", 1);
                // 设置模式
                intent.putExtra("select_count_mode", 0);
                // 默认选择图片
                intent.putExtra("default_list", 1);
                startActivityForResult(intent, REQUEST_IMAGE);
                break;
            case R.id.get_addr_layout://取件地址
                // Both address rows open MapActivity with request code 0 and a "table" extra of
                // get or out. onActivityResult reads a "table" value from the result to decide
                // which point to fill.
                Intent get_addr_Intent = new Intent(this, MapActivity.class);
                get_addr_Intent.putExtra("table", "get");
                get_addr_Intent.putExtra("type", "song");
                startActivityForResult(get_addr_Intent, 0);
                break;
            case R.id.out_addr_layout://送件地址
                Intent out_addr_Intent = new Intent(this, MapActivity.class);
                out_addr_Intent.putExtra("table", "out");
                out_addr_Intent.putExtra("type", "song");
                startActivityForResult(out_addr_Intent, 0);
                break;
            case R.id.out_time_layout://送件时间
                // setTime stores the confirmed timestamp in time for "out" and in o_time for
                // "get", and writes the readable label into the given TextView.
                setTime(outTimeText, "out");
                break;
            case R.id.get_time_layout://取件时间
                setTime(getTimeText, "get");
                break;
        }
    }

    /**
     * Builds the order JSON from the form arguments plus shared state (o_time, time, both
     * coordinate pairs and voice_time) and posts it with the client metadata parameters. A
     * JSONException while building is only printed, so the posted data may lack the fields after
     * the failing put.
     */
    private void request(String API_NAME, String o_addr, String o_house, String o_contact, String o_mobile, String addr, String house, String contact, String mobile, String desp, String price) {
        RequestParams params = new RequestParams(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("o_time", o_time);//物品准备就绪时间
            jsonObject.put("time", time);//送物时间
            jsonObject.put("o_addr", o_addr);//取件地址
            jsonObject.put("o_house", o_house);//取件门牌
            jsonObject.put("o_contact", o_contact);//取件用户名
            jsonObject.put("o_mobile", o_mobile);//取件电话
            jsonObject.put("o_lng", getlng);//取货经度
            jsonObject.put("o_lat", getlat);//取货纬度
            jsonObject.put("lng", outlng);//联系人经度
            jsonObject.put("lat", outlat);//联系人纬度
            jsonObject.put("addr", addr);//送件地址
            jsonObject.put("house", house);//送件门牌
            jsonObject.put("contact", contact);//送件用户名
            jsonObject.put("mobile", mobile);//送件电话
            jsonObject.put("intro", desp);
            jsonObject.put("voice_time", voice_time);//语音时长
            jsonObject.put("paotui_amount", price);//价格
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = jsonObject.toString();
        // Each request carries the client version, city, client type, token and OS alongside the
        // API name. The order itself travels as the single "data" string.
        params.put("CLIENT_VAR", "1.0");
        params.put("CITY_ID", Global.city_id);
        params.put("CLIENT_API", Global.CUSTOM);
        params.put("TOKEN", Global.token);
        params.put("CLIENT_OS", Global.ANDROID);
        params.put("API", API_NAME);
        params.put("data", data);

        // The loading overlay cannot be cancelled by the user; both success branches and the
        // failure callback dismiss it.
        ProgressHUD.showLoadingMessage(this, getString(R.string.正在下单), false);
        HttpRequest.post("http://www.server.example/api.php", params, new BaseHttpRequestCallback<UploadResponse>() {
            @Override
            public void onProgress(int progress, long networkSpeed, boolean done) {
            }

            @Override
            public void onSuccess(UploadResponse data) {
                super.onSuccess(data);
                // Success is recognised only by a message equal to "success". The activity then
                // moves to RunOrderActivity and finishes, so Back does not return to the filled
                // form.
                if (data.message.equals("success")) {
                    ProgressHUD.dismiss();
                    Toast.makeText(getBaseContext(), getString(R.string.下单成功), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setClass(SongActivity.this, RunOrderActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    ProgressHUD.dismiss();
                    Toast.makeText(getApplicationContext(), getString(R.string.下单失败) + data.message, Toast.LENGTH_SHORT).show();
                    // The error code is compared as a string. Code 101 opens LoginActivity on top
                    // of the still-open form; any other failure only shows the server message.
                    String login = String.valueOf(data.error);
                    if (login.equals("101")) {
                        Intent loginIntent = new Intent(getContext(), LoginActivity.class);
                        startActivity(loginIntent);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                ProgressHUD.dismiss();
                Toast.makeText(getBaseContext(), getString(R.string.下单失败重新尝试), Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on resultCode rather than requestCode. RESULT_OK carries a picked image (also
        // checked against REQUEST_IMAGE), and result code 1 carries a map location.
        switch (resultCode) {
            case RESULT_OK://单张图片
                if (requestCode == REQUEST_IMAGE) {
                    // The selector returns a list of paths. With max_select_count 1, joining its
                    // entries yields the single chosen file path.
                    mSelectPath = data.getStringArrayListExtra("select_result");
                    StringBuilder sb = new StringBuilder();
                    for (String p : mSelectPath) {
                        sb.append(p);
                    }
                    photoPath = sb.toString();
                    // Decodes a 100x100 thumbnail for the add-image slot instead of the full-size
                    // picture.
                    Bitmap bitmap = convertToBitmap(photoPath, 100, 100);
                    addimage.setImageBitmap(bitmap);
                }
                break;
            case 1://地址定位
                // The map result holds the side in "table", the address text under "Snippet", and
                // lat/lng. Whichever side is updated, distance and fee are recalculated once both
                // latitudes are non-zero, using the current weight, which is 0 if none has been
                // entered yet.
                Bundle bundle = data.getExtras();
                String table = bundle.getString("table");
                if (table.equals("out")) {
                    outAddrEdit.setText(bundle.getString("Snippet"));
                    outlat = bundle.getDouble("lat");
                    outlng = bundle.getDouble("lng");
                    if (outlat != 0 && getlat != 0) {
                        dis = (int) Utils.Distance(getlat, getlng, outlat, outlng);
                        String dist = "";
                        if (dis == 0) {
                            dist = getString(R.string.小于1千米);
                        } else {
                            dist = new DecimalFormat("0.00").format(dis) + "千米";
                        }
                        distanceText.setText(dist);
                        number(weight, dis);
                    }
                } else {
                    getAddrEdit.setText(bundle.getString("Snippet"));
                    getlat = bundle.getDouble("lat");
                    getlng = bundle.getDouble("lng");
                    if (outlat != 0 && getlat != 0) {
                        dis = (int) Utils.Distance(getlat, getlng, outlat, outlng);
                        String dist = "";
                        if (dis == 0) {
                            dist = getString(R.string.小于1千米);
                        } else {
                            dist = new DecimalFormat("0.00").format(dis) + getString(R.string.千米);
                        }
                        distanceText.setText(dist);
                        number(weight, dis);
                    }
                }
                break;
        }
    }

    /**
     * 跑腿费用调节
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The label is the base fee plus the slider position. For example, gress 24 and
            // progress 15 show "39￥", and this text is what gets submitted as paotui_amount.
            moneyText.setText((gress + progress) + "￥");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Labels the five ticks under the 0 to 50 slider in steps of 10 from the base fee; gress 24
     * gives 24, 34, 44, 54 and 64 ￥.
     */
    private void setSeekBar(int gress) {
        one_number.setText((gress) + "￥");
        two_number.setText((gress + 10) + "￥");
        thre_number.setText((gress + 20) + "￥");
        four_number.setText((gress + 30) + "￥");
        five_number.setText((gress + 40) + "￥");

    }


    /**
     * Decodes the image at path at a reduced size, then stretches it to exactly w by h. The first
     * pass reads only the bounds. If either side exceeds the target, the larger ratio, truncated
     * to an int, becomes inSampleSize: 400x300 to 100x100 gives ratios 4 and 3, so sample size 4
     * decodes about 100x75 before the final scale. Images already within bounds keep scale 0,
     * which BitmapFactory treats as 1. Returns null when the file cannot be decoded.
     */
    public Bitmap convertToBitmap(String path, int w, int h) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
// 设置颜色模式
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
// 只读取图片尺寸
        BitmapFactory.decodeFile(path, opts);
        int width = opts.outWidth;
        int height = opts.outHeight;
        float scaleWidth = 0.f, scaleHeight = 0.f;
        if (width > w || height > h) {
            scaleWidth = ((float) width) / w;
            scaleHeight = ((float) height) / h;
        }
        opts.inJustDecodeBounds = false;
        float scale = Math.max(scaleWidth, scaleHeight);
        opts.inSampleSize = (int) scale;
        Bitmap decoded = BitmapFactory.decodeFile(path, opts);
        if (decoded == null) {
            return null;
        }
        Bitmap b = Bitmap.createScaledBitmap(decoded, w, h, true);
        return b;
    }

    /**
     * 设置取件时间
     *
     * @param timeText
     * @param table
     */
    private void setTime(final TextView timeText, final String table) {
        // Shows a dialog with three cycling wheels: day (今天, 明天, 后天), hour and minute. On confirm
        // the selection becomes a timestamp for the side named by table, "get" or "out".
        List<String> dayContent = new ArrayList<String>();
        dayContent.add(getString(R.string.今天));
        dayContent.add(getString(R.string.明天));
        dayContent.add(getString(R.string.后天));
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        List<String> hourContent = new ArrayList<String>();
        // Hours and minutes are zero-padded to two digits, so labels run 00 to 23 and 00 to 59 and
        // fit directly into the "yyyy-MM-dd HH:mm" string built on confirm.
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                hourContent.add("0" + i);
            } else {
                hourContent.add("" + i);
            }
        }
        List<String> minuteContent = new ArrayList<String>();
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                minuteContent.add("0" + i);
            } else {
                minuteContent.add("" + i);
            }
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View timePicker = inflater.inflate(R.layout.time_picker, null);
        final CycleWheelView dayWheel = (CycleWheelView) timePicker.findViewById(R.id.cycleWheelView);
        final CycleWheelView hourWheel = (CycleWheelView) timePicker.findViewById(R.id.cycleWheelView1);
        final CycleWheelView minuteWheel = (CycleWheelView) timePicker.findViewById(R.id.cycleWheelView2);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(timePicker);
        dayWheel.setLabels(dayContent);
        try {
            // setWheelSize can throw CycleWheelViewException. A failure is only printed, and the
            // dialog is still built and shown.
            dayWheel.setWheelSize(3);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        hourWheel.setLabels(hourContent);
        try {
            hourWheel.setWheelSize(3);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        minuteWheel.setLabels(minuteContent);
        try {
            minuteWheel.setWheelSize(3);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        dayWheel.setCycleEnable(true);
        // Each wheel starts at index 0, so the default pick is 今天 00:00 whatever the current time
        // is; the selection listeners only log.
        dayWheel.setSelection(0);
        dayWheel.setAlphaGradual(0.6f);
        dayWheel.setDivider(Color.parseColor("#abcdef"), 2);
        dayWheel.setSolid(Color.WHITE, Color.WHITE);
        dayWheel.setLabelColor(Color.BLUE);
        dayWheel.setLabelSelectColor(Color.RED);
        dayWheel.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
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
        hourWheel.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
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
        minuteWheel.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                Log.d("test", label);
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String day = dayWheel.getSelectLabel();
                        String hour = hourWheel.getSelectLabel();
                        String minute = minuteWheel.getSelectLabel();
                        Calendar c = Calendar.getInstance();
                        int year = c.get(Calendar.YEAR);
                        int month = c.get(Calendar.MONTH) + 1;
                        int day1 = c.get(Calendar.DAY_OF_MONTH);
                        // Today's date is always combined with the chosen hour and minute, and the
                        // day wheel is applied afterwards by adding whole days. Picking 明天 14:30
                        // formats today's date with 14:30, converts it through Utils.convertTime,
                        // then adds one day; the display text keeps the day label, as in "明天
                        // 14:30".
                        String now = year + "-" + month + "-" + day1 + " " + hour + ":" + minute;
                        String date = day + " " + hour + ":" + minute;
                        System.out.println("now-->" + now);
                        String nowd = Utils.convertTime(now, "yyyy-MM-dd HH:mm");
                        System.out.println("now-->" + nowd);
                        long nowl = 0;
                        // The value from Utils.convertTime must parse as a long. 明天 adds 24*60*60
                        // = 86400 to it and 后天 adds 172800.
                        if (day.equals(getString(R.string.今天))) {
                            nowl = Long.parseLong(nowd);
                            System.out.println("today-->" + nowl);

                        } else if (day.equals(getString(R.string.明天))) {
                            nowl = Long.parseLong(nowd) + 24 * 60 * 60;//加天数
                            System.out.println("nowl-->" + nowl);
                            // The re-formatted nowd is only printed; nowl is the value that gets
                            // stored.
                            nowd = Utils.convertDate(nowl, "yyyy-MM-dd HH:mm");
                            System.out.println("nowd-->" + nowd);
                        } else if (day.equals(getString(R.string.后天))) {
                            nowl = Long.parseLong(nowd) + 48 * 60 * 60;//加天数
                            System.out.println("nowl-->" + nowl);
                            nowd = Utils.convertDate(nowl, "yyyy-MM-dd HH:mm");
                            System.out.println("nowd-->" + nowd);
                        }

                        // "get" sets the pickup-ready o_time and "out" sets the delivery time;
                        // request() sends both values as they are.
                        if (table.equals("get")) {
                            o_time = nowl;
                            System.out.println("ssss-->" + o_time);
                        } else if (table.equals("out")) {
                            time = nowl;
                            System.out.println("ssss-->" + time);
                        }
                        timeText.setText(date);
                        dialog.cancel();
                    }
                }
        );
        builder.setNegativeButton(getString(R.string.取消), new DialogInterface.
                OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }
        );
        builder.show();
    }


    /**
     * Treats s as seconds since the epoch and returns its HH:mm part in the device time zone.
     * IntToLong turns 3600 into 3600000 ms, and characters 11 to 15 of the "yyyy-MM-dd HH:mm:ss"
     * text are the hour and minute. Returns null if formatting throws.
     */
    public static String getTime(int s) {
        String showtime = null;
        String pattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            String date = sdf.format(new Timestamp(IntToLong(s)));
            showtime = date.substring(11, 16);
            String mouth = date.substring(5, 7);
            String day = date.substring(8, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return showtime;
    }

    /**
     * Converts seconds to milliseconds. Widening to long before multiplying keeps large values
     * from overflowing int: 2000000000 becomes 2000000000000.
     */
    public static long IntToLong(int i) {
        long result = i;
        result *= 1000;

        return result;
    }

    /**
     * Prices an order from the server config: start_price, plus addkg_price for each whole unit of
     * weight above start_kg, plus addkm_price for each unit of dis above start_km. With
     * start_price 10, start_kg 5, addkg_price 2, start_km 3 and addkm_price 4, weight 8 and dis 5
     * give 10 + 3*2 + 2*4 = 24. Until the config arrives it returns 0 and changes nothing; after
     * that it also sets the fee label to the bare sum and updates the ticks and gress.
     */
    public int number(int weight, int dis) {
        if (paotuiInfo == null) {
            return 0;
        }
        int start_kg = Integer.parseInt(paotuiInfo.start_kg);
        int addkg_price = Integer.parseInt(paotuiInfo.addkg_price);
        int start_km = Integer.parseInt(paotuiInfo.start_km);
        int addkm_price = Integer.parseInt(paotuiInfo.addkm_price);
        int sum = 0;
        sum += Integer.parseInt(paotuiInfo.start_price);
        if ((weight - start_kg) > 0) {
            sum += (weight - start_kg) * addkg_price;
        }
        if ((dis - start_km) > 0) {
            sum += (dis - start_km) * addkm_price;
        }

        moneyText.setText(sum + "￥");
        setSeekBar(sum);
        gress = sum;
        System.out.println(getString(R.string.计算结果) + sum);
        return sum;
    }

    /**
     * Latest price config from requestPaoTuiData; its numeric fields are strings parsed in
     * number(). It stays null until that request succeeds.
     */
    PaotuiInfo paotuiInfo;

    /**
     * Fetches the city's price formula config. On error "0" it stores the config, sets gress to
     * start_price and labels the ticks, and then number(0, 0) shows the start price as the fee,
     * because zero weight and distance add nothing when start_kg and start_km are not negative.
     * Any other error code, or a network failure that is only logged, leaves paotuiInfo null, so
     * number() keeps returning 0.
     */
    private void requestPaoTuiData() {
        ApiModule.apiService().requestData("paotui/price_formula_config", Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, new Callback<JHRepo>() {
            @Override
            public void success(JHRepo jhRepo, Response response) {
                if (jhRepo.error.equals("0")) {
                    paotuiInfo = jhRepo.data.cfg;//获取跑腿数据
                    gress = Integer.parseInt(paotuiInfo.start_price);
                    setSeekBar(gress);
                    number(0, 0);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e("SongActivity", "price config request failed", error);
            }
        });
    }


}
