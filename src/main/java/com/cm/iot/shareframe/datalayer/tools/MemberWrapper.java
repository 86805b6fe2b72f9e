package com.cm.iot.shareframe.datalayer.tools;

import com.cm.iot.shareframe.datalayer.interfaces.IMember;

/**
 * Holds the app's member; cache rows are kept per member id ("0" when nobody is logged in).
 */
public class MemberWrapper {
    private static final MemberWrapper mInstance = new MemberWrapper();
    private IMember mMember;

    public static MemberWrapper instance() {
        return mInstance;
    }

    public void setImplement(IMember member) {
        mMember = member;
    }

    public boolean isLogin() {
        return mMember != null && mMember.isLogin();
    }

    public String memberId() {
        return isLogin() ? String.valueOf(mMember.getId()) : "0";
    }
}
