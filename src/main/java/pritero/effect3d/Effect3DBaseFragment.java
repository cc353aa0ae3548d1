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

/**
 * Shows the shared 3D source bitmap in a base view and two more image views. Pan and pinch
 * gestures on the base view are forwarded to the touch view.
 */
public class Effect3DBaseFragment extends Fragment {
	View rootView;
	private  ImageView baseImage, shapeImageOne,shapeImageTwo;
	
	MaskScrollImageViewTouch touchView;
	public Frame1ChangeListener zoomCallback;
	Bitmap sourceBitmap,resultBitmap;
	
	PointF lastTouchPoint = new PointF(), midPoint = new PointF();
	int touchMode = 0;
	float touchSpacing = 5f;
	float touchAngle;

	 
	/**
	 * Returns degrees in (-180, 180] from pointer 1 toward pointer 0. Pointer 0 at (0,10) and
	 * pointer 1 at (0,0) give 90, since screen y grows downward.
	 */
	private float calcTouchAngle(MotionEvent motionEvent) {
		double delta_x = (motionEvent.getX(0) - motionEvent.getX(1));
		double delta_y = (motionEvent.getY(0) - motionEvent.getY(1));
		double radians = Math.atan2(delta_y, delta_x);

		return (float) Math.toDegrees(radians);
	}

	 

	private void attachTouchListener() {

		baseImage.setOnTouchListener(new TouchListener());

	}

	private void computeMidpoint(PointF pointF, MotionEvent motionEvent) {
		float x = motionEvent.getX(0) + motionEvent.getX(1);
		float y = motionEvent.getY(0) + motionEvent.getY(1);
		pointF.set((float) (x / 2D), (float) (y / 2D));
	}

	// Squared distance between the first two pointers
	private float computeSpacing(MotionEvent motionEvent) {
		// Pointers at (0,0) and (30,40) give 2500, the square of 50.
		float x = motionEvent.getX(0) - motionEvent.getX(1);
		float y = motionEvent.getY(0) - motionEvent.getY(1);
		return x * x + y * y;
	}

	private void bindViews() 
	{
		baseImage = (ImageView) rootView.findViewById(R.id.img_1);
		shapeImageOne = (ImageView) rootView.findViewById(R.id.img_2);
		shapeImageTwo = (ImageView) rootView.findViewById(R.id.img_3);
		touchView = (MaskScrollImageViewTouch) rootView.findViewById(R.id.mainTouchView);
		touchView.setImageBitmap(Effect3D_Screen.sourceBitmap);
		touchView.stateChangeListener = new ZoomListener();
		touchView.bitmapChangeListener = new BitmapCallback();
		touchView.setDoubleTapToZoomEnabled(false);
	}

	
	 
	private void showSourceBitmap() {
		baseImage.setImageBitmap(sourceBitmap);
	}

	/**
	 * Display the result bitmap
	 */
	public void setResultBitmap(Bitmap inputBitmap) 
	{
		// The previous result, if still live, is recycled only when a different, non-null bitmap
		// replaces it. Recycling the incoming one would break every view showing it.
		if (inputBitmap != null && resultBitmap != inputBitmap && resultBitmap != null && !resultBitmap.isRecycled()) {
			// If we had previously created a bitmap, then do some cleanup
			resultBitmap.recycle();
		}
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// bindViews depends on rootView, and showSourceBitmap depends on baseImage from bindViews,
		// so these calls must stay in this order.
		rootView = inflater.inflate(R.layout.effect_10_3d, container,
				false);
		bindViews();

		sourceBitmap = Effect3D_Screen.sourceBitmap;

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

	private class TouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {

			if (zoomCallback != null) {
				zoomCallback.onInteraction(true);
			}

			try {

				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					touchMode = 1;
					lastTouchPoint.set(event.getX(), event.getY());
					break;
				case MotionEvent.ACTION_POINTER_UP:
					touchMode = 2;
					return true;
				case MotionEvent.ACTION_MOVE:

					if (touchMode == 1) {
						if (view == baseImage) {
							touchView.panBy(event.getX() - lastTouchPoint.x, event.getY() - lastTouchPoint.y);
						}
						lastTouchPoint.set(event.getX(), event.getY());
					} else if (touchMode == 2) {
						touchMode = 1;
						lastTouchPoint.set(event.getX(), event.getY());
					} else if (touchMode == 3) {
						float spacing = computeSpacing(event);
						// Both values are squared, so widening from 100 to 110 px gives 1.21,
						// whose root, 1.1, is the scale step.
						float scale = spacing / touchSpacing;
						if (event.getPointerCount() > 1) {
							touchView.scaleBy((float) Math.sqrt(scale));
						} else {
							touchMode = 1;
						}
						touchSpacing = spacing;
					}

					break;
				}

				// Runs after every case but ACTION_POINTER_UP. getX(1) throws when only one pointer
				// is down, and the catch skips these lines. Any other two-pointer event leaves
				// touchMode at 3 with a fresh spacing.
				touchSpacing = computeSpacing(event);
				touchAngle = calcTouchAngle(event);
				touchMode = 3;
				computeMidpoint(midPoint, event);

			} catch (Exception e) {
				System.out.println("error:" + e.getMessage());
			}
			// Returning true from ACTION_DOWN keeps later events of the gesture coming to this
			// listener.
			return true;
		}
	}
	
	
}
