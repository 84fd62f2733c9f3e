/*
 * Builds a free-text order note. Tapping one of three tip labels appends its text to the note
 * field, and the confirm button stores a non-empty note in Global.note and closes. The back arrow,
 * a successful confirm and system back each set Global.isBack to true; an empty note shows a toast
 * and keeps the screen open.
 */
package com.brivevel.waimai.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivevel.waimai.BaseActivity;
import com.brivevel.waimai.R;
import com.brivevel.waimai.utils.Global;
import com.brivevel.waimai.utils.Utils;

public class NoteActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mBackIv;
	private TextView mTitleTv;
	private TextView mTip1;
	private TextView mTip2;
	private TextView mTip3;
	Button mSureBtn;
	EditText mNoteEt;
	String tip1, tip2, tip3, note;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note);
		mBackIv = (ImageView) findViewById(R.id.title_back);
		mTitleTv = (TextView) findViewById(R.id.title_name);
		mSureBtn = (Button) findViewById(R.id.note_sure_btn);
		mNoteEt = (EditText) findViewById(R.id.note_edit);
		mTip1 = (TextView) findViewById(R.id.tip1);
		mTip2 = (TextView) findViewById(R.id.tip2);
		mTip3 = (TextView) findViewById(R.id.tip3);

		mTitleTv.setText(R.string.添加备注);
		mBackIv.setOnClickListener(this);
		mSureBtn.setOnClickListener(this);
		mTip1.setOnClickListener(this);
		mTip2.setOnClickListener(this);
		mTip3.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			Global.isBack = true;
			finish();
			break;
		case R.id.tip1:
			// Tips are appended after any typed text without a separator, so tapping tip1 then
			// tip2 joins their texts directly.
			tip1 = mTip1.getText().toString();
			note = mNoteEt.getText().toString();
			note = note + tip1;
			mNoteEt.setText(note);
			break;
		case R.id.tip2:
			tip2 = mTip2.getText().toString();
			note = mNoteEt.getText().toString();
			note = note + tip2;
			mNoteEt.setText(note);
			break;
		case R.id.tip3:
			tip3 = mTip3.getText().toString();
			note = mNoteEt.getText().toString();
			note = note + tip3;
			mNoteEt.setText(note);
			break;
		case R.id.note_sure_btn:
			note = mNoteEt.getText().toString();
			Log.e("++++note+++", note);
			// Global.note is written only for a note that Utils.isEmpty does not reject, so an
			// earlier value is left in place when this one is empty.
			if (Utils.isEmpty(note)) {
				Toast.makeText(this, R.string.尚未添加备注, Toast.LENGTH_SHORT).show();
			} else {
				Global.note = note;
				Global.isBack = true;
				finish();
			}

			break;
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Global.isBack = true;
		finish();
	}

}
