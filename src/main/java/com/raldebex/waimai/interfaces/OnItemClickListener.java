/*
 * Click callback carrying the clicked view and its int position.
 */
package com.raldebex.waimai.interfaces;

import android.view.View;

public interface OnItemClickListener {

    public void onItemClick(View view , int position);

}
