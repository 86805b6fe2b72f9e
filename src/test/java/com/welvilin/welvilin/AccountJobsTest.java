/*
 * Runs each account screen in Robolectric against the replacement server: splash, update offer,
 * login, QQ login, registration, password reset, baby-date entry and logout. Each test asserts
 * which screen opens next, which toast appears and what the shared preferences hold afterwards.
 * Accounts come from newUser, which registers and logs in through the service, so a token is
 * already stored; tests that need a logged-out start clear TOKEN or UserDao.currentUser first.
 * Screen changes are observed with waitForNext, and the update tests share the splash and its
 * offer intent through two fields that offeredUpdate sets.
 */
package com.welvilin.welvilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.cm.iot.shareframe.commons.util.helper.SharedPreferencesUtil;
import com.cm.iot.shareframe.commons.util.helper.Tools;
import com.welvilin.welvilin.http.DomainManager;
import com.welvilin.welvilin.http.UserManager;
import com.welvilin.welvilin.http.dao.UserDao;
import com.welvilin.welvilin.model.User;
import com.welvilin.welvilin.ui.activity.BaseInfoCollectActivity;
import com.welvilin.welvilin.ui.activity.LoginActivity;
import com.welvilin.welvilin.ui.activity.MainActivity;
import com.welvilin.welvilin.ui.activity.RegistActivity;
import com.welvilin.welvilin.ui.activity.ResetPwdActivity;
import com.welvilin.welvilin.ui.activity.SplashActivity;
import com.welvilin.welvilin.ui.activity.UpdateActivity;
import com.welvilin.welvilin.ui.view.viewpagerindicator.IconTabPageIndicator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The account jobs J1-J8 (jobs.md §2.A), each driven through its screen against the replacement server. */
public class AccountJobsTest extends AppTestCase {
    /**
     * Set by offeredUpdate and by the j1 and j2 tests; the continue test delivers the update
     * screen's result back to it.
     */
    private SplashActivity splash;
    /**
     * The intent the splash used to open UpdateActivity; the tests read its apkurl extra and pass
     * it back as the request in receiveResult.
     */
    private Intent offer;

    private static SharedPreferencesUtil prefs() {
        return Tools.getSharedPreferencesUtil(RuntimeEnvironment.getApplication());
    }

    /** Waits until the activity opens its next screen and checks which one it is. */
    private static Intent waitForNext(final Activity from, Class<? extends Activity> expected) {
        // A one-slot array lets the anonymous Callable hand the intent out, since it can capture
        // only final locals.
        final Intent[] next = new Intent[1];
        waitFor("the next screen after " + from.getClass().getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                next[0] = nextStarted(from);
                return next[0] != null;
            }
        });
        // A null expected class skips the check, for callers such as the QQ test, whose next
        // screen depends on the account.
        if (expected != null) {
            assertEquals(expected.getName(), next[0].getComponent().getClassName());
        }
        return next[0];
    }

    /** The launcher with the installed app one version older than the server's: the splash offers the update. */
    private UpdateActivity offeredUpdate() {
        Context app = RuntimeEnvironment.getApplication();
        // Set before the splash is built so that its launch sees 0.9; the empty token keeps it
        // from logging in on its own.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        prefs().putString("TOKEN", "");
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        offer = waitForNext(splash, UpdateActivity.class);
        // On a device the update screen is then the top activity of the app's running task.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = offer.getComponent();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        // The update screen is started with the splash's own intent, so it sees the same extras
        // the splash put there.
        return start(UpdateActivity.class, offer);
    }

    private static void clickInDialog(AlertDialog dialog, int id) {
        // Searches the dialog's own window, since the dialog's buttons are not in the activity's
        // view tree.
        dialog.getWindow().getDecorView().findViewById(id).performClick();
    }

    @Test
    public void j1SplashWithStoredTokenLogsInAutomatically() throws Exception {
        // newUser() logged in through the app's service, which stored the token.
        User user = newUser();
        // The stored token is what the splash needs for the automatic login.
        assertFalse(prefs().getString("TOKEN").isEmpty());
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The account's domain status is still 0, so the splash sends it to profile collection,
        // flagged as coming from launch.
        assertTrue(waitForNext(splash, BaseInfoCollectActivity.class).getBooleanExtra("fromLaunch", false));

        // After this task the status is no longer 0, and a fresh splash goes straight to the main
        // screen.
        DomainManager.getInstance().getDomainService().addTask(user.getUserId(), 1007, 0, 1L);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitForNext(splash, MainActivity.class);
    }

    @Test
    public void j2UpdateOfferedAndContinueGoesOnToLogin() {
        UpdateActivity update = offeredUpdate();
        clickInDialog(ShadowAlertDialog.getLatestAlertDialog(), R.id.btnCancel);
        assertTrue(update.isFinishing());
        // Robolectric does not carry a finished activity's result back by itself, so the update
        // screen's result code is handed to the splash here; with the token empty it then opens
        // login.
        shadowOf(splash).receiveResult(offer, shadowOf(update).getResultCode(), null);
        waitForNext(splash, LoginActivity.class);
    }

    @Test
    public void j2UpdateNowHandsTheApkToDownloadManager() {
        UpdateActivity update = offeredUpdate();
        clickInDialog(ShadowAlertDialog.getLatestAlertDialog(), R.id.btnOk);
        DownloadManager downloads = (DownloadManager) update.getSystemService(Context.DOWNLOAD_SERVICE);
        String apk = offer.getStringExtra("apkurl");
        assertTrue(apk.endsWith(".apk"));
        // Robolectric's download manager must hold exactly one request, for the same URI the
        // splash passed as apkurl.
        Cursor queued = downloads.query(new DownloadManager.Query());
        assertEquals(1, queued.getCount());
        queued.moveToFirst();
        assertEquals(apk, queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)));
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
        assertTrue(update.isFinishing());
    }

    @Test
    public void j2NoUpdateOfferedForTheSameVersionWrittenShorter() {
        // The server offers 1.0; installed as "1" that is the same version, which text order puts before it.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1";
        prefs().putString("TOKEN", "");
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitForNext(splash, LoginActivity.class);
    }

    @Test
    public void j3LoginWithMobileAndPassword() throws Exception {
        User user = newUser();
        prefs().putString("TOKEN", "");
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.tvAccount, user.getMobile());
        type(login, R.id.tvPassword, PASSWORD);
        click(login, R.id.btnLogin);
        Intent next = waitForNext(login, BaseInfoCollectActivity.class);
        assertTrue(next.getBooleanExtra("fromLaunch", false));
        // A successful login stores a token but leaves the stored PASSWORD empty.
        assertFalse(prefs().getString("TOKEN").isEmpty());
        assertEquals("", prefs().getString("PASSWORD"));
    }

    @Test
    public void j3LoginRefusesEmptyFieldAndWrongPassword() throws Exception {
        User user = newUser();
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.tvAccount, user.getMobile());
        // Only the account is filled, so the empty-field toast is already there after the click's
        // looper run, and the button stays enabled.
        click(login, R.id.btnLogin);
        assertEquals("用户名与密码不能为空！", ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
        type(login, R.id.tvPassword, PASSWORD + "x");
        click(login, R.id.btnLogin);
        // With the wrong password the failure toast shows, no next screen is queued and
        // UserDao.currentUser still holds the account newUser logged in.
        waitForToast("登录失败，请检查用户名与密码！");
        assertNull(nextStarted(login));
        assertEquals(user.getUserId(), UserDao.currentUser.getUserId());
    }

    @Test
    public void j4QQLoginThroughShareSdk() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        if (ShareSDK.getPlatform(QQ.NAME).isAuthValid()) {
            // An authorisation left from before: the first tap only drops it, the user taps again.
            click(login, R.id.ibQQLogin);
        }
        click(login, R.id.ibQQLogin);
        // Null skips the class check; the expected screen is worked out below from the user's
        // domain status.
        Intent next = waitForNext(login, null);
        User user = UserDao.currentUser;
        assertEquals("qq-openid-0001", user.getName());
        assertNotEquals(0, user.getUserId());
        // A domain status of 0 means the profile step is still due, as in j1; any other value
        // leads to the main screen.
        Class<?> expected = user.getDomainStatus() == 0 ? BaseInfoCollectActivity.class : MainActivity.class;
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // A third-party login that the server refuses leaves the session as it was.
        UserManager.getInstance().getUserService().thirdLogin("", "", "");
        assertSame(user, UserDao.currentUser);
    }

    @Test
    public void j4QQAnswerWithoutUserIdLetsUserTryAgain() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        // The login fragment is itself the platform listener; it is kept so that the wrapper below
        // can pass answers on to it.
        final PlatformActionListener screen = (PlatformActionListener) login.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer);
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        if (qq.isAuthValid()) {
            click(login, R.id.ibQQLogin);
        }
        // A bare performClick rather than the click helper, so the main looper is not run before
        // the listener is replaced; the wrapper calls removeAccount and then lets the screen
        // handle the answer.
        login.findViewById(R.id.ibQQLogin).performClick();
        // QQ answers the tap, but with no user id.
        qq.setPlatformActionListener(new PlatformActionListener() {
            public void onComplete(Platform p, int action, HashMap<String, Object> res) {
                p.removeAccount(true);
                screen.onComplete(p, action, res);
            }

            public void onError(Platform p, int action, Throwable t) {
            }

            public void onCancel(Platform p, int action) {
            }
        });
        // The screen must then show the third-party failure toast and leave login enabled.
        waitForToast("三方登录失败!");
        assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
    }

    @Test
    public void j5RegisterWithVerifyCode() {
        // Clearing the session first lets the final check prove that registration set it.
        UserDao.currentUser = null;
        final String mobile = newMobile();
        RegistActivity regist = start(RegistActivity.class, new Intent());
        type(regist, R.id.etMobile, mobile);
        click(regist, R.id.ctBtnCode);
        waitForToast("成功获取验证码，请查收短信");
        type(regist, R.id.etVerifyCode, StubServer.lastCode(mobile));
        type(regist, R.id.etPwd, PASSWORD);
        type(regist, R.id.etNickname, "新用户");
        click(regist, R.id.btnRegist);
        Intent next = waitForNext(regist, BaseInfoCollectActivity.class);
        assertTrue(next.getBooleanExtra("fromLaunch", false));
        // The new account's name is the mobile number it registered with.
        assertEquals(mobile, UserDao.currentUser.getName());
    }

    @Test
    public void j6ResetPasswordWithCodeThenLogin() throws Exception {
        User user = newUser();
        // As in j5, the session is cleared, so the reset and the later login run without one.
        UserDao.currentUser = null;
        ResetPwdActivity reset = start(ResetPwdActivity.class, new Intent());
        type(reset, R.id.etMobile, user.getMobile());
        click(reset, R.id.ctBtnCode);
        waitForToast("成功获取验证码，请查收短信");
        type(reset, R.id.etVerifyCode, StubServer.lastCode(user.getMobile()));
        type(reset, R.id.etNewPwd, "new456");
        type(reset, R.id.etConfirmPwd, "new457");
        click(reset, R.id.btnReset);
        // Differing new and confirm passwords are rejected on the screen with this message.
        assertEquals(reset.getString(R.string.acc_prmt_pwd_diff), ShadowToast.getTextOfLatestToast());
        // Nothing was sent: the code is still unused, so the corrected reset goes through.
        type(reset, R.id.etConfirmPwd, "new456");
        click(reset, R.id.btnReset);
        // A successful reset opens the main screen; the login below with the new password shows
        // the server took it.
        waitForNext(reset, MainActivity.class);

        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.tvAccount, user.getMobile());
        type(login, R.id.tvPassword, "new456");
        click(login, R.id.btnLogin);
        waitForNext(login, BaseInfoCollectActivity.class);
    }

    @Test
    public void j7BabyDateSavedAfterLaunch() throws Exception {
        newUser();
        BaseInfoCollectActivity collect = start(BaseInfoCollectActivity.class,
                new Intent().putExtra("fromLaunch", true));
        // Without a birthday or due date the screen refuses to save.
        click(collect, R.id.btnOk);
        assertEquals("请输入宝宝生日或预产期", ShadowToast.getTextOfLatestToast());

        click(collect, R.id.flBirthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, Calendar.MARCH, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is idled so that any work posted by the picker's confirm runs before the
        // label is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2026/03/05", ((TextView) collect.findViewById(R.id.tvBirthday)).getText().toString());
        click(collect, R.id.btnOk);
        waitForNext(collect, MainActivity.class);

        // Reads the account back through autoLogin with the stored token: saving must have made
        // the domain status non-zero and stored the picked day as startTime.
        User back = UserManager.getInstance().getUserService().autoLogin(prefs().getString("TOKEN"));
        assertNotEquals(0, back.getDomainStatus());
        assertEquals("2026/03/05", new SimpleDateFormat("yyyy/MM/dd").format(new Date(back.getStartTime())));
    }

    @Test
    public void j8LogoutFromMeTab() throws Exception {
        newUser();
        MainActivity main = start(MainActivity.class, new Intent());
        IconTabPageIndicator tabs = (IconTabPageIndicator) main.findViewById(R.id.indicator);
        // Child 2 of the indicator is the third tab, which holds the logout button.
        tabs.getChildAt(2).performClick();
        click(main, R.id.btnLogout);
        waitForNext(main, LoginActivity.class);
        // Logout must blank all three stored values, not only the token.
        assertEquals("", prefs().getString("ACCOUNT"));
        assertEquals("", prefs().getString("PASSWORD"));
        assertEquals("", prefs().getString("TOKEN"));
    }
}
