// Replacement for xUtils 2's com.lidroid.xutils.BitmapUtils, written for this project from the app's calls.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads images from http(s) URLs or local file paths into views, off the main thread. An
 * ImageView gets the image as its content, any other view as its background. The loading image is
 * shown meanwhile and the failed image on error.
 * <p>
 * Decoded bitmaps are kept in a memory cache (LruCache, by bytes) and downloaded files in a disk
 * cache folder (by total size, least recently used files go first). All BitmapUtils on the same
 * folder share both caches; the sizes given by the first one count.
 */
public class BitmapUtils {

	private static final int DEFAULT_DISK_CACHE_SIZE = 50 * 1024 * 1024;
	private static final int TIMEOUT = 15 * 1000;
	private static final long PROGRESS_INTERVAL_MS = 500;

	private static final Map<String, Caches> CACHES = new HashMap<String, Caches>();
	/** The load each view waits for (main thread only). */
	private static final Map<View, LoadTask<?>> CURRENT = new WeakHashMap<View, LoadTask<?>>();
	private static final ThreadPoolExecutor EXECUTOR = newPool();

	private final Context context;
	private final Caches caches;

	private int loadingImageRes;
	private Bitmap loadingImage;
	private int loadFailedImageRes;
	private Bitmap loadFailedImage;
	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	private boolean showOriginal;

	private final Object pauseLock = new Object();
	private boolean paused;

	/**
	 * @param diskCachePath folder of the disk cache; null for "xBitmapCache" in the app's cache dir
	 */
	public BitmapUtils(Context context, String diskCachePath) {
		this(context, diskCachePath, 0, 0);
	}

	/**
	 * @param memoryCacheSize bytes of decoded bitmaps kept in memory (0: an eighth of the heap, at
	 *            most 32 MB)
	 * @param diskCacheSize bytes of downloaded files kept in the folder (0: 50 MB)
	 */
	public BitmapUtils(Context context, String diskCachePath, int memoryCacheSize, int diskCacheSize) {
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
		File dir = TextUtils.isEmpty(diskCachePath) ? new File(this.context.getCacheDir(), "xBitmapCache")
				: new File(diskCachePath);
		synchronized (CACHES) {
			Caches shared = CACHES.get(dir.getAbsolutePath());
			if (shared == null) {
				shared = new Caches(dir, memoryCacheSize, diskCacheSize);
				CACHES.put(dir.getAbsolutePath(), shared);
			}
			caches = shared;
		}
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		loadingImageRes = resId;
		loadingImage = null;
		return this;
	}

	public BitmapUtils configDefaultLoadingImage(Bitmap bitmap) {
		loadingImage = bitmap;
		loadingImageRes = 0;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		loadFailedImageRes = resId;
		loadFailedImage = null;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(Bitmap bitmap) {
		loadFailedImage = bitmap;
		loadFailedImageRes = 0;
		return this;
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
		return this;
	}

	/** With true images are decoded at full size, else scaled down to the view (or the screen). */
	public BitmapUtils configDefaultShowOriginal(boolean showOriginal) {
		this.showOriginal = showOriginal;
		return this;
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, null);
	}

	/**
	 * Shows the image at uri in container; with a callBack, the callBack decides what is put on the
	 * container when the load ends. Call on the main thread. A later display on the same container
	 * replaces this one.
	 */
	public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
		if (container == null) {
			return;
		}
		if (callBack == null) {
			callBack = new DefaultCallBack<T>();
		}
		BitmapDisplayConfig config = currentConfig();
		if (TextUtils.isEmpty(uri)) {
			cancelCurrent(container);
			callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
			return;
		}
		int maxWidth = 0;
		int maxHeight = 0;
		if (!config.isShowOriginal()) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			maxWidth = container.getWidth() > 0 ? container.getWidth() : metrics.widthPixels;
			maxHeight = container.getHeight() > 0 ? container.getHeight() : metrics.heightPixels;
		}
		String key = uri + "#" + config.getBitmapConfig() + "#" + maxWidth + "x" + maxHeight;
		@SuppressWarnings("unchecked")
		LoadTask<T> running = (LoadTask<T>) CURRENT.get(container);
		if (running != null && running.key.equals(key) && running.caches == caches) {
			// the same image is on its way to this view already: only the callback changes
			running.callBack = callBack;
			return;
		}
		cancelCurrent(container);
		Bitmap cached = caches.memory.get(key);
		if (cached != null) {
			callBack.onLoadCompleted(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE);
			return;
		}
		setDrawable(container, config.getLoadingDrawable());
		LoadTask<T> task = new LoadTask<T>(container, uri, key, config, maxWidth, maxHeight, callBack);
		CURRENT.put(container, task);
		EXECUTOR.execute(task);
	}

	private static void cancelCurrent(View container) {
		LoadTask<?> previous = CURRENT.remove(container);
		if (previous != null) {
			previous.cancelled = true;
		}
	}

	/** Holds back loads that have not started yet (PauseOnScrollListener). */
	public void pauseTasks() {
		synchronized (pauseLock) {
			paused = true;
		}
	}

	public void resumeTasks() {
		synchronized (pauseLock) {
			paused = false;
			pauseLock.notifyAll();
		}
	}

	/** The configured defaults, with placeholder drawables of their own for one display. */
	@SuppressWarnings("deprecation")
	private BitmapDisplayConfig currentConfig() {
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		if (loadingImage != null) {
			config.setLoadingDrawable(new BitmapDrawable(context.getResources(), loadingImage));
		} else if (loadingImageRes != 0) {
			config.setLoadingDrawable(context.getResources().getDrawable(loadingImageRes));
		}
		if (loadFailedImage != null) {
			config.setLoadFailedDrawable(new BitmapDrawable(context.getResources(), loadFailedImage));
		} else if (loadFailedImageRes != 0) {
			config.setLoadFailedDrawable(context.getResources().getDrawable(loadFailedImageRes));
		}
		config.setBitmapConfig(bitmapConfig == null ? Bitmap.Config.ARGB_8888 : bitmapConfig);
		config.setShowOriginal(showOriginal);
		return config;
	}

	/** Puts drawable on an ImageView (null clears it) or as another view's background. */
	@SuppressWarnings("deprecation")
	private static void setDrawable(View container, Drawable drawable) {
		if (container instanceof ImageView) {
			((ImageView) container).setImageDrawable(drawable);
		} else if (drawable != null) {
			container.setBackgroundDrawable(drawable);
		}
	}

	private void waitWhilePaused(LoadTask<?> task) {
		synchronized (pauseLock) {
			while (paused && !task.cancelled) {
				try {
					pauseLock.wait(200);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	private static void runOnMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** One display: finds the file (local, disk cache or download), decodes it and reports. */
	private final class LoadTask<T extends View> implements Runnable {
		private final WeakReference<T> container;
		private final String uri;
		private final String key;
		private final BitmapDisplayConfig config;
		private final int maxWidth;
		private final int maxHeight;
		private final Caches caches = BitmapUtils.this.caches;
		/** Changed by a display of the same image on the same view (main thread). */
		BitmapLoadCallBack<T> callBack;
		volatile boolean cancelled;

		LoadTask(T container, String uri, String key, BitmapDisplayConfig config, int maxWidth, int maxHeight,
				BitmapLoadCallBack<T> callBack) {
			this.container = new WeakReference<T>(container);
			this.uri = uri;
			this.key = key;
			this.config = config;
			this.maxWidth = maxWidth;
			this.maxHeight = maxHeight;
			this.callBack = callBack;
		}

		@Override
		public void run() {
			waitWhilePaused(this);
			if (cancelled || container.get() == null) {
				return;
			}
			onMain(new Action<T>() {
				@Override
				public void run(T view) {
					callBack.onLoadStarted(view, uri, config);
				}
			});
			Bitmap bitmap = null;
			BitmapLoadFrom from = BitmapLoadFrom.URI;
			try {
				File file;
				if (uri.startsWith("http://") || uri.startsWith("https://")) {
					file = caches.file(uri);
					if (file.isFile()) {
						from = BitmapLoadFrom.DISK_CACHE;
						file.setLastModified(System.currentTimeMillis());
					} else {
						download(file);
					}
				} else {
					// Any other uri is read as a file path, so an "assets/" uri fails here,
					// whereas xUtils reads it from the app's assets.
					file = new File(uri.startsWith("file://") ? uri.substring("file://".length()) : uri);
				}
				if (!cancelled) {
					bitmap = decode(file);
					if (bitmap == null && from == BitmapLoadFrom.DISK_CACHE) {
						file.delete();
					}
				}
			} catch (Exception e) {
				bitmap = null;
			} catch (OutOfMemoryError e) {
				caches.memory.evictAll();
				bitmap = null;
			}
			if (bitmap != null) {
				caches.memory.put(key, bitmap);
			}
			final Bitmap result = bitmap;
			final BitmapLoadFrom source = from;
			onMain(new Action<T>() {
				@Override
				public void run(T view) {
					CURRENT.remove(view);
					if (result != null) {
						callBack.onLoadCompleted(view, uri, result, config, source);
					} else {
						callBack.onLoadFailed(view, uri, config.getLoadFailedDrawable());
					}
				}
			});
		}

		/** Downloads uri into the disk cache file, through a temporary file. */
		private void download(File file) throws IOException {
			File dir = file.getParentFile();
			if (!dir.exists()) {
				dir.mkdirs();
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			File temp = new File(dir, file.getName() + "." + Thread.currentThread().getId() + ".tmp");
			try {
				int code = conn.getResponseCode();
				if (code < 200 || code >= 300) {
					throw new IOException("HTTP " + code);
				}
				final long total = conn.getContentLengthLong();
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(temp);
				try {
					byte[] buffer = new byte[8192];
					long current = 0;
					long last = 0;
					int n;
					while ((n = in.read(buffer)) != -1) {
						if (cancelled) {
							throw new IOException("cancelled");
						}
						out.write(buffer, 0, n);
						current += n;
						long now = System.currentTimeMillis();
						if (now - last >= PROGRESS_INTERVAL_MS) {
							last = now;
							final long done = current;
							onMain(new Action<T>() {
								@Override
								public void run(T view) {
									callBack.onLoading(view, uri, config, total, done);
								}
							});
						}
					}
				} finally {
					out.close();
					in.close();
				}
				if (!temp.renameTo(file)) {
					throw new IOException("cannot write " + file);
				}
				caches.trimDisk();
			} finally {
				temp.delete();
				conn.disconnect();
			}
		}

		private Bitmap decode(File file) throws IOException {
			if (!file.isFile()) {
				return null;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = config.getBitmapConfig();
			if (!config.isShowOriginal() && maxWidth > 0 && maxHeight > 0) {
				options.inJustDecodeBounds = true;
				decode(file, options);
				int sample = 1;
				while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
					sample *= 2;
				}
				options.inSampleSize = sample;
				options.inJustDecodeBounds = false;
			}
			return decode(file, options);
		}

		private Bitmap decode(File file, BitmapFactory.Options options) throws IOException {
			InputStream in = new BufferedInputStream(new FileInputStream(file), 16 * 1024);
			try {
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		}

		/** Runs action on the main thread with the view, if this load is still the view's. */
		private void onMain(final Action<T> action) {
			runOnMain(new Runnable() {
				@Override
				public void run() {
					T view = container.get();
					if (view == null || cancelled || CURRENT.get(view) != LoadTask.this) {
						return;
					}
					action.run(view);
				}
			});
		}
	}

	private interface Action<T> {
		void run(T view);
	}

	/** Used when display is given no callback: puts the bitmap or the failed image on the view. */
	private final class DefaultCallBack<T extends View> extends BitmapLoadCallBack<T> {
		@SuppressWarnings("deprecation")
		@Override
		public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
				BitmapLoadFrom from) {
			if (container instanceof ImageView) {
				((ImageView) container).setImageBitmap(bitmap);
			} else {
				container.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
			}
		}

		@Override
		public void onLoadFailed(T container, String uri, Drawable drawable) {
			if (drawable != null) {
				setDrawable(container, drawable);
			}
		}
	}

	/** The memory and disk caches of one disk cache folder. */
	private static final class Caches {
		final LruCache<String, Bitmap> memory;
		final File dir;
		final long diskSize;

		Caches(File dir, int memoryCacheSize, int diskCacheSize) {
			this.dir = dir;
			this.diskSize = diskCacheSize > 0 ? diskCacheSize : DEFAULT_DISK_CACHE_SIZE;
			int memorySize = memoryCacheSize > 0 ? memoryCacheSize
					: (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32 * 1024 * 1024);
			memory = new LruCache<String, Bitmap>(memorySize) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getByteCount();
				}
			};
		}

		/** The cache file for uri: the MD5 of uri in hex. */
		File file(String uri) {
			try {
				byte[] digest = MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8"));
				StringBuilder sb = new StringBuilder();
				for (byte b : digest) {
					sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
				}
				return new File(dir, sb.toString());
			} catch (Exception e) {
				return new File(dir, String.valueOf(uri.hashCode()));
			}
		}

		/** Deletes the least recently used files until the folder is within its size. */
		synchronized void trimDisk() {
			File[] files = dir.listFiles();
			if (files == null) {
				return;
			}
			long total = 0;
			for (File f : files) {
				total += f.length();
			}
			if (total <= diskSize) {
				return;
			}
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					return Long.compare(a.lastModified(), b.lastModified());
				}
			});
			for (File f : files) {
				if (total <= diskSize) {
					break;
				}
				if (f.isFile() && !f.getName().endsWith(".tmp")) {
					total -= f.length();
					f.delete();
				}
			}
		}
	}

	private static ThreadPoolExecutor newPool() {
		ThreadPoolExecutor pool = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
				new ThreadFactory() {
					private int count;

					@Override
					public synchronized Thread newThread(Runnable r) {
						Thread thread = new Thread(r, "xutils-bitmap-" + (++count));
						thread.setDaemon(true);
						thread.setPriority(Thread.NORM_PRIORITY - 1);
						return thread;
					}
				});
		pool.allowCoreThreadTimeOut(true);
		return pool;
	}
}
