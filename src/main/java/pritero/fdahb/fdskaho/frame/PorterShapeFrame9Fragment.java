/*
 * Binds a nine-view frame layout, with a plain first view and eight PorterShapeImageView views,
 * that shows one shared picture, and turns touches on the first view into pan and pinch-zoom calls
 * on a MaskScrollImageViewTouch. onCreateView does the setup in a fixed order: it inflates the
 * layout, binds the views, shows Effect2DScreen.sourceBitmap in the first view and attaches the
 * touch handler. The handler keeps gesture state in fragment fields that span events: the mode,
 * the last finger position and the last squared span. When the zoom view reports a new bitmap,
 * setCurrentBitmap shows it in all nine views and recycles the one held before. editListener, if
 * set, is told of each touch and each zoom-view state change.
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

public class PorterShapeFrame9Fragment extends BaseShapeFragment {

    /**
     * Midpoint of pointers 0 and 1, stored at the end of every two-finger event.
     */
    PointF midPoint = new PointF();
    /**
     * Last one-finger position; a drag step pans by how far the finger moved from it.
     */
    PointF lastPoint = new PointF();
    // 1 = drag, 2 = pointer lifted, 3 = pinch zoom
    int touchMode = 0;
    /**
     * Squared span of the first two pointers at the last two-finger event. It is always refreshed
     * just before touchMode becomes 3, so the pinch ratio never divides by the start value 5.
     */
    float lastSpan = 5.0F;
    /**
     * Assigned from outside this fragment; when it is null, touches and state changes are not
     * reported.
     */
    public Frame2dFragment1.Frame1ChangeListener editListener;
    View rootView;
    Bitmap sourceBitmap;
    /**
     * Held so that it can be recycled when setCurrentBitmap receives a different bitmap; the
     * source bitmap is not placed here by showSourceBitmap.
     */
    Bitmap currentBitmap;

    PorterShapeImageView shape2Image;
    PorterShapeImageView shape3Image;
    PorterShapeImageView shape4Image;
    PorterShapeImageView shape5Image;
    PorterShapeImageView shape6Image;
    PorterShapeImageView shape7Image;
    PorterShapeImageView shape8Image;
    PorterShapeImageView shape9Image;

    private ImageView firstImage;
    private ImageView colorImage;

    MaskScrollImageViewTouch touchView;
    float rotation;

    private float computeAngle(MotionEvent event) {
        // Degrees in the range -180 to 180 of pointer 0 relative to pointer 1: pointer 0 at
        // (0,-10) and pointer 1 at (0,0) give -90.
        return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1)));
    }

    private void attachTouchListener() {
        // Touches are taken only on the first view; the eight shape views only show the bitmap.
        this.firstImage.setOnTouchListener(new PorterShapeFrame9Fragment.TouchHandler());
    }

    private void computeMidpoint(PointF point, MotionEvent event) {
        // Averages the two pointers: (0,20) and (40,60) give (20,40).
        point.set((event.getX(0) + event.getX(1)) / 2.0F, (event.getY(0) + event.getY(1)) / 2.0F);
    }

    private float computeDistanceSquared(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        // No square root is taken: an offset of (9,12) gives 81 + 144 = 225, and the caller takes
        // the root of a ratio instead.
        return x * x + y * y;
    }

    private void bindViews() {
        this.firstImage = (ImageView) rootView.findViewById(R.id.img_1);
        // frame2d_22 must hold a PorterShapeImageView under each of these ids; a different view
        // type makes the cast throw.
        this.shape2Image = ((PorterShapeImageView) this.rootView.findViewById(R.id.img_2));
        this.shape3Image = ((PorterShapeImageView) this.rootView.findViewById(R.id.img_3));
        this.shape4Image = ((PorterShapeImageView) this.rootView.findViewById(R.id.img_4));
        this.shape5Image = ((PorterShapeImageView) this.rootView.findViewById(R.id.img_5));
        this.shape6Image = ((PorterShapeImageView) this.rootView.findViewById(R.id.img_6));
        this.shape7Image = ((PorterShapeImageView) this.rootView.findViewById(R.id.img_7));
        this.shape8Image = ((PorterShapeImageView) this.rootView.findViewById(R.id.img_8));
        this.shape9Image = ((PorterShapeImageView) this.rootView.findViewById(R.id.img_9));
        this.colorImage = (ImageView) this.rootView.findViewById(R.id.iv_Shape_color);
        // Tinted with the color picked on Effect2DScreen until setShapeColor is called.
        this.colorImage.setColorFilter(Effect2DScreen.selectedColor);

        this.touchView = (MaskScrollImageViewTouch) this.rootView.findViewById(R.id.mainTouchView);
        this.touchView.setImageBitmap(Effect2DScreen.sourceBitmap);
        this.touchView.stateChangeListener = new ScaleListener();
        this.touchView.bitmapChangeListener = new BitmapCallback();
        // Double-tap zoom is off, so pan and scale on the zoom view come from the touch handler
        // here.
        this.touchView.setDoubleTapToZoomEnabled(false);
    }

    private void showSourceBitmap() {
        // At creation the source picture appears only in the first view; the eight shape views
        // wait for setCurrentBitmap.
        firstImage.setImageBitmap(this.sourceBitmap);
    }

    @Override
    public void setShapeColor(int color) {
        // colorImage is null until bindViews runs, so this depends on onCreateView having been
        // called.
        this.colorImage.setColorFilter(color);
    }

    public void setCurrentBitmap(Bitmap bitmap) {
        // Frees the held bitmap only when a different non-null bitmap arrives and the held one is
        // still live; passing the same bitmap again keeps it.
        if ((bitmap != null) && (this.currentBitmap != bitmap) && (this.currentBitmap != null) && (!this.currentBitmap.isRecycled())) {
            this.currentBitmap.recycle();
        }
        // Cleared before the null check: a null argument leaves nothing held, recycles nothing and
        // leaves the nine views as they were.
        this.currentBitmap = null;
        if (bitmap != null) {
            this.currentBitmap = bitmap;
            this.firstImage.setImageBitmap(bitmap);
            this.shape2Image.setImageBitmap(bitmap);
            this.shape3Image.setImageBitmap(bitmap);
            this.shape4Image.setImageBitmap(bitmap);
            this.shape5Image.setImageBitmap(bitmap);
            this.shape6Image.setImageBitmap(bitmap);
            this.shape7Image.setImageBitmap(bitmap);
            this.shape8Image.setImageBitmap(bitmap);
            this.shape9Image.setImageBitmap(bitmap);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frame2d_22, container, false);
        // bindViews must run first, because showSourceBitmap and attachTouchListener both use
        // firstImage.
        bindViews();
        this.sourceBitmap = Effect2DScreen.sourceBitmap;
        showSourceBitmap();
        this.attachTouchListener();
        return rootView;
    }

    class BitmapCallback implements MaskScrollImageViewTouch.OnBitmapChangeListener {
        BitmapCallback() {
        }

        @Override
        public void onBitmapChanged(Bitmap bitmap) {
            // Every bitmap the zoom view hands back is routed to all nine views through
            // setCurrentBitmap.
            setCurrentBitmap(bitmap);
        }
    }

    class ScaleListener implements MaskScrollImageViewTouch.OnStateChangeListener {
        ScaleListener() {
        }

        @Override
        public void onStateChanged(int state) {
            // Any reported state counts as an interaction; the state value is not examined.
            if (PorterShapeFrame9Fragment.this.editListener != null) {
                PorterShapeFrame9Fragment.this.editListener.onInteraction(true);
            }
        }
    }

    private class TouchHandler implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Called before the action is decoded, so even an event that later throws is reported.
            if (PorterShapeFrame9Fragment.this.editListener != null) {
                PorterShapeFrame9Fragment.this.editListener.onInteraction(true);
            }
            try {
                // ACTION_MASK strips the pointer index, so any finger's ACTION_POINTER_UP is
                // matched.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                    // A second finger going down has no case and reaches the shared block below,
                    // which turns on pinch mode.
                    case MotionEvent.ACTION_DOWN:
                        // A first finger begins a drag anchored where it lands; the shared block
                        // then throws on index 1 and leaves mode 1.
                        PorterShapeFrame9Fragment.this.touchMode = 1;
                        PorterShapeFrame9Fragment.this.lastPoint.set(event.getX(), event.getY());
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (PorterShapeFrame9Fragment.this.touchMode == 1) {
                            if (view == PorterShapeFrame9Fragment.this.firstImage) {
                                // Moves the zoom view by the finger's travel: from (30,30) to
                                // (42,25) the call is panBy(12, -5).
                                touchView.panBy(event.getX() - PorterShapeFrame9Fragment.this.lastPoint.x, event.getY() - PorterShapeFrame9Fragment.this.lastPoint.y);
                            }
                            PorterShapeFrame9Fragment.this.lastPoint.set(event.getX(), event.getY());
                        }
                        if (PorterShapeFrame9Fragment.this.touchMode == 2) {
                            // The first move after a finger lifts only resets lastPoint to the
                            // remaining finger, so the image does not jump by the gap between the
                            // fingers.
                            PorterShapeFrame9Fragment.this.touchMode = 1;
                            PorterShapeFrame9Fragment.this.lastPoint.set(event.getX(), event.getY());
                        }
                        if (PorterShapeFrame9Fragment.this.touchMode == 3) {
                            // Squared spans make the factor the square of the distance change: 100
                            // then 110 px give 1.21, whose root 1.1 is the zoom.
                            float span = PorterShapeFrame9Fragment.this.computeDistanceSquared(event);
                            float scale = span / PorterShapeFrame9Fragment.this.lastSpan;
                            if (event.getPointerCount() > 1) {
                                touchView.scaleBy((float) Math.sqrt(scale));
                            } else {
                                // With a single pointer left, the pinch ends and later moves drag.
                                PorterShapeFrame9Fragment.this.touchMode = 1;
                            }
                            PorterShapeFrame9Fragment.this.lastSpan = span;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // The early return keeps mode 2, because the lifting finger is still
                        // counted and the shared block would otherwise put two-finger events back
                        // into pinch.
                        PorterShapeFrame9Fragment.this.touchMode = 2;
                        return true;
                }
                // These lines run after every action but pointer-up. On a one-finger event, getX(1)
                // throws, the catch skips them, and the mode from the switch remains. With two
                // fingers, span, angle and midpoint refresh and the mode becomes pinch.
                PorterShapeFrame9Fragment.this.lastSpan = PorterShapeFrame9Fragment.this.computeDistanceSquared(event);
                PorterShapeFrame9Fragment.this.rotation = PorterShapeFrame9Fragment.this.computeAngle(event);
                PorterShapeFrame9Fragment.this.touchMode = 3;
                PorterShapeFrame9Fragment.this.computeMidpoint(PorterShapeFrame9Fragment.this.midPoint, event);

            } catch (Exception e) {
                System.out.println("error:" + e.getMessage());
            }
            // The event is always consumed, so later moves and the lift of this gesture reach the
            // same view.
            return true;
        }
    }
}
