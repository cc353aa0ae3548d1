/*
 * Stand-in for the photo filter library (com.zomato:androidphotofilters), which no registry serves:
 * a named filter whose pixel adjustment is a 4x5 colour matrix, applied to every pixel in Java.
 */
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

public class Filter {

    private final String name;
    /**
     * Rows R, G, B, A of [r, g, b, a, offset], as in android.graphics.ColorMatrix.
     */
    private final float[] matrix;

    public Filter(String name, ColorMatrix matrix) {
        this.name = name;
        this.matrix = matrix.getArray().clone();
    }

    /**
     * Returns a new mutable bitmap holding the filtered pixels. The argument is left as it is,
     * since it may be a bitmap the caller still shows.
     */
    public Bitmap processFilter(Bitmap bitmap) {
        // The library's sub-filters write their result back into the bitmap they are given. This
        // builds a separate ARGB_8888 bitmap instead.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        float[] m = matrix;
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int a = c >>> 24;
            int r = (c >> 16) & 0xff;
            int g = (c >> 8) & 0xff;
            int b = c & 0xff;
            int nr = clamp(m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4]);
            int ng = clamp(m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9]);
            int nb = clamp(m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14]);
            int na = clamp(m[15] * r + m[16] * g + m[17] * b + m[18] * a + m[19]);
            pixels[i] = (na << 24) | (nr << 16) | (ng << 8) | nb;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static int clamp(float value) {
        return value <= 0f ? 0 : value >= 255f ? 255 : Math.round(value);
    }

    @Override
    public String toString() {
        return name;
    }
}
