package com.brivevel.waimai;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Drives the app's screens the way a user does: open, click, wait for the server, read. */
public final class Screens {
    private Screens() {
    }

    /** Runs the main looper until the condition holds (the server's answer has been shown). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting; latest toast: " + toast());
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Waits until no server request or image load is under way and their answers have been shown,
     * so that nothing a test started lands in the next one.
     */
    public static void quiet() {
        for (int idle = 0; idle < 5; ) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("Retrofit-")
                    ? !t.getName().equals("Retrofit-Idle")
                    : (t.getName().startsWith("pool-") || t.getName().startsWith("OkHttp")) && t.getState() == Thread.State.RUNNABLE);
            idle = busy ? 0 : idle + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets pending answers arrive for a moment, for screens whose answer changes nothing visible. */
    public static void settle() {
        long end = System.currentTimeMillis() + 700;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The demo account that stubs/server starts with. */
    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "123456";

    /** Logs the demo user in through the login screen, as a user does before a job that needs it. */
    public static void login() {
        com.brivevel.waimai.activity.LoginActivity login = open(com.brivevel.waimai.activity.LoginActivity.class);
        type(login, R.id.login_phonenumber, PHONE);
        type(login, R.id.login_password, PASSWORD);
        click(login, R.id.login);
        waitFor(login::isFinishing);
    }

    /** Opens the screen and lets the answers it asked for arrive, so that none lands later on another step. */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        quiet();
        return a;
    }

    public static <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent());
    }

    /** Opens the screen that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        return start(from, expected).get();
    }

    /** Like next, keeping the controller so the test can pause, resume and leave it. */
    public static <T extends Activity> ActivityController<T> start(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        ActivityController<T> ctl = Robolectric.buildActivity(expected, intent).setup();
        quiet();
        return ctl;
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        if (!v.performClick()) {
            throw new AssertionError("nothing handles the click on " + a.getResources().getResourceEntryName(id));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The row of the list showing all the texts, scrolled into view; null when none does. */
    public static View findRow(AdapterView<?> list, String... shows) {
        for (int p = 0; p < list.getCount(); p++) {
            String t = texts(rowAt(list, p));
            if (Arrays.stream(shows).allMatch(t::contains)) {
                return rowAt(list, p);
            }
        }
        return null;
    }

    /** The row of the list showing all the texts, scrolled into view. */
    public static View row(AdapterView<?> list, String... shows) {
        View row = findRow(list, shows);
        if (row == null) {
            throw new AssertionError("no row shows " + String.join(", ", shows) + ": " + texts(list));
        }
        return row;
    }

    /** Row position of the list, scrolled into view. */
    public static View rowAt(AdapterView<?> list, int position) {
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps the row of the list showing all the texts. */
    public static void clickRow(AdapterView<?> list, String... shows) {
        View v = row(list, shows);
        int p = list.getPositionForView(v);
        list.performItemClick(v, p, list.getItemIdAtPosition(p));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A drag down at the top of the pull-to-refresh view, or up at its end, as far as a refresh needs. */
    public static void pull(PullToRefreshBase<?> pull, boolean up) {
        View inner = pull.getRefreshableView();
        if (inner instanceof ListView) {
            ((ListView) inner).setSelection(up ? ((ListView) inner).getCount() - 1 : 0);
        } else {
            inner.scrollTo(0, up ? Integer.MAX_VALUE / 2 : 0); // a ScrollView stops at its end
        }
        shadowOf(Looper.getMainLooper()).idle();
        float x = pull.getWidth() / 2f, y = pull.getHeight() / 2f, dy = up ? -300 : 300;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], x, y + dy * Math.min(i, 2) / 2, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the HUD (ProgressHUD) or dialog showing last, "" when none shows. */
    public static String hud() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of the visible views under root (all windows' roots when null), joined by " | ". */
    public static String texts(View root) {
        List<String> out = new ArrayList<String>();
        if (root != null) {
            collect(root, out);
        }
        return String.join(" | ", out);
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString().trim();
            if (!t.isEmpty()) {
                out.add(t);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
