/*
 * Builds an order note. Each of the three tip labels appends its text to the edit box. Confirming
 * stores a non-empty note in Global.note and closes the screen. Every way out sets Global.isBack,
 * so the result reaches the caller through Global fields rather than an activity result.
 */
package com.raldebex.waimai.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldebex.waimai.BaseActivity;
import com.raldebex.waimai.R;
import com.raldebex.waimai.utils.Global;
import com.raldebex.waimai.utils.Utils;

/**
 * 订单备注界面
 * 用户可以选择系统提供的备注，点击之后显示在备注编辑框，也可以自己输入自己编辑备注
 * @param mTitleTv
 *            备注标题
 * @param mBackIv
 *            返回
 * @param mNoteEt
 *            编辑备注文本框
 * @param tip1
 *            备注一
 * @param tip2
 *            备注二
 * @param tip3
 *            备注三
 */

public class NoteActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTitleTv;
	private ImageView mBackIv;

	EditText mNoteEt;
	private TextView mTip1;
	private TextView mTip2;
	private TextView mTip3;
	Button mSureBtn;

	/**
	 * Scratch strings filled on each click; note always holds the box's current text plus any tip
	 * just appended.
	 */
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
			// Leaving through the title arrow sets isBack but leaves Global.note as it was.
			Global.isBack = true;
			finish();
			break;

		case R.id.tip1:
			// A tip is appended with no separator, so a box holding "A" followed by a tap on a tip
			// "B" gives "AB".
			tip1 = mTip1.getText().toString();
			note = mNoteEt.getText().toString();
			note += tip1;
			mNoteEt.setText(note);
			break;
		case R.id.tip2:
			tip2 = mTip2.getText().toString();
			note = mNoteEt.getText().toString();
			note += tip2;
			mNoteEt.setText(note);
			break;
		case R.id.tip3:
			tip3 = mTip3.getText().toString();
			note = mNoteEt.getText().toString();
			note += tip3;
			mNoteEt.setText(note);
			break;
		case R.id.note_sure_btn:
			note = mNoteEt.getText().toString();
			Log.e("++++note+++", note);
			// An empty note keeps the screen open with a toast and does not overwrite Global.note.
			if (!Utils.isEmpty(note)) {
				Global.note = note;
				Global.isBack = true;
				finish();

			} else {
				Toast.makeText(this, R.string.尚未添加备注, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The system back key also sets isBack, so it matches the title arrow.
		Global.isBack = true;
		finish();
	}
}
