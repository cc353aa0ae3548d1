/*
 * Shows one picture in a main image view and three masked shape views, and turns drags and pinches
 * on the main view into panBy and scaleBy calls on a separate MaskScrollImageViewTouch that starts
 * from the shared source bitmap. onCreateView inflates the layout and binds the views, and only
 * then shows the source bitmap and attaches the touch listener, because both of those steps use
 * the bound views. Bitmaps the touch view reports come back through setBitmap, which puts each one
 * into every image view and recycles the one it held before. Touches and touch-view state changes
 * call onInteraction(true) on actionListener whenever one is set.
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

public class Frame2dFragment13 extends BaseShapeFragment {

    View rootView;
    // 源图
    Bitmap sourceBitmap;
    // 当前编辑图
    Bitmap currentBitmap;
    // 图片容器
    MaskScrollImageViewTouch touchView;
    // 触控模式
    int touchMode = 0;
    // 旋转角度
    float angle;
    // 距离
    float lastDistance = 5f;

    /**
     * Null until a caller assigns it; every touch on the main view and every state change of the
     * touch view calls onInteraction(true) on it when set.
     */
    public Frame2dFragment1.Frame1ChangeListener actionListener;

    /**
     * Midpoint of the first two pointers, rewritten at the end of every two-pointer event except a
     * pointer-up.
     */
    PointF midPoint = new PointF();
    /**
     * Position of the single finger at the last down or move, used as the origin for the next pan
     * delta.
     */
    PointF lastTouchPoint = new PointF();

    /**
     * 旋转角度
     */
    private float rotationAngle(MotionEvent motionEvent) {
        // atan2 of pointer 0 minus pointer 1, converted to degrees in the range -180 to 180:
        // pointer 0 at (100,100) and pointer 1 at (0,0) give 45.
        double angle = Math.atan2(motionEvent.getY(0) - motionEvent.getY(1),
                motionEvent.getX(0) - motionEvent.getX(1));
        return (float) Math.toDegrees((double) angle);
    }

    /**
     * 绑定触控listener
     */
    private void bindTouchListener() {

        // Gestures are read from the main image view only; the touch view is moved indirectly
        // through panBy and scaleBy.
        mainImageView.setOnTouchListener(new Frame13TouchHandler());

    }


    /**
     * 计算中心点
     */
    private void computeMidPoint(PointF pointF, MotionEvent motionEvent) {
        // Plain average of the first two pointers: (0,0) and (100,40) give (50,20).
        float x = (motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f;
        float y = (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f;
        pointF.set(x, y);
    }

    /**
     * 计算间隔
     */
    private float spacingSquared(MotionEvent motionEvent) {
        // Returns the squared distance without a square root: pointers 30 px apart on x and 40 px
        // on y give 2500, and the move handler takes the root of the ratio instead.
        float x = motionEvent.getX(0) - motionEvent.getX(1);
        float y = motionEvent.getY(0) - motionEvent.getY(1);
        return (x * x) + (y * y);
    }

    private ImageView mainImageView;
    /**
     * Masked copies of the picture; setBitmap gives all three the same bitmap as the main view.
     */
    PorterShapeImageView shapeImage2, shapeImage3, shapeImage4;

    private ImageView colorTintView;

    /**
     * 绑定组件
     */
    private void bindViews() {

        mainImageView = (ImageView) rootView.findViewById(R.id.img_1);

        shapeImage2 = (PorterShapeImageView) rootView.findViewById(R.id.img_2);
        shapeImage3 = (PorterShapeImageView) rootView.findViewById(R.id.img_3);
        shapeImage4 = (PorterShapeImageView) rootView.findViewById(R.id.img_4);

        colorTintView = (ImageView) rootView.findViewById(R.id.iv_Shape_color);
        // The starting tint is the shared selected color; setShapeColor replaces it later.
        colorTintView.setColorFilter(Effect2DScreen.selectedColor);

        touchView = (MaskScrollImageViewTouch) rootView.findViewById(R.id.mainTouchView);
        touchView.setImageBitmap(Effect2DScreen.sourceBitmap);
        touchView.stateChangeListener = new Frame13ZoomCallback();
        touchView.bitmapChangeListener = new Frame13BitmapCallback();
        touchView.setDoubleTapToZoomEnabled(false);
    }


    /**
     * 绑定图片
     */
    private void showSourceBitmap() {

        mainImageView.setImageBitmap(sourceBitmap);

    }

    /**
     * Needs onCreateView to have run, because colorTintView is assigned in bindViews.
     */
    @Override
    public void setShapeColor(int color) {
        colorTintView.setColorFilter(color);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.frame2d_13, viewGroup, false);
        // Must run before showSourceBitmap and bindTouchListener, which both use the mainImageView
        // it assigns.
        bindViews();
        sourceBitmap = Effect2DScreen.sourceBitmap;
        showSourceBitmap();
        bindTouchListener();
        return rootView;
    }

    /**
     * 绑定图片
     */
    public void setBitmap(Bitmap bitmap) {
        // The old bitmap is recycled only when the new one is non-null, is a different object and
        // the old one is still live, so passing the same bitmap twice keeps it. currentBitmap
        // starts null, so the first call recycles nothing, and the bitmap shown by
        // showSourceBitmap is not tracked here.
        if (bitmap != null && currentBitmap != bitmap && (currentBitmap != null && !currentBitmap.isRecycled())) {
            currentBitmap.recycle();
        }
        // A null argument leaves currentBitmap null and the views still showing their previous
        // bitmap.
        currentBitmap = null;
        if (bitmap != null) {
            currentBitmap = bitmap;
            mainImageView.setImageBitmap(bitmap);
            shapeImage2.setImageBitmap(bitmap);
            shapeImage3.setImageBitmap(bitmap);
            shapeImage4.setImageBitmap(bitmap);
        }
    }

    class Frame13BitmapCallback implements MaskScrollImageViewTouch.OnBitmapChangeListener {
        @Override
        public void onBitmapChanged(Bitmap bitmap) {
            // Every bitmap the touch view reports is routed here, so each one is recycled when a
            // different one arrives.
            setBitmap(bitmap);
        }
    }

    class Frame13ZoomCallback implements MaskScrollImageViewTouch.OnStateChangeListener {
        @Override
        public void onStateChanged(int i) {
            // The state value is ignored; any change counts as an interaction.
            if (actionListener != null) {
                actionListener.onInteraction(true);
            }
        }
    }

    private class Frame13TouchHandler implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (actionListener != null) {
                actionListener.onInteraction(true);
            }
            try {
                // A second finger landing (ACTION_POINTER_DOWN) falls through to
                // the code below, which starts scaling.
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        touchMode = 1;
                        lastTouchPoint.set(motionEvent.getX(), motionEvent.getY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Panning moves by the change since the last event: a finger going from
                        // (50,50) to (60,45) calls panBy(10,-5).
                        if (touchMode == 1) {
                            if (view == mainImageView) {
                                touchView.panBy(motionEvent.getX() - lastTouchPoint.x, motionEvent.getY() - lastTouchPoint.y);
                            }
                            lastTouchPoint.set(motionEvent.getX(), motionEvent.getY());
                        }
                        // Mode 2 follows a lifted finger. The first move only resets the origin,
                        // so the remaining finger's distance from the old point is not applied as
                        // a pan.
                        if (touchMode == 2) {
                            touchMode = 1;
                            lastTouchPoint.set(motionEvent.getX(), motionEvent.getY());
                        }
                        // Each move scales by the change since the previous move, then stores the
                        // new spacing, so the steps compound instead of repeating.
                        if (touchMode == 3) {
                            float spacingSquared = spacingSquared(motionEvent);
                            // Squared spacings make the factor the square of the distance ratio:
                            // 100 to 110 px apart gives 12100 / 10000 = 1.21, a zoom of 1.1.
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
                        // Pointer-up still counts the lifting pointer, so it returns before the
                        // code after the switch can overwrite this with mode 3.
                        touchMode = 2;
                        return true;
                }
                // runs after every case but pointer-up; throws with one pointer, keeping the mode above
                lastDistance = spacingSquared(motionEvent);
                angle = rotationAngle(motionEvent);
                // Reached only with two or more pointers, so each multi-touch event but the
                // pointer-up ends in mode 3 with a fresh baseline spacing.
                touchMode = 3;
                computeMidPoint(midPoint, motionEvent);
            } catch (Exception exception) {
                // Events with one pointer reach here once their case has run, so this also prints
                // on ordinary down, move and up events.
                System.out.println("error:" + exception.getMessage());
            }
            // Consuming every event, ACTION_DOWN included, keeps the rest of the gesture coming to
            // this listener.
            return true;
        }
    }
}
