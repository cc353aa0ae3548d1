/*
 * Asks the package manager which activity answers a MAIN intent in the LAUNCHER category, builds
 * that activity by class name through setup, and draws its decor view into a bitmap saved as a
 * PNG. The only assertion is that the file is not empty, so the test shows that the launch screen
 * inflates and draws, not what it shows.
 */
package pritero.fdahb.fdskaho;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start command: launches the activity the manifest marks MAIN/LAUNCHER, as a phone's launcher
 * would, and writes a PNG of the screen it shows to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void launcherActivityShowsItsScreen() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launch, 0);
        // The first match is taken; with no launcher activity in the manifest, get(0) throws and
        // the test fails.
        String name = found.get(0).activityInfo.name;
        launch.setClassName(context, name);
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch).setup().get();

        View screen = activity.getWindow().getDecorView();
        // setup has laid out the decor view, so its size is that of the emulated screen; a zero
        // size would make createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File png = new File("target/start-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(name + " started; its screen: " + png);
        assertTrue(png.length() > 0);
    }
}
