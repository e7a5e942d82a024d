/*
 * Each helper reads the given bitmap and builds its result from it. getNinePatchInsets reads
 * pixels one at a time along the top row and the left column only.
 */
package com.solvevia.decibel.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Bitmap helpers of the old custom controls: a mirrored or faded copy, and the stretch insets that
 * a nine-patch's 1-pixel guide border marks.
 */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    /** The bitmap mirrored left to right. */
    public static Bitmap createFlippedBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // A -1 x scale mirrors about x = 0, and createBitmap shifts the transformed pixels back
        // into view, so the output keeps the source's size. Filtering is off because a pure mirror
        // needs no smoothing.
        matrix.preScale(-1, 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    /** A copy drawn with the given alpha (0 to 255). */
    public static Bitmap createTransparentBitmap(Bitmap bitmap, int alpha) {
        // ARGB_8888 gives the copy an alpha channel even when the source has none. The paint's
        // alpha scales every source pixel, so an alpha of 128 roughly halves the opacity.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAlpha(alpha);
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    /**
     * {left, top, right, bottom}: the pixels outside the stretchable area that the black guides
     * of the top row and the left column mark, measured inside the 1-pixel border.
     */
    public static int[] getNinePatchInsets(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int first = -1, last = -1;
        // Only columns 1 to width-2 are scanned, so the corner pixels belong to neither guide. A
        // pixel counts only if it equals opaque black exactly, so antialiased grey is ignored.
        for (int x = 1; x < width - 1; x++) {
            if (bitmap.getPixel(x, 0) == Color.BLACK) {
                if (first < 0) first = x;
                last = x;
            }
        }
        int top = -1, bottom = -1;
        for (int y = 1; y < height - 1; y++) {
            if (bitmap.getPixel(0, y) == Color.BLACK) {
                if (top < 0) top = y;
                bottom = y;
            }
        }
        if (first < 0) {
            first = 1;
            last = width - 2;
        }
        if (top < 0) {
            top = 1;
            bottom = height - 2;
        }
        // Example: width 10 with black at x 3 to 6 gives first 3 and last 6, so left = 3-1 = 2 and
        // right = 10-2-6 = 2. With no guide, the defaults make both insets on that axis 0.
        return new int[] {first - 1, top - 1, width - 2 - last, height - 2 - bottom};
    }
}
