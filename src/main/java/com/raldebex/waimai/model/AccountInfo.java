/*
 * Lazily created singleton that stores the user's UserInfos in Hawk under one fixed key. Saving,
 * loading and clearing all act on that single entry.
 */
package com.raldebex.waimai.model;

import android.text.TextUtils;
import android.util.Log;

import com.orhanobut.hawk.Hawk;
import com.raldebex.waimai.utils.Global;

public class AccountInfo {
    private static final String KEY_MINE = "waimai_msg";
    private static AccountInfo instance = null;

    public static AccountInfo getInstance() {
        if (instance == null) {
            instance = new AccountInfo();
        }
        return instance;
    }

    public void saveAccount(UserInfos msg) {
        Hawk.put(KEY_MINE, msg);
    }

    public UserInfos loadAccount() {
        return (UserInfos) Hawk.get(KEY_MINE);
    }

    public void clearAccount() {
        Log.e("++++clear++++", "+++++++");
        Hawk.remove(KEY_MINE);

    }

    /**
     * Needs both a stored record and a non-empty Global.token. Clearing the account alone makes
     * this false even while the token is still set.
     */
    public boolean isLogin() {
        return loadAccount() != null && !TextUtils.isEmpty(Global.token);
    }
}
