/*
 * Lets the user file a complaint about one order. The order id comes from the "order_id" intent
 * extra, and the three fixed reason titles are loaded from resources into the adapter. The commit
 * button checks that a reason and some non-blank text exist before posting them. The reason sent
 * is not read from the list view, which is disabled, but from UserInfos.complain_count, whose
 * value 0, 1 or 2 selects the matching entry of complainReson. A successful post shows a toast and
 * closes the screen, while a server error shows the returned message and keeps the screen open.
 */
package com.brivevel.waimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivevel.waimai.BaseActivity;
import com.brivevel.waimai.R;
import com.brivevel.waimai.adapter.ComplainAdapter;
import com.brivevel.waimai.model.JHRepo;
import com.brivevel.waimai.model.UserInfos;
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

public class ComplainActivity extends BaseActivity implements View.OnClickListener {

	private ListView mComplainlv;
	private ImageView mBack;
	private TextView mTitle;
	private TextView fresh;
	private Button mCommit;
	private EditText mWriteContent;
	/**
	 * Slot order matters: getComplainType maps complain_count 0, 1 and 2 to these three entries in
	 * the order initView fills them.
	 */
	String[] complainReson=new String[3];
	private ComplainAdapter mComplainAdater;
	LinearLayout network;
	RelativeLayout no_network;
	String order_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complain);
		
		initView();
	}
	private void initView() {
		mComplainlv=(ListView)findViewById(R.id.lv_complain);
		mBack=(ImageView)findViewById(R.id.title_back);
		mTitle=(TextView)findViewById(R.id.title_name);
		mCommit=(Button)findViewById(R.id.complain_commit);
		mTitle.setText(R.string.投诉反馈);
		complainReson[0]=this.getString(R.string.Title_商家已接单);
		complainReson[1]=this.getString(R.string.Title_商家参加了活动);
		complainReson[2]=this.getString(R.string.Title_投诉其他);
        Intent i=getIntent();
        // The intent must carry extras, since getExtras() is dereferenced directly; the id read
        // here is sent as order_id with every complaint from this screen.
        order_id=i.getExtras().getString("order_id");
		
		mBack.setOnClickListener(this);
		mCommit.setOnClickListener(this);
		mComplainAdater=new ComplainAdapter(this);
		mComplainAdater.setComPlainRson(complainReson);
		mComplainlv.setAdapter(mComplainAdater);
		// Disabling the list stops its own item clicks; the reason that gets sent is taken from
		// UserInfos.complain_count instead.
		mComplainlv.setEnabled(false);
		mWriteContent=(EditText)findViewById(R.id.et_complain_content);
	}
	public void sendComplainContent(String urlUser, String complainTitle, String complainContent) {
		// The body is {"order_id", "title", "content"}; a JSONException from put is only printed,
		// so the request still goes out with whatever keys were added.
		JSONObject j = new JSONObject();
		ProgressHUD.showLoadingMessage(ComplainActivity.this,
				getString(R.string.加载数据), false);
		try {
			j.put("order_id", order_id);
			j.put("title", complainTitle);
			j.put("content", complainContent);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String str = j.toString();
		ApiModule
				.apiService()
				.requestNeedData(
						urlUser,
						Global.CUSTOM,
						Global.ANDROID,
						"1.0",Global.token,Global.city_id,
						str,
						new Callback<JHRepo>() {

							@Override
							public void success(JHRepo jhRepo,
									Response response) {

								if(WaiMaiApplication.cookieStore==null){
									WaiMaiApplication.cookieStore = Utils.getCookieString(response);
								}
								ProgressHUD.dismiss();
								// An error code of "0" means accepted; any other code leaves the
								// screen open with the server's message so the user can resubmit.
								// Toast duration 0 is LENGTH_SHORT.
								if (jhRepo.error.equals("0")) {
									Toast.makeText(getApplicationContext(), R.string.投诉提交成功, 0).show();
									finish();
								} else {
									ProgressHUD.showErrorMessage(ComplainActivity.this, jhRepo.message);
								}
							}

							@Override
							public void failure(RetrofitError error) {

								ProgressHUD.showErrorMessage(ComplainActivity.this,
										ComplainActivity.this.getString(R.string.error_network));
							}
						});

	}                                                     
	public String getComplainContent(){
		String complainContent="";
		// Trimmed, so text made only of spaces counts as empty and blocks submission in onClick.
		complainContent=mWriteContent.getText().toString().trim();
		return complainContent;	
	}
	public String getComplainType(){
		String complainType="";
		// Any count outside 0 to 2 falls through and returns the empty string, which onClick
		// treats as no reason chosen.
		if (UserInfos.complain_count==0) {
			complainType=complainReson[0];
		}
		else if (UserInfos.complain_count==1) {
			complainType=complainReson[1];
		}
		else if (UserInfos.complain_count==2) {
			complainType=complainReson[2];
		}
		return complainType;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.complain_commit:
			// The reason is checked before the content, so with both missing only the reason
			// prompt appears; both getters are evaluated again when the send call is built.
			if (Utils.isEmpty(getComplainType())) {
				Toast.makeText(this, R.string.选择投诉类型, 0).show();
				return;
			}
			else if (Utils.isEmpty(getComplainContent())) {
				Toast.makeText(this, R.string.输入投诉内容, 0).show();
				return;
			}
			else {
				sendComplainContent("order/complaint",getComplainType(),getComplainContent());
			}
			break;
		case R.id.title_back:
			finish();
			break;
		
		default:
			break;
		}

	}

}
