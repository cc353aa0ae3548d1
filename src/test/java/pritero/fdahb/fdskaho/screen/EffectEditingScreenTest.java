/*
 * Drives EffectEditingScreen under Robolectric after EditingFlow opens it from the 2D or 3D
 * screen, then reads back its views, static fields and started intents. The tests cover the shown
 * picture and back, and the filter strip. They cover text boxes moved, resized and turned by
 * simulated drags, and child screens answered by request code. They also cover colour and font
 * cycling, and done, which saves a JPEG under the app folder and opens ImageSharingScreen. Static
 * fields such as resultBitmap, isProcessing and isChildActivityOpen carry state between screens,
 * so each test reads them only after the steps that set them.
 */
package pritero.fdahb.fdskaho.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pritero.fdahb.fdskaho.screen.EditingFlow.centre;
import static pritero.fdahb.fdskaho.screen.EditingFlow.drag;
import static pritero.fdahb.fdskaho.screen.EditingFlow.from2D;
import static pritero.fdahb.fdskaho.screen.EditingFlow.tapItem;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zomato.photofilters.FilterPack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import pritero.fdahb.fdskaho.AppFlow;
import pritero.fdahb.fdskaho.R;

@RunWith(RobolectricTestRunner.class)
public class EffectEditingScreenTest {

    /**
     * Reads the bitmap on display_img; a drawable that is not a BitmapDrawable throws a
     * ClassCastException here and fails the test.
     */
    private static Bitmap shown(EffectEditingScreen editing) {
        return ((BitmapDrawable) ((ImageView) editing.findViewById(R.id.display_img)).getDrawable()).getBitmap();
    }

    /** Taps back and checks it reopens the given screen on the photo and closes this one. */
    private static void backReturnsTo(EffectEditingScreen editing, Class<?> screen) {
        editing.findViewById(R.id.btneditingback).performClick();
        Intent back = shadowOf(editing).getNextStartedActivity();
        assertEquals(screen.getName(), back.getComponent().getClassName());
        // Both sources are reopened with the path of photo.jpg in the cache directory under the
        // fc_isFromMain extra.
        assertEquals(new File(editing.getCacheDir(), "photo.jpg").getPath(), back.getStringExtra("fc_isFromMain"));
        assertTrue(editing.isFinishing());
        // isProcessing is static on Effect3D_Screen, so it must read false after back even when
        // editing came from the 2D screen.
        assertFalse(Effect3D_Screen.isProcessing);
    }

    @Test
    public void after2DDoneItShowsThe2DPictureAndBackReturnsThere() throws Exception {
        EffectEditingScreen editing = from2D();
        // assertSame checks the very object, not just equal pixels: the editing screen shows the
        // 2D screen's result bitmap itself.
        assertSame(Effect2DScreen.resultBitmap, shown(editing));
        backReturnsTo(editing, Effect2DScreen.class);
    }

    @Test
    public void after3DDoneItShowsThe3DPictureAndBackReturnsThere() throws Exception {
        EffectEditingScreen editing = EditingFlow.open(R.id.btn3d, Effect3D_Screen.class, R.id.btneffect3ddone);
        assertSame(Effect3D_Screen.resultBitmap, shown(editing));
        backReturnsTo(editing, Effect3D_Screen.class);
    }

    @Test
    public void filterStripShowsSixteenNamedThumbnailsATapFiltersAndTheButtonHidesIt() throws Exception {
        EffectEditingScreen editing = from2D();
        RecyclerView strip = editing.findViewById(R.id.thumbnails);
        // One thumbnail per entry of filterNames, sixteen in all.
        assertEquals(16, strip.getAdapter().getItemCount());
        for (int i = 0; i < 16; i++) {
            // A RecyclerView binds holders only for laid-out rows, so each position is scrolled
            // into view and AppFlow.idle run before findViewHolderForAdapterPosition, which would
            // otherwise return null.
            strip.scrollToPosition(i);
            AppFlow.idle();
            View item = strip.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(editing.filterNames[i], ((TextView) item.findViewById(R.id.text_name)).getText().toString());
            assertTrue(((ImageView) item.findViewById(R.id.thumbnail)).getDrawable() instanceof BitmapDrawable);
        }
        Bitmap picture = shown(editing);
        // Tapping the last thumbnail must change the pixels of this picture.
        tapItem(editing, R.id.thumbnails, 15, R.id.thumbnail);
        assertFalse(shown(editing).sameAs(picture));

        View filterButton = editing.findViewById(R.id.btnfilter);
        View stripArea = editing.findViewById(R.id.subfilterfunction);
        // The filter button toggles subfilterfunction: the first click hides it as GONE, the
        // second shows it again.
        filterButton.performClick();
        assertEquals(View.GONE, stripArea.getVisibility());
        filterButton.performClick();
        assertEquals(View.VISIBLE, stripArea.getVisibility());
    }

    /** Rule: each filter works on the picture as it came, not on the one shown; tapping the chosen one again does nothing. */
    @Test
    public void aFilterIsAppliedToTheOriginalPicture() throws Exception {
        EffectEditingScreen editing = from2D();
        Bitmap picture = shown(editing);
        tapItem(editing, R.id.thumbnails, 2, R.id.thumbnail);
        // Filter 2 from the same FilterPack, run on the untouched picture, must give exactly the
        // pixels on screen.
        assertTrue(shown(editing).sameAs(FilterPack.getFilterPack(editing).get(2).processFilter(picture)));
        tapItem(editing, R.id.thumbnails, 3, R.id.thumbnail);
        Bitmap filtered = shown(editing);
        // Filter 3 is compared with its result on the original picture, not on the filter-2
        // picture then shown, so filters do not stack.
        assertTrue(filtered.sameAs(FilterPack.getFilterPack(editing).get(3).processFilter(picture)));
        tapItem(editing, R.id.thumbnails, 3, R.id.thumbnail);
        // A second tap on the chosen filter leaves the very same bitmap on screen, so nothing is
        // reprocessed.
        assertSame(filtered, shown(editing));
        // The filtered result is a separate bitmap from the picture the screen started with.
        assertNotSame(picture, filtered);
    }

    /** A wider screen than the default, so the text box can grow and turn without leaving it. */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void textBoxDragsResizesFromItsZoomHandleAndTurnsFromItsRotateHandle() throws Exception {
        EffectEditingScreen editing = from2D();
        EffectEditingScreen.EditableText box = EditingFlow.addText(editing, "Hello");
        float[] start = centre(box);
        // Dragging the body by (-40, -30) moves the box's centre by the same amount, within half a
        // pixel.
        drag(editing, start[0], start[1], -40, -30);
        float[] moved = centre(box);
        assertEquals(start[0] - 40, moved[0], 0.5f);
        assertEquals(start[1] - 30, moved[1], 0.5f);

        int width = box.getWidth();
        int height = box.getHeight();
        float[] zoom = centre(box.findViewById(R.id.zoom));
        // A drag of (20, 15) grows the box by twice that, 40 wide and 30 tall, because it grows on
        // both sides about a fixed centre, as the centre check below confirms.
        drag(editing, zoom[0], zoom[1], 20, 15);
        // The handle's drag is cut to whole pixels along the box's turned axes: a pixel either way.
        assertEquals(width + 40, box.getWidth(), 2);
        assertEquals(height + 30, box.getHeight(), 2);
        assertEquals(moved[0], centre(box)[0], 0.5f);

        // A quarter turn of the rotate handle about the box's centre, clockwise.
        float[] middle = centre(box);
        float[] rotate = centre(box.findViewById(R.id.rotate));
        // The zoom handle is sampled before the turn so its position after the turn can be
        // computed.
        zoom = centre(box.findViewById(R.id.zoom));
        float dx = rotate[0] - middle[0];
        float dy = rotate[1] - middle[1];
        // This takes the handle from offset (dx, dy) about the middle to (-dy, dx), a clockwise
        // quarter turn in screen coordinates where y points down; for example (60, -40) ends at
        // (40, 60).
        drag(editing, rotate[0], rotate[1], -dy - dx, dx - dy);
        assertEquals(90f, box.getRotation(), 1f);

        // Turned, the box's height lies along the screen's x axis: a drag of its zoom handle 40 px
        // to the left makes it 80 px taller and leaves its width.
        width = box.getWidth();
        height = box.getHeight();
        // The start point is the zoom handle's pre-turn position turned the same quarter about the
        // middle: offset (zx, zy) becomes (-zy, zx), giving middle x plus middle y minus zoom y,
        // and middle y plus zoom x minus middle x.
        drag(editing, middle[0] + middle[1] - zoom[1], middle[1] + zoom[0] - middle[0], -40, 0);
        assertEquals(width, box.getWidth(), 2);
        assertEquals(height + 80, box.getHeight(), 2);
    }

    @Test
    public void editReopensTheTextScreenOnTheBoxAndCloseRemovesIt() throws Exception {
        EffectEditingScreen editing = from2D();
        EffectEditingScreen.EditableText box = EditingFlow.addText(editing, "Hello");
        // Tapping edit_text starts TypefaceScreen with request code 102.
        TypefaceScreen typeface = EditingFlow.child(editing, box.findViewById(R.id.edit_text), TypefaceScreen.class, 102);
        EditText input = typeface.findViewById(R.id.addeditext);
        // The child opens prefilled with the box's current text.
        assertEquals("Hello", input.getText().toString());
        input.setText("World");
        typeface.findViewById(R.id.btntypedone).performClick();
        // The child's result goes back to the editing screen, which writes the new text into the
        // box.
        EditingFlow.answer(editing, typeface);
        assertEquals("World", box.getstring());

        box.findViewById(R.id.close).performClick();
        // Close detaches the box from its parent layout.
        assertNull(box.getParent());
    }

    /** Rule: 102 finds its box by id, which stays its place in the list after an earlier box is closed; cancels change nothing. */
    @Test
    public void resultsOfTheChildScreensAndTheirCancels() throws Exception {
        EffectEditingScreen editing = from2D();
        EffectEditingScreen.EditableText first = EditingFlow.addText(editing, "One");
        first.findViewById(R.id.close).performClick();
        EffectEditingScreen.EditableText second = EditingFlow.addText(editing, "Two");
        // Counted after the close and the second add, so the last check proves a cancelled edit
        // adds or removes no view.
        int views = editing.editingLayout.getChildCount();

        TypefaceScreen typeface = EditingFlow.child(editing, second.findViewById(R.id.edit_text), TypefaceScreen.class, 102);
        // isChildActivityOpen is static: set while a child screen is up, cleared once its answer
        // arrives, for done and cancel alike.
        assertTrue(EffectEditingScreen.isChildActivityOpen);
        ((EditText) typeface.findViewById(R.id.addeditext)).setText("Three");
        typeface.findViewById(R.id.btntypedone).performClick();
        EditingFlow.answer(editing, typeface);
        assertEquals("Three", second.getstring());
        // The closed first box keeps its text, so the answer reaches only the box the request came
        // from.
        assertEquals("One", first.getstring());
        assertFalse(EffectEditingScreen.isChildActivityOpen);

        typeface = EditingFlow.child(editing, second.findViewById(R.id.edit_text), TypefaceScreen.class, 102);
        ((EditText) typeface.findViewById(R.id.addeditext)).setText("Four");
        // btntypefaceback cancels: the typed Four is dropped and the box keeps Three.
        typeface.findViewById(R.id.btntypefaceback).performClick();
        EditingFlow.answer(editing, typeface);
        assertEquals("Three", second.getstring());
        assertFalse(EffectEditingScreen.isChildActivityOpen);
        assertEquals(views, editing.editingLayout.getChildCount());
    }

    /** Rule: the colour button steps through colorcode and the font button through typeface/, each back to the first after the last. */
    @Test
    public void colourAndFontButtonsCycleAndWrapAround() throws Exception {
        EffectEditingScreen editing = from2D();
        EffectEditingScreen.EditableText box = EditingFlow.addText(editing, "Hello");
        int[] palette = editing.getResources().getIntArray(R.array.colorcode);
        // The box starts on palette[0]; click i shows palette[i % length], so with five colours
        // clicks 1 to 4 show entries 1 to 4 and click 5 wraps back to entry 0.
        for (int i = 1; i <= palette.length; i++) {
            box.findViewById(R.id.change_color).performClick();
            assertEquals(palette[i % palette.length], box.getCurrentTextColor());
        }
        // Fonts come from the typeface asset folder in listing order, and the box starts on the
        // first, font_01.ttf.
        String[] fonts = editing.getAssets().list("typeface");
        assertEquals("font_01.ttf", fonts[0]);
        assertTrue(EditingFlow.drawsIn(box.textView, "typeface/" + fonts[0]));
        for (int i = 1; i <= fonts.length; i++) {
            box.findViewById(R.id.change_font).performClick();
            // getfontstyleposition wraps the same way: after fonts.length clicks it is 0 again.
            assertEquals(i % fonts.length, box.getfontstyleposition());
            assertTrue(EditingFlow.drawsIn(box.textView, "typeface/" + fonts[i % fonts.length]));
        }
    }

    @Test
    public void doneSavesThePictureWithoutHandlesAndOpensSharing() throws Exception {
        EffectEditingScreen editing = from2D();
        EffectEditingScreen.EditableText box = EditingFlow.addText(editing, "Hello");
        DecorationScreen stickers = EditingFlow.child(editing, editing.findViewById(R.id.btnsticker), DecorationScreen.class, 103);
        tapItem(stickers, R.id.sticker_recyclerview, 0, R.id._image);
        EditingFlow.answer(editing, stickers);

        // Done hides the handles before the capture: close becomes GONE, zoom INVISIBLE, and the
        // sticker view draws no handle pixels.
        editing.findViewById(R.id.btneffect2ddone).performClick();
        assertEquals(View.GONE, box.findViewById(R.id.close).getVisibility());
        assertEquals(View.INVISIBLE, box.findViewById(R.id.zoom).getVisibility());
        assertTrue(EditingFlow.bounds(EffectEditingScreen.stickerView, EditingFlow.HANDLE, true).isEmpty());
        // A Save toast is shown and ImageSharingScreen is started with the saved file's path under
        // imgPath.
        assertEquals("Save", ShadowToast.getTextOfLatestToast());
        Intent share = shadowOf(editing).getNextStartedActivity();
        assertEquals(ImageSharingScreen.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("imgPath"));
        // The file lands in a folder named by app_name under external storage, named mirror_ plus
        // thirteen digits plus .jpg.
        assertEquals(new File(Environment.getExternalStorageDirectory(), editing.getString(R.string.app_name)), saved.getParentFile());
        assertTrue(saved.getName().matches("mirror_\\d{13}\\.jpg"));

        // The sticker (a yellow star) sits at the middle of the saved picture.
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        // The saved picture is as wide as editingLayout, the view that holds the picture and its
        // overlays.
        assertEquals(editing.editingLayout.getWidth(), picture.getWidth());
        int middle = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        Bitmap star = BitmapFactory.decodeStream(editing.getAssets().open("Sticker/sticker_01.png"));
        // The pixel at (100, 100) of the first sticker asset is the reference colour.
        int expected = star.getPixel(100, 100);
        // Shifts 0, 8 and 16 pick the blue, green and red bytes of the ARGB int; alpha is skipped,
        // and each channel may differ by 24 because JPEG is lossy.
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals((expected >> shift) & 0xFF, (middle >> shift) & 0xFF, 24);
        }
        assertTrue(editing.isFinishing());
    }

    /** Rule: with the app folder gone, done saves nothing, says nothing and stays. */
    @Test
    public void doneFailsWhenTheFolderIsMissing() throws Exception {
        EffectEditingScreen editing = from2D();
        File folder = new File(Environment.getExternalStorageDirectory(), editing.getString(R.string.app_name));
        assertTrue(folder.isDirectory());
        // File.delete removes only an empty directory, so the folder holds nothing at this point.
        assertTrue(folder.delete());
        editing.findViewById(R.id.btneffect2ddone).performClick();
        // Done then starts nothing, shows no toast and leaves the screen open.
        assertNull(shadowOf(editing).getNextStartedActivity());
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(editing.isFinishing());
        // Done does not recreate the folder.
        assertFalse(folder.exists());
    }
}
