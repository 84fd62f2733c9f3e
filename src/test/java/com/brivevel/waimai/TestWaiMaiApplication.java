package com.brivevel.waimai;

import com.brivevel.waimai.utils.WaiMaiApplication;

import java.io.File;

/**
 * The manifest's application as Robolectric runs it: Robolectric leaves nativeLibraryDir unset,
 * which Fresco's SoLoader needs, and the app's server (stubs/server) has to be up.
 */
public class TestWaiMaiApplication extends WaiMaiApplication {
    @Override
    public void onCreate() {
        File libs = new File(getFilesDir(), "lib");
        libs.mkdirs();
        getApplicationInfo().nativeLibraryDir = libs.getPath();
        TestServer.start();
        super.onCreate();
    }
}
