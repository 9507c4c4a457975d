// Stand-in for the device camera, written for this project: this machine has no camera. It opens
// nothing and takes no pictures; a preview frame reaches the screen that opened it only when
// someone hands one to deliverFrame (a test does; on a real device the camera would, for every
// preview picture).
package com.quavanor.camera;

import android.graphics.Bitmap;

/**
 * The back camera's preview: hands each preview frame, as a Bitmap, to the callback that opened it.
 */
public final class CameraPreview {

	/**
	 * Receives the preview frames, on the main thread.
	 */
	public interface FrameCallback {
		void onPreviewFrame(Bitmap frame);
	}

	private static CameraPreview sOpen;

	private FrameCallback mCallback;

	private CameraPreview(FrameCallback callback) {
		mCallback = callback;
	}

	/**
	 * Opens the camera and starts the preview; the camera has one user at a time, so a camera still
	 * open is closed first.
	 */
	public static synchronized CameraPreview open(FrameCallback callback) {
		if (sOpen != null) {
			sOpen.close();
		}
		sOpen = new CameraPreview(callback);
		return sOpen;
	}

	/**
	 * The camera now open, or null.
	 */
	public static synchronized CameraPreview getOpen() {
		return sOpen;
	}

	/**
	 * One preview frame from the camera: passed to the callback while the camera is open. Call it on
	 * the main thread. Returns false when the camera is closed.
	 */
	public boolean deliverFrame(Bitmap frame) {
		FrameCallback callback;
		synchronized (CameraPreview.class) {
			callback = mCallback;
		}
		if (callback == null) {
			return false;
		}
		callback.onPreviewFrame(frame);
		return true;
	}

	/**
	 * Stops the preview and releases the camera.
	 */
	public void close() {
		synchronized (CameraPreview.class) {
			mCallback = null;
			if (sOpen == this) {
				sOpen = null;
			}
		}
	}
}
