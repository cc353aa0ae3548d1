/*
 * Mirrors pinch and drag gestures on a base image onto a hidden zoomable touch view, and shows
 * whatever bitmap that view produces in the base image and two shape views. onCreateView inflates
 * the layout, then bindViews finds the views and wires the touch view's two callbacks, and only
 * then is the touch listener attached. Touch handling and the touch view's callbacks share
 * touchMode, lastTouchPoint and touchSpacing. Every touch event and state change also reports an
 * interaction to zoomCallback when one is set.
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

public class Effect2DTripleFragment extends BaseShapeFragment {

	View rootView;
	PorterShapeImageView shapeImageOne, shapeImageTwo;
	Bitmap sourceBitmap, resultBitmap;
	private ImageView baseImage;
	private ImageView shapeColorImage;

	MaskScrollImageViewTouch touchView;
	public Frame1ChangeListener zoomCallback;
	PointF lastTouchPoint = new PointF(), midPoint = new PointF();
	/**
	 * 0 before any touch, 1 one-finger pan, 2 just after a pointer lifted, 3 two-finger pinch.
	 */
	int touchMode = 0;
	/**
	 * This is always set just before touchMode becomes 3, so the 5f starting value is never the
	 * divisor in the pinch branch.
	 */
	float touchSpacing = 5f;
	float touchAngle;

	/**
	 * Angle in degrees of the line from pointer 1 to pointer 0, from -180 to 180; pointer 0 at
	 * (10,10) and pointer 1 at (0,0) gives 45.
	 */
	private float calcTouchAngle(MotionEvent motionEvent) {
		double delta_x = (motionEvent.getX(0) - motionEvent.getX(1));
		double delta_y = (motionEvent.getY(0) - motionEvent.getY(1));
		double radians = Math.atan2(delta_y, delta_x);

		return (float) Math.toDegrees(radians);
	}

	private void attachTouchListener() {

		baseImage.setOnTouchListener(new ShapeTouchListener());

	}

	/**
	 * Pointers at (0,0) and (100,50) give (50,25).
	 */
	private void computeMidpoint(PointF pointF, MotionEvent motionEvent) {
		float x = motionEvent.getX(0) + motionEvent.getX(1);
		float y = motionEvent.getY(0) + motionEvent.getY(1);
		pointF.set((float) (x / 2D), (float) (y / 2D));
	}

	// Squared distance between the first two pointers
	private float computeSpacing(MotionEvent motionEvent) {
		float x = motionEvent.getX(0) - motionEvent.getX(1);
		float y = motionEvent.getY(0) - motionEvent.getY(1);
		return x * x + y * y;
	}

	/**
	 * Needs rootView to be inflated first, since every view is looked up inside it.
	 */
	private void bindViews() {
		baseImage = (ImageView) rootView.findViewById(R.id.img_1);
		shapeImageOne = (PorterShapeImageView) rootView.findViewById(R.id.img_2);
		shapeImageTwo = (PorterShapeImageView) rootView.findViewById(R.id.img_3);
		shapeColorImage = (ImageView) rootView.findViewById(R.id.iv_Shape_color);
		shapeColorImage.setColorFilter(Effect2DScreen.selectedColor);

		touchView = (MaskScrollImageViewTouch) rootView.findViewById(R.id.mainTouchView);
		touchView.setImageBitmap(Effect2DScreen.sourceBitmap);
		touchView.stateChangeListener = new ZoomListener();
		touchView.bitmapChangeListener = new BitmapCallback();
		touchView.setDoubleTapToZoomEnabled(false);
	}

	private void showSourceBitmap() {
		baseImage.setImageBitmap(sourceBitmap);
	}

	@Override
	public void setShapeColor(int color) {
		// Replaces the tint that bindViews set from Effect2DScreen.selectedColor.
		shapeColorImage.setColorFilter(color);
	}

	/**
	 * Display the result bitmap
	 */
	public void setResultBitmap(Bitmap inputBitmap) {

		// The old result is freed only when a different, non-null bitmap replaces it, so handing
		// in the same bitmap again keeps it drawable.
		if (inputBitmap != null && resultBitmap != inputBitmap && resultBitmap != null && !resultBitmap.isRecycled()) {
			// If we had previously created a bitmap, then do some cleanup
			resultBitmap.recycle();
		}
		// A null input leaves the field null and the views keep showing their last bitmap.
		resultBitmap = null;
		if (inputBitmap != null) {
			resultBitmap = inputBitmap;
			// Display the bitmap
			baseImage.setImageBitmap(inputBitmap);
			shapeImageOne.setImageBitmap(inputBitmap);
			shapeImageTwo.setImageBitmap(inputBitmap);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.frame2d_30, container, false);
		bindViews();

		sourceBitmap = Effect2DScreen.sourceBitmap;
		showSourceBitmap();
		// Attach touch listener to main image
		attachTouchListener();
		return rootView;
	}

	class BitmapCallback implements MaskScrollImageViewTouch.OnBitmapChangeListener {

		BitmapCallback() {
		}

		@Override
		public void onBitmapChanged(Bitmap bitmap) {
			setResultBitmap(bitmap);
		}
	}

	class ZoomListener implements MaskScrollImageViewTouch.OnStateChangeListener {

		ZoomListener() {
		}

		@Override
		public void onStateChanged(int state) {

			if (zoomCallback != null) {
				zoomCallback.onInteraction(true);
			}
		}
	}

	private class ShapeTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {

			if (zoomCallback != null) {
				zoomCallback.onInteraction(true);
			}

			try {

				// Masking drops the pointer index bits, so lifting any finger matches
				// ACTION_POINTER_UP.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					touchMode = 1;
					lastTouchPoint.set(event.getX(), event.getY());
					break;
				case MotionEvent.ACTION_POINTER_UP:
					touchMode = 2;
					// Returning here keeps the block below from setting mode 3 again; the next
					// MOVE takes the mode-2 branch.
					return true;
				case MotionEvent.ACTION_MOVE:

					if (touchMode == 1) {
						if (view == baseImage) {
							// Moving from (100,100) to (110,95) pans by (10,-5).
							touchView.panBy(event.getX() - lastTouchPoint.x, event.getY() - lastTouchPoint.y);
						}
						lastTouchPoint.set(event.getX(), event.getY());
					} else if (touchMode == 2) {
						// Takes a fresh anchor without panning, so the finger that stays down
						// doesn't jump the image by its offset from the lifted finger.
						touchMode = 1;
						lastTouchPoint.set(event.getX(), event.getY());
					} else if (touchMode == 3) {
						float spacing = computeSpacing(event);
						// Because spacing is squared, fingers moving from 100 to 110 px apart give
						// 12100 / 10000, whose square root 1.1 is the scale.
						float scale = spacing / touchSpacing;
						if (event.getPointerCount() > 1) {
							touchView.scaleBy((float) Math.sqrt(scale));
						} else {
							// A pinch reduced to one finger falls back to panning.
							touchMode = 1;
						}
						touchSpacing = spacing;
					}

					break;
				}

				// getX(1) throws while only one pointer is down. The catch then skips these four
				// lines, so touchMode keeps the value set in the switch. With two or more
				// pointers, every event but POINTER_UP ends in mode 3.
				touchSpacing = computeSpacing(event);
				touchAngle = calcTouchAngle(event);
				touchMode = 3;
				computeMidpoint(midPoint, event);

			} catch (Exception e) {
				// Any exception is only printed, and the event is still consumed.
				System.out.println("error:" + e.getMessage());
			}
			// Consuming every event keeps the MOVE events of the gesture coming to this listener.
			return true;
		}
	}

}
