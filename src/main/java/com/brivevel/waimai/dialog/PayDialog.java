/*
 * Offers a fixed list of nineteen duration labels read from string resources and reports the
 * chosen label to the caller. The constructor resolves the resources into infos. onCreate hands
 * that array to a PayTimeAdapter on the time_select list. A tap passes the matching label to
 * selecteTimes and then dismisses the dialog.
 */
package com.brivevel.waimai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brivevel.waimai.R;
import com.brivevel.waimai.adapter.PayTimeAdapter;

public class PayDialog extends Dialog {
    /**
     * The array size must match the nineteen assignments in the constructor, and each index is
     * also the list row that displays that label.
     */
    String[] infos = new String[19];
    ListView listView;
    PayTimeAdapter payTimeAdapter;
    OnSelecteTimeDialogListener selecteTimeDialogListener;

    /**
     * The caller chooses the theme, unlike ConfirmDialog and PayBalanceDialog, which always use
     * DialogTheme.
     */
    public PayDialog(Context context, int themeResId, OnSelecteTimeDialogListener selecteTimeDialogListener) {
        super(context, themeResId);
        this.selecteTimeDialogListener = selecteTimeDialogListener;
        infos[0] = context.getString(R.string.Title_10分钟);
        infos[1] = context.getString(R.string.Title_20分钟);
        infos[2] = context.getString(R.string.Title_30分钟);
        infos[3] = context.getString(R.string.Title_40分钟);
        infos[4] = context.getString(R.string.Title_50分钟);
        infos[5] = context.getString(R.string.Title_1小时);
        infos[6] = context.getString(R.string.Title_1小时10分钟);
        infos[7] = context.getString(R.string.Title_1小时20分钟);
        infos[8] = context.getString(R.string.Title_1小时30分钟);
        infos[9] = context.getString(R.string.Title_1小时40分钟);
        infos[10] = context.getString(R.string.Title_1小时50分钟);
        infos[11] = context.getString(R.string.Title_2小时);
        infos[12] = context.getString(R.string.Title_2小时10分钟);
        infos[13] = context.getString(R.string.Title_2小时20分钟);
        infos[14] = context.getString(R.string.Title_2小时30分钟);
        infos[15] = context.getString(R.string.Title_2小时40分钟);
        infos[16] = context.getString(R.string.Title_2小时50分钟);
        infos[17] = context.getString(R.string.Title_3小时);
        infos[18] = context.getString(R.string.Title_3小时以上);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_time);
        listView = (ListView) findViewById(R.id.time_select);
        payTimeAdapter = new PayTimeAdapter(getContext(), infos);
        listView.setAdapter(payTimeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes infos directly. For example, tapping row 5 passes
                // infos[5], the text of Title_1小时. The listener receives the label string, not the
                // position.
                selecteTimeDialogListener.selecteTimes(infos[position]);
                dismiss();
            }
        });
    }

    public interface OnSelecteTimeDialogListener {
        void selecteTimes(String time);
    }
}
