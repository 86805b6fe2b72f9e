// Stand-in for the third-party ShareSDK share/sign-in SDK (no registry serves it): only what the app calls.
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
