/*
 * Photo click callback with view, position and a showCamera flag.
 */
package com.raldebex.waimai.interfaces;

import android.view.View;

public interface OnPhotoClickListener {
    void onClick(View view, int position, boolean showCamera);
}
