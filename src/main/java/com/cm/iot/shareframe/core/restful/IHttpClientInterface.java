package com.cm.iot.shareframe.core.restful;

/**
 * 封装各平台的http handler
 */
public interface IHttpClientInterface
{
    /**
     * 获取请求的方法，GET,PUT...
     * @return String　请求的方法
     */
    public abstract String getMethodString();
    
    /**
     * 获取 POST Fields 
     * @return String POST Fields 
     */
    public abstract String getPostFields();    
    
    /**
     * 是否有错误发生
     * @return 是否有错误发生
     */
    public abstract boolean isError();
    
    
    /**
     * 执行请求，并获取返回结果。
     * @return true 执行成功，false 执行失败
     */
    public abstract boolean sendRequest();
        
    /**
     * 设置方法, 指定的方法为下列的一种
     * GET，POST, PUT ...
     * @param method　请求的方法
     */
    public abstract void setMethod(String method);

    /**
     *  获取最终的URL地址
     * @return String 最终的URL地址
     */
    public abstract String getFinalUrl();
}
