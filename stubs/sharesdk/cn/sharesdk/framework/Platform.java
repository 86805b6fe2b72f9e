// Stand-in for the third-party ShareSDK share/sign-in SDK (no registry serves it): only what the app calls.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Properties;

/**
 * A sign-in platform (QQ, Wechat). showUser stands for the user authorising in the platform's app:
 * the account is NAME.userId / NAME.userName / NAME.userIcon from sharesdk.properties on the class
 * path, and the answer comes later on the main thread, as from the SDK.
 */
public class Platform {

    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private boolean authorized;

    Platform(String name) {
        this.name = name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return authorized;
    }

    public void removeAccount(boolean removeCookie) {
        authorized = false;
        db.userId = db.userName = db.userIcon = null;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disabled) {
    }

    public void showUser(String account) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Properties p = new Properties();
                try {
                    InputStream in = Platform.class.getResourceAsStream("/sharesdk.properties");
                    p.load(new InputStreamReader(in, "UTF-8"));
                    in.close();
                } catch (Exception e) {
                    listener.onError(Platform.this, ACTION_USER_INFOR, e);
                    return;
                }
                String userId = p.getProperty(name + ".userId", "");
                if (userId.isEmpty()) {
                    listener.onError(Platform.this, ACTION_USER_INFOR, new Throwable("no " + name + " account in sharesdk.properties"));
                    return;
                }
                db.userId = userId;
                db.userName = p.getProperty(name + ".userName", "");
                db.userIcon = p.getProperty(name + ".userIcon", "");
                authorized = true;
                HashMap<String, Object> res = new HashMap<String, Object>();
                res.put("id", db.userId);
                res.put("nickname", db.userName);
                res.put("icon", db.userIcon);
                listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
            }
        });
    }
}
