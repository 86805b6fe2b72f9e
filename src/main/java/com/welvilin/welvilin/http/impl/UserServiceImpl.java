/*
 * Implements IUserService by forwarding each request to UserDao and returning its result as is.
 * Every method except getCurrentUser builds a new UserDao instance. getCurrentUser instead calls a
 * static UserDao method and, matching the interface, declares no DaoException. The class itself
 * has no fields and catches no exceptions.
 */
package com.welvilin.welvilin.http.impl;

import com.cm.iot.shareframe.framework.exception.DaoException;
import com.welvilin.welvilin.http.dao.UserDao;
import com.welvilin.welvilin.http.inter.IUserService;
import com.welvilin.welvilin.model.User;
import com.welvilin.welvilin.model.Version;

import java.util.List;

public class UserServiceImpl implements IUserService {
    @Override
    public Version checkVersion() throws DaoException {
        return new UserDao().checkVersion();
    }

    @Override
    public User getCurrentUser() {
        // This is a static call, so no UserDao is created.
        return UserDao.getCurrentUser();
    }

    @Override
    public User login(String mobile, String password) throws DaoException {
        // The mobile number and password go to the DAO unchanged; this layer does no validation.
        return new UserDao().login(mobile, password);
    }

    @Override
    public User thirdLogin(String openId, String avatar, String nickName) throws DaoException {
        return new UserDao().thirdLogin(openId, avatar, nickName);
    }

    @Override
    public User autoLogin(String token) throws DaoException {
        return new UserDao().autoLogin(token);
    }

    @Override
    public boolean register(String mobile, String password, String verifycode, String nickname) throws DaoException {
        // Four strings are passed in a fixed order. Swapping mobile and nickname would compile but
        // send the wrong values.
        return new UserDao().register(mobile, password, verifycode, nickname);
    }

    @Override
    public boolean getVerifycode(int type, String mobile) throws DaoException {
        return new UserDao().getVerifycode(type, mobile);
    }

    @Override
    public boolean resetPassword(String mobile, String password, String verifycode) throws DaoException {
        return new UserDao().resetPassword(mobile, password, verifycode);
    }

    @Override
    public User getUserInfo(int userId) throws DaoException {
        return new UserDao().getUserInfo(userId);
    }

    @Override
    public boolean modifyUserInfo(int userId, String signature, String nickname, String avatar) throws DaoException {
        return new UserDao().modifyUserInfo(userId, signature, nickname, avatar);
    }

    @Override
    public List<User> getFriendList(int userId) throws DaoException {
        return new UserDao().getFriendList(userId);
    }

    @Override
    public List<User> getFriendAddRequstList(int userId) throws DaoException {
        return new UserDao().getFriendAddRequstList(userId);
    }

    @Override
    public boolean addFriend(int userId, int friendUserId) throws DaoException {
        // userId and friendUserId are both ints, so their order must match the DAO's signature.
        // confirmFriendAddRequst below takes them in the same order.
        return new UserDao().addFriend(userId, friendUserId);
    }

    @Override
    public boolean confirmFriendAddRequst(int userId, int friendUserId) throws DaoException {
        return new UserDao().confirmFriendAddRequst(userId, friendUserId);
    }
}
