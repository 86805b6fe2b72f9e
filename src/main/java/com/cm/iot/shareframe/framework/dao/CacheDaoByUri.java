/*
 * Makes the protected URI-based HTTP calls of the inherited DAO public, so callers can target any
 * URI while keeping this DAO's cache setup. Each method passes its arguments through unchanged and
 * returns the result typed as returnClass, and a DaoException from the underlying call reaches the
 * caller.
 */
package com.cm.iot.shareframe.framework.dao;

import com.cm.iot.shareframe.framework.exception.DaoException;

import java.util.Map;

public abstract class CacheDaoByUri<T> extends CacheDao<T>{

    /**
     * Protected no-argument constructor leaves the object id unset, so only subclasses can create
     * an instance without one.
     */
    protected CacheDaoByUri() {
    }

    public CacheDaoByUri(String objId) {
        super(objId);
    }

    public <R> R putByUri(String uri, T data, Map<String, Object> param,
                          Class<R> returnClass) throws DaoException {

        return put(uri, data, param, returnClass);
    }

    public <R> R getByUri(String uri, Map<String, Object> param,
                          Class<R> returnClass) throws DaoException {
        return get(uri, param, returnClass);
    }

    public <R> R postByUri(String uri, T data, Map<String, Object> param,
                           Class<R> returnClass) throws DaoException {
        return post(uri, data, param, returnClass);
    }

    public <R> R patchByUri(String uri, Map<String, Object> data, Map<String, Object> param,
                            Class<R> returnClass) throws DaoException {
        return patch(uri, data, param, returnClass);
    }

    public <R> R deleteByUri(String uri, Map<String, Object> param,
                             Class<R> returnClass) throws DaoException {
        return delete(uri, param, returnClass);
    }
}
