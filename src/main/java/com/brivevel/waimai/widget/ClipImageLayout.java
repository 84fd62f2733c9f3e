/*
 * Lets the user move and pinch-zoom an image under a fixed square, then cuts out what the square
 * shows. The layout stacks two full-size children, the zoomable image and a border overlay, and
 * both take the square from clipRect(), so the frame drawn and the pixels cut agree. The image
 * view keeps one Matrix from drawable to view. initMatrix() sets it so the image just covers the
 * square, each drag or pinch changes it and checkBorder() pulls it back, and clip() draws the
 * drawable through it into a bitmap the size of the square.
 */
package com.brivevel.waimai.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * The avatar crop: an image that can be dragged and pinch-zoomed under a square frame. The image
 * always covers the square, and clip() returns what the square shows.
 */
public class ClipImageLayout extends RelativeLayout {
    private ClipZoomImageView mZoomImageView;
    /**
     * Gap kept between the square and the view's nearer edges, 20dp.
     */
    private int mHorizontalPadding;

    public ClipImageLayout(Context context) {
        super(context);
        init(context);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // At density 3 this is 60 px; in a 1080 x 1920 view the square is then 960 px wide, at
        // left 60 and top 480.
        mHorizontalPadding = (int) (20 * getResources().getDisplayMetrics().density);
        mZoomImageView = new ClipZoomImageView(context);
        addView(mZoomImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The border is added second, so it draws over the image. As a plain, non-clickable View
        // it does not consume touches, so they reach the image view.
        addView(new ClipBorderView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setBitmap(Bitmap bitmap) {
        mZoomImageView.setImageBitmap(bitmap);
    }

    /** Called off the UI thread: draws the image through a copy of its matrix. */
    public Bitmap clip() {
        return mZoomImageView.clip();
    }

    /** The square, centred in a view of this size. */
    private RectF clipRect(int width, int height) {
        // The shorter side minus the padding at both ends, so the square keeps the padding from
        // the narrower edges and is centred along the longer one.
        float side = Math.min(width, height) - 2 * mHorizontalPadding;
        float left = (width - side) / 2;
        float top = (height - side) / 2;
        return new RectF(left, top, left + side, top + side);
    }

    private class ClipZoomImageView extends ImageView {
        private final Matrix mMatrix = new Matrix();
        private final ScaleGestureDetector mScaleDetector;
        /**
         * Scale at which the image just covers the square; pinch zoom stays between this and four
         * times it.
         */
        private float mMinScale;
        /**
         * Stays false until initMatrix() runs on a laid-out view, so onLayout() tries again.
         */
        private boolean mInited;
        /**
         * Pointer count of the last event; when it changes, the pan anchor is reset.
         */
        private int mLastPointerCount;
        private float mLastX;
        private float mLastY;

        ClipZoomImageView(Context context) {
            super(context);
            // The MATRIX scale type makes the ImageView draw through setImageMatrix(), which every
            // gesture here relies on.
            setScaleType(ScaleType.MATRIX);
            mScaleDetector = new ScaleGestureDetector(context,
                    new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                        @Override
                        public boolean onScale(ScaleGestureDetector detector) {
                            if (getDrawable() == null) {
                                return true;
                            }
                            float scale = getScale();
                            float factor = detector.getScaleFactor();
                            // Clamps the step so the scale lands inside [mMinScale, 4 x
                            // mMinScale]. Example: with min 0.5, current 1.8 and factor 1.2 the
                            // result would be 2.16, above 2.0, so the factor becomes 2.0 / 1.8 and
                            // the scale ends at exactly 2.0.
                            if (scale * factor < mMinScale) {
                                factor = mMinScale / scale;
                            } else if (scale * factor > mMinScale * 4) {
                                factor = mMinScale * 4 / scale;
                            }
                            mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                            // Zooming out about a focus point can pull an edge inside the square,
                            // so the image is moved back before it is shown.
                            checkBorder();
                            setImageMatrix(mMatrix);
                            return true;
                        }
                    });
        }

        @Override
        public void setImageDrawable(Drawable drawable) {
            super.setImageDrawable(drawable);
            // A new image needs a new base matrix; if the view has no size yet, initMatrix()
            // returns early and onLayout() finishes the job.
            mInited = false;
            initMatrix();
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            if (changed || !mInited) {
                initMatrix();
            }
        }

        /** Scales the image to just cover the square and centres it. */
        private void initMatrix() {
            Drawable d = getDrawable();
            if (d == null || getWidth() == 0) {
                return;
            }
            RectF clip = clipRect(getWidth(), getHeight());
            int dw = d.getIntrinsicWidth();
            int dh = d.getIntrinsicHeight();
            // The larger of the two ratios makes both sides cover the square. Example: an 800 x
            // 600 image and a 960 px square give 1.2 and 1.6, so the scale is 1.6 and the image
            // becomes 1280 x 960, fitting the height and overflowing the width by 320.
            mMinScale = Math.max(clip.width() / dw, clip.height() / dh);
            mMatrix.reset();
            // The image is first centred at its own size, then scaled about the view centre, so it
            // stays centred.
            mMatrix.postTranslate((getWidth() - dw) / 2f, (getHeight() - dh) / 2f);
            mMatrix.postScale(mMinScale, mMinScale, getWidth() / 2f, getHeight() / 2f);
            setImageMatrix(mMatrix);
            mInited = true;
        }

        private float getScale() {
            float[] values = new float[9];
            mMatrix.getValues(values);
            // Only uniform scales and translations are applied, so the X scale is the whole scale.
            return values[Matrix.MSCALE_X];
        }

        /** Moves the image back so that it covers the square. */
        private void checkBorder() {
            Drawable d = getDrawable();
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            // rect now holds the image's on-screen bounds.
            mMatrix.mapRect(rect);
            RectF clip = clipRect(getWidth(), getHeight());
            float dx = 0;
            float dy = 0;
            // The scale never falls below mMinScale, so the image is at least as large as the
            // square and at most one side per axis can be inside it. Example: rect.left 100 with
            // clip.left 60 gives dx = -40.
            if (rect.left > clip.left) {
                dx = clip.left - rect.left;
            } else if (rect.right < clip.right) {
                dx = clip.right - rect.right;
            }
            if (rect.top > clip.top) {
                dy = clip.top - rect.top;
            } else if (rect.bottom < clip.bottom) {
                dy = clip.bottom - rect.bottom;
            }
            mMatrix.postTranslate(dx, dy);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (getDrawable() == null) {
                return false;
            }
            // The scale detector sees every event first. The pan below follows the centroid of all
            // pointers, so a pinch also moves the image by the shift of its centre.
            mScaleDetector.onTouchEvent(event);
            int pointerCount = event.getPointerCount();
            float x = 0;
            float y = 0;
            for (int i = 0; i < pointerCount; i++) {
                x += event.getX(i);
                y += event.getY(i);
            }
            x /= pointerCount;
            y /= pointerCount;
            // Adding or lifting a finger moves the centroid at once; re-anchoring here keeps that
            // jump from being applied as a drag.
            if (pointerCount != mLastPointerCount) {
                mLastPointerCount = pointerCount;
                mLastX = x;
                mLastY = y;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    mMatrix.postTranslate(x - mLastX, y - mLastY);
                    checkBorder();
                    setImageMatrix(mMatrix);
                    mLastX = x;
                    mLastY = y;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Zero never matches a real pointer count, so the next touch always sets a
                    // fresh anchor.
                    mLastPointerCount = 0;
                    break;
            }
            return true;
        }

        Bitmap clip() {
            RectF clip = clipRect(getWidth(), getHeight());
            Bitmap bitmap = Bitmap.createBitmap((int) clip.width(), (int) clip.height(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Shifts the canvas so the square's top-left corner lands at the bitmap's origin
            // before the image matrix is applied.
            canvas.translate(-clip.left, -clip.top);
            canvas.concat(new Matrix(mMatrix));
            getDrawable().draw(canvas);
            return bitmap;
        }
    }

    /** Darkens everything outside the square and outlines it. */
    private class ClipBorderView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float mBorderWidth;

        ClipBorderView(Context context) {
            super(context);
            mBorderWidth = 2 * getResources().getDisplayMetrics().density;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int width = getWidth();
            int height = getHeight();
            RectF clip = clipRect(width, height);
            mPaint.setStyle(Paint.Style.FILL);
            // Translucent black, with alpha 0xAA.
            mPaint.setColor(0xAA000000);
            // The top and bottom strips span the full width, while the side strips cover only the
            // square's height, so no area is darkened twice.
            canvas.drawRect(0, 0, width, clip.top, mPaint);
            canvas.drawRect(0, clip.bottom, width, height, mPaint);
            canvas.drawRect(0, clip.top, clip.left, clip.bottom, mPaint);
            canvas.drawRect(clip.right, clip.top, width, clip.bottom, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.WHITE);
            mPaint.setStrokeWidth(mBorderWidth);
            // The stroke is centred on the square's edge, so half its width lies over the cropped
            // area on screen, though clip() draws only the image.
            canvas.drawRect(clip, mPaint);
        }
    }
}
