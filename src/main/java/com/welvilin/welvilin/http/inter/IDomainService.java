/*
 * Declares two task operations keyed by user, type, subType and start time, each returning a
 * boolean result.
 */
package com.welvilin.welvilin.http.inter;

import com.cm.iot.shareframe.framework.exception.DaoException;

public interface IDomainService {
    boolean addTask(int userId,int type,int subType, long startTime) throws DaoException;

    boolean modifyTask(int userId, int type, int subType, long startTime) throws DaoException;
}
