/*
 * Holds the app's fixed colours as packed ARGB ints, parsed once when the class loads and handed
 * out by static getters.
 */
package com.garbevio.taker.util;

import android.graphics.Color;

public class ColorUtil {

	static int navBg = Color.parseColor("#1899e6");
	
	static int navSelect = Color.rgb(255, 255, 255);
	
	static int buttonRed = Color.parseColor("#e96565");
	
	static int gray = Color.parseColor("#585858");

	public static int getNavBg() {
		return navBg;
	}

	

	public static int getNavSelect() {
		return navSelect;
	}

	public static int getButtonRed() {
		return buttonRed;
	}

	public static int getGray() {
		return gray;
	}
	
	
	
}
