package com.quavanor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像: an ImageView whose picture is shown inside the largest circle that fits the view.
 * The image is drawn as a normal ImageView would (scale type and padding apply) into an
 * off-screen bitmap, which then fills the circle.
 */
public class CircleImageView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap buffer;
	private Canvas bufferCanvas;

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (getDrawable() == null || w <= 0 || h <= 0) {
			return;
		}
		// The shader wraps this exact buffer, so a new buffer also needs a new shader; the buffer
		// is rebuilt only when the size changes.
		if (buffer == null || buffer.getWidth() != w || buffer.getHeight() != h) {
			buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bufferCanvas = new Canvas(buffer);
			paint.setShader(new BitmapShader(buffer, Shader.TileMode.CLAMP,
					Shader.TileMode.CLAMP));
		}
		// Cleared each frame, so the last frame does not show through transparent parts of a new
		// image.
		buffer.eraseColor(Color.TRANSPARENT);
		// Drawn into the buffer, not the screen, so scale type and padding come out as they would
		// for a plain ImageView.
		super.onDraw(bufferCanvas);
		// The shader maps the buffer one to one onto the view, so the circle shows the part of the
		// buffer it covers: a 200 x 120 view gives radius 60 at (100, 60).
		canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, paint);
	}
}
