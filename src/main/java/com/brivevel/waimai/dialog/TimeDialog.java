/*
 * Builds a same-day delivery-time picker. onCreate rounds the current clock time to a quarter hour
 * and converts it, along with today's closing time from Global.overTime, into numbers through
 * Utils.convertTime. It then fills mTimeList with an as-soon-as-possible row followed by
 * consecutive fifteen-minute slots starting one hour after the rounded time. getTimeStr supplies
 * today's year-month-day prefix for each datetime string. Tapping a row passes that row's text to
 * the caller's listener and dismisses the dialog.
 */
package com.brivevel.waimai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brivevel.waimai.R;
import com.brivevel.waimai.adapter.TimeAdapter;
import com.brivevel.waimai.utils.Global;
import com.brivevel.waimai.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeDialog extends Dialog {
    List<String> mTimeList = new ArrayList<>();
    ListView listView;
    TimeAdapter timeAdapter;
    Context context;
    OnSelecteTimeDialogListener selecteTimeDialogListener;
    String startTime, overTime, currentTime;
    String year, monthStr, dayStr, sendTime, serviceTime;
    int hour;
    long start;
    long end;
    /**
     * send and service hold the start and end of the slot being built; service also carries the
     * previous slot's end into the next pass.
     */
    long send;
    long service;

    public TimeDialog(Context context, int theme, OnSelecteTimeDialogListener selecteTimeDialogListener) {
        super(context, theme);
        this.context = context;
        this.selecteTimeDialogListener = selecteTimeDialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_time);
        listView = (ListView) findViewById(R.id.time_select);
        startTime = getTimeStr() + " " + Global.startTime;
        overTime = getTimeStr() + " " + Global.overTime;
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date curDate = new Date(System.currentTimeMillis());
        String time = formatter.format(curDate);
        String[] times = time.split(":");
        // 当前时间向下取整到一刻钟
        if (Integer.parseInt(times[1]) < 15) {
            // For example, at 14:37 the minute 37 falls in the 30 to 44 band, so currentTime
            // becomes today's date plus "14:30".
            currentTime = getTimeStr() + " " + times[0] + ":00";
        } else if (Integer.parseInt(times[1]) >= 15 && Integer.parseInt(times[1]) < 30) {
            currentTime = getTimeStr() + " " + times[0] + ":15";
        } else if (Integer.parseInt(times[1]) >= 30 && Integer.parseInt(times[1]) < 45) {
            currentTime = getTimeStr() + " " + times[0] + ":30";
        } else if (Integer.parseInt(times[1]) >= 45) {
            currentTime = getTimeStr() + " " + times[0] + ":45";
        }
        Log.e("+++startTime+++", startTime);
        Log.e("+++overTime+++", overTime);
        // Row 0 asks for delivery as soon as possible, which the order screen sends as pei_time "0".
        mTimeList.add(context.getString(R.string.尽快送达));

        // Both values come from Utils.convertTime with the same pattern, and the 60*60 and 15*60
        // offsets below treat them as seconds.
        start = Long.parseLong(Utils.convertTime(currentTime, "yyyy-MM-dd HH:mm"));
        end = Long.parseLong(Utils.convertTime(overTime, "yyyy-MM-dd HH:mm"));
        Log.e("+++start+++", start + "");
        Log.e("+++end+++", end + "");
        int index = 0;
        // Seeding service before the loop means the first check asks whether a slot starting one
        // hour after the rounded time begins before closing. If it does not, only the
        // as-soon-as-possible row remains.
        service = start + 60 * 60;
        // 从一小时后开始，按15分钟一段生成配送时间，直到营业结束
        while (service < end) {

            if (index == 0) {
                send = start + 60 * 60;
                service = send + 15 * 60;
                sendTime = Utils.convertDate(send, "HH:mm");
                serviceTime = Utils.convertDate(service, "HH:mm");
                mTimeList.add(sendTime + "-" + serviceTime);
            } else {
                // Each later slot starts where the previous one ended: with start at 14:30 the
                // rows read 15:30-15:45, 15:45-16:00 and so on. The loop stops once a slot's end
                // is no earlier than the closing time.
                send = service;
                service = send + 15 * 60;
                sendTime = Utils.convertDate(send, "HH:mm");
                serviceTime = Utils.convertDate(service, "HH:mm");
                mTimeList.add(sendTime + "-" + serviceTime);
            }
            index++;
        }
        timeAdapter = new TimeAdapter(getContext(), mTimeList);
        listView.setAdapter(timeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row text is passed as shown, so row 0 delivers the localized
                // as-soon-as-possible label rather than a time range.
                selecteTimeDialogListener.selecteTimes(mTimeList.get(position));
                dismiss();
            }
        });
    }

    private String getTimeStr() {
        // The date parts are read again on every call and kept in the year, monthStr and dayStr
        // fields; the key "day2" is passed to Utils.currentDate unchanged.
        year = Utils.currentDate("year");
        monthStr = Utils.currentDate("month");
        dayStr = Utils.currentDate("day2");
        String myTime = year + "-" + monthStr + "-" + dayStr;
        System.out.println(context.getString(R.string.选择时间) + myTime);
        return myTime;
    }

    public interface OnSelecteTimeDialogListener {
        void selecteTimes(String time);
    }
}
