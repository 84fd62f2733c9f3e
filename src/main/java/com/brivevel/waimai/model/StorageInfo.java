package com.brivevel.waimai.model;

import com.orhanobut.hawk.Hawk;

/**
 * Keeps the saved carts (Storage) under one Hawk key, like AccountInfo does for the account.
 */
public class StorageInfo {
    private static StorageInfo instance = null;
    private static final String KEY_STORAGE = "waimai_storage";

    public static StorageInfo getInstance() {
        if (instance == null) {
            instance = new StorageInfo();
        }
        return instance;
    }

    public boolean isExist() {
        return loadAccount() != null;
    }

    public Storage loadAccount() {
        return Hawk.get(KEY_STORAGE);
    }

    public void saveAccount(Storage storage) {
        Hawk.put(KEY_STORAGE, storage);
    }
}
