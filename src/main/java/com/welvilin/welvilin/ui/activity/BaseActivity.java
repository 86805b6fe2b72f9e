/*
 * Common base for the app's screens, adding each activity to ActivityStack in pushIntoStack and
 * removing it there in onDestroy, so the stack holds the screens that are still alive. It also
 * lets subclasses switch the translucent status bar on or off.
 */
package com.welvilin.welvilin.ui.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.view.Window;
import android.view.WindowManager;

import com.cm.iot.shareframe.framework.view.ShareframeActivity;

public abstract class BaseActivity extends ShareframeActivity {

    @Override
    protected void pushIntoStack() {
        ActivityStack.getActivityManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // The activity leaves the stack before the superclass teardown runs.
        ActivityStack.getActivityManager().finishActivity(this);
        super.onDestroy();
    }

    void addFragment(int containerViewId, Class clazz) {
        FragmentManager fm = getSupportFragmentManager();
        fm.findFragmentById(containerViewId);
    }

    /**
     * FLAG_TRANSLUCENT_STATUS exists only from KitKat, so callers on older releases must not reach
     * this method.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Only the translucent-status bit changes; every other window flag keeps its value, and
        // nothing takes effect until the attributes are written back.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
