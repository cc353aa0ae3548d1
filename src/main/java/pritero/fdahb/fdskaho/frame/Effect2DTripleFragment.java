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

/**
 * Shows the shared source bitmap in a base view and two shape views. Pan and pinch gestures on the
 * base view are forwarded to the touch view.
 */
public class Effect2DTripleFragment extends BaseShapeFragment {

	View rootView2;
	PorterShapeImageView shapeImageOne2, shapeImageTwo2;
	Bitmap sourceBitmap2, resultBitmap2;
	private ImageView baseImage;
	private ImageView shapeColorImage;

	MaskScrollImageViewTouch touchView2;
	public Frame1ChangeListener zoomCallback2;
	PointF lastTouchPoint2 = new PointF(), midPoint2 = new PointF();
	int touchMode2 = 0;
	/**
	 * Line 183 always sets this just before touchMode becomes 3, so the 5f starting value is never
	 * the divisor at line 171.
	 */
	float touchSpacing2 = 5f;
	float touchAngle2;

	private float calcTouchAngle(MotionEvent motionEvent) {
		double delta_x = (motionEvent.getX(0) - motionEvent.getX(1));
		double delta_y = (motionEvent.getY(0) - motionEvent.getY(1));
		double radians = Math.atan2(delta_y, delta_x);

		return (float) Math.toDegrees(radians);
	}

	private void attachTouchListener() {

		baseImage.setOnTouchListener(new ShapeTouchListener());

	}

	private void computeMidpoint(PointF pointF, MotionEvent motionEvent) {
		float f = motionEvent.getX(0) + motionEvent.getX(1);
		float f1 = motionEvent.getY(0) + motionEvent.getY(1);
		pointF.set((float) (f / 2D), (float) (f1 / 2D));
	}

	// Squared distance between the first two pointers
	private float computeSpacing(MotionEvent motionEvent) {
		// For pointers at (0,0) and (30,40) this returns 2500, not 50. A ratio of two spacings is
		// therefore a squared distance ratio.
		float f = motionEvent.getX(0) - motionEvent.getX(1);
		float f1 = motionEvent.getY(0) - motionEvent.getY(1);
		return f * f + f1 * f1;
	}

	private void bindViews() {
		baseImage = (ImageView) rootView2.findViewById(R.id.img_1);
		shapeImageOne2 = (PorterShapeImageView) rootView2.findViewById(R.id.img_2);
		shapeImageTwo2 = (PorterShapeImageView) rootView2.findViewById(R.id.img_3);
		shapeColorImage = (ImageView) rootView2.findViewById(R.id.iv_Shape_color);
		shapeColorImage.setColorFilter(Effect2DScreen.selectedColor);

		touchView2 = (MaskScrollImageViewTouch) rootView2.findViewById(R.id.mainTouchView);
		touchView2.setImageBitmap(Effect2DScreen.sourceBitmap);
		touchView2.stateChangeListener = new ZoomListener();
		touchView2.bitmapChangeListener = new BitmapCallback();
		touchView2.setDoubleTapToZoomEnabled(false);
	}

	private void showSourceBitmap() {
		baseImage.setImageBitmap(sourceBitmap2);
	}

	@Override
	public void setShapeColor(int color) {
		shapeColorImage.setColorFilter(color);
	}

	/**
	 * Display the result bitmap
	 */
	public void setResultBitmap(Bitmap inputBitmap) {

		// The old result is recycled only when a different bitmap replaces it. Recycling the
		// incoming one would leave all three views drawing a recycled bitmap. A null input only
		// clears the field.
		if (inputBitmap != null && resultBitmap2 != inputBitmap && resultBitmap2 != null && !resultBitmap2.isRecycled()) {
			// If we had previously created a bitmap, then do some cleanup
			resultBitmap2.recycle();
		}
		resultBitmap2 = null;
		if (inputBitmap != null) {
			resultBitmap2 = inputBitmap;
			// Display the bitmap
			baseImage.setImageBitmap(inputBitmap);
			shapeImageOne2.setImageBitmap(inputBitmap);
			shapeImageTwo2.setImageBitmap(inputBitmap);
		}
	}

	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {

		rootView2 = paramLayoutInflater.inflate(R.layout.frame2d_30, paramViewGroup, false);
		bindViews();

		sourceBitmap2 = Effect2DScreen.sourceBitmap;
		showSourceBitmap();
		// Attach touch listener to main image
		attachTouchListener();
		return rootView2;
	}

	class BitmapCallback implements MaskScrollImageViewTouch.OnBitmapChangeListener {

		BitmapCallback() {
		}

		@Override
		public void onBitmapChanged(Bitmap paramBitmap) {
			setResultBitmap(paramBitmap);
		}
	}

	class ZoomListener implements MaskScrollImageViewTouch.OnStateChangeListener {

		ZoomListener() {
		}

		@Override
		public void onStateChanged(int paramInt) {

			if (zoomCallback2 != null) {
				zoomCallback2.onInteraction(true);
			}
		}
	}

	private class ShapeTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View paramView, MotionEvent event) {

			if (zoomCallback2 != null) {
				zoomCallback2.onInteraction(true);
			}

			try {

				// ACTION_MASK drops the pointer index bits, so a POINTER_UP for any finger reaches
				// its case.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					touchMode2 = 1;
					lastTouchPoint2.set(event.getX(), event.getY());
					break;
				case MotionEvent.ACTION_POINTER_UP:
					touchMode2 = 2;
					return true;
				case MotionEvent.ACTION_MOVE:

					if (touchMode2 == 1) {
						if (paramView == baseImage) {
							touchView2.panBy(event.getX() - lastTouchPoint2.x, event.getY() - lastTouchPoint2.y);
						}
						lastTouchPoint2.set(event.getX(), event.getY());
					} else if (touchMode2 == 2) {
						touchMode2 = 1;
						lastTouchPoint2.set(event.getX(), event.getY());
					} else if (touchMode2 == 3) {
						float spacing = computeSpacing(event);
						// Because spacing is squared, fingers moving from 100 to 110 px apart give
						// 12100 / 10000, whose square root 1.1 is the scale.
						float scale = spacing / touchSpacing2;
						if (event.getPointerCount() > 1) {
							touchView2.scaleBy((float) Math.sqrt(scale));
						} else {
							touchMode2 = 1;
						}
						touchSpacing2 = spacing;
					}

					break;
				}

				// getX(1) throws while only one pointer is down. The catch then skips these four
				// lines, so touchMode keeps the value set in the switch. With two or more
				// pointers, every event but POINTER_UP ends in mode 3.
				touchSpacing2 = computeSpacing(event);
				touchAngle2 = calcTouchAngle(event);
				touchMode2 = 3;
				computeMidpoint(midPoint2, event);

			} catch (Exception ed) {
				System.out.println("error:" + ed.getMessage());
			}
			// Returning true consumes ACTION_DOWN, which keeps the gesture's later MOVE and UP
			// events coming to this listener.
			return true;
		}
	}

}
