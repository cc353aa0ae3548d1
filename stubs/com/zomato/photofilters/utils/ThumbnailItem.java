/*
 * Stand-in for the photo filter library (com.zomato:androidphotofilters), which no registry serves:
 * one thumbnail of the filter strip, an image and the filter it shows.
 */
package com.zomato.photofilters.utils;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

public class ThumbnailItem {

    public Bitmap image;
    public Filter filter;

    /**
     * Leaves filter null; the library's constructor starts it as an empty Filter.
     */
    public ThumbnailItem() {
    }
}
