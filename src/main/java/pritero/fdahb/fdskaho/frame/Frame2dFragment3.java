/*
 * Shows the source bitmap in a touchable top image and forwards drag and pinch gestures there to a
 * MaskScrollImageViewTouch as pan and zoom calls. Each bitmap that view reports back is shown in
 * the top image and two shape views through setCurrentBitmap, which recycles the bitmap it
 * replaces. onCreateView must bind views before showing the bitmap and attaching TouchListener.
 * TouchListener carries its gesture state in touchMode, lastPoint and previousSpan from one event
 * to the next.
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

public class Frame2dFragment3 extends BaseShapeFragment {

    private ImageView firstImage;
    /**
     * When non-null, it receives onInteraction(true) for every touch event and every touch-view
     * state change.
     */
    public Frame1ChangeListener listener;
    Bitmap sourceBitmap;
    MaskScrollImageViewTouch mainTouchView;
    Bitmap currentBitmap;
    PointF midPoint = new PointF();
    /**
     * Pointer 0's position at the last drag step; the next pan is measured from it.
     */
    PointF lastPoint = new PointF();
    // 1 = drag, 2 = a pointer was lifted, 3 = pinch
    int touchMode = 0;
    /**
     * Squared finger distance at the last pinch step; ACTION_POINTER_DOWN overwrites it before
     * entering mode 3, so the starting 5 is never a divisor.
     */
    float previousSpan = 5;
    View rootView;
    PorterShapeImageView image2;
    PorterShapeImageView image3;
    float rotationAngle;
    private ImageView shapeColorView;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = layoutInflater.inflate(R.layout.frame2d_3, viewGroup, false);
        // Runs before the next two calls because they use firstImage, which is null until
        // bindViews sets it.
        bindViews();
        // The static bitmap on Effect2DScreen is read once here; mainTouchView gets the same
        // reference in bindViews.
        this.sourceBitmap = Effect2DScreen.sourceBitmap;
        showSourceBitmap();
        bindTouchListener();
        return this.rootView;
    }

    private void bindTouchListener() {

        this.firstImage.setOnTouchListener(
                new TouchListener());
    }

    private void showSourceBitmap() {
        this.firstImage.setImageBitmap(this.sourceBitmap);
    }

    /**
     * Applies a tint to the colour overlay; requires onCreateView first, since shapeColorView is
     * bound in bindViews.
     */
    @Override
    public void setShapeColor(int shapeColor)
    {
        shapeColorView.setColorFilter(shapeColor);
    }

    /**
     * Forwards each bitmap from the touch view to setCurrentBitmap, which updates all three image
     * views.
     */
    class BitmapChangeListener implements MaskScrollImageViewTouch.OnBitmapChangeListener {
        BitmapChangeListener() {
        }

        @Override
        public void onBitmapChanged(Bitmap bitmap) {
            setCurrentBitmap(bitmap);
        }
    }

    /**
     * Ignores the state value and reports each change as an interaction.
     */
    class StateListener implements MaskScrollImageViewTouch.OnStateChangeListener {
        StateListener() {
        }

        @Override
        public void onStateChanged(int state) {
            if (listener != null) {
                listener.onInteraction(true);
            }
        }
    }

    private void bindViews() {
        this.firstImage = (ImageView) this.rootView.findViewById(R.id.img_1);
        this.image2 = (PorterShapeImageView) this.rootView.findViewById(R.id.img_2);
        this.image3 = (PorterShapeImageView) this.rootView.findViewById(R.id.img_3);
        shapeColorView = (ImageView) this.rootView.findViewById(R.id.iv_Shape_color);
        // Starts tinted with the colour selected on Effect2DScreen.
        shapeColorView.setColorFilter(Effect2DScreen.selectedColor);
        this.mainTouchView = (MaskScrollImageViewTouch) this.rootView.findViewById(R.id.mainTouchView);
        this.mainTouchView.setImageBitmap(Effect2DScreen.sourceBitmap);
        this.mainTouchView.stateChangeListener = new StateListener();
        this.mainTouchView.bitmapChangeListener = new BitmapChangeListener();
        this.mainTouchView.setDoubleTapToZoomEnabled(false);
    }

    /**
     * Degrees between -180 and 180 for the line from pointer 1 to pointer 0; pointer 0 at (0, 0)
     * and pointer 1 at (10, 10) give atan2(-10, -10), which is -135.
     */
    private float pointerAngle(MotionEvent motionEvent) {
        return (float) Math.toDegrees(Math.atan2((double) (motionEvent.getY(0) - motionEvent.getY(1)), (double) (motionEvent.getX(0) - motionEvent.getX(1))));
    }

    private class TouchListener implements View.OnTouchListener {
        private TouchListener() {
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (listener != null) {
                listener.onInteraction(true);
            }


            try {
                // Masking strips the pointer index, so POINTER_DOWN and POINTER_UP match for
                // whichever finger changed.
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        touchMode = 1;
                        lastPoint.set(motionEvent.getX(), motionEvent.getY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (touchMode == 1) {
                            if (view == firstImage) {
                                // Moves by the delta since the last event: (0, 0) to (8, -6) gives
                                // panBy(8, -6).
                                mainTouchView.panBy(motionEvent.getX() - lastPoint.x, motionEvent.getY() - lastPoint.y);
                            }
                            lastPoint.set(motionEvent.getX(), motionEvent.getY());
                        }
                        // After a lift, pointer 0 may be a different finger, so this move only
                        // resets lastPoint and does not pan.
                        if (touchMode == 2) {

                            touchMode = 1;
                            lastPoint.set(motionEvent.getX(), motionEvent.getY());
                        }
                        if (touchMode == 3) {

                            float span = pointerSpanSquared(motionEvent);
                            // This is a ratio of squared spans: fingers moving from 100 to 110 px
                            // apart give 1.21, whose root 1.1 is the zoom. A starting span of 0
                            // makes scale Infinity or NaN without throwing.
                            float scale = span / previousSpan;
                            if (motionEvent.getPointerCount() <= 1) {
                                touchMode = 1;
                            } else {
                                mainTouchView.scaleBy((float) Math.sqrt(scale));
                            }
                            previousSpan = span;
                            break;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // Baseline span and angle, taken before entering pinch mode, so each zoom
                        // step is relative to the last one.
                        previousSpan = pointerSpanSquared(motionEvent);
                        rotationAngle = pointerAngle(motionEvent);
                        touchMode = 3;
                        computeMidpoint(midPoint, motionEvent);
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        touchMode = 2;
                        break;
                }

            } catch (Exception e) {
                // Exceptions in the switch are printed and swallowed; the event is still consumed.
                System.out.println("error:" + e.getMessage());
            }
            // Consuming ACTION_DOWN is what makes Android deliver the rest of the gesture to this
            // view.
            return true;
        }
    }


    /**
     * Averages pointers 0 and 1 into the given point: (0, 0) and (40, 20) give (20, 10).
     */
    private void computeMidpoint(PointF pointF, MotionEvent motionEvent) {
        pointF.set((motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f, (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f);
    }

    /**
     * Squared distance with no root: (0, 0) and (9, 12) give 81 + 144 = 225, which is 15 squared.
     */
    private float pointerSpanSquared(MotionEvent motionEvent) {
        float x = motionEvent.getX(0) - motionEvent.getX(1);
        float y = motionEvent.getY(0) - motionEvent.getY(1);
        return (x * x) + (y * y);
    }

    public void setCurrentBitmap(Bitmap bitmap) {
        // Skips recycling when either bitmap is null, or the old is the new one or already recycled.
        // The field starts null, so the shared source bitmap is never recycled on the first call.
        if (bitmap != null && !(this.currentBitmap == bitmap || this.currentBitmap == null || this.currentBitmap.isRecycled())) {
            this.currentBitmap.recycle();
        }
        // A null argument leaves the field null with nothing recycled, and the views keep their
        // old image.
        this.currentBitmap = null;
        if (bitmap != null) {
            this.currentBitmap = bitmap;
            // The three views share one bitmap object, so recycling it on the next call affects
            // all of them together.
            this.firstImage.setImageBitmap(this.currentBitmap);
            this.image2.setImageBitmap(this.currentBitmap);
            this.image3.setImageBitmap(this.currentBitmap);

        }
    }

}
