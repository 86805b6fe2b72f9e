/*
 * Declares the version check, login variants, registration, verification code, password reset,
 * profile and friend operations. UserServiceImpl implements them through UserDao.
 */
package com.welvilin.welvilin.http.inter;

import com.cm.iot.shareframe.framework.exception.DaoException;
import com.welvilin.welvilin.model.User;
import com.welvilin.welvilin.model.Version;

import java.util.List;

public interface IUserService {
    Version checkVersion() throws DaoException;

    /**
     * This is the only method here without a DaoException clause, so callers need not catch one.
     */
    User getCurrentUser();

    User login(String mobile, String password) throws DaoException;

    User thirdLogin(String openId, String avatar, String nickName) throws DaoException;

    User autoLogin(String token) throws DaoException;

    boolean register(String mobile, String password, String verifycode, String nickname) throws DaoException;

    boolean getVerifycode(int type, String mobile) throws DaoException;

    boolean resetPassword(String mobile, String password, String verifycode) throws DaoException;

    User getUserInfo(int userId) throws DaoException;

    boolean modifyUserInfo(int userId, String signature, String nickname, String avatar) throws DaoException;

    List<User> getFriendList(int userId) throws DaoException;

    List<User> getFriendAddRequstList(int userId) throws DaoException;

    /**
     * addFriend and confirmFriendAddRequst both take their two ints in the same order: userId,
     * then friendUserId.
     */
    boolean addFriend(int userId, int friendUserId) throws DaoException;

    boolean confirmFriendAddRequst(int userId, int friendUserId) throws DaoException;
}
