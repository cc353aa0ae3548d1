/*
 * Shows the shared source bitmap from Effect3D_Screen in a zoomable touch view, and copies each
 * bitmap that view reports into three image views. onCreateView inflates the layout, binds the
 * views and puts the source in the first image view, then attaches the touch handler to that image
 * view. Drags and pinches there pan or scale the touch view, with gesture state kept across events
 * in mode, lastPoint and spacing. Each touch and each touch-view state change is first reported to
 * the optional listener.
 */
package pritero.effect3d;

import android.app.Fragment;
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
import pritero.fdahb.fdskaho.screen.Effect3D_Screen;

public class Effect1Fragment extends Fragment {

    /**
     * May be null. When set, it gets onInteraction(true) at the start of every touch on the first
     * image view and on every touch-view state change.
     */
    public Frame1ChangeListener listener;
    Bitmap bitmap;
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;


    Bitmap original;
    MaskScrollImageViewTouch touchView;
    View rootView;
    // 1 = dragging, 2 = a pointer went up, 3 = pinching
    int mode = 0;
    float rotation;
    /**
     * Mode 3 is set only just after this is measured, so a scale step always divides by a squared
     * distance taken from a real two-pointer event.
     */
    float spacing = 5.0f;
    PointF midPoint = new PointF();
    /**
     * Position at the previous drag event. Each pan moves by the difference from this point.
     */
    PointF lastPoint= new PointF();
    /**
     * Takes atan2 of (y0 - y1, x0 - x1) in degrees, between -180 and 180. Pointer 0 at (10, 10)
     * and pointer 1 at (0, 0) give 45.
     */
    private float angle(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    private void setTouchListener() {
        imageView1.setOnTouchListener(new TouchHandler());
    }

    private void computeMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Leaves out the square root, so the caller takes a single root of the ratio. Pointers at (0,
     * 0) and (30, 40) give 2500. With one pointer, getX(1) throws, and onTouch depends on that.
     */
    private float distanceSquared(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        float result = x * x + y * y;
        return result;
    }

    private void findViews() {

        imageView1 = (ImageView) rootView.findViewById(R.id.img_1);
        imageView2 = (ImageView) rootView.findViewById(R.id.img_2);
        imageView3 = (ImageView) rootView.findViewById(R.id.img_3);
        touchView = (MaskScrollImageViewTouch) rootView.findViewById(R.id.mainTouchView);

        touchView.setImageBitmap(Effect3D_Screen.sourceBitmap);

        touchView.stateChangeListener = new StateHandler();
        touchView.bitmapChangeListener = new BitmapHandler();
        touchView.setDoubleTapToZoomEnabled(false);
    }

    private void showOriginal() {
        imageView1.setImageBitmap(original);
    }

    /**
     * The old bitmap is recycled only when a different one arrives, so passing the same instance
     * again keeps it usable. Null clears the field, recycles nothing and leaves the views
     * unchanged.
     */
    public void setBitmap(final Bitmap bitmap) {

        if (bitmap != null && this.bitmap != bitmap) {
            Bitmap old = this.bitmap;
            if ((old != null) && (!old.isRecycled())) {
                this.bitmap.recycle();
            }
        }
        this.bitmap = null;
        if (bitmap != null) {
            this.bitmap = bitmap;
            // This replaces the source that showOriginal put in the first view, so all three views
            // now show the same bitmap.
            imageView1.setImageBitmap(bitmap);
            imageView2.setImageBitmap(bitmap);
            imageView3.setImageBitmap(bitmap);
        }
    }

    /**
     * findViews must bind imageView1 before showOriginal and setTouchListener use it. The touch
     * view and original both read the same static source bitmap.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        rootView = inflater.inflate(R.layout.effect_1_3d, container, false);
        findViews();
        original=Effect3D_Screen.sourceBitmap;

        showOriginal();
        setTouchListener();
        return rootView;

    }

    private class TouchHandler implements View.OnTouchListener {


        /**
         * Always returns true, so the view keeps getting the rest of the gesture after
         * ACTION_DOWN.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (listener != null) {
                listener.onInteraction(true);
            }
            try {

                // Masking removes the pointer-index bits. ACTION_POINTER_DOWN has no case, so a
                // second finger goes straight to the block after the switch, which sets mode 3.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_DOWN:

                        mode = 1;
                        lastPoint.set(event.getX(), event.getY());
                        break;


                    case MotionEvent.ACTION_UP:
                        break;


                    // This event still counts the pointer being lifted, so it has at least two
                    // pointers. Without this return, the block after the switch would set mode
                    // back to 3.
                    case MotionEvent.ACTION_POINTER_UP:

                        mode = 2;
                        return true;

                    case MotionEvent.ACTION_MOVE:

                        // This runs before the mode 2 check, so the move that turns mode 2 into 1
                        // only re-anchors lastPoint. Panning starts again on the next move. A move
                        // from (100, 200) to (110, 195) pans by (10, -5).
                        if (mode == 1)
                        {
                            if (v == imageView1)
                            {
                                touchView.panBy(event.getX() - lastPoint.x, event.getY() - lastPoint.y);
                            }
                            lastPoint.set(event.getX(), event.getY());
                        }

                        // Re-anchors on the remaining pointer so the drag does not jump by the gap
                        // between the lifted finger and the remaining one.
                        if (mode == 2) {
                            mode = 1;
                            lastPoint.set(event.getX(), event.getY());
                        }
                        if (mode == 3) {

                            float newDist = distanceSquared(event);
                            // This is a ratio of squared distances, so its square root is
                            // the spread ratio. Going from 100 px to 110 px apart gives 12100 /
                            // 10000 = 1.21, a step of 1.1.
                            float scale = newDist / spacing;

                            if (event.getPointerCount() > 1) {
                                touchView.scaleBy((float) Math.sqrt(scale));
                            } else {
                                mode = 1;
                            }
                            spacing = newDist;

                        }
                        break;

                }

                // Runs after every case but ACTION_POINTER_UP. With one pointer, getX(1) is out of
                // range and throws, so the catch skips these lines. Any other two-pointer event
                // ends with mode 3 and a fresh spacing.
                spacing = distanceSquared(event);
                rotation = angle(event);
                mode = 3;
                computeMidPoint(midPoint, event);
            } catch (Exception e) {
                // Catches the out-of-range index thrown on each single-pointer event as well as
                // any other error, and only prints it.
                System.out.println("error:" + e.getMessage());
            }
            return true;
        }
    };

    /**
     * The parameter hides the mode field, so the touch gesture state stays as it is. Only the
     * interaction is reported.
     */
    class StateHandler implements MaskScrollImageViewTouch.OnStateChangeListener {
        @Override
        public void onStateChanged(int mode) {
            if (listener != null) {
                listener.onInteraction(true);
            }
        }


    }
    /**
     * Sends each bitmap the touch view reports to setBitmap, which recycles the one it replaces
     * and shows the new one in all three image views.
     */
    class BitmapHandler implements MaskScrollImageViewTouch.OnBitmapChangeListener {

        @Override
        public void onBitmapChanged(Bitmap bitmap) {
            setBitmap(bitmap);
        }



    }

}
