/*
 * Stand-in for the photo filter library (com.zomato:androidphotofilters), which no registry serves:
 * keeps the pending thumbnail items and turns each image into a small copy with its filter applied.
 */
package com.zomato.photofilters.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailsManager {

    /**
     * The longer side of a thumbnail, in pixels.
     */
    private static final int THUMB_SIZE = 120;

    private static final List<ThumbnailItem> pending = new ArrayList<>();

    public static void clearThumbs() {
        pending.clear();
    }

    public static void addThumb(ThumbnailItem item) {
        pending.add(item);
    }

    /**
     * Returns the pending items, each image replaced by a scaled, filtered thumbnail, and empties
     * the pending list. The items' original images are not modified, so several items may share one.
     */
    public static List<ThumbnailItem> processThumbs(Context context) {
        List<ThumbnailItem> processed = new ArrayList<>(pending);
        pending.clear();
        for (ThumbnailItem item : processed) {
            Bitmap original = item.image;
            Bitmap thumb = scaleToFit(original);
            item.image = item.filter.processFilter(thumb);
            // createScaledBitmap may hand back the original itself, which other items still use.
            if (thumb != original) {
                thumb.recycle();
            }
        }
        return processed;
    }

    /**
     * A new bitmap whose longer side is THUMB_SIZE, keeping the aspect ratio.
     */
    private static Bitmap scaleToFit(Bitmap image) {
        // Keeps the aspect ratio, unlike the library, which scales every thumbnail to one fixed
        // square size.
        int width = image.getWidth();
        int height = image.getHeight();
        float scale = (float) THUMB_SIZE / Math.max(width, height);
        int thumbWidth = Math.max(1, Math.round(width * scale));
        int thumbHeight = Math.max(1, Math.round(height * scale));
        return Bitmap.createScaledBitmap(image, thumbWidth, thumbHeight, true);
    }
}
