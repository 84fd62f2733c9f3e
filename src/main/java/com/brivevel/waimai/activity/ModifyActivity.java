/*
 * Edits, creates or deletes one delivery address and posts the change to the server. init picks
 * the mode from the launching Intent: any extras mean an existing address to revise or delete, and
 * no extras mean a new one to create. On a confirm or revise tap, the form fields are copied into
 * the string fields. The matching request method then packs them, with is_default, into a JSON
 * body for ApiModule. The map icon opens MapActivity for a result, whose returned title, snippet
 * and coordinates fill the address inputs and lat and lng. Each request closes the screen only
 * when the server answers error "0".
 */
package com.brivevel.waimai.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivevel.waimai.BaseActivity;
import com.brivevel.waimai.R;
import com.brivevel.waimai.model.Data;
import com.brivevel.waimai.model.JHRepo;
import com.brivevel.waimai.utils.ApiModule;
import com.brivevel.waimai.utils.Global;
import com.brivevel.waimai.utils.Utils;
import com.brivevel.waimai.utils.WaiMaiApplication;
import com.brivevel.waimai.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ModifyActivity extends BaseActivity implements View.OnClickListener {
	private TextView title_text;
	private ImageView title_back,delete,map;
	private TextView Eaddress;
	private EditText Ename, Emobile, Ehouse;
	private Button reviseBtn,confirmBtn;
	ProgressDialog progressDialog;
	private CheckBox checkBox;
	/**
	 * Values sent in the request bodies. contact, mobile, addr and house are refreshed from the
	 * inputs on each confirm or revise tap, addr_id comes only from the Intent, and lat and lng
	 * come from the Intent or the map result.
	 */
	private String addr_id, contact, mobile, addr, house, lat, lng;
	/**
	 * 1 when the address is the default one, else 0; the checkbox listener keeps it in step with
	 * checkBox, and it is sent as an int.
	 */
	private int is_default;
	List<Data> datas = new ArrayList<Data>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify);
		init();
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		title_text = (TextView) findViewById(R.id.title_name);
		delete = (ImageView) findViewById(R.id.title_right_delete);
		Ename = (EditText) findViewById(R.id.user_name);
		Emobile = (EditText) findViewById(R.id.user_phone);
		Eaddress = (TextView) findViewById(R.id.user_address);
		Ehouse = (EditText) findViewById(R.id.user_address_context);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		reviseBtn = (Button) findViewById(R.id.reviseButton);
		confirmBtn = (Button) findViewById(R.id.confirmButton);
		map = (ImageView) findViewById(R.id.map);
		map.setOnClickListener(this);
		checkBox = (CheckBox) findViewById(R.id.recharge_check);
		// The listener is set before the Intent is read so that setChecked(true) in edit mode also
		// runs it, updating both is_default and the radio icon.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					is_default = 1;
					checkBox.setBackgroundResource(R.mipmap.icon_radio_checked);
				} else {
					is_default = 0;
					checkBox.setBackgroundResource(R.mipmap.icon_radio_unchecked);
				}
			}
		});

		Intent intent = getIntent();
		// Only the presence of extras picks the mode; the keys are read one by one below, so a
		// missing key yields null, or 0 for is_default, which leaves the box unchecked.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			title_text.setText(R.string.修改信息);
			addr_id = intent.getStringExtra("addr_id");
			contact = intent.getStringExtra("name");
			mobile = intent.getStringExtra("mobile");
			addr = intent.getStringExtra("addr");
			house = intent.getStringExtra("house");
			is_default = intent.getIntExtra("is_default", 0);
			if (is_default == 1) {
				checkBox.setChecked(true);
			}
			// lat and lng are kept as the strings passed in, so an unchanged location is resent as
			// is by requestRevise.
			lat = intent.getStringExtra("lat");
			lng = intent.getStringExtra("lng");
			System.out.println("---+++" + lat + "+++---" + lng);
			Ename.setText(contact);
			Emobile.setText(mobile);
			Eaddress.setText(addr);
			Ehouse.setText(house);

			reviseBtn.setVisibility(View.VISIBLE);
			confirmBtn.setVisibility(View.GONE);
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(this);
			reviseBtn.setOnClickListener(this);
			reviseBtn = (Button) findViewById(R.id.reviseButton);
			confirmBtn.setOnClickListener(this);
		} else {
			// Create mode has no addr_id, so delete and revise stay hidden; lat and lng stay null
			// until the map returns a location.
			title_text.setText(R.string.新增地址);
			delete.setVisibility(View.GONE);
			reviseBtn.setVisibility(View.GONE);
			confirmBtn.setVisibility(View.VISIBLE);
			confirmBtn.setOnClickListener(this);
			confirmBtn = (Button) findViewById(R.id.confirmButton);
			confirmBtn.setOnClickListener(this);
		}
	}

	/**
	 * 处理点击事件
	 */

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.map:
			// The current address text is passed to MapActivity as its starting value; request
			// code 0 is not checked later, since onActivityResult switches on the result code
			// only.
			addr = Eaddress.getText().toString().trim();

			Intent intent = new Intent(this,MapActivity.class);
			intent.putExtra("result", addr);
			intent.putExtra("table", "123456");
			intent.putExtra("type", "mod");
			startActivityForResult(intent, 0);

			break;
		case R.id.title_right_delete:
			requestDelete();
			break;
		case R.id.confirmButton:
			// Inputs are trimmed and copied into fields before the request, since the request
			// methods read only the fields.
			contact = Ename.getText().toString().trim();
			mobile = Emobile.getText().toString().trim();
			addr = Eaddress.getText().toString().trim();
			house = Ehouse.getText().toString().trim();
			
			requestConfirm();
			
			break;

		case R.id.reviseButton:
			contact = Ename.getText().toString().trim();
			mobile = Emobile.getText().toString().trim();
			addr = Eaddress.getText().toString().trim();
			house = Ehouse.getText().toString().trim();
			requestRevise();

			break;
		default:
			break;
		}

	}

	// 删除地址
	private void requestDelete() {
		// Only addr_id identifies the address to delete; the delete icon is visible only in edit
		// mode, so this runs with an id taken from the Intent.
		JSONObject obj = new JSONObject();
		try {
			obj.put("addr_id", addr_id);
			ProgressHUD.showLoadingMessage(this, getString(R.string.正在删除), false);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String str = obj.toString();
		ApiModule.apiService().requestNeedData("member/addr/delete", Global.CUSTOM, Global.ANDROID, "1.0",
				Global.token, Global.city_id, str, new Callback<JHRepo>() {
					@Override
					public void success(JHRepo jhRepo, Response response) {
						// The cookie string is captured from the first response that arrives while
						// none is stored, and kept application-wide.
						if (WaiMaiApplication.cookieStore == null) {
							WaiMaiApplication.cookieStore = Utils.getCookieString(response);
						}
						ProgressHUD.dismiss();
						// error "0" marks success: the toast appends the server's message and the
						// screen closes; otherwise the HUD shows a failure and the form stays open
						// for another try.
						if (jhRepo.error.equals("0")) {
							Toast.makeText(getApplicationContext(), getString(R.string.删除成功) + jhRepo.message, 0).show();
							finish();
						} else {
							ProgressHUD.showErrorMessage(ModifyActivity.this, getString(R.string.删除数据失败));
						}
					}

					@Override
					public void failure(RetrofitError error) {
						ProgressHUD.showErrorMessage(ModifyActivity.this, getString(R.string.error_network));
					}
				});
	}

	// 修改地址
	private void requestRevise() {
		// Sends the whole record, addr_id included, to the update endpoint; with Android's
		// org.json, putting a null value such as a missing lat removes that key from the body
		// instead of sending null.
		JSONObject obj = new JSONObject();
		try {
			obj.put("addr_id", addr_id);
			obj.put("contact", contact);
			obj.put("mobile", mobile);
			obj.put("addr", addr);
			obj.put("house", house);
			obj.put("is_default", is_default);
			obj.put("lat", lat);
			obj.put("lng", lng);
			ProgressHUD.showLoadingMessage(this, getString(R.string.请稍后), false);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String str = obj.toString();
		System.out.println(str + "--------------------------");
		ApiModule.apiService().requestNeedData("member/addr/update", Global.CUSTOM, Global.ANDROID, "1.0",
				Global.token, Global.city_id, str, new Callback<JHRepo>() {
					@Override
					public void success(JHRepo jhRepo, Response response) {
						if (WaiMaiApplication.cookieStore == null) {
							WaiMaiApplication.cookieStore = Utils.getCookieString(response);
						}
						ProgressHUD.dismiss();
						if (jhRepo.error.equals("0")) {
							Toast.makeText(getApplicationContext(), getString(R.string.修改成功) + jhRepo.message, 0).show();
							finish();
						} else {
							ProgressHUD.showErrorMessage(ModifyActivity.this, getString(R.string.修改失败));
						}
					}

					@Override
					public void failure(RetrofitError error) {
						ProgressHUD.showErrorMessage(ModifyActivity.this, getString(R.string.error_network));
					}
				});

	}

	// 新增地址
	private void requestConfirm() {
		// Same body as requestRevise minus addr_id, so the server side assigns the id.
		JSONObject obj = new JSONObject();
		try {
			obj.put("contact", contact);
			obj.put("mobile", mobile);
			obj.put("addr", addr);
			obj.put("house", house);
			obj.put("is_default", is_default);
			obj.put("lat", lat);
			obj.put("lng", lng);
			// A new ProgressDialog is made only when none is showing, so a second tap while a
			// request is pending does not stack another dialog; the callbacks dismiss whichever
			// one the field holds.
			if (progressDialog == null || !progressDialog.isShowing()) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.请稍后));
				progressDialog.show();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String str = obj.toString();

		ApiModule.apiService().requestNeedData("member/addr/create", Global.CUSTOM, Global.ANDROID, "1.0",
				Global.token, Global.city_id, str, new Callback<JHRepo>() {
					@Override
					public void success(JHRepo jhRepo, Response response) {
						if (WaiMaiApplication.cookieStore == null) {
							WaiMaiApplication.cookieStore = Utils.getCookieString(response);
						}
						progressDialog.dismiss();
						if (jhRepo.error.equals("0")) {
							Toast.makeText(getApplicationContext(), getString(R.string.创建成功) + jhRepo.message, 0).show();
							finish();
						} else {
							Toast.makeText(getApplicationContext(), getString(R.string.创建失败) + jhRepo.message, 0).show();
						}
					}

					@Override
					public void failure(RetrofitError error) {
						// On network failure the dialog is closed without a message and the form
						// keeps its input for a retry.
						progressDialog.dismiss();
					}

				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 is handled; any other code leaves the fields as they were.
		switch (resultCode) {
		case 1:
			Bundle b = data.getExtras(); // data为地图页回传的Intent
			Eaddress.setText(b.getString("Title"));
			Ehouse.setText(b.getString("Snippet"));
			// Bundle.getDouble returns 0.0 for a missing key, so lat would become "0.0"; a
			// returned 31.2 becomes "31.2" in the next request body.
			lat = String.valueOf(b.getDouble("lat"));
			lng = String.valueOf(b.getDouble("lng"));

			break;

		}
	}

}
