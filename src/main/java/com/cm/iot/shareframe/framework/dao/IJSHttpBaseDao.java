/*
 * String-only DAO contract: URIs, parameters, bodies and the target class name are all passed as
 * strings, results come back as strings, and every method may throw DaoException.
 */
package com.cm.iot.shareframe.framework.dao;

import com.cm.iot.shareframe.framework.exception.DaoException;

public interface IJSHttpBaseDao {

    /**
     * 从Dao获取数据
     *
     * @param uri         uri
     * @param param       请求参数
     * @param returnClass 泛型参数
     * @return 返回的数据如果是白名单类型，返回的是单个T。
     * 如果是重载了IJSClass，返回为String
     */
    public String get(String uri, String param, String returnClass) throws DaoException;

    /**
     * Unlike the other methods, post takes no uri argument.
     */
    public String post(String data, String param, String returnClass) throws DaoException;

    public String put(String uri, String data, String param, String returnClass) throws DaoException;

    public String delete(String uri, String param, String returnClass) throws DaoException;

    public String patch(String uri, String data, String param, String returnClass) throws DaoException;
}
