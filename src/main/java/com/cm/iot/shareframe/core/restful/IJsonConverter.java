package com.cm.iot.shareframe.core.restful;

/**
 * 把对象转换成JSON,或者把JSON对象解析成为对象
 */
public interface IJsonConverter
{    
    /**
     * 解释对象，把给定的 JSON 字符串 jsonStr 解释成为相应的对象。
     * @param jsonStr 待转化的 JSON串
     * @return Object 解释成功的对象
     */
    public Object toObject(String jsonStr);
    
    /**
     * 把对象转换成为JSON字符串。
     * @param objectWriter 待转换的对象
     * @return String 转换得到的JSON字符串
     */
    public String toJson(Object objectWriter);
}
