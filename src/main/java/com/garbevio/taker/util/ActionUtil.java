/*
 * Intent action strings shared between activities, such as photo editing.
 */
package com.garbevio.taker.util;

public class ActionUtil {

	/**
	 * 编辑照片：CameraActivity用它打开PhotoEditActivity
	 */
	public static final String EDIT_PHOTO = "com.garbevio.taker.EDIT_PHOTO";

}
