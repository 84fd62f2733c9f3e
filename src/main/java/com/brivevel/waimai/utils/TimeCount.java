package com.brivevel.waimai.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Countdown on the get-code button: disabled and showing the seconds left while it runs, then back
 * to its own text.
 */
public class TimeCount extends CountDownTimer {
    private Button button;
    private CharSequence text;

    public TimeCount(long millisInFuture, long countDownInterval, Button button, Context context) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.text = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        button.setText(millisUntilFinished / 1000 + "秒");
    }

    @Override
    public void onFinish() {
        button.setText(text);
        button.setEnabled(true);
    }
}
