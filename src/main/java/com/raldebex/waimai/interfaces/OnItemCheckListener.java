/*
 * Callback given a position, a Photo, its check state and selectedItem; it returns a boolean.
 */
package com.raldebex.waimai.interfaces;

import com.raldebex.waimai.model.Photo;

public interface OnItemCheckListener {
    boolean OnItemCheck(int position, Photo photo, boolean isCheck, int selectedItem);
}
