package com.quavanor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * 幸运大转盘: a wheel of six sectors with a fixed pointer at the top. Places are numbered 1 to 6
 * clockwise from the pointer: 1 一等奖, 2 二等奖, 3 三等奖, 4 四等奖, 5 五等奖 and 6 谢谢参与 (no
 * prize, which Luck_drawDialog shows for 6).
 * <p>
 * {@link #setstart(boolean)} sets the wheel turning; once {@link #setStopPlace(int)} has named
 * the place and the wheel has turned for a while, it slows down and stops with the pointer in the
 * middle of that place, then calls {@link StopSlyder#onStop(int)} with the place on the main
 * thread. {@link #setStopRoter(boolean)} with true ends a turn at once without a call back.
 */
public class SlyderView extends View {

	public interface StopSlyder {
		void onStop(int place);
	}

	/**
	 * Index i is place i + 1, drawn clockwise from the top.
	 */
	private static final String[] NAMES = { "一等奖", "二等奖", "三等奖", "四等奖", "五等奖", "谢谢参与" };
	private static final int[] COLORS = { Color.parseColor("#ea6260"), Color.parseColor("#fff3c4") };
	private static final int[] TEXT_COLORS = { Color.WHITE, Color.parseColor("#c0392b") };
	/**
	 * Means no stop place is set; the wheel keeps turning at full speed until one is.
	 */
	private static final int NO_PLACE = Integer.MIN_VALUE;

	/** Full speed in degrees per millisecond (2.5 turns a second). */
	private static final float MAX_SPEED = 0.9f;
	private static final long SPEED_UP_MS = 600;
	/** Shortest time the wheel turns before it may start slowing down. */
	private static final long MIN_TURN_MS = 1500;
	/** The slow-down covers at least this many degrees. */
	private static final float MIN_SLOW_DEGREES = 720;

	private final Paint sectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private final Path pointer = new Path();

	private StopSlyder stopSlyder;
	/** True while the wheel stands still (also before the first turn). */
	private boolean stopRoter = true;
	private boolean turning;
	private int stopPlace = NO_PLACE;
	/** Current rotation of the wheel, clockwise, in degrees. */
	private float angle;

	private long startTime;
	private long lastFrame;
	private boolean slowing;
	private long slowStart;
	private float slowFrom;
	private float slowDistance;
	private long slowDuration;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			step();
		}
	};

	public SlyderView(Context context) {
		this(context, null);
	}

	public SlyderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		sectorPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setFakeBoldText(true);
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setColor(Color.parseColor("#f5b400"));
		pointerPaint.setStyle(Paint.Style.FILL);
		pointerPaint.setColor(Color.parseColor("#3790cc"));
	}

	public void setOnStopSlyder(StopSlyder stopSlyder) {
		this.stopSlyder = stopSlyder;
	}

	/**
	 * true starts turning the wheel; false stops it where it is.
	 */
	public void setstart(boolean start) {
		// Removing first means repeated starts never run two frame chains at once.
		removeCallbacks(frame);
		if (start) {
			turning = true;
			// An earlier stopPlace is kept; unless init_fuwei cleared it, this turn starts slowing
			// once MIN_TURN_MS has passed.
			stopRoter = false;
			slowing = false;
			startTime = SystemClock.uptimeMillis();
			lastFrame = startTime;
			ViewCompat.postOnAnimation(this, frame);
		} else {
			// The next frame sees turning false and ends. stopRoter is left as it was, and onStop
			// is not called.
			turning = false;
		}
	}

	/**
	 * Marks the wheel stopped (true) or turning (false); true also ends a running turn.
	 */
	public void setStopRoter(boolean stopRoter) {
		this.stopRoter = stopRoter;
		if (stopRoter && turning) {
			turning = false;
			removeCallbacks(frame);
		}
	}

	public boolean isStopRoter() {
		return stopRoter;
	}

	/**
	 * Puts the wheel back at its start position and forgets the last stop place.
	 */
	public void init_fuwei() {
		removeCallbacks(frame);
		turning = false;
		slowing = false;
		stopRoter = true;
		stopPlace = NO_PLACE;
		angle = 0;
		invalidate();
	}

	/**
	 * The place (1 to 6) the turning wheel stops on.
	 */
	public void setStopPlace(int place) {
		stopPlace = place;
	}

	/** Index 0..5 of the sector a place number falls on. */
	private static int sectorOf(int place) {
		// Folds any int into 0..5, so 7 gives 0, 0 gives 5 and -1 gives 4.
		return ((place - 1) % NAMES.length + NAMES.length) % NAMES.length;
	}

	private void step() {
		if (!turning) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (slowing) {
			// t is capped so the last frame lands exactly at slowFrom + slowDistance.
			long t = Math.min(now - slowStart, slowDuration);
			// Even slow-down from full speed to rest over slowDistance degrees.
			angle = slowFrom + MAX_SPEED * t - MAX_SPEED * t * t / (2f * slowDuration);
			if (t >= slowDuration) {
				angle = (slowFrom + slowDistance) % 360f;
				turning = false;
				slowing = false;
				stopRoter = true;
				invalidate();
				if (stopSlyder != null) {
					// Reports the place as it was set, not the sector index. It runs on the main
					// thread because frames are posted to the view.
					stopSlyder.onStop(stopPlace);
				}
				return;
			}
		} else {
			// Moves by elapsed time, not per frame, so the speed does not depend on the frame
			// rate. The speed rises linearly to MAX_SPEED over SPEED_UP_MS.
			long dt = now - lastFrame;
			long elapsed = now - startTime;
			float speed = elapsed >= SPEED_UP_MS ? MAX_SPEED : MAX_SPEED * elapsed / SPEED_UP_MS;
			angle = (angle + speed * dt) % 360f;
			// Checked every frame, so a place set after MIN_TURN_MS is picked up on the next
			// frame.
			if (stopPlace != NO_PLACE && elapsed >= MIN_TURN_MS) {
				// The pointer shows the middle of sector s when the wheel is turned to
				// -(s + 0.5) sectors.
				float sweep = 360f / NAMES.length;
				// Example: place 1 is sector 0, whose middle is 30 degrees clockwise from the top;
				// turning the wheel to 330 brings it under the pointer.
				float target = 360f - (sectorOf(stopPlace) + 0.5f) * sweep;
				// Java's % keeps the sign of the dividend, so 360 is added and a second % taken to
				// get a forward distance in 0..360.
				float rest = ((target - angle) % 360f + 360f) % 360f;
				slowFrom = angle;
				// Adds two full turns, so every stop slows over 720 to 1080 degrees.
				slowDistance = rest + MIN_SLOW_DEGREES;
				// With T = 2d / v the average speed is v / 2, so the speed reaches zero exactly at
				// distance d. Example: rest 90 gives 810 degrees over 1800 ms.
				slowDuration = (long) (2f * slowDistance / MAX_SPEED);
				slowStart = now;
				slowing = true;
			}
		}
		lastFrame = now;
		invalidate();
		ViewCompat.postOnAnimation(this, frame);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Pending frames are dropped on detach; a turn cut short this way never calls onStop.
		removeCallbacks(frame);
		turning = false;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		float radius = Math.min(w, h) / 2f;
		if (radius <= 0) {
			return;
		}
		float rim = radius * 0.04f;
		float r = radius - rim;
		oval.set(cx - r, cy - r, cx + r, cy + r);
		float sweep = 360f / NAMES.length;
		textPaint.setTextSize(r * 0.13f);

		canvas.save();
		// Only the sectors and names turn. The rim and pointer are drawn after the restore, so
		// they stay fixed.
		canvas.rotate(angle, cx, cy);
		for (int i = 0; i < NAMES.length; i++) {
			sectorPaint.setColor(COLORS[i % 2]);
			// Canvas angles run clockwise from 3 o'clock; -90 starts sector 0 at the top.
			canvas.drawArc(oval, -90f + i * sweep, sweep, true, sectorPaint);
			canvas.save();
			// Turns the sector's middle to the top so its name reads level across it.
			canvas.rotate((i + 0.5f) * sweep, cx, cy);
			textPaint.setColor(TEXT_COLORS[i % 2]);
			canvas.drawText(NAMES[i], cx, cy - r * 0.68f, textPaint);
			canvas.restore();
		}
		canvas.restore();

		// The stroke is centred on r, so a width of 2 * rim spans from r - rim out to radius.
		rimPaint.setStrokeWidth(rim * 2f);
		canvas.drawCircle(cx, cy, r, rimPaint);

		// Fixed pointer at the top, pointing into the wheel.
		float p = radius * 0.16f;
		pointer.reset();
		pointer.moveTo(cx - p / 2f, cy - radius);
		pointer.lineTo(cx + p / 2f, cy - radius);
		pointer.lineTo(cx, cy - radius + p * 1.6f);
		pointer.close();
		canvas.drawPath(pointer, pointerPaint);
	}
}
