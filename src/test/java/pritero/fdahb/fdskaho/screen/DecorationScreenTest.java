/*
 * Drives the sticker screen from an editing screen reached through the 2D flow and checks what
 * lands on the shared StickerView. Backing out adds nothing, and tapping a grid item adds one
 * selected sticker centred in the view. One finger then moves that sticker, and two fingers scale
 * and turn it. Each test starts the child with openStickers and hands its result back with
 * EditingFlow.answer before reading the StickerView's pixels. Bounds with colour 0 and false cover
 * every fully opaque pixel, and bounds with HANDLE and true cover only the handles, so deselect is
 * called before measuring the sticker itself.
 */
package pritero.fdahb.fdskaho.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static pritero.fdahb.fdskaho.screen.EditingFlow.HANDLE;
import static pritero.fdahb.fdskaho.screen.EditingFlow.bounds;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pritero.fdahb.fdskaho.R;
import pritero.fdahb.fdskaho.Image_Sticker.StickerView;

@RunWith(RobolectricTestRunner.class)
public class DecorationScreenTest {

    /**
     * The click must start a screen for a result with request code 103, and that exact intent is
     * used to build the DecorationScreen.
     */
    private static DecorationScreen openStickers(EffectEditingScreen editing) {
        return EditingFlow.child(editing, editing.findViewById(R.id.btnsticker), DecorationScreen.class, 103);
    }

    @Test
    public void stickerButtonShowsTheStickersInThreeColumnsAndATapAddsThatOneSelected() throws Exception {
        EffectEditingScreen editing = EditingFlow.from2D();
        StickerView stickers = EffectEditingScreen.stickerView;
        DecorationScreen decoration = openStickers(editing);
        RecyclerView grid = decoration.findViewById(R.id.sticker_recyclerview);
        // The grid has one item per entry of the "Sticker" asset folder, laid out three to a row.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(decoration.getAssets().list("Sticker").length, grid.getAdapter().getItemCount());
        decoration.findViewById(R.id.btndecoback).performClick();
        EditingFlow.answer(editing, decoration);
        // Nothing opaque was drawn, so bounds keeps its starting rectangle (MAX_VALUE, MAX_VALUE,
        // 0, 0), whose right is below its left, and isEmpty is true.
        assertTrue(bounds(stickers, 0, false).isEmpty());

        decoration = openStickers(editing);
        // Picking an item finishes the screen by itself, so no done button is pressed before the
        // result is handed back.
        EditingFlow.tapItem(decoration, R.id.sticker_recyclerview, 5, R.id._image);
        assertTrue(decoration.isFinishing());
        EditingFlow.answer(editing, decoration);
        // Handle-coloured pixels show that the new sticker arrives selected.
        assertFalse(bounds(stickers, HANDLE, true).isEmpty());
        stickers.deselect();
        Rect drawn = bounds(stickers, 0, false);
        // Within 2 px, the sticker's centre sits at the centre of the view.
        assertEquals(stickers.getWidth() / 2f, drawn.exactCenterX(), 2);
        assertEquals(stickers.getHeight() / 2f, drawn.exactCenterY(), 2);
    }

    @Test
    public void aStickerMovesWithOneFingerAndScalesAndTurnsWithTwo() throws Exception {
        EffectEditingScreen editing = EditingFlow.from2D();
        DecorationScreen decoration = openStickers(editing);
        // The hexagon: taller than it is wide, so a quarter turn shows.
        EditingFlow.tapItem(decoration, R.id.sticker_recyclerview, 5, R.id._image);
        EditingFlow.answer(editing, decoration);
        StickerView stickers = EffectEditingScreen.stickerView;
        stickers.deselect();
        Rect before = bounds(stickers, 0, false);
        // The margin of more than 10 px is what lets the later checks tell a quarter turn apart
        // from no turn, because width and height swap.
        assertTrue(before.height() > before.width() + 10);

        int[] at = new int[2];
        stickers.getLocationOnScreen(at);
        // Touch events take screen coordinates, so the view's on-screen offset is added to the
        // centre of the drawn bounds.
        float x = at[0] + before.exactCenterX();
        float y = at[1] + before.exactCenterY();
        // A single move of (-30, -20) must shift the sticker by the same amount, to within 1 px.
        EditingFlow.drag(editing, x, y, -30, -20);
        stickers.deselect();
        Rect moved = bounds(stickers, 0, false);
        assertEquals(before.left - 30, moved.left, 1);
        assertEquals(before.top - 20, moved.top, 1);

        // Two fingers 40 px apart side by side end 60 px apart one above the other: 1.5 times, a quarter turn.
        x -= 30;
        // The fingers now follow the sticker's centre where the drag left it. Their midpoint is
        // (x, y) both before and after the move, so any turn and scale pivot there.
        y -= 20;
        EditingFlow.touch(editing, MotionEvent.ACTION_DOWN, x - 20, y);
        // Index 1, shifted by ACTION_POINTER_INDEX_SHIFT into the action, marks the second finger
        // going down.
        EditingFlow.touch(editing, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 20, y, x + 20, y);
        EditingFlow.touch(editing, MotionEvent.ACTION_MOVE, x, y - 30, x, y + 30);
        EditingFlow.touch(editing, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y - 30, x, y + 30);
        EditingFlow.touch(editing, MotionEvent.ACTION_UP, x, y - 30);
        assertFalse(bounds(stickers, HANDLE, true).isEmpty());
        stickers.deselect();
        Rect turned = bounds(stickers, 0, false);
        // After the quarter turn the old height becomes the width. For example, a sticker 100 px
        // tall measures 150 px wide, within 3 px.
        assertEquals(before.height() * 1.5f, turned.width(), 3);
        assertEquals(before.width() * 1.5f, turned.height(), 3);
        // The centre stays where the drag put it, which shows the pinch scaled and turned about
        // the fingers' unchanged midpoint.
        assertEquals(moved.exactCenterX(), turned.exactCenterX(), 2);
        assertEquals(moved.exactCenterY(), turned.exactCenterY(), 2);
    }
}
