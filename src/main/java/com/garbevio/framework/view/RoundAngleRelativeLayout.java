/*
 * Rounds the chosen corners of a RelativeLayout by clipping the canvas to a rounded-rect path.
 * init turns the dp radius into pixels and a per-corner array once. onSizeChanged rebuilds the
 * path to the new size, and draw and dispatchDraw clip to it before drawing.
 */
package com.garbevio.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose background and children are drawn with the flagged corners rounded.
 * The radius is in dp.
 */
public class RoundAngleRelativeLayout extends RelativeLayout {

	/** 圆角半径（像素），顺序：左上、右上、右下、左下，每角x、y各一 **/
	private float[] radii;
	/**
	 * Reused across size changes and draws, so drawing allocates no new path.
	 */
	private Path path = new Path();

	public RoundAngleRelativeLayout(Context context, boolean leftTop,
			boolean leftBottom, boolean rightTop, boolean rightBottom, int radius) {
		super(context);
		init(leftTop, leftBottom, rightTop, rightBottom, radius);
	}

	public RoundAngleRelativeLayout(Context context, AttributeSet attrs,
			boolean leftTop, boolean leftBottom, boolean rightTop,
			boolean rightBottom, int radius) {
		super(context, attrs);
		init(leftTop, leftBottom, rightTop, rightBottom, radius);
	}

	public RoundAngleRelativeLayout(Context context, AttributeSet attrs,
			int defStyle, boolean leftTop, boolean leftBottom, boolean rightTop,
			boolean rightBottom, int radius) {
		super(context, attrs, defStyle);
		init(leftTop, leftBottom, rightTop, rightBottom, radius);
	}

	private void init(boolean leftTop, boolean leftBottom, boolean rightTop,
			boolean rightBottom, int radius) {
		// Converts dp to pixels: a radius of 8 on a density-2 screen gives 16.
		float r = radius * getResources().getDisplayMetrics().density;
		float lt = leftTop ? r : 0, rt = rightTop ? r : 0;
		float rb = rightBottom ? r : 0, lb = leftBottom ? r : 0;
		// The flags arrive as left-top, left-bottom, right-top, right-bottom, but the array runs
		// clockwise from top-left, as Path.addRoundRect expects. An unflagged corner gets 0, which
		// leaves it square.
		radii = new float[] { lt, lt, rt, rt, rb, rb, lb, lb };
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		path.reset();
		path.addRoundRect(new RectF(0, 0, w, h), radii, Path.Direction.CW);
	}

	/**
	 * Clips the background and, through dispatchDraw, the children.
	 */
	@Override
	public void draw(Canvas canvas) {
		// restoreToCount removes the clip after drawing, so it does not reach later drawing on the
		// same canvas.
		int save = canvas.save();
		canvas.clipPath(path);
		super.draw(canvas);
		canvas.restoreToCount(save);
	}

	/**
	 * Called without draw when the layout has no background.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		int save = canvas.save();
		canvas.clipPath(path);
		super.dispatchDraw(canvas);
		canvas.restoreToCount(save);
	}
}
