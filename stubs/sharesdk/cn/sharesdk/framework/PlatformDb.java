// Stand-in for the third-party ShareSDK share/sign-in SDK (no registry serves it): only what the app calls.
package cn.sharesdk.framework;

/** The authorised account of a platform. */
public class PlatformDb {

    String userId;
    String userName;
    String userIcon;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }
}
