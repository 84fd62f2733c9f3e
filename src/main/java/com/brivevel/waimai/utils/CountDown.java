package com.brivevel.waimai.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * The 30-minute payment window of an unpaid order. It is given the seconds already elapsed since
 * the order was placed, shows the time left as mm:ss and reports times(true) when it runs out.
 */
public class CountDown extends CountDownTimer {
    private static final long PAY_SECONDS = 30 * 60;
    private TextView payBtn;
    private OnTimeCountListener listener;

    public CountDown(long elapsedSeconds, long countDownInterval, TextView payBtn, Context context, OnTimeCountListener listener) {
        super((PAY_SECONDS - elapsedSeconds) * 1000, countDownInterval);
        this.payBtn = payBtn;
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        long seconds = millisUntilFinished / 1000;
        payBtn.setText(String.format("去支付(%02d:%02d)", seconds / 60, seconds % 60));
    }

    @Override
    public void onFinish() {
        listener.times(true);
    }

    public interface OnTimeCountListener {
        void times(boolean isOver);
    }
}
