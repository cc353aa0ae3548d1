/*
 * Pairs one drawable with the matrix that places it in a view. draw paints through that matrix,
 * and getCorners and contains map between the drawable's own box and view coordinates in opposite
 * directions. getMatrix hands out the live matrix, so whoever edits it moves the sticker for all
 * three methods at once.
 */
package pritero.fdahb.fdskaho.Image_Sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

/**
 * A drawable placed on a StickerView. Its matrix maps the drawable's own bounds (0, 0, width,
 * height) into the view.
 */
public class DrawableSticker {

    private final Drawable drawable;
    private final Matrix matrix = new Matrix();

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
        // Bounds are set here and nowhere else, from the same clamped width and height, so the
        // drawn box and the box contains tests agree.
        drawable.setBounds(0, 0, getWidth(), getHeight());
    }

    /** The intrinsic width, or 1 for a drawable that has none. */
    public int getWidth() {
        return Math.max(1, drawable.getIntrinsicWidth());
    }

    public int getHeight() {
        return Math.max(1, drawable.getIntrinsicHeight());
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        drawable.draw(canvas);
        canvas.restore();
    }

    /** The four corners in view coordinates: top left, top right, bottom right, bottom left. */
    public float[] getCorners() {
        float[] corners = {0, 0, getWidth(), 0, getWidth(), getHeight(), 0, getHeight()};
        matrix.mapPoints(corners);
        return corners;
    }

    /** Whether the view point (x, y) falls on the sticker. */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // A singular matrix, such as one scaled to zero, has no inverse, and then no point counts
        // as a hit.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }
}
