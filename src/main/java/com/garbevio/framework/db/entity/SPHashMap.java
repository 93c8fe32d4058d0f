package com.garbevio.framework.db.entity;

import java.util.HashMap;

/**
 * One row of a raw query: column name to value.
 */
public class SPHashMap<T> extends HashMap<String, T> {

	private static final long serialVersionUID = 1L;

	/**
	 * A null value gives 0.
	 */
	public float getFloat(String key) {
		T value = get(key);
		return value == null ? 0 : Float.parseFloat(String.valueOf(value));
	}

	/**
	 * A null value gives 0.
	 */
	public int getInt(String key) {
		T value = get(key);
		return value == null ? 0 : Integer.parseInt(String.valueOf(value));
	}
}
