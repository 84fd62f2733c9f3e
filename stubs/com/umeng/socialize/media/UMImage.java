/*
 * Plain stand-in for Umeng's share SDK (com.umeng.socialize.media): an image to share, which is
 * never sent anywhere.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, String url) {
    }
}
