/*
 * Holds a user parsed from JSON, with fallback keys that let one constructor read user fields
 * embedded in other objects such as comments and dreams. letter, header and index are never read
 * from JSON; setLetter derives index and header from the first character of letter. password is
 * set only through its setter.
 */
package com.welvilin.welvilin.model;

import com.cm.iot.shareframe.commons.util.language.StringUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class User implements Serializable {

    private int userId;
    private String pushNo;
    private String name;

    private String password;
    private String nickName;
    //头像
    private String avatar;
    private String signature;
    private String mobile;
    private String token;
    private int status;

    private String letter;
    private String header;
    /**
     * Written by setLetter or setIndex; stays null otherwise.
     */
    private String index;

    private int domainStatus;
    private long startTime;
    /**
     * There is no no-argument constructor, so callers pass a JSON object or null; null leaves
     * every field at its default.
     */
    public User(JSONObject user) {
        if(user != null) {
            userId = user.optInt("userId");
            pushNo = user.optString("pushNo");
            name = user.optString("name");
            nickName = user.optString("nickname");
            // When StringUtils.isEmptyNull flags the "nickname" value, "commenterNickname" is read
            // from the same object and kept as it is, even if it is empty too.
            if(StringUtils.isEmptyNull(nickName)){
                nickName = user.optString("commenterNickname");
            }
            avatar = user.optString("avatar");
            // The same fallback for the avatar: "photoPath" is tried when "avatar" is flagged
            // empty.
            if(StringUtils.isEmptyNull(avatar)){
                avatar = user.optString("photoPath");
            }
            signature = user.optString("signature");
            mobile = user.optString("mobile");
            token = user.optString("token");
            status = user.optInt("status");
            domainStatus = user.optInt("domainStatus");
            startTime = user.optLong("startTime");
        }
    }
    public int getUserId() {
        return userId;
    }

    public String getPushNo() {
        return pushNo;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSignature() {
        return signature;
    }

    public String getMobile() {
        return mobile;
    }

    public String getToken() {
        return token;
    }

    public int getStatus() {
        return status;
    }

    public String getLetter() {
        return letter;
    }

    public String getHeader() {
        return header;
    }

    public String getIndex() {
        return index;
    }

    public int getDomainStatus() {
        return domainStatus;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setPushNo(String pushNo) {
        this.pushNo = pushNo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setDomainStatus(int domainStatus) {
        this.domainStatus = domainStatus;
    }

    public void setLetter(String letter) {
        this.letter = letter;
        // letter must be non-null and non-empty, or charAt(0) throws. index becomes the
        // upper-cased first character, so "zhang" gives "Z", and header gets the same value,
        // overwriting any earlier setHeader.
        index = String.valueOf(Character.toUpperCase(letter.charAt(0)));
        this.header = index;
    }
}
