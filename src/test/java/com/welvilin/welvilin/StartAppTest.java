/*
 * Checks where the app's launch leads when no login token is stored. The test starts the
 * manifest's launcher activity and polls until the splash starts another activity. It then starts
 * that activity itself and draws its window into a PNG under target/screenshots. The reached class
 * name and the file path go to standard output, and only then does the test assert that the screen
 * is LoginActivity.
 */
package com.welvilin.welvilin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.welvilin.welvilin.ui.activity.LoginActivity;
import com.welvilin.welvilin.ui.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The app's start (README): the launcher activity of the manifest runs against the replacement
 * server until it opens the next screen; that screen is printed and drawn to target/screenshots/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends AppTestCase {

    @Test
    public void launcherReachesLoginWithoutStoredToken() throws Exception {
        // The launch intent is resolved from the package manager, so the test follows whatever
        // activity the manifest marks as launcher rather than naming one.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // A one-element array lets the anonymous Callable hand the found intent back out, since
        // captured locals must be effectively final.
        final Intent[] next = new Intent[1];
        waitFor("the splash to open the next screen", new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(splash).getNextStartedActivity();
                return next[0] != null;
            }
        });
        // The next screen's class comes from the started intent's component name, so whichever
        // activity the splash chose is started here, even when it is the wrong one.
        Class<? extends Activity> screen = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
        Activity shown = start(screen, next[0]);
        View root = shown.getWindow().getDecorView();
        // The bitmap takes the decor view's current width and height; the class-level NATIVE
        // graphics mode is what lets the draw below produce an actual picture.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/screenshots/start.png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen reached: " + screen.getSimpleName() + " (picture: " + file.getAbsolutePath() + ")");
        // The assertion comes last so the picture and the printed line exist even when the splash
        // reaches another screen.
        assertEquals(LoginActivity.class, screen);
    }
}
