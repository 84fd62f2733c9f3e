/*
 * Builds a reusable confirm dialog. Its chained setters only store the caption, message, button
 * labels and listeners. onCreate runs when the dialog is first shown and reads those fields to
 * fill the views. It hides empty text sections and any button whose setter was never called. A
 * click on either button runs the caller's listener, if one was given, and then dismisses the
 * dialog. The setters must therefore be called before the first show to have an effect.
 */
package com.brivevel.waimai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivevel.waimai.R;
import com.brivevel.waimai.utils.Utils;

/**
 * 通用对话框
 */
public class ConfirmDialog extends Dialog {
    private LinearLayout titleLayout, msgLayout;
    private TextView title, message;
    private View line;
    private TextView negative, positive;
    private Context context;
    private CharSequence titleStr, msgStr, positiveStr, negativeStr;
    private View.OnClickListener positiveListener, negativeListener;
    /**
     * bYes and bNo become true only in setPositiveButton and setNegativeButton; while either is
     * false, onCreate hides that button together with the divider.
     */
    private boolean bYes, bNo;

    public ConfirmDialog(Context context) {
        super(context, R.style.DialogTheme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);

        // The width is Utils.getScreenW minus 60, and setLayout takes it as pixels; the height
        // wraps the content.
        getWindow().setLayout(Utils.getScreenW(context) - 60, ViewGroup.LayoutParams.WRAP_CONTENT);

        titleLayout = (LinearLayout) findViewById(R.id.titleLayout);
        msgLayout = (LinearLayout) findViewById(R.id.msgLayout);

        title = (TextView) findViewById(R.id.title);
        // A null caption, or one Utils.isEmpty treats as empty, hides the whole title row instead
        // of showing a blank line; the message below follows the same rule with msgLayout.
        if (titleStr != null && !Utils.isEmpty(titleStr.toString())) {
            title.setText(titleStr);
        } else {
            titleLayout.setVisibility(View.GONE);
        }

        message = (TextView) findViewById(R.id.message);
        if (msgStr != null && !Utils.isEmpty(msgStr.toString())) {
            message.setText(msgStr);
        } else {
            msgLayout.setVisibility(View.GONE);
        }

        line = findViewById(R.id.line);

        negative = (TextView) findViewById(R.id.negative);
        // A null label becomes an empty string, but visibility depends on bNo, not on the text, so
        // a button set with null text still shows as a blank button.
        negative.setText(negativeStr == null ? "" : negativeStr);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onClick(v);
                }
                // The listener runs before dismiss, and the dialog closes whether or not a
                // listener was supplied.
                ConfirmDialog.this.dismiss();
            }
        });
        positive = (TextView) findViewById(R.id.positive);
        positive.setText(positiveStr == null ? "" : positiveStr);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                }
                ConfirmDialog.this.dismiss();
            }
        });
        if (!bYes) {
            positive.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
        // The divider is hidden when either button is missing, so it appears only when both
        // buttons were set.
        if (!bNo) {
            negative.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
    }

    /**
     * 设置标题
     *
     * @param str 标题
     */
    public ConfirmDialog setCaption(CharSequence str) {
        this.titleStr = str;
        return this;
    }

    /**
     * 设置提示信息
     *
     * @param str 提示信息
     */
    public ConfirmDialog setMessage(CharSequence str) {
        this.msgStr = str;
        return this;
    }

    /**
     * 设置确定按钮，未设置时不显示
     */
    public ConfirmDialog setPositiveButton(CharSequence text, View.OnClickListener l) {
        bYes = true;
        this.positiveStr = text;
        this.positiveListener = l;
        return this;
    }

    /**
     * 设置取消按钮，未设置时不显示
     */
    public ConfirmDialog setNegativeButton(CharSequence text, View.OnClickListener l) {
        bNo = true;
        this.negativeStr = text;
        this.negativeListener = l;
        return this;
    }

}
