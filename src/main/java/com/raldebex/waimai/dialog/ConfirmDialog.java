/*
 * Builds a confirm dialog whose caption, message and up to two buttons are configured through
 * chained setters, then read once in onCreate to fill the dialog_confirm layout. The setters only
 * store values, so they must be called before the dialog is first shown; later calls change
 * nothing on screen. Each button click runs its optional listener and then dismisses the dialog.
 */
package com.raldebex.waimai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldebex.waimai.R;
import com.raldebex.waimai.utils.Utils;

public class ConfirmDialog extends Dialog {
	private Context context;

	private TextView title;
	private TextView message;
	private TextView negative;
	private TextView positive;
	private View line;
	private CharSequence titleStr;
	private CharSequence msgStr;
	private CharSequence negativeStr;
	private CharSequence positiveStr;
	private View.OnClickListener negativeListener;
	private View.OnClickListener positiveListener;
	private LinearLayout titleLayout,msgLayout;

	public ConfirmDialog(Context context) {
		super(context, R.style.DialogTheme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_confirm);
		// Width is 60 less than what Utils.getScreenW returns; height wraps the content.
		getWindow().setLayout(Utils.getScreenW(context) - 60, ViewGroup.LayoutParams.WRAP_CONTENT);

		titleLayout=(LinearLayout) findViewById(R.id.titleLayout);
		msgLayout=(LinearLayout) findViewById(R.id.msgLayout);

		title = (TextView) findViewById(R.id.title);
		// A null or empty caption hides the whole title row, not only the text view.
		if (titleStr == null || Utils.isEmpty(titleStr.toString())) {
			titleLayout.setVisibility(View.GONE);
		} else {
			title.setText(titleStr);
		}

		message = (TextView) findViewById(R.id.message);
		if (msgStr == null || Utils.isEmpty(msgStr.toString())) {
			msgLayout.setVisibility(View.GONE);
		} else {
			message.setText(msgStr);
		}

		line = findViewById(R.id.line);

		negative = ((TextView) findViewById(R.id.negative));
		// A button set with null text still shows, just blank; only a button whose setter was
		// never called is hidden below.
		negative.setText(negativeStr == null ? "" : negativeStr);
		negative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (negativeListener != null){
					negativeListener.onClick(v);
				}
				// Dismissal happens after the listener, even when no listener was given.
				dismiss();
			}
		});

		positive = ((TextView) findViewById(R.id.positive));
		positive.setText(positiveStr == null ? "" : positiveStr);
		positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (positiveListener != null){
					positiveListener.onClick(v);
				}
				dismiss();
			}
		});

		// The divider line is hidden whenever either button was never set, so it stays only when
		// both buttons show.
		if (!bYes) {
			positive.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
		if (!bNo) {
			negative.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
	}

	public ConfirmDialog setCaption(CharSequence str) {
		this.titleStr = str;
		return this;
	}

	public ConfirmDialog setMessage(CharSequence str) {
		this.msgStr = str;
		return this;
	}

	/**
	 * Flags set by the button setters; onCreate hides a button whose flag is still false.
	 */
	private boolean bYes, bNo;

	public ConfirmDialog setPositiveButton(CharSequence text, View.OnClickListener l) {
		bYes = true;
		this.positiveStr = text;
		this.positiveListener = l;
		return this;
	}

	public ConfirmDialog setNegativeButton(CharSequence text, View.OnClickListener l) {
		bNo = true;
		this.negativeStr = text;
		this.negativeListener = l;
		return this;
	}

}
