package com.brivevel.waimai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Only a field type (SongActivity); the time picker itself is CycleWheelView.
 */
public class WheelView extends View {

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
