/*
 * Compile-time switches for the camera, photo editor and receipt editing; all three are set off.
 */
package com.garbevio.taker.config;

public class SystemConfig {
	/**
	 * 是否使用系统相机拍照
	 */
	public static final boolean IS_USE_SYSTEM_CAMERA = false;

	/**
	 * 拍照后，是否使用系统图片编辑器
	 */
	public static final boolean IS_USE_SYSTEM_PHOTO_EDITER = false;
	
	/**
	 * 消费单是否可编辑
	 */
	public static final boolean CAN_EDIT_RECEIPT = false;
}
