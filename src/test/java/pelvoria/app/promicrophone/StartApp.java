/*
 * Launches the app's launcher activity under Robolectric with native graphics, after copying any
 * files from the folder named by the recordings property into MainActivity.recordsDir. It then
 * prints each laid-out row's name and size, or the empty-list text when there are none. Finally it
 * draws the whole window into target/screenshot.png.
 */
package pelvoria.app.promicrophone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * Starts the app under Robolectric, as the device would: mvn -q test -Dtest=StartApp
 * [-Drecordings=folder]. The files of the given folder are copied into the recordings folder first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Uses the app's own recordsDir unchanged, unlike RecordingsActivityTest, which points it
        // at a temporary folder.
        File records = new File(MainActivity.recordsDir);
        records.mkdirs();
        String source = System.getProperty("recordings");
        if (source != null) {
            // Files.copy is given no REPLACE_EXISTING, so a name already present in the recordings
            // folder makes it throw. listFiles gives null if the property does not name a folder.
            for (File file : new File(source).listFiles())
                Files.copy(file.toPath(), new File(records, file.getName()).toPath());
        }

        // The activity is read from the manifest's launcher entry, so this starts whichever
        // activity the device would open.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        shadowOf(activity.getMainLooper()).idle();

        ListView list = activity.findViewById(R.id.listview_recordings);
        // Only rows laid out in the ListView are printed, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println(((TextView) row.findViewById(R.id.tv_recording_name)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.tv_recording_size)).getText());
        }
        if (list.getChildCount() == 0)
            System.out.println(((TextView) activity.findViewById(R.id.tv_empty_list)).getText());

        View window = activity.getWindow().getDecorView();
        // Native graphics mode makes the draw below render real pixels. The quality of 100 has no
        // effect for PNG, which is lossless.
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new android.graphics.Canvas(screenshot));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }
}
