/*
 * Opens the app the way a person would first see it. freshStart resets the state, the launcher
 * activity is built, and if it finished during setup, the activity it started is shown instead.
 * show prints that screen's text and renders its window to a PNG. When the start.email property is
 * set and the screen is Login, it signs in with that email and start.password and shows the screen
 * that follows. Native graphics and the fixed qualifiers give the views real pixel sizes, which
 * the drawing needs.
 */
package valvanex.fortogocompany;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import valvanex.fortogocompany.ui.auth.Login;
import valvanex.fortogocompany.ui.main.MainActivity;

/**
 * The start command (README): the backend stand-in, then the launcher activity under Robolectric.
 * It prints what the first screen shows and writes target/screenshots/start.png; with
 * -Dstart.email and -Dstart.password it signs in there and shows the next screen too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        TestApp.freshStart();
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A launcher that finishes during setup has handed off to another screen, so that screen
        // is the one shown.
        Activity shown = launcher.isFinishing() ? TestApp.follow(launcher) : launcher;
        show(shown, "start");
        String email = System.getProperty("start.email");
        if (email != null && shown instanceof Login) {
            // A missing start.password defaults to the empty string.
            Activity next = TestApp.signIn((Login) shown, email, System.getProperty("start.password", ""));
            show(next, "signed-in");
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        System.out.println("=== " + activity.getClass().getSimpleName() + " shows:");
        System.out.print(TestApp.screenText(activity));
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which the qualifiers fix; createBitmap
        // throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/" + name + ".png");
        // mkdirs creates the folder when it is missing; its result is ignored because the folder
        // may already exist.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // compress returns false when encoding fails, and the assertion turns that into a
            // failed run.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream));
        }
        System.out.println("=== screenshot: " + out.getAbsolutePath());
    }
}
