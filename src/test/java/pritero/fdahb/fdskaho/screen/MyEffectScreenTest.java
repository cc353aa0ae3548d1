/*
 * Checks the My creations grid and provides helpers that ImageSharingScreenTest reuses. These
 * helpers give the app's picture folder, save a test picture there, open the grid from the start
 * screen and wait until it has loaded. Others read its thumbnails and listed paths. Tests save
 * their pictures before opening the grid, then check the thumbnails, the empty text, a tap opening
 * the sharing screen, back, and which files are listed in what order.
 */
package pritero.fdahb.fdskaho.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pritero.fdahb.fdskaho.AppFlow;
import pritero.fdahb.fdskaho.R;

@RunWith(RobolectricTestRunner.class)
public class MyEffectScreenTest {

    /** The folder the app saves its pictures in: app_name under external storage. */
    static File savedFolder() {
        return new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }

    /** Saves a JPEG picture (red, green, blue and yellow quadrants) under the name in the app's folder. */
    static File savePicture(String name) throws Exception {
        // mkdirs makes the folder if absent; AppFlow.writePhoto's file is then moved in, and a
        // failed rename fails the test.
        File file = new File(savedFolder(), name);
        file.getParentFile().mkdirs();
        assertTrue(AppFlow.writePhoto(name, 120, 160, 0).renameTo(file));
        return file;
    }

    /** Opens My creations with the start screen's creations button and waits until it has loaded. */
    static MyEffectScreen openMyCreations() throws InterruptedException {
        // The loader is a process-wide singleton that outlives a test: start it as a new process does.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        StartingScreen start = AppFlow.launch();
        start.findViewById(R.id.btncreation).performClick();
        return loaded(AppFlow.next(start, MyEffectScreen.class));
    }

    /**
     * Waits until the screen's task has filled the grid (or shown the "no image" text) and the image
     * loader has put every thumbnail on screen: both work on background threads and hand their
     * results to the main looper.
     */
    static MyEffectScreen loaded(MyEffectScreen screen) throws InterruptedException {
        AppFlow.waitFor(() -> shown(screen));
        return screen;
    }

    private static boolean shown(MyEffectScreen screen) {
        if (screen.noImageText.getVisibility() == View.VISIBLE) {
            return true;
        }
        // Not ready until the adapter is set and the grid has a child view for every item, which
        // holds while all thumbnails fit on screen.
        if (screen.creationGrid.getAdapter() == null || screen.creationGrid.getChildCount() < screen.creationGrid.getCount()) {
            return false;
        }
        for (int i = 0; i < screen.creationGrid.getChildCount(); i++) {
            // A child without a drawable means the image loader has not delivered that thumbnail
            // yet.
            if (thumb(screen, i).getDrawable() == null) {
                return false;
            }
        }
        return true;
    }

    static ImageView thumb(MyEffectScreen screen, int position) {
        // getChildAt counts from the first visible row, so position matches the item index only
        // while the grid sits at the top.
        return screen.creationGrid.getChildAt(position).findViewById(R.id.ivImageThumb);
    }

    static List<String> listed(MyEffectScreen screen) {
        List<String> paths = new ArrayList<>();
        // Items come from the adapter, not from child views, so off-screen items are listed too,
        // in grid order.
        for (int i = 0; i < screen.creationGrid.getCount(); i++) {
            paths.add((String) screen.creationGrid.getItemAtPosition(i));
        }
        return paths;
    }

    @Test
    public void showsTheSavedPicturesAsAGridOfThumbnails() throws Exception {
        savePicture("one.jpg");
        savePicture("two.jpg");
        MyEffectScreen screen = openMyCreations();
        assertEquals(View.VISIBLE, screen.creationGrid.getVisibility());
        assertEquals(View.GONE, screen.noImageText.getVisibility());
        // Two pictures give two thumbnails, each showing the red top-left quadrant.
        assertEquals(2, screen.creationGrid.getChildCount());
        for (int i = 0; i < 2; i++) {
            int topLeft = ((BitmapDrawable) thumb(screen, i).getDrawable()).getBitmap().getPixel(0, 0);
            assertTrue(Color.red(topLeft) > 200 && Color.green(topLeft) < 60 && Color.blue(topLeft) < 60);
        }
    }

    @Test
    public void withoutPicturesShowsTheNoImageText() throws Exception {
        MyEffectScreen screen = openMyCreations();
        assertEquals(View.VISIBLE, screen.noImageText.getVisibility());
        assertEquals("No Image Found", screen.noImageText.getText().toString());
        assertEquals(View.GONE, screen.creationGrid.getVisibility());

        // A plain file where the folder should be cannot be listed either.
        assertTrue(savedFolder().createNewFile());
        assertEquals(View.VISIBLE, openMyCreations().noImageText.getVisibility());
    }

    @Test
    public void tapOnAThumbnailOpensTheSharingScreenFromTheGridAndCloses() throws Exception {
        savePicture("one.jpg");
        MyEffectScreen screen = openMyCreations();
        thumb(screen, 0).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(ImageSharingScreen.class.getName(), opened.getComponent().getClassName());
        assertEquals(new File(savedFolder(), "one.jpg").getPath(), opened.getStringExtra("imgPath"));
        // The from extra adpt marks a start from the grid, which decides whether the sharing
        // screen's back returns here.
        assertEquals("adpt", opened.getStringExtra("from"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backButtonClosesTheScreen() throws Exception {
        MyEffectScreen screen = openMyCreations();
        screen.findViewById(R.id.btneffectback).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void onlyJpgFilesAreListedInReversedListingOrder() throws Exception {
        // Only names ending in lower-case .jpg count, so a, e and g; b.png, c.jpeg, d.JPG and
        // f.jpg.txt are left out.
        for (String name : new String[]{"a.jpg", "b.png", "c.jpeg", "d.JPG", "e.jpg", "f.jpg.txt", "g.jpg"}) {
            savePicture(name);
        }
        List<String> expected = new ArrayList<>();
        // Expected follows File.list order with each match put at the front, reversing it: a
        // listing a, e, g gives g, e, a.
        for (String name : savedFolder().list()) {
            if (name.equals("a.jpg") || name.equals("e.jpg") || name.equals("g.jpg")) {
                expected.add(0, new File(savedFolder(), name).getPath());
            }
        }
        assertEquals(expected, listed(openMyCreations()));
    }
}
