package com.zalbetra.web;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class JsonUtil {

	/**
	 * Parses one JSON object into its top-level keys. Every value becomes text: strings as they
	 * are, booleans "true"/"false", numbers as their digits, nested objects and arrays as their
	 * JSON text. Text that is not a JSON object throws.
	 */
	public static Map<String, String> getJosn(String json) throws Exception {
		JSONObject object = JSON.parseObject(json);
		if (object == null) {
			throw new Exception("not a JSON object: " + json);
		}
		Map<String, String> map = new HashMap<String, String>();
		for (Map.Entry<String, Object> entry : object.entrySet()) {
			Object value = entry.getValue();
			if (value == null || value instanceof String) {
				map.put(entry.getKey(), (String) value);
			} else if (value instanceof Number || value instanceof Boolean) {
				map.put(entry.getKey(), value.toString());
			} else {
				map.put(entry.getKey(), JSON.toJSONString(value, SerializerFeature.WriteMapNullValue));
			}
		}
		return map;
	}
}
