/*
 * Shows one picture in a main image view and thirteen masked shape views, and translates drags and
 * pinches on the main view into panBy and scaleBy calls on a separate MaskScrollImageViewTouch
 * seeded with the shared source bitmap. onCreateView inflates the layout and binds the views, and
 * only then shows the source bitmap and attaches the touch listener, because both steps need
 * mainImageView bound. The touch view returns bitmaps through setBitmap, which copies each one
 * into all fourteen image views and recycles the previous one. Every touch and every touch-view
 * state change calls onInteraction(true) on actionListener when it is set.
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

public class Frame2dFragment9 extends BaseShapeFragment {

    /**
     * The zoomable view that the gestures drive; it also reports bitmaps and state changes back
     * through the two callbacks set in bindViews.
     */
    MaskScrollImageViewTouch touchView;
    /**
     * Static source bitmap read in onCreateView; setBitmap does not track it unless it is passed
     * in.
     */
    Bitmap sourceBitmap;
    View rootView;
    /**
     * Degrees between the first two pointers at the last two-pointer event.
     */
    float angle;
    /**
     * Midpoint of the first two pointers, rewritten at the end of each two-pointer event except a
     * pointer-up.
     */
    PointF midPoint = new PointF();
    /**
     * Last single-finger position; the next move pans by the difference from it.
     */
    PointF lastTouchPoint = new PointF();
    /**
     * 0 before any touch, 1 one-finger pan, 2 right after a finger lifts, 3 pinch scaling.
     */
    int touchMode = 0;
    ImageView mainImageView;
    /**
     * Squared spacing that the next scale step divides by. The code that enters mode 3 replaces it
     * first, so the starting 5 is never the divisor.
     */
    float lastDistance = 5f;
    /**
     * Null until assigned from outside; it receives onInteraction(true) for each touch and each
     * touch-view state change.
     */
    public Frame2dFragment1.Frame1ChangeListener actionListener;
    /**
     * Tinted overlay whose color filter setShapeColor changes.
     */
    ImageView colorTintView;

    private float rotationAngle(MotionEvent motionEvent) {
        // atan2 of pointer 0 minus pointer 1, in degrees: pointer 0 at (0,0) and pointer 1 at
        // (100,0) give 180.
        double angle = Math.atan2(motionEvent.getY(0) - motionEvent.getY(1),
                motionEvent.getX(0) - motionEvent.getX(1));
        return (float) Math.toDegrees((double) angle);
    }


    private void bindTouchListener() {

        // Gestures are read only from mainImageView; the touch view moves only through panBy and
        // scaleBy.
        mainImageView.setOnTouchListener(new Frame9TouchHandler());

    }

    private void computeMidPoint(PointF pointF, MotionEvent motionEvent) {
        // Average of the first two pointers: (10,10) and (50,30) give (30,20).
        float x = (motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f;
        float y = (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f;
        pointF.set(x, y);
    }

    /**
     * Squared distance with no root: pointers 6 and 8 px apart on the axes give 100, and the move
     * handler takes the root of the ratio.
     */
    private float spacingSquared(MotionEvent motionEvent) {
        float x = motionEvent.getX(0) - motionEvent.getX(1);
        float y = motionEvent.getY(0) - motionEvent.getY(1);
        return (x * x) + (y * y);
    }

    /**
     * Thirteen masked copies that setBitmap fills with the same bitmap as the main view.
     */
    PorterShapeImageView shapeImage2, shapeImage3, shapeImage4,
            shapeImage5, shapeImage6, shapeImage7, shapeImage8,
            shapeImage9, shapeImage10,shapeImage11,shapeImage12,shapeImage13,shapeImage14;

    private void bindViews() {

        mainImageView = (ImageView) rootView.findViewById(R.id.img_1);

        shapeImage2 = (PorterShapeImageView) rootView.findViewById(R.id.img_2);
        shapeImage3 = (PorterShapeImageView) rootView.findViewById(R.id.img_3);
        shapeImage4 = (PorterShapeImageView) rootView.findViewById(R.id.img_4);
        shapeImage5 = (PorterShapeImageView) rootView.findViewById(R.id.img_5);
        shapeImage6 = (PorterShapeImageView) rootView.findViewById(R.id.img_6);
        shapeImage7 = (PorterShapeImageView) rootView.findViewById(R.id.img_7);
        shapeImage8 = (PorterShapeImageView) rootView.findViewById(R.id.img_8);
        shapeImage9 = (PorterShapeImageView) rootView.findViewById(R.id.img_9);
        shapeImage10 = (PorterShapeImageView) rootView.findViewById(R.id.img_10);
        shapeImage11 = (PorterShapeImageView) rootView.findViewById(R.id.img_11);
        shapeImage12 = (PorterShapeImageView) rootView.findViewById(R.id.img_12);
        shapeImage13 = (PorterShapeImageView) rootView.findViewById(R.id.img_13);
        shapeImage14 = (PorterShapeImageView) rootView.findViewById(R.id.img_14);

        colorTintView = (ImageView) rootView.findViewById(R.id.iv_Shape_color);
        // The initial tint comes from the shared selected color.
        colorTintView.setColorFilter(Effect2DScreen.selectedColor);

        touchView = (MaskScrollImageViewTouch) rootView.findViewById(R.id.mainTouchView);
        // The same static bitmap that onCreateView later shows in the main view, so both start on
        // one picture.
        touchView.setImageBitmap(Effect2DScreen.sourceBitmap);
        touchView.stateChangeListener = new Frame9ZoomCallback();
        touchView.bitmapChangeListener = new Frame9BitmapCallback();
        touchView.setDoubleTapToZoomEnabled(false);
    }


    private void showSourceBitmap() {

        mainImageView.setImageBitmap(sourceBitmap);

    }

    @Override
    public void setShapeColor(int color) {
        // Requires onCreateView first, because colorTintView is assigned in bindViews.
        colorTintView.setColorFilter(color);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the container adds the returned view itself.
        rootView = layoutInflater.inflate(R.layout.frame2d_9, viewGroup, false);
        // Runs first since showSourceBitmap and bindTouchListener both use the mainImageView it
        // assigns.
        bindViews();
        sourceBitmap = Effect2DScreen.sourceBitmap;
        showSourceBitmap();
        bindTouchListener();
        return rootView;
    }
    /**
     * The last bitmap accepted by setBitmap; it starts null, so the first call has nothing to
     * recycle.
     */
    Bitmap currentBitmap;

    public void setBitmap(Bitmap bitmap) {
        // Recycles the old bitmap only if the new one is non-null, is a different object, and the
        // old one is still live, so resending the current bitmap leaves it usable.
        if (bitmap != null && currentBitmap != bitmap && (currentBitmap != null && !currentBitmap.isRecycled())) {
            currentBitmap.recycle();
        }
        // Cleared before the null check, so a null argument leaves nothing tracked and the views
        // on their old bitmap.
        currentBitmap = null;
        if (bitmap != null) {
            currentBitmap = bitmap;
            // One bitmap object is shared by all fourteen views from here on.
            mainImageView.setImageBitmap(bitmap);
            shapeImage2.setImageBitmap(bitmap);
            shapeImage3.setImageBitmap(bitmap);
            shapeImage4.setImageBitmap(bitmap);
            shapeImage5.setImageBitmap(bitmap);
            shapeImage6.setImageBitmap(bitmap);
            shapeImage7.setImageBitmap(bitmap);
            shapeImage8.setImageBitmap(bitmap);
            shapeImage9.setImageBitmap(bitmap);
            shapeImage10.setImageBitmap(bitmap);
            shapeImage11.setImageBitmap(bitmap);
            shapeImage12.setImageBitmap(bitmap);
            shapeImage13.setImageBitmap(bitmap);
            shapeImage14.setImageBitmap(bitmap);
        }
    }

    class Frame9BitmapCallback implements MaskScrollImageViewTouch.OnBitmapChangeListener {
        @Override
        public void onBitmapChanged(Bitmap bitmap) {
            // Each reported bitmap is routed here, so it is recycled once a different one replaces
            // it.
            setBitmap(bitmap);
        }
    }

    class Frame9ZoomCallback implements MaskScrollImageViewTouch.OnStateChangeListener {
        @Override
        public void onStateChanged(int i) {
            // The state value is not read; any change counts as an interaction.
            if (actionListener != null) {
                actionListener.onInteraction(true);
            }
        }
    }

    private class Frame9TouchHandler implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Reported for every event, before anything below can throw.
            if (actionListener != null) {
                actionListener.onInteraction(true);
            }
            try {
                // A second finger landing (ACTION_POINTER_DOWN) has no case; the code after the switch
                // records its spacing and enters mode 3.
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // A first finger starts a pan anchored where it landed.
                        touchMode = 1;
                        lastTouchPoint.set(motionEvent.getX(), motionEvent.getY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (touchMode == 1) {
                            // Pans by the change since the last event: going from (50,50) to
                            // (60,45) gives panBy(10,-5).
                            if (view == mainImageView) {
                                touchView.panBy(motionEvent.getX() - lastTouchPoint.x, motionEvent.getY() - lastTouchPoint.y);
                            }
                            lastTouchPoint.set(motionEvent.getX(), motionEvent.getY());
                        }
                        // After a finger lifts, the first move only re-anchors on the finger still
                        // down, so its distance from the old anchor is not panned.
                        if (touchMode == 2) {
                            touchMode = 1;
                            lastTouchPoint.set(motionEvent.getX(), motionEvent.getY());
                        }
                        // Each move scales by the step since the last one and then keeps the new
                        // spacing as the baseline.
                        if (touchMode == 3) {
                            float spacingSquared = spacingSquared(motionEvent);
                            // Ratio of squared spacings, so its root is the scale factor, the
                            // distance ratio: fingers moving from 100 to 110 px apart give 12100 /
                            // 10000 = 1.21, which zooms by 1.1.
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
                        // The pointer-up event still counts the lifting pointer, so it returns
                        // before the code after the switch can run and replace this with mode
                        // 3.
                        touchMode = 2;
                        return true;
                }
                // runs after every case but pointer-up; throws with one pointer, keeping the mode above
                lastDistance = spacingSquared(motionEvent);
                angle = rotationAngle(motionEvent);
                // Reached only when the event has two or more pointers, so every multi-touch event
                // but the pointer-up ends in mode 3 and resets the baseline spacing.
                touchMode = 3;
                computeMidPoint(midPoint, motionEvent);
            } catch (Exception exception) {
                // One-pointer events land here once their case has run, so plain taps and drags
                // print this too.
                System.out.println("error:" + exception.getMessage());
            }
            // Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
            // coming to this listener.
            return true;
        }
    }
}
