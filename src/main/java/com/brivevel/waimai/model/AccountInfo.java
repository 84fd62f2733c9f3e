/*
 * Lazily created singleton that saves, loads and removes the user's profile in Hawk under one
 * fixed key.
 */
package com.brivevel.waimai.model;

import android.text.TextUtils;
import android.util.Log;

import com.brivevel.waimai.utils.Global;
import com.orhanobut.hawk.Hawk;

public class AccountInfo {
    private static AccountInfo instance = null;
    //hawk keys
    private static final String KEY_MINE = "waimai_msg";

    public static AccountInfo getInstance() {
        if (instance == null) {
            instance = new AccountInfo();
        }
        return instance;
    }

    public void saveAccount(UserInfos userInfos) {
        Hawk.put(KEY_MINE, userInfos);
    }

    public UserInfos loadAccount() {
        return Hawk.get(KEY_MINE);
    }

    public void clearAccount() {
        Log.e("++++clear++++", "+++++++");
        Hawk.remove(KEY_MINE);
    }

    /**
     * A stored profile alone is not enough. When Global.token is null or empty, this returns false
     * even though the profile is still saved.
     */
    public boolean isLogin() {
        return (loadAccount() != null) && (!TextUtils.isEmpty(Global.token));
    }
}
