package com.brivevel.waimai.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit.client.Header;
import retrofit.client.Response;

/**
 * Static helpers: text checks, dates, distances, cookies and image loading.
 */
public class Utils {
    private static final OkHttpClient client = new OkHttpClient();
    private static final ExecutorService imageLoader = Executors.newFixedThreadPool(3);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The last url asked for each view, so a recycled row keeps only its newest image. */
    private static final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();

    /** Null-safe: null and "" are empty. */
    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * Fetches the image on a worker thread and sets it on the main thread.
     */
    public static void displayImage(final String url, final ImageView imageView) {
        pending.put(imageView, url);
        imageLoader.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = client.newCall(new Request.Builder().url(url).build()).execute().body().byteStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null && url.equals(pending.get(imageView))) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** Formats epoch seconds, given as text, with the pattern. */
    public static String convertDate(String seconds, String pattern) {
        return convertDate(Long.parseLong(seconds), pattern);
    }

    /** Formats epoch seconds with the pattern. */
    public static String convertDate(long seconds, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
    }

    /** Parses the date text with the pattern into epoch seconds, as text; "0" if it does not parse. */
    public static String convertTime(String date, String pattern) {
        try {
            return String.valueOf(new SimpleDateFormat(pattern).parse(date).getTime() / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
            return "0";
        }
    }

    /** One field of the current date: "year", "month", "day2", "hour" (0-23) or "minite". */
    public static String currentDate(String field) {
        String pattern;
        if (field.equals("year")) {
            pattern = "yyyy";
        } else if (field.equals("month")) {
            pattern = "MM";
        } else if (field.equals("day2")) {
            pattern = "dd";
        } else if (field.equals("hour")) {
            pattern = "HH";
        } else if (field.equals("minite")) {
            pattern = "mm";
        } else {
            return "";
        }
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** An 11-digit mainland mobile number. */
    public static boolean isMobileNumber(String mobile) {
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    public static float toFloat(String str) {
        return Float.parseFloat(str);
    }

    public static boolean isHasNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Great-circle distance in kilometres. */
    public static double Distance(double lat1, double lng1, double lat2, double lng2) {
        return getDistance(lat1, lng1, lat2, lng2) / 1000;
    }

    /** Great-circle distance in metres. */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = Math.sin((radLat1 - radLat2) / 2);
        double b = Math.sin(Math.toRadians(lng1 - lng2) / 2);
        return 2 * 6378137.0 * Math.asin(Math.sqrt(a * a + Math.cos(radLat1) * Math.cos(radLat2) * b * b));
    }

    /** Metres for display: "850m" below one kilometre, else "1.25km". */
    public static String trans(double meters) {
        if (meters < 1000) {
            return (int) meters + "m";
        }
        return String.format("%.2fkm", meters / 1000);
    }

    public static int getScreenW(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The reply's Set-Cookie values as one Cookie header value, or null if it sets none. */
    public static String getCookieString(Response response) {
        return getCookieString(response, null);
    }

    /** Merges the reply's Set-Cookie values into the previous cookie string, by name. */
    public static String getCookieString(Response response, String previous) {
        Map<String, String> cookies = new LinkedHashMap<String, String>();
        if (previous != null) {
            for (String pair : previous.split("; ")) {
                cookies.put(pair.split("=", 2)[0], pair);
            }
        }
        for (Header header : response.getHeaders()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getName()) && header.getValue() != null) {
                String pair = header.getValue().split(";", 2)[0].trim();
                cookies.put(pair.split("=", 2)[0], pair);
            }
        }
        if (cookies.isEmpty()) {
            return null;
        }
        return TextUtils.join("; ", cookies.values());
    }
}
