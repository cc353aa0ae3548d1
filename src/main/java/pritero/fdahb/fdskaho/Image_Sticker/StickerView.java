/*
 * Keeps an ordered list of stickers and a selection, paints them in list order with the selected
 * one's border and corner dots on top, and turns touches into edits of the selected sticker's
 * matrix. addSticker places a sticker at once or, before the view has a size, defers it to
 * onSizeChanged. onTouchEvent runs a small state machine in mode: a down picks and raises the hit
 * sticker and starts a drag, a second finger snapshots the matrix and starts a pinch, and lifting
 * back to one finger resumes the drag from that finger.
 */
package pritero.fdahb.fdskaho.Image_Sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Shows stickers over the picture. The selected sticker has its handles drawn: a border and a
 * circle at each corner. One finger on a sticker moves it, two fingers scale and turn it about
 * their midpoint. Touches that hit no sticker are left to the views below.
 */
public class StickerView extends View {

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    /** In drawing order: the last one is on top. */
    private final ArrayList<DrawableSticker> stickers = new ArrayList<>();
    /** Added before the view had a size; placed in onSizeChanged. */
    private final ArrayList<DrawableSticker> unplaced = new ArrayList<>();
    private DrawableSticker selected;
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;

    private int mode = NONE;
    /**
     * Last pointer position of a drag; each move translates by the difference and then replaces
     * it, so motion adds up step by step.
     */
    private float lastX;
    private float lastY;
    /**
     * Snapshot taken when the second finger lands; every pinch move rebuilds the matrix from it
     * rather than from the previous move, so rounding does not pile up.
     */
    private final Matrix startMatrix = new Matrix();
    private float startDistance;
    private float startAngle;
    private float startMidX;
    private float startMidY;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 6 * density;
        handlePaint.setColor(0xFF3F51B5);
        handlePaint.setStrokeWidth(2 * density);
    }

    /** Adds the sticker centred, fitted to half of the view's smaller side, and selects it. */
    public void addSticker(DrawableSticker sticker) {
        stickers.add(sticker);
        // Before the first layout the size is zero, so place would compute a scale of zero; the
        // sticker waits in unplaced instead.
        if (getWidth() > 0 && getHeight() > 0) {
            place(sticker);
        } else {
            unplaced.add(sticker);
        }
        selected = sticker;
        invalidate();
    }

    /** Hides the handles. */
    public void deselect() {
        selected = null;
        invalidate();
    }

    private void place(DrawableSticker sticker) {
        // Example: in a 1000×600 view side is 300, so a 200×100 drawable gets scale 1.5, becomes
        // 300×150 and is offset by (350, 225) to sit centred; setScale discards any earlier
        // transform.
        float side = Math.min(getWidth(), getHeight()) / 2.0F;
        float scale = side / Math.max(sticker.getWidth(), sticker.getHeight());
        Matrix matrix = sticker.getMatrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - sticker.getWidth() * scale) / 2.0F,
                (getHeight() - sticker.getHeight() * scale) / 2.0F);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a real size places the waiting stickers; stickers already placed are not moved when
        // the size changes again.
        if (w > 0 && h > 0) {
            for (DrawableSticker sticker : unplaced) {
                place(sticker);
            }
            unplaced.clear();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (DrawableSticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (selected != null) {
            float[] corners = selected.getCorners();
            handlePaint.setStyle(Paint.Style.STROKE);
            // Corners come as x, y pairs; the modulo joins the last corner (indices 6, 7) back to
            // the first (0, 1) and so closes the border.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(corners[i], corners[i + 1], corners[(i + 2) % 8], corners[(i + 3) % 8], handlePaint);
            }
            handlePaint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < 8; i += 2) {
                canvas.drawCircle(corners[i], corners[i + 1], handleRadius, handlePaint);
            }
        }
    }

    /** The topmost sticker under (x, y), or null. */
    private DrawableSticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                DrawableSticker hit = findSticker(event.getX(), event.getY());
                if (hit == null) {
                    if (selected != null) {
                        deselect();
                    }
                    mode = NONE;
                    // Returning false on the down declines the whole gesture, so its later events
                    // go to the views underneath.
                    return false;
                }
                selected = hit;
                // Moving the hit sticker to the end draws it on top from now on and lets it win
                // later hit tests.
                stickers.remove(hit);
                stickers.add(hit);
                mode = DRAG;
                lastX = event.getX();
                lastY = event.getY();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                if (selected != null && event.getPointerCount() >= 2) {
                    startMatrix.set(selected.getMatrix());
                    startDistance = distance(event);
                    startAngle = angle(event);
                    startMidX = (event.getX(0) + event.getX(1)) / 2.0F;
                    startMidY = (event.getY(0) + event.getY(1)) / 2.0F;
                    mode = ZOOM;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (selected == null) {
                    break;
                }
                if (mode == DRAG) {
                    selected.getMatrix().postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                } else if (mode == ZOOM && event.getPointerCount() >= 2 && startDistance > 0) {
                    float midX = (event.getX(0) + event.getX(1)) / 2.0F;
                    float midY = (event.getY(0) + event.getY(1)) / 2.0F;
                    float scale = distance(event) / startDistance;
                    Matrix matrix = selected.getMatrix();
                    // Order matters: translate by how far the midpoint moved, then scale and turn
                    // about the new midpoint, so the point under the fingers stays under them;
                    // fingers 100 px apart spreading to 150 scale the snapshot by 1.5.
                    matrix.set(startMatrix);
                    matrix.postTranslate(midX - startMidX, midY - startMidY);
                    matrix.postScale(scale, scale, midX, midY);
                    matrix.postRotate(angle(event) - startAngle, midX, midY);
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // The count still includes the lifting finger, so 2 means one finger remains.
                if (event.getPointerCount() == 2) {
                    // The finger left on the screen goes on moving the sticker.
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    lastX = event.getX(remaining);
                    lastY = event.getY(remaining);
                    mode = DRAG;
                } else if (event.getPointerCount() > 2) {
                    mode = NONE;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        // Every event that gets this far redraws and returns true, which keeps the rest of the
        // gesture coming to this view.
        invalidate();
        return true;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1)));
    }
}
