/*
 * A Robolectric test of adding a text box from the editing screen through TypefaceScreen. Done
 * with empty text only shows a toast. Done after entering text, picking a colour and picking a
 * font adds exactly one box carrying all three. Back adds nothing, even with text typed.
 */
package pritero.fdahb.fdskaho.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import pritero.fdahb.fdskaho.R;

@RunWith(RobolectricTestRunner.class)
public class TypefaceScreenTest {

    @Test
    public void textButtonTakesTextColourAndFontAndDoneAddsThatBoxWhileBackAddsNone() throws Exception {
        EffectEditingScreen editing = EditingFlow.from2D();
        // Baseline child count; later checks are relative to it, whatever the layout already
        // holds.
        int views = editing.editingLayout.getChildCount();
        TypefaceScreen typeface = EditingFlow.child(editing, editing.findViewById(R.id.btntext), TypefaceScreen.class, 101);
        typeface.findViewById(R.id.btntypedone).performClick();
        assertEquals("Please Enter Text", ShadowToast.getTextOfLatestToast());
        // The screen stays open, so the same instance is filled in below.
        assertFalse(typeface.isFinishing());

        ((EditText) typeface.findViewById(R.id.addeditext)).setText("Hello");
        typeface.findViewById(R.id.textcolor_img).performClick();
        // Colour item 2 must map to entry 2 of R.array.colorcode, as checked below.
        EditingFlow.tapItem(typeface, R.id.color_view, 2, R.id.colortxt);
        typeface.findViewById(R.id.texttype_img).performClick();
        // Font item 1 corresponds to the asset typeface/font_02.ttf.
        EditingFlow.tapItem(typeface, R.id.typeface_view, 1, R.id.ffont1);
        typeface.findViewById(R.id.btntypedone).performClick();
        EditingFlow.answer(editing, typeface);

        // Exactly one new child, the box that selectedText then points to.
        assertEquals(views + 1, editing.editingLayout.getChildCount());
        EffectEditingScreen.EditableText box = EffectEditingScreen.selectedText;
        assertEquals("Hello", box.getstring());
        int colour = editing.getResources().getIntArray(R.array.colorcode)[2];
        assertEquals(colour, box.getCurrentTextColor());
        assertFalse(EditingFlow.bounds(box, colour, true).isEmpty());
        assertTrue(EditingFlow.drawsIn(box.textView, "typeface/font_02.ttf"));

        typeface = EditingFlow.child(editing, editing.findViewById(R.id.btntext), TypefaceScreen.class, 101);
        ((EditText) typeface.findViewById(R.id.addeditext)).setText("Ignored");
        typeface.findViewById(R.id.btntypefaceback).performClick();
        EditingFlow.answer(editing, typeface);
        // Still one more than the baseline: the text typed before Back was dropped.
        assertEquals(views + 1, editing.editingLayout.getChildCount());
    }
}
