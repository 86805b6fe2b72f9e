package com.welvilin.welvilin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.welvilin.welvilin.http.UserManager;
import com.welvilin.welvilin.http.inter.IUserService;
import com.welvilin.welvilin.model.User;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

/**
 * Base of the job tests: the app runs in Robolectric against the replacement server (stubs/server),
 * reached through the names that stubs/hosts maps to this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestCase {
    private static final AtomicInteger NEXT_MOBILE = new AtomicInteger((int) (System.nanoTime() % 10000000));
    protected static final String PASSWORD = "abc123";

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /**
     * Runs the main looper until the condition holds: background commands post their results to it,
     * and the looper's clock goes on with real time so that delayed messages come due.
     */
    protected static void waitFor(String what, Callable<Boolean> done) {
        long end = System.currentTimeMillis() + 15000;
        try {
            shadowOf(Looper.getMainLooper()).idle();
            while (!done.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static String newMobile() {
        return "139" + String.format("%08d", NEXT_MOBILE.incrementAndGet());
    }

    /** A new account, registered with the code the server printed and logged in, as the app's service does it. */
    protected static User newUser() throws Exception {
        String mobile = newMobile();
        IUserService users = UserManager.getInstance().getUserService();
        users.getVerifycode(1, mobile);
        users.register(mobile, PASSWORD, StubServer.lastCode(mobile), "u" + mobile.substring(7));
        return users.login(mobile, PASSWORD);
    }

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    protected static Intent nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    protected static void waitForToast(final String text) {
        waitFor("toast " + text, new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
