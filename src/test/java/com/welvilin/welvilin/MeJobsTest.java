/*
 * Drives the main screen's third tab under Robolectric against the server the app's services talk
 * to. Each test makes a user with newUser and sometimes changes that user's data through the app's
 * own service managers. It then starts MainActivity, opens the tab with openMeTab and checks the
 * views, dialogs, toasts and started intents. Where the screen saves something, the test also
 * reads the user back from the server. The other helpers split the work: edit drives the rename
 * dialog, picture writes a JPEG into external storage, and waitForImage waits for a bitmap of a
 * given size.
 */
package com.welvilin.welvilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvilin.welvilin.http.TaskManager;
import com.welvilin.welvilin.http.UserManager;
import com.welvilin.welvilin.model.User;
import com.welvilin.welvilin.ui.activity.AboutActivity;
import com.welvilin.welvilin.ui.activity.MainActivity;
import com.welvilin.welvilin.ui.fragment.MainTabMeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * Jobs of the main screen's third tab "我的" (jobs.md §2.D, J30-J34).
 */
public class MeJobsTest extends AppTestCase {

    /** Opens the main screen and taps its third tab, as the user does; returns the tab's view. */
    private static View openMeTab(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(2).performClick();
        // The click must already have attached the fragment. The first MainTabMeFragment found is
        // returned, so the tab is expected to hold a single instance.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainTabMeFragment) {
                return f.getView();
            }
        }
        // Failing here gives a clear message when the click added no fragment, instead of a
        // NullPointerException later in the test body.
        throw new AssertionError("no MainTabMeFragment");
    }

    /**
     * The cast is unchecked, so the id must name a TextView under root. An id that is not there
     * fails with a NullPointerException on getText.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A picture file as a camera or gallery leaves it. */
    private static File picture(String name) throws Exception {
        // The file goes under Robolectric's external storage directory, so the app's upload and
        // file-URI code can read it from there.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        FileOutputStream out = new FileOutputStream(file);
        // A blank 64x48 bitmap. j30 later waits for exactly these dimensions in both avatar views.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        // The stream is closed before returning, so the JPEG is complete on disk when the upload
        // reads it.
        out.close();
        return file;
    }

    /** Waits until the image view shows a loaded picture of the given size (not the placeholder shape). */
    private static void waitForImage(final ImageView view, final int width, final int height) {
        // The description names the state being awaited, for example "a 64x48 picture" for width
        // 64 and height 48.
        waitFor("a " + width + "x" + height + " picture", new Callable<Boolean>() {
            public Boolean call() {
                Drawable d = view.getDrawable();
                // Any drawable that is not a BitmapDrawable, such as a shape placeholder, keeps
                // the condition false. So does a bitmap where only one of the two dimensions
                // matches.
                return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == width
                        && ((BitmapDrawable) d).getBitmap().getHeight() == height;
            }
        });
    }

    /** Opens the tab's edit dialog of the row, types the text and taps OK. */
    private static void edit(View me, int row, String value) {
        // Tapping the row opens the rename dialog. getLatestDialog is relied on to return that
        // dialog, so nothing else may be shown in between.
        me.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.editRename)).setText(value);
        // OK hands the typed text to the tab, which saves it or shows a toast for an empty value,
        // as j32EmptyNicknameOnlyToasts checks.
        dialog.findViewById(R.id.btnOk).performClick();
    }

    @Test
    public void j30ProfileShowsServerUserInfo() throws Exception {
        User user = newUser();
        // The avatar is uploaded before the screen opens, so the profile the tab loads already
        // carries a picture URL.
        String avatar = TaskManager.getInstance().getTaskService().uploadFile(picture("me30.jpg"));
        // By the assertions below, the first text is the signature and the second is the nickname.
        UserManager.getInstance().getUserService().modifyUserInfo(user.getUserId(), "天天向上", "小蛋", avatar);
        final View me = openMeTab(start(MainActivity.class, new Intent()));
        // The nickname is the sign that the server profile has been bound. The other fields are
        // then read without waiting.
        waitFor("the nickname", new Callable<Boolean>() {
            public Boolean call() {
                return text(me, R.id.tvNickName).equals("小蛋");
            }
        });
        assertEquals("小蛋", text(me, R.id.tvNickNameInItem));
        assertEquals("天天向上", text(me, R.id.tvSignature));
        assertEquals("天天向上", text(me, R.id.tvSignatureInItem));
        assertEquals("v1.0", text(me, R.id.tvVersionName));
        // Both avatar views must show the 64x48 picture uploaded above, not a placeholder.
        waitForImage((ImageView) me.findViewById(R.id.ivAvatar), 64, 48);
        waitForImage((ImageView) me.findViewById(R.id.ivAvatarInItem), 64, 48);
    }

    @Test
    public void j30WithoutSignatureShowsDefault() throws Exception {
        // The fresh user never gets a signature, so the tab must fall back to its default text.
        newUser();
        final View me = openMeTab(start(MainActivity.class, new Intent()));
        waitFor("the default signature", new Callable<Boolean>() {
            public Boolean call() {
                return text(me, R.id.tvSignature).equals("有梦想有未来！");
            }
        });
    }

    @Test
    public void j31GalleryPictureCroppedUploadedAndShown() throws Exception {
        User user = newUser();
        MainActivity main = start(MainActivity.class, new Intent());
        View me = openMeTab(main);
        // Changing the avatar opens a chooser dialog. Its photo entry starts an ACTION_PICK for a
        // result, which the test answers itself.
        me.findViewById(R.id.rlChangeAvatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPhoto).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // A file picker answers with the picture's file URI (the code strips "file://" from it).
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture("me31.jpg"))));
        // The picked file leads to a crop request. Its answer carries the cropped bitmap under the
        // "data" extra.
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop is 100x100, unlike the 64x48 source file. Avatars that end up 100x100 therefore
        // show the cropped bitmap, not the picked file.
        Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
        waitForToast("修改成功");
        // Reading the server copy proves the new avatar URL was saved, not only displayed.
        String url = UserManager.getInstance().getUserService().getUserInfo(user.getUserId()).getAvatar();
        assertTrue(url, url.startsWith("http://img.app.example:9191/files/"));
        waitForImage((ImageView) me.findViewById(R.id.ivAvatar), 100, 100);
        waitForImage((ImageView) me.findViewById(R.id.ivAvatarInItem), 100, 100);
    }

    @Test
    public void j32NicknameAndSignatureSavedOnServer() throws Exception {
        User user = newUser();
        final View me = openMeTab(start(MainActivity.class, new Intent()));
        // The success toast is awaited before the second edit, so the signature dialog opens only
        // after the nickname save has reported back.
        edit(me, R.id.rlNickName, "蛋蛋妈");
        waitForToast("修改成功");
        edit(me, R.id.rlSignature, "每天进步一点");
        waitFor("the signature", new Callable<Boolean>() {
            public Boolean call() {
                return text(me, R.id.tvSignature).equals("每天进步一点");
            }
        });
        // Both values are read back from the server, and the nickname must also appear in the row
        // inside the list.
        User saved = UserManager.getInstance().getUserService().getUserInfo(user.getUserId());
        assertEquals("蛋蛋妈", saved.getNickName());
        assertEquals("每天进步一点", saved.getSignature());
        assertEquals("蛋蛋妈", text(me, R.id.tvNickNameInItem));
    }

    @Test
    public void j32EmptyNicknameOnlyToasts() throws Exception {
        User user = newUser();
        String nickname = user.getNickName();
        View me = openMeTab(start(MainActivity.class, new Intent()));
        // Toasts are cleared so the assertion below sees only the toast from this edit.
        ShadowToast.reset();
        edit(me, R.id.rlNickName, "");
        assertEquals("请输入昵称!", ShadowToast.getTextOfLatestToast());
        // The empty entry must leave the server's nickname as it was before the edit.
        assertEquals(nickname, UserManager.getInstance().getUserService().getUserInfo(user.getUserId()).getNickName());
    }

    @Test
    public void j33ContactUsStartsQqGroupIntent() throws Exception {
        newUser();
        MainActivity main = start(MainActivity.class, new Intent());
        openMeTab(main).findViewById(R.id.rlContactUs).performClick();
        // Only the started intent's data string is checked: its scheme and path prefix, and the
        // encoded key at its end.
        Intent qq = nextStarted(main);
        assertTrue(qq.getDataString(), qq.getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));
        assertTrue(qq.getDataString().endsWith("k%3DYOUR_QQ_GROUP_KEY"));
    }

    @Test
    public void j34AboutShowsVersionAndLicence() throws Exception {
        newUser();
        MainActivity main = start(MainActivity.class, new Intent());
        openMeTab(main).findViewById(R.id.rlAbout).performClick();
        Intent next = nextStarted(main);
        // Robolectric records started intents without launching them, so the intent is checked for
        // its target and then replayed into a fresh AboutActivity.
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        AboutActivity about = start(AboutActivity.class, next);
        assertEquals("蛋蛋 iPusher1.0", ((TextView) about.findViewById(R.id.tvVersionDesc)).getText().toString());
        // ShadowWebView records the last URL given to loadUrl, so the licence page is checked
        // without any network traffic.
        ShadowWebView web = shadowOf((WebView) about.findViewById(R.id.wvLicense));
        assertEquals("http://www.docs.example:9999/doc.html", web.getLastLoadedUrl());
    }
}
