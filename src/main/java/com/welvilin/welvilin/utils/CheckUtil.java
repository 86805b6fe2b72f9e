/*
 * Static format checks for user input. Each returns false for null or empty text and otherwise
 * tests the whole string against one regular expression via Matcher.matches(), so a match on only
 * part of the string fails. Patterns are compiled again on every call.
 */
package com.welvilin.welvilin.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckUtil {

    /**
     * 验证邮箱地址是否合法
     * @param email
     * @return
     */
    public static boolean isEmail(String email){
        if (!TextUtils.isEmpty(email)) {
            String regex1="^([a-zA-Z0-9_\\.-])+@(([a-zA-Z0-9-])+\\.)+([a-zA-Z0-9]{2,4})+$";

            Pattern p = Pattern.compile(regex1);
            Matcher m = p.matcher(email);
            return m.matches();
        }
        return false;
    }

    /**
     * 验证手机格式
     */
    public static boolean isMobile(String mobiles) {
        if (!TextUtils.isEmpty(mobiles)) {
            Pattern p = Pattern
                    .compile("[0-9]{11}");

            Matcher m = p.matcher(mobiles);

            return m.matches();
        } else {
            return false;
        }
    }

    /**
     * 验证短信验证码合法性
     * @param checkCode
     * @return
     */
    public static boolean isValidCheckCode(String checkCode){
        if(!TextUtils.isEmpty(checkCode)){
            Pattern p = Pattern
                    .compile("[0-9]{4}");

            Matcher m = p.matcher(checkCode);

            return m.matches();
        }else{
            return false;
        }
    }

    /**
     * 验证密码格式
     */
    public static boolean isValidPwd(String pwd) {
        if (!TextUtils.isEmpty(pwd)) {
            // Six to thirty ASCII letters or digits; any symbol or space makes it fail.
            Pattern p = Pattern.compile("[A-Za-z0-9]{6,30}");
            Matcher m = p.matcher(pwd);
            return m.matches();
        } else {
            return false;
        }
    }

    /**
     * 验证账号格式
     * @param account
     * @return
     */
    public static boolean isValidAccount(String account){
        if(!TextUtils.isEmpty(account)){
            // Only lowercase letters are listed, so an account with an uppercase letter fails.
            Pattern p = Pattern.compile("[0-9a-z._@]{4,30}");
            Matcher m = p.matcher(account);
            return m.matches();
        }else{
            return false;
        }
    }

    /**
     * 验证昵称
     * @param nickName
     * @return
     */
    public static boolean isValidNickName(String nickName){
        if(!TextUtils.isEmpty(nickName)){
            // The two Unicode escapes form one range, followed by the separate range 0-9, then
            // ASCII letters and . _ @; the 4 to 30 limit counts characters.
            Pattern p = Pattern.compile("[\u4E00-\u9FA50-9a-zA-Z._@]{4,30}");
            Matcher m = p.matcher(nickName);
            return m.matches();
        }else{
            return false;
        }
    }
}
