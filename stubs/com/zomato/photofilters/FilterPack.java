/*
 * Stand-in for the photo filter library (com.zomato:androidphotofilters), which no registry serves:
 * the pack of 16 filters, each built from plain colour-matrix steps (contrast and brightness,
 * saturation, channel gains and offsets), so that each changes a photo in its own way.
 */
package com.zomato.photofilters;

import android.content.Context;
import android.graphics.ColorMatrix;

import com.zomato.photofilters.imageprocessors.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Each filter here is a single colour matrix applied in Java. The library's filters are built from
 * tone curves and other sub-filters run in native code.
 */
public class FilterPack {

    /**
     * In the order of the names EffectEditingScreen shows under the thumbnails.
     */
    public static List<Filter> getFilterPack(Context context) {
        List<Filter> filters = new ArrayList<>();
        filters.add(new Filter("Struck", chain(contrast(1.5f, 0f), saturation(0.8f))));
        filters.add(new Filter("Clarendon", chain(contrast(1.2f, 0f), saturation(1.35f), channels(0.95f, 1f, 1.05f, 0f, 0f, 12f))));
        filters.add(new Filter("OldMan", chain(sepia(), contrast(1f, -15f))));
        filters.add(new Filter("Mars", channels(1.25f, 0.95f, 0.75f, 10f, 0f, 0f)));
        filters.add(new Filter("Rise", chain(contrast(0.9f, 25f), channels(1.05f, 1f, 0.95f, 0f, 0f, 0f))));
        filters.add(new Filter("April", chain(saturation(0.85f), channels(1f, 1f, 1f, 20f, 0f, 15f))));
        filters.add(new Filter("Amazon", chain(saturation(1.1f), channels(0.9f, 1.2f, 1f, 0f, 0f, 0f))));
        filters.add(new Filter("Starlit", chain(contrast(1.1f, -30f), channels(1f, 1f, 1.15f, 0f, 0f, 0f))));
        filters.add(new Filter("Whisper", chain(saturation(0.6f), contrast(0.7f, 30f))));
        filters.add(new Filter("Lime", channels(1.05f, 1.2f, 0.8f, 0f, 0f, 0f)));
        filters.add(new Filter("Haan", saturation(1.6f)));
        filters.add(new Filter("Bluemess", channels(0.8f, 1f, 1.3f, 0f, 0f, 20f)));
        filters.add(new Filter("Adele", saturation(0f)));
        filters.add(new Filter("Cruz", channels(1.2f, 1f, 0.7f, -20f, 0f, 50f)));
        filters.add(new Filter("Metropolis", chain(saturation(0.3f), contrast(1.4f, 0f))));
        filters.add(new Filter("Audrey", chain(redMonochrome(), contrast(1.2f, 0f))));
        return filters;
    }

    /**
     * Applies the steps in the order given.
     */
    private static ColorMatrix chain(ColorMatrix... steps) {
        ColorMatrix result = new ColorMatrix();
        for (ColorMatrix step : steps) {
            result.postConcat(step);
        }
        return result;
    }

    /**
     * Scales each colour about mid-grey (128), then adds brightness.
     */
    private static ColorMatrix contrast(float scale, float brightness) {
        float offset = 128f * (1f - scale) + brightness;
        return channels(scale, scale, scale, offset, offset, offset);
    }

    private static ColorMatrix saturation(float amount) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(amount);
        return matrix;
    }

    /**
     * A gain and an offset for each of red, green and blue.
     */
    private static ColorMatrix channels(float red, float green, float blue, float redOffset, float greenOffset, float blueOffset) {
        return new ColorMatrix(new float[]{
                red, 0, 0, 0, redOffset,
                0, green, 0, 0, greenOffset,
                0, 0, blue, 0, blueOffset,
                0, 0, 0, 1, 0});
    }

    private static ColorMatrix sepia() {
        return new ColorMatrix(new float[]{
                0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0,
                0, 0, 0, 1, 0});
    }

    /**
     * Black and white taken from the red channel, like a red lens filter on monochrome film.
     */
    private static ColorMatrix redMonochrome() {
        return new ColorMatrix(new float[]{
                0.8f, 0.2f, 0, 0, 0,
                0.8f, 0.2f, 0, 0, 0,
                0.8f, 0.2f, 0, 0, 0,
                0, 0, 0, 1, 0});
    }
}
