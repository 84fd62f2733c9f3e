package com.brivevel.waimai.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap file helpers for the avatar crop.
 */
public class ImageTools {

    /**
     * Decodes the file subsampled to about w×h, then scales it to exactly w×h. Null if the file is
     * not an image.
     */
    public static Bitmap convertToBitmap(String path, int w, int h) {
        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inJustDecodeBounds = true;
        ops.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeFile(path, ops);
        float scale = 0.f;
        if (ops.outWidth > w || ops.outHeight > h) {
            scale = Math.max((float) ops.outWidth / w, (float) ops.outHeight / h);
        }
        ops.inJustDecodeBounds = false;
        ops.inSampleSize = (int) scale;
        Bitmap bitmap = BitmapFactory.decodeFile(path, ops);
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /** Writes the bitmap as a PNG to path, making its folder if needed. */
    public static void savePhotoToSDCard(Bitmap bitmap, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
