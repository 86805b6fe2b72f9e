/*
 * Abstract contract for an HTTP-backed DAO typed on entity T. It holds an optional object id and
 * declares get, post, put, delete and patch, each with a form typed by a caller-given class; post,
 * put, delete and patch also have String-returning forms, while the public get returns T.
 * Subclasses supply the transport, and the base only finds the entity class by reflection.
 */
package com.cm.iot.shareframe.framework.dao;

import com.cm.iot.shareframe.framework.exception.DaoException;

import java.lang.reflect.ParameterizedType;
import java.util.Map;

public abstract class HttpBaseDao<T> {

    /**
     * Object id that subclasses use for per-item paths, such as CacheDao's detail URI; it is null
     * when the no-argument constructor is used.
     */
    private String mObjId;

    public HttpBaseDao() {
    }

    public HttpBaseDao(String objId) {
        mObjId = objId;
    }

    public String getObjId() {
        return mObjId;
    }

    public void setObjId(String objId) {
        this.mObjId = objId;
    }

    /**
     * URI-taking get that subclasses such as CacheDaoByUri use to reach endpoints other than the
     * DAO's own resource.
     */
    protected abstract <R> R get(String uri,
                                 Map<String, Object> param, Class<R> returnClass)
            throws DaoException;

    public abstract T get(Map<String, Object> param) throws DaoException;

    /**
     * Reads T from the direct superclass's type arguments; for example, class UserDao extends
     * CacheDao<User> gives User. The runtime class must directly extend a parameterized type with
     * a concrete argument, otherwise a cast throws ClassCastException.
     */
    public Class<T> getEntityClass() {
        return (Class<T>) ((ParameterizedType) getClass()
                .getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public abstract <R> R post(T data, Map<String, Object> param,
                               Class<R> returnClass) throws DaoException;

    public abstract String post(T data, Map<String, Object> param)
            throws DaoException;

    public abstract <R> R put(T data, Map<String, Object> param,
                              Class<R> returnClass) throws DaoException;

    public abstract String put(T data, Map<String, Object> param)
            throws DaoException;

    public abstract <R> R delete(Map<String, Object> param,
                                 Class<R> returnClass) throws DaoException;

    public abstract String delete(Map<String, Object> param)
            throws DaoException;

    public abstract <R> R patch(Map<String, Object> data, Map<String, Object> param,
                                Class<R> returnClass) throws DaoException;

    public abstract  String patch(Map<String, Object> data, Map<String, Object> param)
            throws DaoException;
}
