/*
 * Shows at most one HUD dialog at a time, held in sDialog: every show first dismisses the previous
 * one, then builds in code a rounded translucent panel with an optional spinner above the message.
 * Loading messages stay until dismiss() is called; error messages post a delayed dismiss on the
 * main-thread handler.
 */
package com.brivevel.waimai.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * One shared HUD dialog. A new message replaces the one showing; an error message hides itself
 * after a moment.
 */
public class ProgressHUD {
    /**
     * Milliseconds an error message stays on screen before the posted dismiss runs.
     */
    private static final long ERROR_DURATION = 1500;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static Dialog sDialog;

    public static void showLoadingMessage(Context context, String msg, boolean cancelable) {
        show(context, msg, cancelable, true);
    }

    public static void showErrorMessage(Context context, String msg) {
        final Dialog dialog = show(context, msg, true, false);
        // Null means no dialog was shown because the context was not a live Activity, so there is
        // nothing to hide later.
        if (dialog != null) {
            sHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only this error HUD is hidden, not one shown after it.
                    if (sDialog == dialog) {
                        dismiss();
                    }
                }
            }, ERROR_DURATION);
        }
    }

    public static void dismiss() {
        if (sDialog != null && sDialog.isShowing()) {
            sDialog.dismiss();
        }
        // Cleared even when the user already closed the dialog, so the delayed error check no
        // longer matches it.
        sDialog = null;
    }

    private static Dialog show(Context context, String msg, boolean cancelable, boolean loading) {
        dismiss();
        // A Dialog needs an Activity context; an Activity that is finishing is skipped as well,
        // and the method returns null.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return null;
        }
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Sizes are given in dp and scaled by density; at density 2 the padding is 40 px and the
        // minimum width is 200 px.
        int padding = (int) (20 * density);
        layout.setPadding(padding, padding, padding, padding);
        layout.setMinimumWidth((int) (100 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        layout.setBackground(background);
        if (loading) {
            layout.addView(new ProgressBar(context));
        }
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        text.setText(msg);
        if (loading) {
            text.setPadding(0, (int) (10 * density), 0, 0);
        }
        layout.addView(text);

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.2f);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        sDialog = dialog;
        return dialog;
    }
}
