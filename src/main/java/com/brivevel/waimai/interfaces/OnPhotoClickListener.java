/*
 * Callback for a photo tap, with a flag saying whether the camera entry is shown.
 */
package com.brivevel.waimai.interfaces;

import android.view.View;

public interface OnPhotoClickListener {
    void onClick(View v, int position, boolean showCamera);
}
