package com.quavanor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * 圆角图片: an ImageView whose picture is clipped to a rectangle with rounded corners. The image
 * is drawn as a normal ImageView would into an off-screen bitmap, which then fills the rounded
 * rectangle.
 */
public class RoundImageView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private Bitmap buffer;
	private Canvas bufferCanvas;
	/** Corner radius in pixels. */
	private float radius;

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Corners default to 4 dp.
		setRectAdius(4);
	}

	/**
	 * Sets the corner radius, in dp.
	 */
	public void setRectAdius(int radiusDp) {
		radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusDp,
				getResources().getDisplayMetrics());
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (getDrawable() == null || w <= 0 || h <= 0) {
			return;
		}
		// The buffer is reused between frames. A new bitmap and shader are made only when the size
		// changes, because the shader is bound to one bitmap.
		if (buffer == null || buffer.getWidth() != w || buffer.getHeight() != h) {
			buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bufferCanvas = new Canvas(buffer);
			paint.setShader(new BitmapShader(buffer, Shader.TileMode.CLAMP,
					Shader.TileMode.CLAMP));
		}
		// Cleared every frame so parts the image leaves uncovered stay transparent and no earlier
		// frame shows through.
		buffer.eraseColor(Color.TRANSPARENT);
		// ImageView draws into the buffer instead of the screen, so padding and scale type apply
		// as usual.
		super.onDraw(bufferCanvas);
		rect.set(0, 0, w, h);
		// The clamped shader maps the buffer 1:1 from (0, 0), so the rounded rectangle shows it
		// unscaled.
		canvas.drawRoundRect(rect, radius, radius, paint);
	}
}
