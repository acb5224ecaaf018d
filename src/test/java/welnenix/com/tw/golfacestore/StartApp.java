package welnenix.com.tw.golfacestore;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import server.StandInServer;
import welnenix.com.tw.golfacestore.activity.MainActivity;

/**
 * The start (not a test): runs the stand-in server, points the app's base URL at it and opens
 * MainActivity as the launcher does, under Robolectric; prints the texts the screen shows and
 * saves a picture of it as target/start.png.
 *
 *     mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before the launch so the app's requests have a server to reach from the first
        // screen.
        StandInServer server = StandInServer.start(0);
        try {
            // get() returns the activity once it is set up; its requests are answered only while
            // the main looper runs.
            MainActivity activity = Screens.launch(server).get();
            // the server's replies and pictures arrive while the main looper runs
            Screens.waitFor(() -> false, 3000);

            System.out.println("== " + server.getBaseUrl() + " -> MainActivity");
            Screens.visibleTexts(activity.getWindow().getDecorView()).forEach(System.out::println);
            // Null when no dialog was ever shown; a dialog that was shown and then closed is
            // skipped by isShowing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog");
                Screens.visibleTexts(dialog.getWindow().getDecorView()).forEach(System.out::println);
            }
            File picture = Screens.savePng(activity, new File("target", "start.png"));
            System.out.println("== picture: " + picture.getAbsolutePath());
        } finally {
            // Stopped in finally so a failed launch or picture does not leave the server running.
            server.stop();
        }
    }
}
