package com.garbevio.framework.common.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class SPJsonUtil {

	/**
	 * Sets each declared non-static field of the bean from the key of the same name, converted
	 * to the field's type. Missing and null keys leave the field as it is; fields of other
	 * types are skipped. A boolean field also takes 0/1.
	 */
	public static void toBean(Object bean, JSONObject json)
			throws JSONException, IllegalAccessException {
		for (Field field : bean.getClass().getDeclaredFields()) {
			String name = field.getName();
			if (Modifier.isStatic(field.getModifiers()) || json.isNull(name)) {
				continue;
			}
			Class<?> t = field.getType();
			Object value;
			if (t == String.class) {
				value = json.getString(name);
			} else if (t == Integer.class || t == int.class) {
				value = json.getInt(name);
			} else if (t == Long.class || t == long.class) {
				value = json.getLong(name);
			} else if (t == Float.class || t == float.class) {
				value = (float) json.getDouble(name);
			} else if (t == Double.class || t == double.class) {
				value = json.getDouble(name);
			} else if (t == Short.class || t == short.class) {
				value = (short) json.getInt(name);
			} else if (t == Boolean.class || t == boolean.class) {
				value = json.get(name) instanceof Boolean ? json.getBoolean(name)
						: json.getInt(name) != 0;
			} else {
				continue;
			}
			field.setAccessible(true);
			field.set(bean, value);
		}
	}

	public static JSONObject getJSONObject(String text) throws JSONException {
		return new JSONObject(text);
	}
}
