/*
 * Runs against the app through AppTestCase. It starts the login page and posts two commands from
 * it, one returning its thread's name and one throwing, then waits until both callbacks have
 * fired. The callbacks record their result and whether they ran on the main looper. This shows
 * that execute ran off the test thread and that answers, failures included, came back on the main
 * thread. The remaining tests pin the MD5 output format and the two emptiness checks of
 * StringUtils.
 */
package com.cm.iot.shareframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.cm.iot.shareframe.commons.util.language.StringUtils;
import com.cm.iot.shareframe.commons.util.security.MD5;
import com.cm.iot.shareframe.framework.command.CommandCallback;
import com.cm.iot.shareframe.framework.command.RequestCommand;
import com.welvilin.welvilin.AppTestCase;
import com.welvilin.welvilin.ui.activity.LoginActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

/**
 * Issue 3, the framework foundation: commands posted from a page, and the MD5 and StringUtils
 * rules the app stands on.
 */
public class FrameworkTest extends AppTestCase {

    /** Records what a callback got and whether it ran on the main thread. */
    private static CommandCallback<String> record(final Object[] got) {
        // Slot 0 gets the value or the exception, and slot 1 records whether the callback ran on
        // the main looper.
        return new CommandCallback<String>() {
            public void onSuccess(String value) {
                got[0] = value;
                got[1] = Looper.myLooper() == Looper.getMainLooper();
            }

            public void onFail(Exception e) {
                got[0] = e;
                got[1] = Looper.myLooper() == Looper.getMainLooper();
            }
        };
    }

    @Test
    public void commandFromPageRunsInBackgroundAndAnswersOnMainThread() {
        LoginActivity page = start(LoginActivity.class, null);
        final Object[] ok = new Object[2];
        final Object[] failed = new Object[2];
        page.postCommand(new RequestCommand<String>() {
            public String execute() {
                return Thread.currentThread().getName();
            }
        }, record(ok));
        page.postCommand(new RequestCommand<String>() {
            public String execute() {
                throw new IllegalStateException("boom");
            }
        }, record(failed));
        waitFor("both callbacks", new Callable<Boolean>() {
            public Boolean call() {
                return ok[0] != null && failed[0] != null;
            }
        });
        // execute returned its own thread's name, so a name unlike the test thread's shows that
        // the command ran on another thread.
        assertNotEquals(Thread.currentThread().getName(), ok[0]);
        assertEquals(true, ok[1]);
        assertTrue(failed[0] instanceof IllegalStateException);
        assertEquals("boom", ((Exception) failed[0]).getMessage());
        assertEquals(true, failed[1]);
    }

    @Test
    public void md5IsLowerCaseHexOfUtf8() {
        assertEquals("e99a18c428cb38d5f260853678922e03", MD5.getMD5("abc123"));
        // The second value is the digest of empty input, so an empty string is hashed rather than
        // rejected.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.getMD5(""));
    }

    @Test
    public void emptyNullAlsoTakesTheTextNull() {
        assertTrue(StringUtils.isEmpty(null));
        assertTrue(StringUtils.isEmpty(""));
        assertFalse(StringUtils.isEmpty("null"));
        assertTrue(StringUtils.isEmptyNull("null"));
        assertTrue(StringUtils.isEmptyNull(null));
        assertFalse(StringUtils.isEmptyNull(" "));
    }
}
