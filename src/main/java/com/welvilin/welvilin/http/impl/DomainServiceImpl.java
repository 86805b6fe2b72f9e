/*
 * Implements IDomainService by forwarding each call unchanged to a new DomainDao. It holds no
 * fields, so every result and any DaoException come straight from the DAO.
 */
package com.welvilin.welvilin.http.impl;

import com.cm.iot.shareframe.framework.exception.DaoException;
import com.welvilin.welvilin.http.dao.DomainDao;
import com.welvilin.welvilin.http.inter.IDomainService;

public class DomainServiceImpl implements IDomainService {
    @Override
    public boolean addTask(int userId,int type,int subType, long startTime) throws DaoException {
        return new DomainDao().addTask(userId,type,subType,startTime);
    }

    @Override
    public boolean modifyTask(int userId,int type,int subType,long startTime) throws DaoException {
        return new DomainDao().modifyTask(userId,type,subType,startTime);
    }
}
