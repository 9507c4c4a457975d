package com.quavanor.assistant;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.quavanor.camera.CameraPreview;
import com.quavanor.util.Tuichu;
import com.quavanor.view.ActionBar;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫: reads QR codes from the camera preview and opens what they hold. A link goes to an
 * ACTION_VIEW intent: the browser opens a shared app's works_show page, whose quavanor://app link
 * the app's own link handling (Welcome_Activity) opens; other text is shown on the screen.
 */
public class CaptureActivity extends Activity implements CameraPreview.FrameCallback {

	/**
	 * One reader serves every worker thread; decode locks on it.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private CameraPreview camera;
	private ImageView capture_preview;
	private TextView capture_hint;
	private TextView capture_result;
	/**
	 * Set while a frame is being decoded: frames arriving meanwhile are skipped.
	 */
	private boolean decoding;
	/**
	 * Set once a link has been opened: the screen is leaving and reads no more frames.
	 */
	private boolean opened;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		Tuichu.getSingleton().addActivity(this);
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitleText(R.string.capture_title);
		actionBar.setLeftDrawable(R.drawable.back);
		capture_preview = (ImageView) findViewById(R.id.capture_preview);
		capture_hint = (TextView) findViewById(R.id.capture_hint);
		capture_result = (TextView) findViewById(R.id.capture_result);

		// Only QR codes are looked for. TRY_HARDER spends more time on each frame to find a code,
		// and byte-mode text is read as UTF-8.
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		reader.setHints(hints);
	}

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			Tuichu.getSingleton().destroy(this);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The camera is opened on each resume and closed on pause, so it is held only while this
		// screen is in front.
		camera = CameraPreview.open(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (camera != null) {
			camera.close();
			camera = null;
		}
	}

	/**
	 * Shows the frame and decodes it on a worker thread; the result comes back on the main thread.
	 */
	@Override
	public void onPreviewFrame(Bitmap frame) {
		// Only one frame is decoded at a time; frames arriving meanwhile are dropped, not queued.
		if (decoding || opened || frame == null) {
			return;
		}
		decoding = true;
		capture_preview.setImageBitmap(frame);
		final int width = frame.getWidth();
		final int height = frame.getHeight();
		// The pixels are copied out so the worker reads its own array, not the bitmap; a 640×480
		// frame gives 307200 ints.
		final int[] pixels = new int[width * height];
		frame.getPixels(pixels, 0, width, 0, 0, width, height);
		new Thread(new Runnable() {

			@Override
			public void run() {
				final String text = decode(pixels, width, height);
				handler.post(new Runnable() {

					@Override
					public void run() {
						// decoding is cleared before open, so after plain text is shown the next
						// frames are still read.
						decoding = false;
						// Drops a result that arrives after a link was opened or the screen began
						// closing.
						if (text != null && !opened && !isFinishing()) {
							open(text);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * The text of the QR code in the picture, or null when it holds none.
	 */
	private String decode(int[] pixels, int width, int height) {
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(width, height, pixels)));
		// MultiFormatReader keeps state between calls; the lock keeps a single decode on it at a
		// time.
		synchronized (reader) {
			try {
				Result result = reader.decodeWithState(bitmap);
				return result.getText();
			} catch (ReaderException e) {
				return null;
			} finally {
				// Runs after success and failure alike, so nothing carries over to the next frame.
				reader.reset();
			}
		}
	}

	private void open(String text) {
		Uri uri = Uri.parse(text.trim());
		if (uri.getScheme() != null && uri.getHost() != null) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
				// Set only after startActivity succeeded; on failure scanning goes on.
				opened = true;
				finish();
				return;
			} catch (ActivityNotFoundException e) {
				// Nothing opens links here: the link is shown like any other text.
			}
		}
		// opened stays false here, so the camera keeps reading frames.
		capture_hint.setText(R.string.capture_result);
		capture_result.setText(text);
		capture_result.setVisibility(View.VISIBLE);
	}
}
