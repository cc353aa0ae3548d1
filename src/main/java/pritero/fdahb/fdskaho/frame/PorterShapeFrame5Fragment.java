/*
 * Shows one bitmap in five views of a frame layout, four of them PorterShapeImageView, and lets
 * the user pan and pinch-zoom it through a MaskScrollImageViewTouch. onCreateView inflates the
 * layout, binds the views, puts Effect2DScreen.sourceBitmap in the first view and attaches the
 * touch handler there. The handler reads each touch event, tracks drag or pinch state in shared
 * fields, and forwards the movement to the zoom view. Bitmaps the zoom view reports come back
 * through setCurrentBitmap, which fans them out to all five views and recycles the previous one.
 * editListener, when set, hears about every touch and every zoom-view state change.
 */
package pritero.fdahb.fdskaho.frame;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import pritero.fdahb.fdskaho.R;
import pritero.fdahb.fdskaho.imagezoom.MaskScrollImageViewTouch;
import pritero.fdahb.fdskaho.imagezoom.PorterShapeImageView;
import pritero.fdahb.fdskaho.screen.Effect2DScreen;

public class PorterShapeFrame5Fragment extends BaseShapeFragment {

    /**
     * Midpoint between the first two fingers, updated each time a two-finger event completes
     * onTouch.
     */
    PointF midPoint = new PointF();
    /**
     * Where the single finger was on the previous event; drag deltas are measured from here.
     */
    PointF lastPoint = new PointF();
    // 1 = drag, 2 = pointer lifted, 3 = pinch zoom
    int touchMode = 0;
    /**
     * Squared finger span from the last two-finger event. touchMode becomes 3 only right after
     * this is refreshed, so the pinch divisor is never the start value 5.
     */
    float lastSpan = 5.0F;
    /**
     * Set from outside; when null, interactions go unreported.
     */
    public Frame2dFragment1.Frame1ChangeListener editListener;
    View rootView;
    Bitmap sourceBitmap;
    /**
     * Owned by this fragment: it is recycled once setCurrentBitmap receives a different bitmap.
     */
    Bitmap currentBitmap;

    PorterShapeImageView shape2Image;
    PorterShapeImageView shape3Image;
    PorterShapeImageView shape4Image;
    PorterShapeImageView shape5Image;
    private ImageView firstImage, colorImage;
    MaskScrollImageViewTouch touchView;
    float rotation;

    /**
     * Angle in degrees, -180 to 180, of the line from pointer 1 to pointer 0. Pointer 0 at (10,0)
     * and pointer 1 at (0,0) give 0. It needs two pointers, since index 1 is read.
     */
    private float computeAngle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1)));
    }

    private void attachTouchListener() {
        // Only the first view receives touches; the shape views just display.
        this.firstImage.setOnTouchListener(new PorterShapeFrame5Fragment.TouchHandler());
    }

    private void computeMidpoint(PointF point, MotionEvent event) {
        // Pointers at (20,40) and (60,80) give a midpoint of (40,60).
        point.set((event.getX(0) + event.getX(1)) / 2.0F, (event.getY(0) + event.getY(1)) / 2.0F);
    }

    private float computeDistanceSquared(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        // Squared length of the offset between pointers 0 and 1: an offset of (6,8) gives 36 + 64
        // = 100.
        return x * x + y * y;
    }

    private void bindViews() {
        this.firstImage = (ImageView) rootView.findViewById(R.id.img_1);
        // The layout must declare these ids as PorterShapeImageView, or the cast throws when the
        // view is created.
        this.shape2Image = ((PorterShapeImageView) this.rootView.findViewById(R.id.img_2));
        this.shape3Image = ((PorterShapeImageView) this.rootView.findViewById(R.id.img_3));
        this.shape4Image = ((PorterShapeImageView) this.rootView.findViewById(R.id.img_4));
        this.shape5Image = ((PorterShapeImageView) this.rootView.findViewById(R.id.img_5));
        this.colorImage = ((ImageView) this.rootView.findViewById(R.id.iv_Shapecolor));
        // The tint starts as the color picked on Effect2DScreen; setShapeColor changes it later.
        this.colorImage.setColorFilter(Effect2DScreen.selectedColor);

        this.touchView = ((MaskScrollImageViewTouch) this.rootView.findViewById(R.id.mainTouchView));
        this.touchView.setImageBitmap(Effect2DScreen.sourceBitmap);
        this.touchView.stateChangeListener = new ScaleListener();
        this.touchView.bitmapChangeListener = new BitmapCallback();
        // Double-tap zoom is turned off, so pan and scale reach the zoom view through the touch
        // handler here.
        this.touchView.setDoubleTapToZoomEnabled(false);
    }

    private void showSourceBitmap() {
        firstImage.setImageBitmap(this.sourceBitmap);
    }

    @Override
    public void setShapeColor(int color) {
        // colorImage is only assigned in bindViews, so calling this before onCreateView throws a
        // NullPointerException.
        this.colorImage.setColorFilter(color);
    }

    public void setCurrentBitmap(Bitmap bitmap) {
        // Recycles the held bitmap only if a different non-null one replaces it and it is not
        // already recycled; passing the same bitmap again keeps it alive.
        if ((bitmap != null) && (this.currentBitmap != bitmap) && (this.currentBitmap != null) && (!this.currentBitmap.isRecycled())) {
            this.currentBitmap.recycle();
        }
        // Cleared first, so a null argument leaves no bitmap held, while the views keep showing
        // the last one.
        this.currentBitmap = null;
        if (bitmap != null) {
            this.currentBitmap = bitmap;
            this.firstImage.setImageBitmap(bitmap);
            this.shape2Image.setImageBitmap(bitmap);
            this.shape3Image.setImageBitmap(bitmap);
            this.shape4Image.setImageBitmap(bitmap);
            this.shape5Image.setImageBitmap(bitmap);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.frame2d_2, container, false);
        // bindViews must run before showSourceBitmap and attachTouchListener, which both use
        // firstImage.
        bindViews();
        this.sourceBitmap = Effect2DScreen.sourceBitmap;
        showSourceBitmap();
        attachTouchListener();
        return this.rootView;
    }

    class BitmapCallback implements MaskScrollImageViewTouch.OnBitmapChangeListener {
        BitmapCallback() {
        }

        @Override
        public void onBitmapChanged(Bitmap bitmap) {
            // Routes every bitmap from the zoom view into setCurrentBitmap, which recycles the
            // previous one.
            setCurrentBitmap(bitmap);
        }
    }

    class ScaleListener implements MaskScrollImageViewTouch.OnStateChangeListener {
        ScaleListener() {
        }

        @Override
        public void onStateChanged(int state) {
            // Any state the zoom view reports counts as an interaction; the state number is not
            // read.
            if (PorterShapeFrame5Fragment.this.editListener != null) {
                PorterShapeFrame5Fragment.this.editListener.onInteraction(true);
            }
        }
    }

    private class TouchHandler implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (PorterShapeFrame5Fragment.this.editListener != null) {
                PorterShapeFrame5Fragment.this.editListener.onInteraction(true);
            }
            try {
                // Masking strips the pointer-index bits, so ACTION_POINTER_UP matches whichever
                // finger lifts.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_DOWN:
                        // A first finger starts a drag anchored at its position; the shared block
                        // below throws on index 1 and leaves the mode as set.
                        PorterShapeFrame5Fragment.this.touchMode = 1;
                        PorterShapeFrame5Fragment.this.lastPoint.set(event.getX(), event.getY());
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (PorterShapeFrame5Fragment.this.touchMode == 1) {
                            if (view == PorterShapeFrame5Fragment.this.firstImage) {
                                // A drag step moves the zoom view by the finger's travel: from
                                // (50,50) to (45,60) it pans by (-5, 10).
                                touchView.panBy(event.getX() - PorterShapeFrame5Fragment.this.lastPoint.x, event.getY() - PorterShapeFrame5Fragment.this.lastPoint.y);
                            }
                            PorterShapeFrame5Fragment.this.lastPoint.set(event.getX(), event.getY());
                        }
                        if (PorterShapeFrame5Fragment.this.touchMode == 2) {
                            // The first move after a finger lifts only re-anchors on the remaining
                            // finger; panning then resumes on the next move, so there is no jump.
                            PorterShapeFrame5Fragment.this.touchMode = 1;
                            PorterShapeFrame5Fragment.this.lastPoint.set(event.getX(), event.getY());
                        }
                        if (PorterShapeFrame5Fragment.this.touchMode == 3) {
                            // The ratio of squared spans is the square of the change in finger
                            // distance, so its root is the scale. Spans of 100 then 110 px
                            // give 12100 / 10000 = 1.21, a zoom of 1.1.
                            float span = PorterShapeFrame5Fragment.this.computeDistanceSquared(event);
                            float scale = span / PorterShapeFrame5Fragment.this.lastSpan;
                            if (event.getPointerCount() > 1) {
                                touchView.scaleBy((float) Math.sqrt(scale));
                            } else {
                                // Falls back to dragging once only one finger remains.
                                PorterShapeFrame5Fragment.this.touchMode = 1;
                            }
                            PorterShapeFrame5Fragment.this.lastSpan = span;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // Returns before the shared block, which with two fingers still counted
                        // would set pinch mode again.
                        PorterShapeFrame5Fragment.this.touchMode = 2;
                        return true;
                }
                // These lines run after every action but pointer-up. On a one-finger event, reading
                // pointer index 1 throws, the catch skips them, and the mode set above stands.
                // With two fingers, span, angle and midpoint are refreshed and the mode becomes
                // pinch.
                PorterShapeFrame5Fragment.this.lastSpan = PorterShapeFrame5Fragment.this.computeDistanceSquared(event);
                PorterShapeFrame5Fragment.this.rotation = PorterShapeFrame5Fragment.this.computeAngle(event);
                PorterShapeFrame5Fragment.this.touchMode = 3;
                PorterShapeFrame5Fragment.this.computeMidpoint(PorterShapeFrame5Fragment.this.midPoint, event);

            } catch (Exception e) {
                System.out.println("error:" + e.getMessage());
            }
            // Consuming every event keeps the rest of the gesture coming to this view.
            return true;
        }
    }
}
