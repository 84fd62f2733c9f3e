package com.brivevel.waimai.utils;

import android.content.Context;
import android.content.Intent;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * Opens the image picker in multi-select mode. It answers RESULT_OK with the chosen paths in the
 * ArrayList&lt;String&gt; extra "SELECTED_PHOTOS".
 */
public class PhotoPickerIntent extends Intent {

    public PhotoPickerIntent(Context context) {
        super(context, MultiImageSelectorActivity.class);
    }

    public void setPhotoCount(int photoCount) {
        putExtra("max_select_count", photoCount);
        putExtra("select_count_mode", 1);
    }
}
