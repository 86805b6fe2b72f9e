/*
 * Converts objects to JSON text and JSON text back into typed objects with Jackson, and turns
 * every failure into a ResourceException from createJsonConvertException, whose status code is
 * 422. Each call builds its own ObjectMapper, so calls share no mapper state. Warnings go through
 * LogHandler, and progress messages go straight to Logger.
 */
package com.cm.iot.shareframe.core.restful;

import com.cm.iot.shareframe.commons.util.logger.Logger;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 把对象转换成JSON,或者把JSON对象解析成为对象
 */
class JsonConverter {
	private static final String TAG = "JsonConverter";
	public JsonConverter() {
		
	}

	/**
	 * A String is returned unchanged rather than serialized, so "abc" stays abc without JSON
	 * quotes; any other object is written by Jackson.
	 */
	public <T> String toString(T object) throws ResourceException {
		// Null input fails with no content attached, so the 422 status keeps its empty
		// description.
		if (null == object) {
			throw ResourceException.createJsonConvertException(null, new IllegalArgumentException("object is null"));
		}

		String result = "";
		if (object instanceof String) {
			result = (String)object;
		} else {
			ObjectMapper objectMapper = new ObjectMapper();			
			try {
				
				result = objectMapper.writeValueAsString(object);
				
			} catch (JsonProcessingException e) {
				LogHandler.w(TAG,"<T> String toString(T object) JsonProcessingException " +e.getMessage());
				// Only JsonProcessingException is wrapped here; the original is kept as the cause.
				throw ResourceException.createJsonConvertException(null, e);
			}
		}

		return result;
	}

	/**
	 * 通过JSON字符串,转换成为对象。
	 * 如:toObject(String jsonStr, DeviceInfo.class) 会把jsonStr转换成为DeviceInfo的对象。 
	 * 
	 * @param jsonStr
	 *            JSON 字符串。 
	 * @param clazz
	 *            需要转换的类的Class信息。
	 * @return 转换此后的类。
	 * @throws ResourceException
	 *             在转换过程中产生的所有异常，均包装成ResourceException异常进行抛出，具体信息由此异常包含的
	 *             Status表示。
	 */
	public <T> T toObject(String jsonStr, Class<T> clazz)
			throws ResourceException {
		Logger.d(this.getClass(), "toObject start");
		// Null, empty and whitespace-only text are rejected before any parsing.
		if (null == jsonStr || jsonStr.trim().length() == 0) {
			throw ResourceException.createJsonConvertException(null, new IllegalArgumentException("json string is empty"));
		}
		
		ObjectMapper objectMapper = new ObjectMapper();
		// Unknown JSON fields are skipped instead of failing, so JSON with extra fields still maps
		// onto clazz.
		objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);//取消未知属性异常检查
		Logger.d(this.getClass(), "ObjectMapper created");
		
		T objectReader = null;
		try {
			
			objectReader = objectMapper.readValue(jsonStr,clazz);
			
			Logger.d(this.getClass(), "toObject end");
		} catch (Exception e) {
			LogHandler.w(TAG,"<T> T toObject(String jsonStr, Class<T> clazz) Exception "+e.getMessage());
			// Every parse failure is wrapped, and the raw JSON text is appended to the status
			// description.
			throw ResourceException.createJsonConvertException(jsonStr, e);
		}
		return objectReader;
	}
}
