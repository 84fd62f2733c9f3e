package com.brivevel.waimai;

import com.brivevel.waimai.fragment.CompleteFragment;
import com.brivevel.waimai.fragment.ToCompleteFragment;
import com.brivevel.waimai.model.Shop;
import com.brivevel.waimai.model.UserInfos;
import com.brivevel.waimai.utils.Global;
import com.brivevel.waimai.utils.WaiMaiApplication;
import com.brivevel.waimai.widget.ProgressHUD;

import org.robolectric.TestLifecycleApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * The manifest's application as Robolectric runs it: Robolectric leaves nativeLibraryDir unset,
 * which Fresco's SoLoader needs, and the app's server (stubs/server) has to be up. Each test starts
 * as a freshly started app: Robolectric makes a new application per test but keeps static fields,
 * so Global's are set back to their starting values, and what a test left under way is finished
 * before the next one starts.
 */
public class TestWaiMaiApplication extends WaiMaiApplication implements TestLifecycleApplication {
    @Override
    public void onCreate() {
        File libs = new File(getFilesDir(), "lib");
        libs.mkdirs();
        getApplicationInfo().nativeLibraryDir = libs.getPath();
        TestServer.start();
        resetGlobals();
        super.onCreate();
    }

    private static void resetGlobals() {
        try {
            for (Field f : Global.class.getFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    Class<?> t = f.getType();
                    Object zero = null;
                    if (t == boolean.class) {
                        zero = false;
                    } else if (t == int.class) {
                        zero = 0;
                    } else if (t == float.class) {
                        zero = 0f;
                    } else if (t == double.class) {
                        zero = 0d;
                    }
                    f.set(null, zero);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        Global.city_id = "1";
        Global.wx_type = Global.wx_login = Global.wx_back = Global.WX_TAG = "";
        Global.shop = new Shop();
        Global.toCompleteFragment = new ToCompleteFragment();
        Global.completeFragment = new CompleteFragment();
        UserInfos.code = 0;
        UserInfos.amount = 0;
        UserInfos.complain_count = -1;
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        Screens.quiet();
        ProgressHUD.dismiss();
    }
}
