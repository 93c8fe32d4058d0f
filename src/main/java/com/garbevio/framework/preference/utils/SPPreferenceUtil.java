/*
 * Resolves a preference file name for a class: the name of the first field declared on that class
 * and marked with SPPreferenceFileName, or else the class's fully qualified name.
 */
package com.garbevio.framework.preference.utils;

import com.garbevio.framework.preference.annotation.SPPreferenceFileName;

import java.lang.reflect.Field;

public class SPPreferenceUtil {

	public static String getConfigName(Object object) {
		return getConfigName(object.getClass());
	}

	public static String getConfigName(Class<?> type) {
		Field field = getConfigNameField(type);
		if (field != null) {
			return field.getName();
		}
		return type.getName();
	}

	/**
	 * Only fields declared on the type itself are scanned, so an annotated field in a superclass
	 * is not found; the loop stops at the first match, in getDeclaredFields order.
	 */
	public static Field getConfigNameField(Class<?> type) {
		Field configNameField = null;
		Field[] fields = type.getDeclaredFields();
		if (fields != null) {
			for (Field field : fields) {
				SPPreferenceFileName annotation = field
						.getAnnotation(SPPreferenceFileName.class);
				if (annotation != null) {
					configNameField = field;
					break;
				}
			}
		}
		return configNameField;
	}
}
