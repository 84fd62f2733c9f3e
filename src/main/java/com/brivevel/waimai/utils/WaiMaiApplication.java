package com.brivevel.waimai.utils;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.orhanobut.hawk.Hawk;

/**
 * The app's Application: sets up Hawk (the saved account and cart) and Fresco (SimpleDraweeView).
 */
public class WaiMaiApplication extends Application {
    /** Session cookie taken from the server's replies; ApiModule sends it back. */
    public static String cookieStore;

    @Override
    public void onCreate() {
        super.onCreate();
        Hawk.init(this);
        Fresco.initialize(this);
    }
}
