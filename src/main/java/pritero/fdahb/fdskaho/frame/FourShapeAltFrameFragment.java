/*
 * Shows one picture in five image views, a plain ImageView and four PorterShapeImageView shapes,
 * next to a tinted colour view. Effect2DScreen.sourceBitmap is loaded into a
 * MaskScrollImageViewTouch, and setShapeBitmap copies every bitmap that view reports into all
 * five. One- and two-finger gestures on the first image are turned into panBy and scaleBy on the
 * touch view. Touches and state changes of that view are reported to shapeListener when it is set.
 * onCreateView has to run first, as setShapeColor, setShapeBitmap and the touch handler rely on
 * the views it binds.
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

public class FourShapeAltFrameFragment extends BaseShapeFragment {
    Bitmap currentBitmap;  // Currently displayed bitmap
    Bitmap defaultBitmap;  // Default bitmap to show initially
    private ImageView firstImage;
    PointF lastPoint = new PointF();
    PointF midPoint = new PointF();
    float previousSpan = 5.0F;   // For pinch distance measurement
    float rotationAngle;
    PorterShapeImageView shapeImage2;
    PorterShapeImageView shapeImage3;
    PorterShapeImageView shapeImage4;
    PorterShapeImageView shapeImage5;
    private ImageView shapeColorView;
    View rootView;
    public Frame2dFragment1.Frame1ChangeListener shapeListener;
    int touchMode = 0;  // 1 = drag, 2 = a finger was lifted, 3 = pinch
    /**
     * Passes each bitmap from the touch view to setShapeBitmap, keeping all five image views on
     * the touch view's current bitmap.
     */
    class FourShapeAltBitmapCallback implements MaskScrollImageViewTouch.OnBitmapChangeListener {

        @Override
        public void onBitmapChanged(Bitmap bitmap) {
            setShapeBitmap(bitmap);
        }
    }

    class FourShapeAltColorCallback implements MaskScrollImageViewTouch.OnStateChangeListener {

        @Override
        public void onStateChanged(int state) {
            // Only the interaction is reported; the state value itself is ignored here.
            if (shapeListener != null) {
                shapeListener.onInteraction(true);
            }
        }
    }

    MaskScrollImageViewTouch mainTouchView;

    private class FourShapeAltTouchHandler implements View.OnTouchListener {
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if(shapeListener != null) {
                shapeListener.onInteraction(true);
            }
            try {
                // The mask removes the pointer index bits. ACTION_POINTER_DOWN has no case, so a
                // second finger falls through to the block after the switch and begins a pinch in
                // mode 3.
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        touchMode = 1;
                        lastPoint.set(motionEvent.getX(), motionEvent.getY());
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (touchMode == 1) {
                            // Only firstImage carries this handler, so the test passes for every
                            // event. Pointer 0 going from (40, 60) to (50, 55) pans by (10, -5).
                            if(view == firstImage) {
                                mainTouchView.panBy(
                                        motionEvent.getX() - lastPoint.x, motionEvent.getY() - lastPoint.y
                                );
                            }
                            lastPoint.set(motionEvent.getX(), motionEvent.getY());
                        }

                        // Placed after the mode 1 block, so this move only re-anchors on the
                        // finger that stayed. The jump from the lifted finger's position is never
                        // panned.
                        if (touchMode == 2) {
                            touchMode = 1;
                            lastPoint.set(motionEvent.getX(), motionEvent.getY());
                        }

                        if (touchMode == 3) {
                            float span = pointerSpanSquared(motionEvent);
                            // Ratio of squared spans: fingers going from 100 to 110 px apart give
                            // 1.21, and its square root 1.1 is the zoom.
                            float scale = span / previousSpan;

                            if (motionEvent.getPointerCount() > 1) {
                                // The square root of the squared ratio is the distance ratio:
                                // above 1 when the fingers spread apart, below 1 when they pinch
                                // in.
                                mainTouchView.scaleBy((float) Math.sqrt(scale));
                            } else {
                                touchMode = 1;
                            }
                            // Each move applies only its own step, so steps of 1.1 and then 1.1
                            // multiply to 1.21.
                            previousSpan = span;
                        }
                        break;

                    // The event still includes the finger being lifted, so without returning here
                    // the block below would see two pointers and set mode 3.
                    case MotionEvent.ACTION_POINTER_UP:
                        touchMode = 2;
                        return true;
                }
                // Runs after every event but pointer-up; one pointer makes getX(1) throw, caught below
                previousSpan = pointerSpanSquared(motionEvent);
                rotationAngle = pointerAngle(motionEvent);
                // Any event still carrying two pointers ends in mode 3 here, whatever the switch
                // set; the pointer-up of one of them returned above and keeps mode 2.
                touchMode = 3;
                computeMidpoint(midPoint, motionEvent);
            } catch (Exception ex) {
                // One-finger down and move events finish here; anything the switch already set,
                // such as mode 1 or lastPoint, stays.
                System.out.println("error:"+ex.getMessage());
            }
            return true;
        }
        // Rotation angle in degree
        private float pointerAngle(MotionEvent event) {
            // Gives the angle of pointer 0 relative to pointer 1, from -180 to 180. With y growing
            // downward, pointer 0 directly below pointer 1 gives 90.
            double radians = Math.atan2(event.getY(0) - event.getY(1),
                event.getX(0) - event.getX(1));
            return (float) Math.toDegrees(radians);
        }
    }

    private void bindTouchListener() {
        firstImage.setOnTouchListener(new FourShapeAltTouchHandler());
    }

    /**
     * The square root is left out: pointers at (0, 0) and (30, 40) give 2500, not 50. A single
     * pointer makes getX(1) throw.
     */
    private float pointerSpanSquared(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return dx * dx + dy * dy;
    }

    private void computeMidpoint(PointF destination, MotionEvent event) {
        float midX = (event.getX(0) + event.getX(1)) / 2;
        float midY = (event.getY(0) + event.getY(1)) / 2;
        destination.set(midX, midY);
    }
    private void bindViews() {
        firstImage = (ImageView) rootView.findViewById(R.id.img_1);
        shapeImage2 = (PorterShapeImageView) rootView.findViewById(R.id.img_2);
        shapeImage3 = (PorterShapeImageView) rootView.findViewById(R.id.img_3);
        shapeImage4 = (PorterShapeImageView) rootView.findViewById(R.id.img_4);
        shapeImage5 = (PorterShapeImageView) rootView.findViewById(R.id.img_5);
        shapeColorView = (ImageView) rootView.findViewById(R.id.iv_Shape_color);
        shapeColorView.setColorFilter(Effect2DScreen.selectedColor);
        mainTouchView = (MaskScrollImageViewTouch)rootView.findViewById(R.id.mainTouchView);
        mainTouchView.setImageBitmap(Effect2DScreen.sourceBitmap);
        mainTouchView.stateChangeListener =new FourShapeAltColorCallback();
        mainTouchView.bitmapChangeListener =new FourShapeAltBitmapCallback();
        mainTouchView.setDoubleTapToZoomEnabled(false);
    }

    @Override
    public void setShapeColor(int color) {
        shapeColorView.setColorFilter(color);
    }
    /**
     * Only the first image receives the default bitmap; the shape views receive nothing until the
     * first bitmap callback.
     */
    private void showDefaultBitmap() {
        firstImage.setImageBitmap(defaultBitmap);
    }

    /**
     * The previous bitmap is recycled only when a different non-null one comes in. A null argument
     * clears currentBitmap but leaves the views on the old image.
     */
    public void setShapeBitmap(Bitmap bitmap) {
        if(bitmap != null && currentBitmap != bitmap && currentBitmap != null && !currentBitmap.isRecycled()) {
            currentBitmap.recycle();
        }
        currentBitmap = null;
        if(bitmap != null) {
            currentBitmap = bitmap;
            firstImage.setImageBitmap(bitmap);
            shapeImage2.setImageBitmap(bitmap);
            shapeImage3.setImageBitmap(bitmap);
            shapeImage4.setImageBitmap(bitmap);
            shapeImage5.setImageBitmap(bitmap);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frame2d_8, container, false);
        bindViews();
        // The default never enters currentBitmap, so the first reported bitmap cannot recycle the
        // shared source bitmap.
        defaultBitmap = Effect2DScreen.sourceBitmap;
        showDefaultBitmap();
        bindTouchListener();
        return rootView;
    }
}
