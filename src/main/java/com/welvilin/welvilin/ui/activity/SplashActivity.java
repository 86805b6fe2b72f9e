/*
 * Launch screen that puts a splash view in a separate window, asks the server for the latest
 * version, and then sends the user on. If the server version is newer than the installed one,
 * UpdateActivity opens and routing resumes when it returns RESULT_OK. Otherwise routing is queued
 * on mDelayHandler after mDelayTime. Routing happens in loginLogic: it tries an auto-login with
 * the stored token and opens the info-collection screen, MainActivity or LoginActivity depending
 * on the result. The skip label starts routing at once.
 */
package com.welvilin.welvilin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cm.iot.shareframe.commons.util.helper.Tools;
import com.cm.iot.shareframe.commons.util.language.StringUtils;
import com.cm.iot.shareframe.commons.util.system.SystemInfoUtil;
import com.cm.iot.shareframe.framework.command.CommandCallback;
import com.cm.iot.shareframe.framework.command.RequestCommand;
import com.cm.iot.shareframe.framework.util.AppContextUtils;
import com.welvilin.welvilin.R;
import com.welvilin.welvilin.http.UserManager;
import com.welvilin.welvilin.model.User;
import com.welvilin.welvilin.model.Version;
import com.welvilin.welvilin.utils.pref.PrefenrenceKeys;

import java.io.File;
import java.math.BigInteger;

public class SplashActivity extends BaseActivity {

    private View mSplashView;

    /**
     * Routing delay in milliseconds; showSplash raises it from 500 to 1500 when the ad background
     * is shown.
     */
    private int mDelayTime = 500;

    /**
     * Message 1 is the only one handled; it runs loginLogic on the main thread.
     */
    Handler mDelayHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                loginLogic();
            }
        }
    };

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // showSplash has to run first, because it can change the mDelayTime that the version
        // callbacks read.
        showSplash();
        checkVersion();
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {

    }

    private void checkVersion() {
        postCommand(new RequestCommand<Version>() {
            @Override
            public Version execute() throws Exception {
                return UserManager.getInstance().getUserService().checkVersion();
            }
        }, new CommandCallback<Version>() {
            @Override
            public void onSuccess(Version result) {
                boolean isUpdate = false;
                if (result != null) {
                    String currentVersion = SystemInfoUtil.getVersionName(getApplicationContext());
                    String lastVersion = result.getVersion();
                    String url = result.getUrl();
                    // If the installed version, the server version or the download URL is missing
                    // or empty, no update is offered.
                    boolean hasUpdate = !StringUtils.isEmptyNull(currentVersion) && !StringUtils.isEmptyNull(lastVersion)
                            && !StringUtils.isEmptyNull(url);
                    if (hasUpdate) {
                        isUpdate = false;
                        // Compared part by part, numbers as numbers: "1.10" is newer than "1.9".
                        if (compareVersion(lastVersion, currentVersion) > 0) {
                            isUpdate = true;
                        }
                    }
                    if (isUpdate) {
                        Intent intent = new Intent(getApplicationContext(), UpdateActivity.class);
                        // The update is optional; its result comes back to onActivityResult with
                        // request code 1.
                        intent.putExtra("mustUpdate", false);
                        intent.putExtra("apkurl", url);
                        SplashActivity.this.startActivityForResult(intent, 1);
                    } else {
                        mDelayHandler.sendEmptyMessageDelayed(1, mDelayTime);
                    }
                } else {
                    mDelayHandler.sendEmptyMessageDelayed(1, mDelayTime);
                }
            }

            @Override
            public void onFail(Exception e) {
                // A failed version check still moves on to routing after the usual delay.
                mDelayHandler.sendEmptyMessageDelayed(1, mDelayTime);
            }
        });
    }

    /** Compares dotted versions part by part, digit parts as numbers and a missing part as 0. */
    private static int compareVersion(String v1, String v2) {
        // split takes a regex, so the dot has to be escaped.
        String[] parts1 = v1.split("\\."), parts2 = v2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            // The shorter version is padded with "0", so "1.2" equals "1.2.0", and "2.0.1" beats
            // "2.0" because its third part is 1 against 0.
            String part1 = i < parts1.length ? parts1[i] : "0", part2 = i < parts2.length ? parts2[i] : "0";
            // BigInteger avoids overflow on long runs of digits. A part that is not all digits is
            // compared as case-insensitive text, so "2a" against "2b" is negative. Only the sign
            // of the result matters.
            int cmp = part1.matches("\\d+") && part2.matches("\\d+")
                    ? new BigInteger(part1).compareTo(new BigInteger(part2)) : part1.compareToIgnoreCase(part2);
            if (cmp != 0) {
                return cmp;
            }
        }
        return 0;
    }

    private void loginLogic() {
        // With no stored token the network call is skipped and the user goes straight to login.
        if (!Tools.getSharedPreferencesUtil(this).getString(PrefenrenceKeys.TOKEN).isEmpty()) {
            postCommand(new RequestCommand<User>() {
                @Override
                public User execute() throws Exception {
                    String token = Tools.getSharedPreferencesUtil(AppContextUtils.getContext())
                            .getString(PrefenrenceKeys.TOKEN);
                    return UserManager.getInstance().getUserService().autoLogin(token);
                }
            }, new CommandCallback<User>() {
                @Override
                public void onSuccess(User result) {
                    // Drops any routing message still queued, so loginLogic does not start a
                    // second time.
                    mDelayHandler.removeMessages(1);
                    if (result != null) {
                        // A domain status of 0 opens BaseInfoCollectActivity marked as coming from
                        // launch; any other status opens MainActivity.
                        if (result.getDomainStatus() == 0) {
                            Intent intent = new Intent(SplashActivity.this, BaseInfoCollectActivity.class);
                            intent.putExtra("fromLaunch", true);
                            startActivity(intent);
                        } else {
                            startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        }
                        finish();
                    } else {
                        // A null user is handled the same way as a failed auto-login.
                        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                        finish();
                    }
                }

                @Override
                public void onFail(Exception e) {
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    mDelayHandler.removeMessages(1);
                    finish();
                }
            });
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            mDelayHandler.removeMessages(1);
            finish();
        }
    }

    private void showSplash() {
        // A full-screen application window that keeps the screen on and does not take key focus.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        WindowManager windowManager = (WindowManager) getSystemService(
                Context.WINDOW_SERVICE);

        if (mSplashView == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mSplashView = inflater.inflate(R.layout.activity_splash, null);
            TextView tvSkipAd = (TextView) mSplashView.findViewById(R.id.tvSkipAd);
            String customSplashPath = null;
            // 存在自定义开屏图片且存在
            if (false && new File(customSplashPath).exists()) {
                Bitmap bmp = null;
                if (bmp != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mSplashView.setBackground(new BitmapDrawable(this.getResources(), bmp));
                    } else {
                        mSplashView.setBackgroundDrawable(new BitmapDrawable(bmp));
                    }
                    tvSkipAd.setVisibility(View.VISIBLE);
                    mDelayTime = 1500;
                } else {
                    mSplashView.setBackgroundResource(R.drawable.splash);
                }
            } else {
                // This branch sets the ad background, shows the skip label and raises the delay to
                // 1500 ms before checkVersion schedules anything.
                mSplashView.setBackgroundResource(R.drawable.splash_ad);
                tvSkipAd.setVisibility(View.VISIBLE);
                mDelayTime = 1500;
            }

            tvSkipAd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The delayed message is removed before an immediate one is sent, so a skip
                    // tap cannot make loginLogic run twice.
                    mDelayHandler.removeMessages(1);
                    mDelayHandler.sendEmptyMessage(1);
                }
            });
        }
        // The splash is a window laid over the activity, not its content view.
        windowManager.addView(mSplashView, lp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Only an OK result from UpdateActivity resumes routing, 1 ms later; any other result
            // sends no routing message.
            mDelayHandler.sendEmptyMessageDelayed(1, 1);
        }
    }
}
