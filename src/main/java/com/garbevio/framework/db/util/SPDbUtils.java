package com.garbevio.framework.db.util;

public class SPDbUtils {

	/**
	 * The table of an entity class is named after the class's simple name.
	 */
	public static String getTableName(Class<?> type) {
		return type.getSimpleName();
	}
}
