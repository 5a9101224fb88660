/*
 * Reads the image bounds first, then doubles the sample size while both halved sides stay at or
 * above the limits, and scales any remaining excess down. The sizes argument is never written.
 */
package com.aviary.android.feather.library.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.InputStream;

/**
 * Stand-in for the photo editor SDK's decoder: decodes a file or content uri into a bitmap that
 * fits within maxWidth x maxHeight.
 */
public final class DecodeUtils {

    private DecodeUtils() {
    }

    /**
     * Returns null when the uri can't be read or decoded.
     */
    public static Bitmap decode(Context context, Uri uri, int maxWidth, int maxHeight, ImageSizes sizes) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }

            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (options.outWidth / (options.inSampleSize * 2) >= maxWidth
                    && options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
                options.inSampleSize *= 2;
            }
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (bitmap == null) {
                return null;
            }
            float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
            if (scale < 1) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                        Math.max(1, (int) (bitmap.getHeight() * scale)), true);
                bitmap.recycle();
                bitmap = scaled;
            }
            return bitmap;
        } catch (Exception e) {
            Log.e("DecodeUtils", "decode failed: " + uri, e);
            return null;
        }
    }
}
