/*
 * Drives a new account's first steps through the app's service singletons against the replacement
 * server, in one test. The steps are a verification code, then registration and login, then a
 * profile task that moves the domain status from 0 to 1. After that comes a task listed for today,
 * then an image upload whose full and reduced copies are read back by URL. Each step feeds the
 * next: the user id, the first dream and the upload URL all come from earlier answers.
 */
package com.cm.iot.shareframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welvilin.welvilin.AppTestCase;
import com.welvilin.welvilin.http.DomainManager;
import com.welvilin.welvilin.http.DreamManager;
import com.welvilin.welvilin.http.TaskManager;
import com.welvilin.welvilin.http.UserManager;
import com.welvilin.welvilin.http.inter.IUserService;
import com.welvilin.welvilin.model.Dream;
import com.welvilin.welvilin.model.Task;
import com.welvilin.welvilin.model.User;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/**
 * Issue 5, the replacement server: the app's own services run a new user's first steps against it.
 */
public class ReplacementServerTest extends AppTestCase {

    @Test
    public void newUserRegistersSavesProfileAddsTaskAndUploadsImage() throws Exception {
        String mobile = newMobile();
        IUserService users = UserManager.getInstance().getUserService();
        assertTrue(users.getVerifycode(1, mobile));
        assertTrue(users.register(mobile, PASSWORD, StubServer.lastCode(mobile), "frame"));
        User user = users.login(mobile, PASSWORD);
        assertEquals(0, user.getDomainStatus());

        long now = System.currentTimeMillis();
        // The start time is 400 days back: 86,400,000 ms a day times 400 is 34,560,000,000 ms
        // before now.
        assertTrue(DomainManager.getInstance().getDomainService().addTask(user.getUserId(), 1007, 0, now - 86400000L * 400));
        assertEquals(1, users.login(mobile, PASSWORD).getDomainStatus());

        List<Dream> dreams = DreamManager.getInstance().getDreamService().getMyDreamList(null, user.getUserId());
        // The task starts and ends now, so the today list fetched next must hold exactly this one
        // task.
        assertTrue(TaskManager.getInstance().getTaskService().addTask(dreams.get(0).getId(), now, now, 0, "brush teeth", 1));
        List<Task> today = DreamManager.getInstance().getDreamService().getEmergencyTaskList(user.getUserId());
        assertEquals(1, today.size());
        assertEquals("brush teeth", today.get(0).getTitle());

        File png = File.createTempFile("upload", ".png");
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", png);
        String url = TaskManager.getInstance().getTaskService().uploadFile(png);
        assertEquals(400, ImageIO.read(new URL(url)).getWidth());
        // The copy at the URL plus ".small" must be 200 pixels wide, half of the 400-pixel
        // original written above.
        assertEquals(200, ImageIO.read(new URL(url + ".small")).getWidth());
    }
}
