package com.quavanor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * 点赞按钮: a heart with the like count beside it. The heart is filled red while the view is
 * selected (liked) and drawn as a grey outline otherwise. A tap asks the listener set with
 * {@link #setOnclick(onClick)}; the listener updates the count and the selection itself (settv,
 * setSelected) and answers true when the like was applied, which the view marks with a short pop.
 */
public class MyPraiseView extends View {

	/**
	 * Asked on each tap; true means the like was applied.
	 */
	public interface onClick {
		/**
		 * Runs on the main thread from the view's click listener. The view changes neither the
		 * count nor the selection itself, so the listener must do both.
		 */
		boolean onck();
	}

	/** Count left of the heart. */
	private static final int COUNT_LEFT = 1;
	/** Count under the heart. */
	private static final int COUNT_BELOW = 3;

	private static final int COLOR_ON = Color.parseColor("#ea6260");
	private static final int COLOR_OFF = Color.parseColor("#999999");

	private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path heart = new Path();
	private final float iconSize;
	private final float gap;
	private String count = "0";
	/**
	 * Anything other than COUNT_LEFT or COUNT_BELOW is laid out as 2, count right of the heart.
	 */
	private int gravity = 2;
	private onClick listener;

	public MyPraiseView(Context context) {
		this(context, null);
	}

	public MyPraiseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		iconSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				getResources().getDisplayMetrics());
		gap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
				getResources().getDisplayMetrics());
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13,
				getResources().getDisplayMetrics()));
		// drawHeart insets the path by this width, so the outline stays inside the iconSize
		// square.
		iconPaint.setStrokeWidth(iconSize / 10f);
		setClickable(true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener, or when it answers false, the tap does nothing visible.
				if (listener != null && listener.onck()) {
					ScaleAnimation pop = new ScaleAnimation(1f, 1.3f, 1f, 1.3f,
							Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					pop.setDuration(150);
					// One reversed repeat: the heart grows to 1.3 times about its centre in 150
					// ms, then shrinks back over another 150 ms.
					pop.setRepeatCount(1);
					pop.setRepeatMode(Animation.REVERSE);
					startAnimation(pop);
				}
			}
		});
	}

	/**
	 * Sets the count shown beside the heart.
	 */
	public void settv(String text) {
		// null shows no text. The width depends on the text, so the view is laid out again.
		count = text == null ? "" : text;
		requestLayout();
		invalidate();
	}

	/**
	 * Where the count sits: 1 left of the heart, 2 right of it, 3 under it.
	 */
	public void setGravity(int gravity) {
		this.gravity = gravity;
		requestLayout();
		invalidate();
	}

	public void setOnclick(onClick listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float textW = textPaint.measureText(count);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// ascent is negative, so this is the full line height, not the glyph bounds.
		float textH = fm.descent - fm.ascent;
		float w, h;
		if (gravity == COUNT_BELOW) {
			w = Math.max(iconSize, textW);
			h = iconSize + gap + textH;
		} else {
			w = iconSize + gap + textW;
			h = Math.max(iconSize, textH);
		}
		// Sizes are rounded up so a fraction of a pixel never clips the text; resolveSize then
		// keeps the result within the parent's spec.
		int width = (int) Math.ceil(w) + getPaddingLeft() + getPaddingRight();
		int height = (int) Math.ceil(h) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int color = isSelected() ? COLOR_ON : COLOR_OFF;
		textPaint.setColor(color);
		iconPaint.setColor(color);
		iconPaint.setStyle(isSelected() ? Paint.Style.FILL : Paint.Style.STROKE);

		float textW = textPaint.measureText(count);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float textH = fm.descent - fm.ascent;
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float innerW = getWidth() - getPaddingLeft() - getPaddingRight();
		float innerH = getHeight() - getPaddingTop() - getPaddingBottom();
		float iconX, iconY, textX, textTop;
		if (gravity == COUNT_BELOW) {
			float contentH = iconSize + gap + textH;
			// The content is centred in the padded area. If the view is smaller than the content,
			// y0 falls above top and the overflow is split evenly.
			float y0 = top + (innerH - contentH) / 2f;
			iconX = left + (innerW - iconSize) / 2f;
			iconY = y0;
			textX = left + (innerW - textW) / 2f;
			textTop = y0 + iconSize + gap;
		} else {
			float contentW = iconSize + gap + textW;
			float x0 = left + (innerW - contentW) / 2f;
			iconY = top + (innerH - iconSize) / 2f;
			textTop = top + (innerH - textH) / 2f;
			if (gravity == COUNT_LEFT) {
				textX = x0;
				iconX = x0 + textW + gap;
			} else {
				iconX = x0;
				textX = x0 + iconSize + gap;
			}
		}
		drawHeart(canvas, iconX, iconY);
		// drawText takes a baseline; subtracting the negative ascent puts the top of the text at
		// textTop.
		canvas.drawText(count, textX, textTop - fm.ascent, textPaint);
	}

	/** Draws the heart inside the iconSize square whose top left corner is (x, y). */
	private void drawHeart(Canvas canvas, float x, float y) {
		float inset = iconPaint.getStrokeWidth();
		float s = iconSize - 2 * inset;
		float ox = x + inset;
		float oy = y + inset;
		heart.reset();
		heart.moveTo(ox + s / 2f, oy + s);
		heart.cubicTo(ox - s * 0.1f, oy + s * 0.55f, ox, oy, ox + s * 0.27f, oy + s * 0.05f);
		heart.cubicTo(ox + s * 0.4f, oy + s * 0.08f, ox + s / 2f, oy + s * 0.2f, ox + s / 2f,
				oy + s * 0.28f);
		heart.cubicTo(ox + s / 2f, oy + s * 0.2f, ox + s * 0.6f, oy + s * 0.08f, ox + s * 0.73f,
				oy + s * 0.05f);
		heart.cubicTo(ox + s, oy, ox + s * 1.1f, oy + s * 0.55f, ox + s / 2f, oy + s);
		heart.close();
		canvas.drawPath(heart, iconPaint);
	}
}
