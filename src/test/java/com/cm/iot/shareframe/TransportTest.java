/*
 * Checks the network layer beneath the app's screens. The Robolectric application must wire up its
 * context holder, image loader and network receiver. A DAO built like the app's own must fetch and
 * parse over HTTP, and refused connections and HTTP errors must both reach the caller as
 * DaoException with a status code. The last test sends a bean and a JSON string through the same
 * form encoder and requires identical bodies. AnyDao and Reading are small fixtures, so the
 * transport is exercised without going through an app endpoint.
 */
package com.cm.iot.shareframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.cm.iot.shareframe.core.restful.ClientResourceUtils;
import com.cm.iot.shareframe.core.restful.ParamsType;
import com.cm.iot.shareframe.core.restful.Status;
import com.cm.iot.shareframe.framework.dao.RestDao;
import com.cm.iot.shareframe.framework.exception.DaoException;
import com.cm.iot.shareframe.framework.receiver.NetworkChangerReceiver;
import com.cm.iot.shareframe.framework.util.AppContextUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvilin.welvilin.AppTestCase;
import com.welvilin.welvilin.WelvilinApplication;
import com.welvilin.welvilin.http.UserManager;
import com.welvilin.welvilin.http.dao.UserDao;
import com.welvilin.welvilin.model.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;

import stubserver.StubServer;

/**
 * Issue 4, the transport: the application starts, a DAO talks HTTP to the replacement server, and
 * failures reach the caller as DaoException.
 */
public class TransportTest extends AppTestCase {

    /** A DAO for any URL, as the app's DAOs are built. */
    private static class AnyDao extends RestDao<String> {
        /**
         * The one address this DAO serves; getResourceUri and fetch both return or request it.
         */
        private final String url;

        AnyDao(String url) {
            this.url = url;
        }

        protected String getResourceUri() {
            return url;
        }

        /**
         * GETs the stored URL as a String, so a failed request surfaces as the DaoException that
         * the tests catch.
         */
        String fetch() throws DaoException {
            return get(url, null, String.class);
        }
    }

    /** A form bean with a number and a flag. */
    public static class Reading {
        /**
         * Declared in this order with these values, so both encodings below must come out exactly
         * as value=7&fasting=true.
         */
        public int value = 7;
        public boolean fasting = true;
    }

    @Test
    public void applicationStartsWithItsPieces() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof WelvilinApplication);
        // The running application must be the very object the framework's context holder hands
        // out.
        assertSame(app, AppContextUtils.getContext());
        assertTrue(ImageLoader.getInstance().isInited());
        boolean networkWatched = false;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            // ORs over every registered receiver, so one NetworkChangerReceiver anywhere in the
            // list is enough.
            networkWatched |= w.broadcastReceiver instanceof NetworkChangerReceiver;
        }
        assertTrue(networkWatched);
    }

    @Test
    public void loginDaoReturnsParsedUser() throws Exception {
        String mobile = newMobile();
        UserManager.getInstance().getUserService().getVerifycode(1, mobile);
        UserManager.getInstance().getUserService().register(mobile, PASSWORD, StubServer.lastCode(mobile), "nick");
        // Calls the DAO directly, without the service layer, to check the User parsed straight
        // from the response.
        User user = new UserDao().login(mobile, PASSWORD);
        assertTrue(user.getUserId() > 0);
        assertEquals("nick", user.getNickName());
        assertTrue(user.getToken().length() > 0);
        // A wrong password yields null, not an exception.
        assertNull(new UserDao().login(mobile, "wrong1"));
    }

    @Test
    public void refusedConnectionIsDaoException() throws Exception {
        // Binding port 0 lets the OS pick a free port; closing it at once leaves that port with no
        // listener, so the connection is refused.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        try {
            new AnyDao("http://127.0.0.1:" + port + "/x").fetch();
            fail("no DaoException");
        } catch (DaoException e) {
            assertEquals(Status.STATUS_NETWORK_CONNECTION_FAILED, e.getStatus().getCode());
        }
    }

    @Test
    public void httpErrorIsDaoExceptionWithItsStatus() {
        try {
            // The host is one of the names that resolve to this machine, and the path does not
            // exist, so the exception must carry the HTTP 404 code.
            new AnyDao("http://img.app.example:9191/no-such-file").fetch();
            fail("no DaoException");
        } catch (DaoException e) {
            assertEquals(404, e.getStatus().getCode());
        }
    }

    @Test
    public void formBodyTakesNumbersAndFlagsFromBeanAndJson() throws Exception {
        ByteArrayOutputStream bean = new ByteArrayOutputStream();
        // Here the values come from the Reading bean with no JSON; below they come from a JSON
        // string with no bean, and both bodies must match.
        ClientResourceUtils.genTypedOutput(ParamsType.FORM, null, new Reading(), null, null).writeTo(bean);
        assertEquals("value=7&fasting=true", bean.toString("UTF-8"));
        ByteArrayOutputStream json = new ByteArrayOutputStream();
        ClientResourceUtils.genTypedOutput(ParamsType.FORM, "{\"value\":7,\"fasting\":true}", null, null, null).writeTo(json);
        assertEquals("value=7&fasting=true", json.toString("UTF-8"));
    }
}
