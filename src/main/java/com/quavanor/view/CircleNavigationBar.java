/*
 * Draws a row of dot indicators directly on its canvas, one per page, marking the current page.
 * Radius and colors come from styled attributes or defaults. The dot count is set with
 * setContentViewPager, and scrollToPosition updates the marked dot; both trigger a redraw.
 */
package com.quavanor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.quavanor.assistant.R;
import com.quavanor.util.ToolUtils;

/**
 * 圆点导航控件
 * 
 */
public class CircleNavigationBar extends LinearLayout {

	private int position = 0;
	private Paint paint = null;
	private float offset = 0;
	/**
	 * Number of dots to draw; zero means nothing is drawn.
	 */
	private int cun;

	private boolean showAnimation = false;

	private int circleRadius;
	private int defaultColor;
	private int checkColor;

	public CircleNavigationBar(Context context) {
		this(context, null);
	}

	/**
	 * Circle indicator
	 * 
	 * @param context
	 * @param attrs
	 */
	public CircleNavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		paint = new Paint();
		final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleNavigationBar);
		showAnimation = typedArray.getBoolean(R.styleable.CircleNavigationBar_showAnimation, false);
		final int radiusDp = typedArray.getInt(R.styleable.CircleNavigationBar_circleRadius, -1);
		// The radius attribute is read in dp and converted to pixels, with 4 dp as the default
		// when it is absent.
		circleRadius = -1 != radiusDp ? ToolUtils.dip2px(context, radiusDp) : ToolUtils.dip2px(context, 4.f);
		final int default_color = typedArray.getResourceId(R.styleable.CircleNavigationBar_defaultColor, -1);
		defaultColor = -1 != default_color ? getResources().getColor(default_color) : getResources().getColor(
				android.R.color.white);
		final int check_color = typedArray.getResourceId(R.styleable.CircleNavigationBar_checkColor, -1);
		checkColor = -1 != check_color ? getResources().getColor(check_color) : Color.parseColor("#66666666");
		typedArray.recycle();
	}

	/**
	 * 设置总圆点
	 * 
	 * @param pager
	 */
	public void setContentViewPager(int pager) {
		this.cun = pager;
		invalidate();
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		// Returning early on zero also avoids dividing the width by zero below.
		if (0 == cun) {
			return;
		}
		final int count = cun;
		// The width is split into equal slots with each dot centered in its own: a 96 px wide bar
		// with 4 dots has 24 px slots and centers at 12, 36, 60 and 84.
		final int circleWidth = getWidth() / count;
		final int cY = getHeight() / 2;
		paint.setAntiAlias(true);
		for (int i = 0; i < count; i++) {
			// Without animation the current dot uses defaultColor and the rest checkColor; with
			// animation all start in defaultColor and one extra dot is drawn over them.
			paint.setColor(showAnimation ? defaultColor : i == position ? defaultColor : checkColor);
			canvas.drawCircle(i * circleWidth + (circleWidth / 2), cY, circleRadius, paint);
		}
		if (showAnimation) {
			paint.setColor(checkColor);
			// The overlay dot is shifted by offset slot widths from the current position's center.
			canvas.drawCircle(position * circleWidth + (circleWidth / 2) + offset * circleWidth, cY, circleRadius, paint);
		}
		paint.reset();
	}

	/**
	 * offset is multiplied by the slot width in onDraw, but only when showAnimation is on.
	 */
	public void scrollToPosition(int position, float mPositionOffset) {
		this.position = position;
		this.offset = mPositionOffset;
		invalidate();
	}

	public int getCircleRadius() {
		return circleRadius;
	}
}
