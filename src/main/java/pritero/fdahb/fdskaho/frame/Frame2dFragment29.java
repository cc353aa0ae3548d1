/*
 * Links touches on a top image to a MaskScrollImageViewTouch and shows each bitmap that view
 * reports in the top image and four shape views. onCreateView inflates the layout and binds the
 * views and the touch-view listeners. It then shows the source bitmap taken from Effect2DScreen
 * and attaches the touch handler. Touch state lives in touchMode, lastPoint and previousSpan
 * across events: one finger pans through panBy, and two fingers zoom through scaleBy.
 * setCurrentBitmap keeps the latest bitmap and recycles the one before it.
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
import pritero.fdahb.fdskaho.frame.Frame2dFragment1.Frame1ChangeListener;
import pritero.fdahb.fdskaho.imagezoom.MaskScrollImageViewTouch;
import pritero.fdahb.fdskaho.imagezoom.PorterShapeImageView;
import pritero.fdahb.fdskaho.screen.Effect2DScreen;

public class Frame2dFragment29 extends BaseShapeFragment {

    private ImageView iv_1;
    /**
     * Optional; when present, each touch event and touch-view state change calls
     * onInteraction(true).
     */
    public Frame1ChangeListener listener;
    Bitmap sourceBitmap;
    MaskScrollImageViewTouch mainTouchView;
    Bitmap currentBitmap;
    /**
     * Set by computeMidpoint when a second finger touches down.
     */
    PointF midPoint = new PointF();
    /**
     * Last recorded position of pointer 0; each pan moves by the distance from here.
     */
    PointF lastPoint = new PointF();
    // 1 = drag, 2 = a pointer was lifted, 3 = pinch
    int touchMode = 0;
    /**
     * Squared pointer distance from the previous pinch step. The initial 5 is never divided by,
     * because ACTION_POINTER_DOWN overwrites it before setting touchMode to 3.
     */
    float previousSpan = 5;

    PorterShapeImageView image2;
    PorterShapeImageView image3;
    PorterShapeImageView image4;
    PorterShapeImageView image5;
    private ImageView iv_Shape_color;
    View rootView;


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Left unattached, as the fragment framework adds the returned view to the container
        // itself.
        this.rootView = layoutInflater.inflate(R.layout.frame2d_29, viewGroup, false);

        // Needed before the next calls, which dereference iv_1, still null until this binding.
        bindViews();
        // Shared static bitmap, read once when the view is created; mainTouchView gets the same
        // reference in bindViews.
        this.sourceBitmap = Effect2DScreen.sourceBitmap;
        showSourceBitmap();
        bindTouchListener();
        return this.rootView;
    }

    private void bindTouchListener() {

        // Gestures on iv_1 drive mainTouchView through TouchListener.
        this.iv_1.setOnTouchListener(
                new TouchListener());
    }

    private void showSourceBitmap() {
        this.iv_1.setImageBitmap(this.sourceBitmap);
    }

    /**
     * Tints the colour overlay; only callable after onCreateView has bound iv_Shape_color.
     */
    @Override
    public void setShapeColor(int shapeColor)
    {
        iv_Shape_color.setColorFilter(shapeColor);
    }

    /**
     * Passes each bitmap from the touch view to setCurrentBitmap, which updates all five image
     * views.
     */
    class BitmapChangeListener implements MaskScrollImageViewTouch.OnBitmapChangeListener {
        BitmapChangeListener() {
        }

        @Override
        public void onBitmapChanged(Bitmap bitmap) {
            Frame2dFragment29.this.setCurrentBitmap(bitmap);
        }
    }

    /**
     * The state argument is not inspected; every change is reported as an interaction.
     */
    class StateListener implements MaskScrollImageViewTouch.OnStateChangeListener {
        StateListener() {
        }

        @Override
        public void onStateChanged(int state) {
            if (Frame2dFragment29.this.listener != null) {
                Frame2dFragment29.this.listener.onInteraction(true);
            }
        }
    }

    private void bindViews() {
        this.iv_1 = (ImageView) this.rootView.findViewById(R.id.img_1);
        this.image2 = (PorterShapeImageView) this.rootView.findViewById(R.id.img_2);
        this.image3 = (PorterShapeImageView) this.rootView.findViewById(R.id.img_3);
        this.image4 = (PorterShapeImageView) this.rootView.findViewById(R.id.img_4);
        this.image5 = (PorterShapeImageView) this.rootView.findViewById(R.id.img_5);
        iv_Shape_color = (ImageView) this.rootView.findViewById(R.id.iv_Shape_color);
        // The overlay tint starts as the colour selected on Effect2DScreen.
        iv_Shape_color.setColorFilter(Effect2DScreen.selectedColor);
        this.mainTouchView = (MaskScrollImageViewTouch) this.rootView.findViewById(R.id.mainTouchView);
        this.mainTouchView.setImageBitmap(Effect2DScreen.sourceBitmap);
        // These listeners are written into public fields and replace any listeners set before.
        this.mainTouchView.stateChangeListener = new StateListener();
        this.mainTouchView.bitmapChangeListener = new BitmapChangeListener();
        this.mainTouchView.setDoubleTapToZoomEnabled(false);
    }

    /**
     * Degrees in the range -180 to 180 for the line from pointer 1 to pointer 0: pointer 1 at (0,
     * 0) and pointer 0 at (-10, 0) give atan2(0, -10), which is 180.
     */
    private float pointerAngle(MotionEvent motionEvent) {
        return (float) Math.toDegrees(Math.atan2((double) (motionEvent.getY(0) - motionEvent.getY(1)), (double) (motionEvent.getX(0) - motionEvent.getX(1))));
    }

    private class TouchListener implements View.OnTouchListener {
        private TouchListener() {
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (Frame2dFragment29.this.listener != null) {
                Frame2dFragment29.this.listener.onInteraction(true);
            }


            try {
                // Masking removes the pointer index bits, so a change of any finger matches the
                // POINTER cases.
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        Frame2dFragment29.this.touchMode = 1;
                        // Start point for the drag, so the first move pans only by the distance
                        // travelled from the touch-down.
                        Frame2dFragment29.this.lastPoint.set(motionEvent.getX(), motionEvent.getY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (Frame2dFragment29.this.touchMode == 1) {
                            if (view == Frame2dFragment29.this.iv_1) {
                                // Pans by the change since the previous event: (30, 30) to (40,
                                // 50) gives panBy(10, 20).
                                Frame2dFragment29.this.mainTouchView.panBy(motionEvent.getX() - Frame2dFragment29.this.lastPoint.x, motionEvent.getY() - Frame2dFragment29.this.lastPoint.y);
                            }
                            Frame2dFragment29.this.lastPoint.set(motionEvent.getX(), motionEvent.getY());
                        }
                        // Once a finger lifts, pointer 0 may be another finger somewhere else, so
                        // this move only resets lastPoint and does not pan across the gap.
                        if (Frame2dFragment29.this.touchMode == 2) {

                            Frame2dFragment29.this.touchMode = 1;
                            Frame2dFragment29.this.lastPoint.set(motionEvent.getX(), motionEvent.getY());
                        }
                        if (Frame2dFragment29.this.touchMode == 3) {

                            float span = Frame2dFragment29.this.pointerSpanSquared(motionEvent);
                            // A ratio of squared spans, so each step zooms by its root, the distance
                            // ratio: fingers moving from 100 to 110 px apart give 12100 / 10000 =
                            // 1.21, a zoom of 1.1. If both fingers went down on the same spot,
                            // previousSpan is 0 and scale is Infinity or NaN; float division does not
                            // throw.
                            float scale = span / Frame2dFragment29.this.previousSpan;
                            if (motionEvent.getPointerCount() <= 1) {
                                Frame2dFragment29.this.touchMode = 1;
                            } else {
                                Frame2dFragment29.this.mainTouchView.scaleBy((float) Math.sqrt(scale));
                            }
                            Frame2dFragment29.this.previousSpan = span;
                            break;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // Baseline span and angle for the pinch, so the first move scales relative
                        // to the starting finger positions.
                        Frame2dFragment29.this.previousSpan = Frame2dFragment29.this.pointerSpanSquared(motionEvent);
                        Frame2dFragment29.this.rotationAngle = Frame2dFragment29.this.pointerAngle(motionEvent);
                        Frame2dFragment29.this.touchMode = 3;
                        Frame2dFragment29.this.computeMidpoint(Frame2dFragment29.this.midPoint, motionEvent);
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // Mode 2 makes the next move resync lastPoint instead of panning.
                        Frame2dFragment29.this.touchMode = 2;
                        break;
                }

            } catch (Exception e) {
                // Exceptions thrown in the switch are printed and dropped, and the event still
                // counts as handled.
                System.out.println("error:" + e.getMessage());
            }
            // Returning true consumes ACTION_DOWN, which Android needs in order to deliver the
            // rest of the gesture to this view.
            return true;
        }
    }


    /**
     * Stores the midpoint of pointers 0 and 1 in the given point instead of allocating: (10, 10)
     * and (30, 50) give (20, 30).
     */
    private void computeMidpoint(PointF pointF, MotionEvent motionEvent) {
        pointF.set((motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f, (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f);
    }

    /**
     * Squared distance, with the square root skipped: pointers at (0, 0) and (5, 12) give 25 + 144
     * = 169, which is 13 squared.
     */
    private float pointerSpanSquared(MotionEvent motionEvent) {
        float x = motionEvent.getX(0) - motionEvent.getX(1);
        float y = motionEvent.getY(0) - motionEvent.getY(1);
        return (x * x) + (y * y);
    }

    /**
     * Reached through BitmapChangeListener whenever the touch view produces a new bitmap.
     */
    public void setCurrentBitmap(Bitmap bitmap) {
        // Recycles the old bitmap unless either is null or it is the new one or already recycled.
        // currentBitmap starts null, so the first call never recycles the shared source bitmap.
        if (bitmap != null && !(this.currentBitmap == bitmap || this.currentBitmap == null || this.currentBitmap.isRecycled())) {
            this.currentBitmap.recycle();
        }
        // A null argument leaves the field null with no recycling, and the views keep their last
        // image.
        this.currentBitmap = null;
        if (bitmap != null) {
            this.currentBitmap = bitmap;
            // All five views hold the same bitmap object, so recycling it on the next call affects
            // all of them together.
            this.iv_1.setImageBitmap(bitmap);
            this.image2.setImageBitmap(this.currentBitmap);
            this.image3.setImageBitmap(this.currentBitmap);
            this.image4.setImageBitmap(this.currentBitmap);
            this.image5.setImageBitmap(this.currentBitmap);

        }
    }

    float rotationAngle;

}
