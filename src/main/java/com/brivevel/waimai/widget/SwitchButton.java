/*
 * Draws a toggle switch in code instead of from a drawable: the checked state picks the track
 * color and the end where the white thumb sits. CompoundButton's click handling toggles the state,
 * and setChecked also forces a redraw.
 */
package com.brivevel.waimai.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An iOS-style toggle: a rounded track with a round thumb, right and green when checked. A click
 * toggles it.
 */
public class SwitchButton extends CompoundButton {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public SwitchButton(Context context) {
        super(context);
        setClickable(true);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 50 by 30 dp, used unless the parent's measure spec forces or caps
        // it.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float radius = getHeight() / 2f;
        mRect.set(0, 0, width, getHeight());
        mPaint.setColor(isChecked() ? 0xFF4CD964 : 0xFFE5E5E5);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        mPaint.setColor(Color.WHITE);
        // The thumb's center sits one radius in from either end so its circle fits inside the
        // track; the radius is 2 dp smaller, which leaves a rim of track color around the thumb.
        float thumbX = isChecked() ? width - radius : radius;
        canvas.drawCircle(thumbX, radius, radius - 2 * getResources().getDisplayMetrics().density, mPaint);
    }
}
