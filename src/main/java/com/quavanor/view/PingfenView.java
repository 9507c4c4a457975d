package com.quavanor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.quavanor.assistant.R;

/**
 * 评分: a score out of 5 shown as five stars, R.drawable.stars for the filled part and
 * R.drawable.starsk for the empty part; a fractional score fills that share of its star
 * (4.5 gives four full stars and half of the fifth).
 */
public class PingfenView extends View {

	private static final int STAR_COUNT = 5;

	private final Drawable full;
	private final Drawable empty;
	private float score;
	/** Side of one star, in pixels. */
	private int starSize;

	public PingfenView(Context context) {
		this(context, null);
	}

	public PingfenView(Context context, AttributeSet attrs) {
		super(context, attrs);
		full = getResources().getDrawable(R.drawable.stars);
		empty = getResources().getDrawable(R.drawable.starsk);
		starSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
	}

	/**
	 * Shows the score (text such as "4.5", 0 to 5) with stars px pixels wide. A missing or
	 * non-numeric score shows five empty stars.
	 */
	public void setview(String score, int px) {
		float value = 0;
		if (score != null) {
			try {
				value = Float.parseFloat(score.trim());
			} catch (NumberFormatException e) {
				value = 0;
			}
		}
		// The score is clamped to 0..5. "NaN" parses and stays NaN here; every comparison with NaN
		// is false, so no star gets a filled part.
		this.score = Math.max(0, Math.min(STAR_COUNT, value));
		// px is used as pixels, not dp.
		this.starSize = px;
		requestLayout();
		invalidate();
	}

	private int gap() {
		// Integer division: a 12 px star gives a 2 px gap, and anything under 5 px gives none.
		return starSize / 5;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: 20 px stars give 5 * 20 + 4 * 4 = 116 px, plus padding.
		int width = STAR_COUNT * starSize + (STAR_COUNT - 1) * gap() + getPaddingLeft()
				+ getPaddingRight();
		int height = starSize + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - starSize) / 2;
		int left = getPaddingLeft();
		for (int i = 0; i < STAR_COUNT; i++) {
			int l = left + i * (starSize + gap());
			empty.setBounds(l, top, l + starSize, top + starSize);
			empty.draw(canvas);
			// Example: score 4.5 gives 1 for stars 0 to 3 and 0.5 for star 4, so half of it is
			// filled. Stars past the score get zero or less and stay empty.
			float filled = Math.min(1f, score - i);
			if (filled > 0) {
				full.setBounds(l, top, l + starSize, top + starSize);
				// The clip is undone after each star so it does not cut the next one.
				canvas.save();
				canvas.clipRect(l, top, l + starSize * filled, top + starSize);
				full.draw(canvas);
				canvas.restore();
			}
		}
	}
}
