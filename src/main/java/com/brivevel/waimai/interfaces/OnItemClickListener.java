/*
 * Callback contract that reports a tapped view and its position in a list.
 */
package com.brivevel.waimai.interfaces;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View v, int position);
}
