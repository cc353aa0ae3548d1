/*
 * Fills a main image view and two masked shape views with one picture, and converts one-finger
 * drags and two-finger pinches on the main view into panBy and scaleBy calls on a separate
 * MaskScrollImageViewTouch. The views are bound in onCreateView; after that, the main view shows
 * the shared source bitmap and receives the touch listener. Bitmaps the touch view reports come
 * back through setBitmap, which shows them in all three image views. Touch events and touch-view
 * state changes notify actionListener with onInteraction(true) when it is set.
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

public class Frame2dFragment14 extends BaseShapeFragment {

    View rootView;
    Bitmap sourceBitmap;
    MaskScrollImageViewTouch touchView;
    /**
     * The last bitmap accepted by setBitmap; it is recycled when a different non-null bitmap
     * replaces it.
     */
    Bitmap currentBitmap;
    /**
     * 0 before any touch, 1 for one-finger panning, 2 right after a finger lifts, 3 for pinch
     * scaling.
     */
    int touchMode = 0;
    float angle;
    /**
     * Squared spacing at the previous two-pointer event, used as the divisor for the next scale
     * step. The code that enters mode 3 overwrites it first, so the starting 5 is never divided
     * by.
     */
    float lastDistance = 5f;
    public Frame2dFragment1.Frame1ChangeListener actionListener;
    PointF midPoint = new PointF();
    /**
     * Last single-finger position, subtracted from the next move to get the pan delta.
     */
    PointF lastTouchPoint = new PointF();

    private float rotationAngle(MotionEvent motionEvent) {
        // Degrees from pointer 1 to pointer 0 via atan2. Pointer 0 straight right of pointer 1
        // gives 0; straight below gives 90, since screen y grows downward.
        double angle = Math.atan2(motionEvent.getY(0) - motionEvent.getY(1),
                motionEvent.getX(0) - motionEvent.getX(1));
        return (float) Math.toDegrees((double) angle);
    }

    private void bindTouchListener() {
        mainImageView.setOnTouchListener(new Frame14TouchHandler());
    }

    private void computeMidPoint(PointF pointF, MotionEvent motionEvent) {
        float x = (motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f;
        float y = (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f;
        pointF.set(x, y);
    }

    /**
     * Squared distance between the first two pointers: 60 px apart horizontally and 80 px
     * vertically gives 10000.
     */
    private float spacingSquared(MotionEvent motionEvent) {
        float x = motionEvent.getX(0) - motionEvent.getX(1);
        float y = motionEvent.getY(0) - motionEvent.getY(1);
        return (x * x) + (y * y);
    }

    private ImageView mainImageView;
    PorterShapeImageView shapeImage2, shapeImage3;
    private ImageView colorTintView;

    private void bindViews() {
        mainImageView = (ImageView) rootView.findViewById(R.id.img_1);
        shapeImage2 = (PorterShapeImageView) rootView.findViewById(R.id.img_2);
        shapeImage3 = (PorterShapeImageView) rootView.findViewById(R.id.img_3);
        colorTintView = (ImageView) rootView.findViewById(R.id.iv_Shape_color);
        // The initial tint comes from the shared selected color; setShapeColor can replace it.
        colorTintView.setColorFilter(Effect2DScreen.selectedColor);
        touchView = (MaskScrollImageViewTouch) rootView.findViewById(R.id.mainTouchView);
        // The touch view starts on the same static bitmap that onCreateView later shows in the
        // main view.
        touchView.setImageBitmap(Effect2DScreen.sourceBitmap);
        touchView.stateChangeListener = new Frame14ZoomCallback();
        touchView.bitmapChangeListener = new Frame14BitmapCallback();
        touchView.setDoubleTapToZoomEnabled(false);
    }

    private void showSourceBitmap() {
        mainImageView.setImageBitmap(sourceBitmap);
    }

    @Override
    public void setShapeColor(int color) {
        // colorTintView is assigned in bindViews, so this needs onCreateView to have run.
        colorTintView.setColorFilter(color);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.frame2d_14, viewGroup, false);
        // Comes first because showSourceBitmap and bindTouchListener both use mainImageView, which
        // it assigns.
        bindViews();
        sourceBitmap = Effect2DScreen.sourceBitmap;
        showSourceBitmap();
        bindTouchListener();
        return rootView;
    }

    public void setBitmap(Bitmap bitmap) {
        // Recycling needs a non-null replacement that is a different object while the old bitmap
        // is still live, so resending the current bitmap leaves it usable. With currentBitmap
        // initially null, the first call recycles nothing.
        if (bitmap != null && currentBitmap != bitmap && (currentBitmap != null && !currentBitmap.isRecycled())) {
            currentBitmap.recycle();
        }
        // Cleared before the check below, so a null argument leaves nothing tracked while the
        // views keep their old bitmap.
        currentBitmap = null;
        if (bitmap != null) {
            currentBitmap = bitmap;
            mainImageView.setImageBitmap(bitmap);
            shapeImage2.setImageBitmap(bitmap);
            shapeImage3.setImageBitmap(bitmap);
        }
    }

    class Frame14BitmapCallback implements MaskScrollImageViewTouch.OnBitmapChangeListener {
        @Override
        public void onBitmapChanged(Bitmap bitmap) {
            setBitmap(bitmap);
        }
    }

    class Frame14ZoomCallback implements MaskScrollImageViewTouch.OnStateChangeListener {
        @Override
        public void onStateChanged(int i) {
            // Any state value is treated as an interaction; the argument is not read.
            if (actionListener != null) {
                actionListener.onInteraction(true);
            }
        }
    }

    private class Frame14TouchHandler implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (actionListener != null) {
                actionListener.onInteraction(true);
            }
            try {
                // Masking with ACTION_MASK drops the pointer index. A second finger's
                // ACTION_POINTER_DOWN has no case here, so it goes on to the scaling setup after
                // the switch.
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        touchMode = 1;
                        lastTouchPoint.set(motionEvent.getX(), motionEvent.getY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (touchMode == 1) {
                            // Delta from the last point: moving from (50,50) to (60,45) pans the
                            // touch view by (10,-5).
                            if (view == mainImageView) {
                                touchView.panBy(motionEvent.getX() - lastTouchPoint.x, motionEvent.getY() - lastTouchPoint.y);
                            }
                            lastTouchPoint.set(motionEvent.getX(), motionEvent.getY());
                        }
                        // After a finger lifts, the first move only resets the origin to the
                        // finger still down, so no jump is panned.
                        if (touchMode == 2) {
                            touchMode = 1;
                            lastTouchPoint.set(motionEvent.getX(), motionEvent.getY());
                        }
                        // Scales by the step since the last move, then keeps this spacing as the
                        // next step's baseline.
                        if (touchMode == 3) {
                            float spacingSquared = spacingSquared(motionEvent);
                            // The factor is the square of the distance ratio: fingers going from
                            // 100 to 110 px apart give 1.21, whose root 1.1 is the zoom.
                            float spacingSquared1 = spacingSquared / lastDistance;
                            if (motionEvent.getPointerCount() > 1) {
                                touchView.scaleBy((float) Math.sqrt(spacingSquared1));
                            } else {
                                touchMode = 1;
                            }
                            lastDistance = spacingSquared;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // The lifting pointer is still counted in this event, so it returns before
                        // the code after the switch can set mode 3.
                        touchMode = 2;
                        return true;
                }
                // runs after every case but pointer-up; throws with one pointer, keeping the mode above
                lastDistance = spacingSquared(motionEvent);
                angle = rotationAngle(motionEvent);
                // Runs only when the event has at least two pointers; each one but the pointer-up
                // ends in mode 3 with the spacing baseline reset.
                touchMode = 3;
                computeMidPoint(midPoint, motionEvent);
            } catch (Exception exception) {
                // Single-pointer events end here once their case has run, so ordinary taps and
                // drags print this too.
                System.out.println("error:" + exception.getMessage());
            }
            // Returning true for every event keeps the whole gesture, from ACTION_DOWN on,
            // directed to this listener.
            return true;
        }
    }
}
