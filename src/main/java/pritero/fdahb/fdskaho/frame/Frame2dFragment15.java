/*
 * Places one picture in a main image view and four masked shape views, and feeds drags and pinches
 * on the main view to a separate MaskScrollImageViewTouch through panBy and scaleBy. onCreateView
 * inflates the layout and binds the views before it shows the shared source bitmap and attaches
 * the touch listener. The touch view hands bitmaps back through setBitmap, which puts each one
 * into all five image views and recycles the one it replaces. A touch or a touch-view state change
 * calls onInteraction(true) on actionListener if one is set.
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

public class Frame2dFragment15 extends BaseShapeFragment {

    View rootView;
    /**
     * Static source bitmap captured in onCreateView; setBitmap does not track it unless it is
     * later passed in.
     */
    Bitmap sourceBitmap;
    MaskScrollImageViewTouch touchView;
    Bitmap currentBitmap;
    /**
     * Gesture state: 0 untouched, 1 single-finger pan, 2 just after a finger lifts, 3 pinch
     * scaling.
     */
    int touchMode = 0;
    float angle;
    PointF midPoint = new PointF();
    PointF lastTouchPoint = new PointF();
    /**
     * Squared pointer spacing that the next scale step divides by. The code that enters mode 3
     * overwrites it first, so the starting 5 is never the divisor.
     */
    float lastDistance = 5f;
    /**
     * Null until assigned from outside; each touch and each touch-view state change reports
     * onInteraction(true) to it.
     */
    public Frame2dFragment1.Frame1ChangeListener actionListener;

    private float rotationAngle(MotionEvent motionEvent) {
        // atan2 of the difference between the first two pointers, in degrees: pointer 0 at (0,50)
        // and pointer 1 at (50,0) give atan2(50,-50), which is 135.
        double angle = Math.atan2(motionEvent.getY(0) - motionEvent.getY(1),
                motionEvent.getX(0) - motionEvent.getX(1));
        return (float) Math.toDegrees((double) angle);
    }


    private void bindTouchListener() {
        // Touches go to mainImageView only; the touch view itself is driven through panBy and
        // scaleBy.
        mainImageView.setOnTouchListener(new Frame15TouchHandler());
    }

    private void computeMidPoint(PointF pointF, MotionEvent motionEvent) {
        // Average position of the first two pointers: (20,40) and (80,100) give (50,70).
        float x = (motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f;
        float y = (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f;
        pointF.set(x, y);
    }

    /**
     * No square root here: pointers 3 and 4 px apart on the two axes give 25, and the move handler
     * takes the root of the ratio instead.
     */
    private float spacingSquared(MotionEvent motionEvent) {
        float x = motionEvent.getX(0) - motionEvent.getX(1);
        float y = motionEvent.getY(0) - motionEvent.getY(1);
        return (x * x) + (y * y);
    }

    private ImageView mainImageView;
    /**
     * Four masked views that setBitmap fills with the same bitmap as the main view.
     */
    PorterShapeImageView shapeImage2, shapeImage3, shapeImage4, shapeImage5;
    private ImageView colorTintView;

    private void bindViews() {
        mainImageView = (ImageView) rootView.findViewById(R.id.img_1);
        shapeImage2 = (PorterShapeImageView) rootView.findViewById(R.id.img_2);
        shapeImage3 = (PorterShapeImageView) rootView.findViewById(R.id.img_3);
        shapeImage4 = (PorterShapeImageView) rootView.findViewById(R.id.img_4);
        shapeImage5 = (PorterShapeImageView) rootView.findViewById(R.id.img_5);
        colorTintView = (ImageView) rootView.findViewById(R.id.iv_Shape_color);
        colorTintView.setColorFilter(Effect2DScreen.selectedColor);
        touchView = (MaskScrollImageViewTouch) rootView.findViewById(R.id.mainTouchView);
        // Seeded with the same static bitmap that the main view shows after onCreateView.
        touchView.setImageBitmap(Effect2DScreen.sourceBitmap);
        touchView.stateChangeListener = new Frame15ZoomCallback();
        touchView.bitmapChangeListener = new Frame15BitmapCallback();
        touchView.setDoubleTapToZoomEnabled(false);
    }


    private void showSourceBitmap() {
        mainImageView.setImageBitmap(sourceBitmap);
    }

    @Override
    public void setShapeColor(int color) {
        // Needs onCreateView first, since colorTintView is bound in bindViews.
        colorTintView.setColorFilter(color);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.frame2d_15, viewGroup, false);
        // Must precede showSourceBitmap and bindTouchListener, both of which use the mainImageView
        // it assigns.
        bindViews();
        sourceBitmap = Effect2DScreen.sourceBitmap;
        showSourceBitmap();
        bindTouchListener();
        return rootView;
    }

    public void setBitmap(Bitmap bitmap) {
        // The previous bitmap is recycled only if the new one is non-null, is a different object,
        // and the old one is not yet recycled. Reusing the same bitmap keeps it alive, and the
        // first call finds currentBitmap null and recycles nothing.
        if (bitmap != null && currentBitmap != bitmap && (currentBitmap != null && !currentBitmap.isRecycled())) {
            currentBitmap.recycle();
        }
        // A null argument ends with nothing tracked and the views left showing their old bitmap.
        currentBitmap = null;
        if (bitmap != null) {
            currentBitmap = bitmap;
            mainImageView.setImageBitmap(bitmap);
            shapeImage2.setImageBitmap(bitmap);
            shapeImage3.setImageBitmap(bitmap);
            shapeImage4.setImageBitmap(bitmap);
            shapeImage5.setImageBitmap(bitmap);
        }
    }

    class Frame15BitmapCallback implements MaskScrollImageViewTouch.OnBitmapChangeListener {
        @Override
        public void onBitmapChanged(Bitmap bitmap) {
            // Every reported bitmap is routed here, so each one is recycled once a different one
            // replaces it.
            setBitmap(bitmap);
        }
    }

    class Frame15ZoomCallback implements MaskScrollImageViewTouch.OnStateChangeListener {
        @Override
        public void onStateChanged(int i) {
            if (actionListener != null) {
                actionListener.onInteraction(true);
            }
        }
    }

    private class Frame15TouchHandler implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (actionListener != null) {
                actionListener.onInteraction(true);
            }
            try {
                // A second finger landing (ACTION_POINTER_DOWN) has no case and
                // reaches the scaling setup after the switch.
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        touchMode = 1;
                        lastTouchPoint.set(motionEvent.getX(), motionEvent.getY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Pans by the delta since the last event: (50,50) followed by (60,45)
                        // gives panBy(10,-5).
                        if (touchMode == 1) {
                            if (view == mainImageView) {
                                touchView.panBy(motionEvent.getX() - lastTouchPoint.x, motionEvent.getY() - lastTouchPoint.y);
                            }
                            lastTouchPoint.set(motionEvent.getX(), motionEvent.getY());
                        }
                        // The first move after a finger lifts only re-anchors on the remaining
                        // finger, so its distance from the old anchor is not panned.
                        if (touchMode == 2) {
                            touchMode = 1;
                            lastTouchPoint.set(motionEvent.getX(), motionEvent.getY());
                        }
                        // Each step scales by the change since the previous move and then stores
                        // the new spacing as the baseline.
                        if (touchMode == 3) {
                            float spacingSquared = spacingSquared(motionEvent);
                            // Squared spacings square the ratio: 100 to 110 px apart gives 12100 /
                            // 10000 = 1.21, whose root 1.1 is the zoom.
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
                        // Pointer-up still includes the lifting pointer, so it returns before the
                        // code after the switch can overwrite this with mode 3.
                        touchMode = 2;
                        return true;
                }
                // runs after every case but pointer-up; throws with one pointer, keeping the mode above
                lastDistance = spacingSquared(motionEvent);
                angle = rotationAngle(motionEvent);
                // Only events with two or more pointers get here; each but the pointer-up leaves
                // mode 3 and a fresh baseline spacing.
                touchMode = 3;
                computeMidPoint(midPoint, motionEvent);
            } catch (Exception exception) {
                // One-pointer events reach this once their case has run, so the message appears on
                // plain taps and drags too.
                System.out.println("error:" + exception.getMessage());
            }
            // Consuming every event from ACTION_DOWN on keeps the gesture's later events coming
            // here.
            return true;
        }
    }
}
