package com.cm.iot.shareframe.commons.util.language;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns JSON text into plain maps and lists.
 */
public class Json2Std {
	/**
	 * Shared mapper. Unknown properties are skipped, so entities need not name every field the
	 * server sends.
	 */
	private static final ObjectMapper sMapper = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	static {
		// A null map key (HttpURLConnection's status line in its header fields) is written as "null".
		sMapper.getSerializerProvider().setNullKeySerializer(new JsonSerializer<Object>() {
			@Override
			public void serialize(Object value, JsonGenerator gen, SerializerProvider provider) throws IOException {
				gen.writeFieldName("null");
			}
		});
	}

	private Map<String, Object> mResultMap = new HashMap<String, Object>();

	/**
	 * Null, empty or invalid text, or JSON that is not an object, leaves the result map empty.
	 */
	@SuppressWarnings("unchecked")
	public Json2Std(String json) {
		if (!StringUtils.isEmpty(json)) {
			try {
				Object o = sMapper.readValue(json, Object.class);
				if (o instanceof Map) {
					mResultMap = (Map<String, Object>) o;
				}
			} catch (Exception e) {
				// invalid JSON: keep the empty map
			}
		}
	}

	public Map<String, Object> getResultMap() {
		return mResultMap;
	}

	public static ObjectMapper getObectMapper() {
		return sMapper;
	}
}
