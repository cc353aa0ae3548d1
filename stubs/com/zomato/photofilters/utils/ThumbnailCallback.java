/*
 * Stand-in for the photo filter library (com.zomato:androidphotofilters), which no registry serves:
 * told which filter a tapped thumbnail holds.
 */
package com.zomato.photofilters.utils;

import com.zomato.photofilters.imageprocessors.Filter;

public interface ThumbnailCallback {

    void onThumbnailClick(Filter filter);
}
