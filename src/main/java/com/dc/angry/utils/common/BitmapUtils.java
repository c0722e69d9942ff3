package com.dc.angry.utils.common;

import android.graphics.Bitmap;

/**
 * Bitmap resizing.
 */
public final class BitmapUtils {

    /**
     * The bitmap scaled down, keeping its aspect ratio, until its pixels take at most maxBytes;
     * the same bitmap when they already do.
     */
    public static Bitmap scaleBimapToBytes(Bitmap bitmap, int maxBytes) {
        Bitmap result = bitmap;
        while (result.getByteCount() > maxBytes && result.getWidth() > 1 && result.getHeight() > 1) {
            double scale = Math.sqrt((double) maxBytes / result.getByteCount());
            // Rounding may leave the size just over, so every pass shrinks by at least one pixel.
            int width = Math.max(1, Math.min(result.getWidth() - 1, (int) (result.getWidth() * scale)));
            int height = Math.max(1, Math.min(result.getHeight() - 1, (int) (result.getHeight() * scale)));
            Bitmap scaled = Bitmap.createScaledBitmap(result, width, height, true);
            if (result != bitmap) {
                result.recycle();
            }
            result = scaled;
        }
        return result;
    }
}
