/*
 * Mirrors one bitmap across five image views of a frame layout, and turns one- and two-finger
 * touches on the first view into pan and zoom calls on a MaskScrollImageViewTouch. onCreateView
 * must run before anything else, because it binds the views, shows Effect2DScreen.sourceBitmap in
 * the first view and attaches the touch handler. The handler keeps its gesture state in fragment
 * fields that carry over from one event to the next. Each touch, and each zoom-view state change,
 * is reported to editListener when one is set. Bitmaps the zoom view passes to its change listener
 * go through setCurrentBitmap, which shows them in all five views and recycles the bitmap held
 * before.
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
import pritero.fdahb.fdskaho.screen.Effect2DScreen;

public class PlainShapeFrame5Fragment extends BaseShapeFragment {

    /**
     * Midpoint of pointers 0 and 1, refreshed whenever a two-finger event reaches the end of
     * onTouch.
     */
    PointF midPoint = new PointF();
    /**
     * Position of the last one-finger event; each drag step pans by the offset from it.
     */
    PointF lastPoint = new PointF();
    // 1 = drag, 2 = pointer lifted, 3 = pinch zoom
    int touchMode = 0;
    /**
     * Squared distance between pointers 0 and 1 on the last two-finger event. Each path that sets
     * touchMode to 3 stores a fresh value here first, so the start value 5 is not used as a
     * divisor.
     */
    float lastSpan = 5.0F;
    public Frame2dFragment1.Frame1ChangeListener editListener;
    View rootView;
    Bitmap sourceBitmap;
    /**
     * The bitmap last accepted by setCurrentBitmap. showSourceBitmap does not store into it, so
     * the first bitmap accepted recycles nothing.
     */
    Bitmap currentBitmap;

    private ImageView firstImage, colorImage;
    ImageView shape2Image, shape3Image, shape4Image, shape5Image;
    MaskScrollImageViewTouch touchView;
    float rotation;

    /**
     * atan2 of the pointer 0 minus pointer 1 offsets gives degrees from -180 to 180: pointer 0 at
     * (0,10) and pointer 1 at (0,0) give 90.
     */
    private float computeAngle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1)));
    }

    private class TouchHandler implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Reported before the action is read, so even events that later throw count as
            // interaction.
            if (editListener != null) {
                editListener.onInteraction(true);
            }
            try {
                // ACTION_MASK drops the pointer-index bits, so a pointer-up of any finger reaches
                // the same case.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        touchMode = 1;
                        lastPoint.set(event.getX(), event.getY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (touchMode == 1) {
                            if (view == firstImage) {
                                // Pans by the step since the last event: moving from (100,100) to
                                // (110,95) gives panBy(10, -5).
                                touchView.panBy(event.getX() - lastPoint.x, event.getY() - lastPoint.y);
                            }
                            lastPoint.set(event.getX(), event.getY());
                        }
                        // After a finger lifts, the first move only re-anchors lastPoint to the
                        // remaining finger, so the picture does not jump by the gap between the
                        // fingers.
                        if (touchMode == 2) {
                            touchMode = 1;
                            lastPoint.set(event.getX(), event.getY());
                        }
                        if (touchMode == 3) {
                            // Spans are squared: 100 then 110 px give 1.21, scaled by its root 1.1.
                            float span = computeDistanceSquared(event);
                            float scale = span / lastSpan;
                            if (event.getPointerCount() > 1) {
                                touchView.scaleBy((float) Math.sqrt(scale));
                            } else {
                                // With one finger left, the pinch turns back into a drag.
                                touchMode = 1;
                            }
                            lastSpan = span;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        touchMode = 2;
                        // A pointer-up still counts the lifting finger, so with two fingers the
                        // shared block below would read both and restart the pinch; returning
                        // keeps mode 2.
                        return true;
                }
                // On a one-finger event, getX(1) throws and these lines are skipped, leaving the
                // mode from the switch. With two pointers they refresh the state and switch to
                // pinch; the pointer-up returns before reaching them.
                lastSpan = computeDistanceSquared(event);
                rotation = computeAngle(event);
                touchMode = 3;
                computeMidpoint(midPoint, event);

            } catch (Exception e) {
                System.out.println("error:" + e.getMessage());
            }
            // Returning true consumes the event, so this view keeps getting the rest of the
            // gesture.
            return true;
        }
    }

    /**
     * Treats any state change of the zoom view as an edit; the state value is ignored.
     */
    class ScaleListener implements MaskScrollImageViewTouch.OnStateChangeListener {

        ScaleListener() {
        }

        @Override
        public void onStateChanged(int state) {
            if (editListener != null) {
                editListener.onInteraction(true);
            }
        }
    }

    class BitmapCallback implements MaskScrollImageViewTouch.OnBitmapChangeListener {
        BitmapCallback() {
        }

        @Override
        public void onBitmapChanged(Bitmap bitmap) {
            setCurrentBitmap(bitmap);
        }
    }

    private void attachTouchListener() {
        firstImage.setOnTouchListener(new TouchHandler());
    }

    private void computeMidpoint(PointF point, MotionEvent event) {
        point.set((event.getX(0) + event.getX(1)) / 2.0F, (event.getY(0) + event.getY(1)) / 2.0F);
    }

    private float computeDistanceSquared(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        // Pointers at (0,0) and (30,40) give 900 + 1600 = 2500; no root is taken here.
        return x * x + y * y;
    }

    private void bindViews() {

        firstImage = (ImageView) rootView.findViewById(R.id.img_1);
        shape2Image = (ImageView) rootView.findViewById(R.id.img_2);
        shape3Image = (ImageView) rootView.findViewById(R.id.img_3);
        shape4Image = (ImageView) rootView.findViewById(R.id.img_4);
        shape5Image = (ImageView) rootView.findViewById(R.id.img_5);

        colorImage = (ImageView) rootView.findViewById(R.id.iv_Shape_color);
        // Starts with the color chosen on Effect2DScreen; setShapeColor replaces it later.
        colorImage.setColorFilter(Effect2DScreen.selectedColor);

        touchView = (MaskScrollImageViewTouch) rootView.findViewById(R.id.mainTouchView);
        touchView.setImageBitmap(Effect2DScreen.sourceBitmap);
        touchView.stateChangeListener = new ScaleListener();
        touchView.bitmapChangeListener = new BitmapCallback();
        touchView.setDoubleTapToZoomEnabled(false);
    }

    private void showSourceBitmap() {
        firstImage.setImageBitmap(sourceBitmap);
    }

    /**
     * colorImage is assigned only in bindViews, so this needs onCreateView to have run.
     */
    @Override
    public void setShapeColor(int color) {
        colorImage.setColorFilter(color);
    }

    public void setCurrentBitmap(Bitmap bitmap) {
        // The old bitmap is recycled only when a different non-null bitmap replaces one that is
        // not yet recycled.
        if ((bitmap != null) && (currentBitmap != bitmap) && (currentBitmap != null) && (!currentBitmap.isRecycled())) {
            currentBitmap.recycle();
        }
        // A null argument clears currentBitmap without recycling it and leaves all five views on
        // their last bitmap.
        currentBitmap = null;
        if (bitmap != null) {
            currentBitmap = bitmap;
            firstImage.setImageBitmap(bitmap);
            shape2Image.setImageBitmap(bitmap);
            shape3Image.setImageBitmap(bitmap);
            shape4Image.setImageBitmap(bitmap);
            shape5Image.setImageBitmap(bitmap);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frame2d_20, container, false);
        // bindViews must come first, since both showSourceBitmap and attachTouchListener use
        // firstImage.
        bindViews();
        sourceBitmap = Effect2DScreen.sourceBitmap;
        showSourceBitmap();
        attachTouchListener();
        return rootView;
    }
}
