package com.cm.iot.shareframe.framework.dao;

import com.cm.iot.shareframe.framework.exception.DaoException;

import java.util.List;

/**
 * String-typed contract for a cache DAO. Request params, page params and where conditions are JSON
 * strings, and returnClass names the result type as a string. list and get each come in a
 * synchronous form and a callback form. The callback forms report through IJSDataRetrieveListener,
 * and the id argument there is separate from the param JSON.
 */
public interface IJSHttpCacheBaseDao {
    /**
     * 列表数据获取
     * @param param 列表数据请求的参数，JSonString
     * @param listener 收到返回程数据的函数
     * @param pageParam 列表的分页的参数，JsonString
     *  主要参数如下：
     *  RefreshNextPage\w* {1:刷新,0:加载更多,2：列表中满足条件的缓存详情刷新}
     *  RefreshIndex\w 刷新的页码
     *  RefreshCount\w 一页的数目
     *  DataPosition\w 位置
     * @param force 参数为true, 获取数据时拉取全量数据；
     *              参数为false, 获取数据时拉取增量数据(need support)；
     * @param returnClass 泛型参数
     */
    public void list(String param, IJSDataRetrieveListener listener, String pageParam, String id,
                     boolean force, String returnClass) throws DaoException;


    /**
     * 列表数据获取
     * @param param 列表数据请求的参数，JSonString
     * @param pageParam 列表的分页的参数，JsonString
     *  主要参数如下：
     *  RefreshNextPage\w* {1:刷新,0:加载更多,2：列表中满足条件的缓存详情刷新}
     *  RefreshIndex\w 刷新的页码
     *  RefreshCount\w 一页的数目
     *  DataPosition\w 位置
     * @param force 参数为true, 获取数据时拉取全量数据；
     *              参数为false, 获取数据时拉取增量数据(need support)；
     * @param returnClass 泛型参数
     * @return String类型的数据；
     * 非集合如果是重载了IJSClass接口，返回的是JsonString类型
     */
    public String list(String param, String pageParam, String key, boolean force,
                       String returnClass) throws DaoException;

    /**
     * 搜索列表缓存
     * @param whereCondition whereCondition 过滤条件，JsonString
     * @param page 页码.
     * @param pageSize 每页的数目.
     * @param returnClass 泛型参数
     * @return 放回的数组里面的数据如果是String，为JsonString
     *      非集合如果是重载了IJSClass接口，返回的是JsonString类型
     */
    public List<String> searhListCache(String whereCondition, int page, int pageSize, String returnClass);

    /**
     * 同步数据获取
     * @param param 列表数据请求的参数，JSonString
     * @param force 参数为true, 获取数据时拉取全量数据；
     *              参数为false, 获取数据时拉取增量数据(need support)；
     * @param returnClass 泛型参数
     * @return 返回的数据如果是白名单类型，返回的是单个T。
     * 非集合如果是重载了IJSClass接口，返回为String
     */
    public String get(String param, String key, boolean force, String returnClass) throws DaoException;


    /**
     * 回调式数据获取
     * @param param 列表数据请求的参数，JSonString
     * @param force 参数为true, 获取数据时拉取全量数据；
     *              参数为false, 获取数据时拉取增量数据(need support)；
     * @param returnClass 泛型参数
     */
    public void get(String param, IJSDataRetrieveListener listener, String id, boolean force,
                    String returnClass) throws DaoException;

    /**
     * 从列表缓存中查询进行数据查询
     * @return 如果是普通的T，返回的是JsonString;
     *    * 非集合如果是重载了IJSClass接口，返回的是JsonString类型
     */
    public String getFromListCache();

    /**
     * 清除列表的缓存
     */
    public void clearListCache();

    /**
     * 清除详情的缓存
     */
    public void clearDetailCache();

    /**
     * 回收操作，一般用户clone的DAO实例，模块释放时协作回收
     */
    public void recycle();
}
