/*
 * Rounded-corner RelativeLayout that passes the corner flags false, false, true, true and a radius
 * of 10 to RoundAngleRelativeLayout in every constructor. These flags are the reverse of those in
 * AnalysisCardBankLayout.
 */
package com.garbevio.taker.view;

import android.content.Context;
import android.util.AttributeSet;

import com.garbevio.framework.view.RoundAngleRelativeLayout;

public class AnalysisCardRightLayout extends RoundAngleRelativeLayout {

	public AnalysisCardRightLayout(Context context) {
		super(context, false, false, true, true, 10);
	}

	public AnalysisCardRightLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle, false, false, true, true, 10);
	}

	public AnalysisCardRightLayout(Context context, AttributeSet attrs) {
		super(context, attrs, false, false, true, true, 10);
	} 

	
	
}
