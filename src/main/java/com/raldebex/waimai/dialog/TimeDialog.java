/*
 * Builds a list of delivery time choices for today: a first "as soon as possible" entry and then
 * 15-minute windows. The current time is rounded down to a quarter hour, the first window starts
 * one hour after that, and windows are added until the closing time in Global.overTime is reached.
 * Dates come from getTimeStr and are turned into numbers by Utils.convertTime, and the slot
 * arithmetic works on those values as seconds. Tapping a row passes its text to the listener and
 * closes the dialog.
 */
package com.raldebex.waimai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.raldebex.waimai.R;
import com.raldebex.waimai.adapter.TimeAdapter;
import com.raldebex.waimai.utils.Global;
import com.raldebex.waimai.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeDialog extends Dialog {

	ListView listView;

	OnSelecteTimeDialogListener selecteTimeDialogListener;

	TimeAdapter timeAdapter;

	public interface OnSelecteTimeDialogListener {
		void selecteTimes(String string);
	}

	List<String> mTimeList = new ArrayList<String>();

	public TimeDialog(Context context, int theme, OnSelecteTimeDialogListener selecteTimeDialogListener) {

		super(context, theme);
		this.context = context;
		this.selecteTimeDialogListener = selecteTimeDialogListener;

	}

	String currentTime;
	String startTime;
	String overTime;
	String serviceTime;
	String sendTime;

	long start;
	long end;

	long send;
	long service;

	String monthStr;
	String dayStr;
	String year;

	int hour;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_time);

		listView = (ListView) findViewById(R.id.time_select);

		// Both strings carry today's date from getTimeStr in the "yyyy-MM-dd HH:mm" form parsed
		// below; startTime is only logged.
		startTime = getTimeStr() + " " + Global.startTime;
		overTime = getTimeStr() + " " + Global.overTime;

		// 当前时间向下取整到刻钟
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		String[] times = str.split(":");
		// Example: 14:07 becomes 14:00, 14:29 becomes 14:15, 14:52 becomes 14:45; the hour part is
		// kept unchanged.
		if (Integer.parseInt(times[1]) < 15) {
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

		// This entry always sits at position 0, before any time window.
		mTimeList.add(context.getString(R.string.尽快送达));

		start = Long.parseLong(Utils.convertTime(currentTime, "yyyy-MM-dd HH:mm"));

		end = Long.parseLong(Utils.convertTime(overTime, "yyyy-MM-dd HH:mm"));

		Log.e("+++start+++", start + "");
		Log.e("+++end+++", end + "");

		int i = 0;
		// 3600 is one hour and 900 is fifteen minutes in these seconds values.
		service = start + 3600;

		// 从一小时后开始，按15分钟生成时间段，直到结束时间
		while (service < end) {

			// With now at 14:37 the first slot is 15:30-15:45, then 15:45-16:00. The test runs
			// before each slot, so a 21:10 close gives a last slot of 21:00-21:15. service starts
			// at now plus an hour, so no slot is added when that is already past closing.
			if (i == 0) {

				send = start + 3600;

				service = send + 900;

				sendTime = Utils.convertDate(send, "HH:mm");

				serviceTime = Utils.convertDate(service, "HH:mm");

				mTimeList.add(sendTime + "-" + serviceTime);
			} else {

				// Each later window starts where the previous one ended.
				send = service;

				service = service + 900;

				sendTime = Utils.convertDate(send, "HH:mm");

				serviceTime = Utils.convertDate(service, "HH:mm");

				mTimeList.add(sendTime + "-" + serviceTime);

			}
			i++;
		}

		timeAdapter = new TimeAdapter(getContext(), mTimeList);
		listView.setAdapter(timeAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// position indexes mTimeList, which the adapter was built from, so the text handed
				// back is the row's label.
				selecteTimeDialogListener.selecteTimes(mTimeList.get(position));
				TimeDialog.this.dismiss();
			}
		});


	}

	private String getTimeStr() {

		// Also stores year, month and day in fields as a side effect.
		year = Utils.currentDate("year");
		monthStr = Utils.currentDate("month");
		dayStr = Utils.currentDate("day2");

		String myTime = year + "-" + monthStr + "-" + dayStr;

		System.out.println(context.getString(R.string.选择时间) + myTime);

		return myTime;

	}
}
