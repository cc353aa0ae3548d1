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
import pritero.fdahb.fdskaho.frame.Frame2dFragment1;
import pritero.fdahb.fdskaho.imagezoom.MaskScrollImageViewTouch;
import pritero.fdahb.fdskaho.screen.Effect3D_Screen;

/**
 * Mirrors the zoom view's output into three image views. Touches on the first image view pan and
 * pinch the zoom view.
 */
public class Effect6Fragment extends Fragment {

	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView imageView3;

	MaskScrollImageViewTouch zoomView;
	View rootView;
	Bitmap originalBitmap, currentBitmap;
	PointF midPoint = new PointF();
	PointF lastPoint = new PointF();
	int touchMode = 0;
	float lastAngle, spacing = 5f;

	public Frame2dFragment1.Frame1ChangeListener callback;

	/**
	 * Angle of pointer 0 relative to pointer 1, in degrees from -180 to 180.
	 */
	private float calculateAngle(MotionEvent event) {
		return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1),
				event.getX(0) - event.getX(1)));
	}

	private void setupTouchListener() {

		imageView1.setOnTouchListener(new TouchHandler());
	}

	private void calculateMidpoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/** Returns the squared distance between the first two pointers. */
	private float calculateSpacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return x * x + y * y;
	}

	class BitmapListener implements MaskScrollImageViewTouch.OnBitmapChangeListener {
		@Override
		public void onBitmapChanged(Bitmap bitmap) {
			setCurrentBitmap(bitmap);
		}
	}

	

	private class TouchHandler implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (callback != null) {
				callback.onInteraction(true);
			}
			try {
				// Mode 1 drags, mode 2 follows a lift, and mode 3 pinches.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					touchMode = 1;
					lastPoint.set(event.getX(), event.getY());
					break;
				case MotionEvent.ACTION_UP:
					break;
				case MotionEvent.ACTION_MOVE:
					if (touchMode == 1) {
						if (v == imageView1) {
							zoomView.panBy(event.getX() - lastPoint.x,
									event.getY() - lastPoint.y);
						}
						// Updated on every move, so panBy gets the step since the previous event
						// rather than since the down.
						lastPoint.set(event.getX(), event.getY());
					}

					// Re-anchors without moving, so the drag does not jump to the remaining
					// finger.
					if (touchMode == 2) {
						touchMode = 1;
						lastPoint.set(event.getX(), event.getY());
					}
					if (touchMode == 3) {
						float newSpacing = calculateSpacing(event);
						// This is a ratio of squared distances: 100 px to 110 px gives 12100 /
						// 10000 = 1.21; its root, 1.1, is applied.
						float scale = newSpacing / spacing;
						if (event.getPointerCount() > 1) {
							zoomView.scaleBy((float) Math.sqrt(scale));
						} else
							touchMode = 1;
						spacing = newSpacing;
					}

					break;
				case MotionEvent.ACTION_POINTER_UP:
					touchMode = 2;
					return true;
				}
				// Pinch state, set after every case but ACTION_POINTER_UP; with a single pointer this throws and
				// is caught below.
				spacing = calculateSpacing(event);
				lastAngle = calculateAngle(event);
				touchMode = 3;
				calculateMidpoint(midPoint, event);
			} catch (Exception e) {
				System.out.println("error:" + e.getMessage());
			}
			return true;
		}
	}

	/**
	 * Binds the views and sets up the zoom view's listeners.
	 */
	private void bindViews() {
		imageView1 = (ImageView) rootView.findViewById(R.id.img_1);
		imageView2 = (ImageView) rootView.findViewById(R.id.img_2);
		imageView3 = (ImageView) rootView.findViewById(R.id.img_3);
		zoomView = (MaskScrollImageViewTouch) rootView
				.findViewById(R.id.mainTouchView);
		zoomView.setImageBitmap(Effect3D_Screen.sourceBitmap);
		zoomView.stateChangeListener = new ZoomListener();
		zoomView.bitmapChangeListener = new BitmapListener();

		zoomView.setDoubleTapToZoomEnabled(false);
	}

	
	class ZoomListener implements MaskScrollImageViewTouch.OnStateChangeListener {
		@Override
		public void onStateChanged(int state) {
			if (callback != null) {
				callback.onInteraction(true);
			}
		}
	}

	private void showOriginalBitmap() {
		imageView1.setImageBitmap(originalBitmap);
	}

	/**
	 * Shows the given bitmap in all image views, recycling the previous one.
	 * 
	 * @param bitmap
	 *            bitmap to display
	 * **/
	public void setCurrentBitmap(Bitmap bitmap) {
		// Recycles the old bitmap only when a different one arrives, so passing the displayed one
		// again, or null, keeps it alive.
		if (bitmap != null && currentBitmap != bitmap)
			if (currentBitmap != null && !currentBitmap.isRecycled())
				currentBitmap.recycle();
		currentBitmap = null;
		if (bitmap != null) {
			currentBitmap = bitmap;
			imageView1.setImageBitmap(bitmap);
			imageView2.setImageBitmap(bitmap);
			imageView3.setImageBitmap(bitmap);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.effect_6_3d, container, false);

		bindViews();

		originalBitmap = Effect3D_Screen.sourceBitmap;
		showOriginalBitmap();

		setupTouchListener();

		return rootView;
	}
}
