package com.brivevel.waimai.interfaces;

import com.brivevel.waimai.model.Photo;

/**
 * Notified when a photo's checked state changes; returns a boolean result to the caller.
 */
public interface OnItemCheckListener {
    /**
     * on photo item checked
     * @param photo : {@link Photo}
     */
    boolean OnItemCheck(int position, Photo photo, boolean isChecked, int selectedItemCount);
}
