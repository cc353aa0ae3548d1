/*
 * Wraps the zoom library's image view so that each change of its image matrix through panBy,
 * scaleBy or a layout is rendered off screen and pushed to bitmapChangeListener. renderBitmap is
 * the single exit: it paints the drawable through getImageMatrix into a fresh ARGB bitmap the size
 * of the view. Nothing is rendered until a listener, a drawable and a non-zero size are all
 * present, so a listener set after layout gets its first bitmap only at the next pan or zoom.
 */
package pritero.fdahb.fdskaho.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * A zoomable image view that renders what it shows into a new bitmap after layout and after
 * each panBy or scaleBy, and hands that bitmap to bitmapChangeListener. The frame fragments keep
 * it behind their own image views and show the bitmaps it hands out.
 */
public class MaskScrollImageViewTouch extends ImageViewTouch {

    public interface OnBitmapChangeListener {
        void onBitmapChanged(Bitmap bitmap);
    }

    public interface OnStateChangeListener {
        void onStateChanged(int state);
    }

    /**
     * Can be null. Told 1 after each scaleBy.
     */
    public OnStateChangeListener stateChangeListener;

    /**
     * Can be null. Each bitmap it receives is new and is not used here again, so the receiver
     * may recycle it.
     */
    public OnBitmapChangeListener bitmapChangeListener;

    public MaskScrollImageViewTouch(Context context) {
        super(context, null);
    }

    public MaskScrollImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskScrollImageViewTouch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        setDoubleTapEnabled(enabled);
    }

    /**
     * Moves the image by dx, dy through the library's panning, which keeps it centred or at the
     * edges of the view.
     */
    public void panBy(float dx, float dy) {
        // The casts pick the library's double overload; without them this method would call
        // itself.
        panBy((double) dx, (double) dy);
        renderBitmap();
    }

    /**
     * Multiplies the current scale by factor about the view centre, kept within the min and
     * max scale.
     */
    public void scaleBy(float factor) {
        mUserScaled = true;
        // Example: at scale 1.2 a factor of 1.5 asks for 1.8.
        zoomTo(getScale() * factor);
        renderBitmap();
        if (stateChangeListener != null) {
            stateChangeListener.onStateChanged(1);
        }
    }

    @Override
    protected void onLayoutChanged(int left, int top, int right, int bottom) {
        super.onLayoutChanged(left, top, right, bottom);
        // The library has set up its base matrix and centred the image by now.
        renderBitmap();
    }

    /**
     * Draws the drawable through the current image matrix into a new bitmap of the view's size
     * and hands it to bitmapChangeListener.
     */
    private void renderBitmap() {
        Drawable drawable = getDrawable();
        int width = getWidth();
        int height = getHeight();
        if (bitmapChangeListener == null || drawable == null || width <= 0 || height <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Padding shifts the drawing the way ImageView offsets its content, so the bitmap lines up
        // pixel for pixel with what the view shows.
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.concat(getImageMatrix());
        drawable.draw(canvas);
        bitmapChangeListener.onBitmapChanged(bitmap);
    }
}
