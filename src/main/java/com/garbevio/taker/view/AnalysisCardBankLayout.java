/*
 * Rounded-corner RelativeLayout that passes the corner flags true, true, false, false and a radius
 * of 10 to RoundAngleRelativeLayout. All three constructors pass the same values.
 */
package com.garbevio.taker.view;

import android.content.Context;
import android.util.AttributeSet;

import com.garbevio.framework.view.RoundAngleRelativeLayout;

public class AnalysisCardBankLayout extends RoundAngleRelativeLayout {

	public AnalysisCardBankLayout(Context context) {
		super(context, true, true, false, false, 10);
	}
	
	public AnalysisCardBankLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle, true, true, false, false, 10);
	}
	
	public AnalysisCardBankLayout(Context context, AttributeSet attrs) {
		super(context, attrs, true, true, false, false, 10);
	}
	
}
