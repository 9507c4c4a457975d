/*
 * Creates xUtils BitmapUtils image loaders that share a File_Utils cache directory, a memory cache
 * and a disk cache, and provides two load callbacks. Most factories write the static bitmapUtils
 * field, so the loader a caller gets depends on which factory ran last; the Uri overload keeps its
 * loader local. Do_BitmapLoadCallBack only logs, while My_BitmapLoadCallBack displays the bitmap
 * and turns landscape images upright.
 */
package com.quavanor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.quavanor.assistant.App;
import com.quavanor.assistant.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Image_Utils {

	// 设置最大缓存为4M
	private static final int MEMORY_CACHE_SIZE = 1024 * 1024 * 4; 
	
	// 设置缓存为20M
	private static final int DISK_CACHE_SIZE = 1024 * 1024 * 20;
	
	static BitmapUtils bitmapUtils = null;
	
	/**
	 * Builds the shared loader only while the field is null, always with App.context whatever
	 * context is passed. It then re-applies the bundled images, RGB_565 decoding and original-size
	 * display on every call, which overwrites images set earlier on that same instance by the
	 * (Context,int,int) overload.
	 */
	public static BitmapUtils getSingleton(Context context) {
		
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(App.context, File_Utils.get_huancun_img().getAbsolutePath(),MEMORY_CACHE_SIZE,DISK_CACHE_SIZE);
		}
		
		bitmapUtils.configDefaultLoadingImage(R.drawable.defalueimg);
	    bitmapUtils.configDefaultLoadFailedImage(R.drawable.defalueshibai);
	    bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
	    bitmapUtils.configDefaultShowOriginal(true);
	    return  bitmapUtils;
	}
	
	/**
	 * Always replaces the shared field with a fresh loader. img1 is the loading image and img2 the
	 * failure image, both drawable resource ids.
	 */
	public static BitmapUtils getSingleton(Context context,int img1,int img2) {
		bitmapUtils = new BitmapUtils(App.context, File_Utils.get_huancun_img().getAbsolutePath(),MEMORY_CACHE_SIZE,DISK_CACHE_SIZE);
		bitmapUtils.configDefaultLoadingImage(img1);
	    bitmapUtils.configDefaultLoadFailedImage(img2);
	    bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
	    bitmapUtils.configDefaultShowOriginal(true);
	    return bitmapUtils;
	}
	
	/**
	 * Also replaces the shared field, but sets only original-size display. Images and bitmap
	 * config stay at library defaults until getSingleton(Context) re-configures this instance.
	 */
	public static BitmapUtils getSingleton2(Context context) {
		bitmapUtils = new BitmapUtils(App.context, File_Utils.get_huancun_img().getAbsolutePath(),MEMORY_CACHE_SIZE,DISK_CACHE_SIZE);
	    bitmapUtils.configDefaultShowOriginal(true);
	    return bitmapUtils;
	}
	
	/**
	 * Keeps its loader in a local that shadows the field, and decodes the uri image twice through
	 * the content resolver, once as the loading image and once as the failure image. If a decode
	 * throws, the trace is printed and setup continues without the images not yet set.
	 */
	public static BitmapUtils getSingleton(Context context,Uri uri) {
		BitmapUtils bitmapUtils = new BitmapUtils(App.context, File_Utils.get_huancun_img().getAbsolutePath(),MEMORY_CACHE_SIZE,DISK_CACHE_SIZE);
		try {
			bitmapUtils.configDefaultLoadingImage(MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri));
		    bitmapUtils.configDefaultLoadFailedImage(MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	    
	    bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
	    bitmapUtils.configDefaultShowOriginal(true);
	    return  bitmapUtils;
	}
	
	/**
	 * Only logs; a completed bitmap is not placed into the container.
	 */
	public static class Do_BitmapLoadCallBack extends BitmapLoadCallBack<ImageView>{
		
		public Do_BitmapLoadCallBack(){
			Logout.log("aaaa");
		}
		
		@Override
		public void onLoadStarted(ImageView container, String uri,BitmapDisplayConfig config) {
			super.onLoadStarted(container, uri, config);
			Logout.log("onLoadStarted");
		}
		
		@Override
		public void onLoading(ImageView container, String uri,BitmapDisplayConfig config, long total, long current) {
			super.onLoading(container,uri, config, total, current);
			Logout.log("onLoading:");
		}
		
		@Override
		public void onLoadCompleted(ImageView container, String uri,Bitmap bitmap, BitmapDisplayConfig config,BitmapLoadFrom from) {
			Logout.log("onLoadCompleted:");
		}
		
		@Override
		public void onLoadFailed(ImageView imageView, String uri, Drawable drawable) {
			Logout.log("onLoadFailed:"+uri);
		}

	}
	
	/**
	 * Shows each loaded bitmap in the container passed to onLoadCompleted; the constructor's
	 * imageView and context are only stored.
	 */
	public static class My_BitmapLoadCallBack extends BitmapLoadCallBack<ImageView>{
		private final ImageView imageView;
		private Context context;
		public My_BitmapLoadCallBack(Context context,ImageView imageView){
			this.imageView = imageView;
			this.context = context;
		}
		
		@Override
		public void onLoadStarted(ImageView container, String uri,BitmapDisplayConfig config) {
			super.onLoadStarted(container, uri, config);
			Logout.log("onLoadStarted");
		}
		
		@Override
		public void onLoading(ImageView container, String uri,BitmapDisplayConfig config, long total, long current) {
			super.onLoading(container,uri, config, total, current);
			Logout.log("onLoading:");
		}
		
		@Override
		public void onLoadCompleted(ImageView container, String uri,Bitmap bitmap, BitmapDisplayConfig config,BitmapLoadFrom from) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// A landscape bitmap, e.g. 800x600, is rotated 90 degrees into a new 600x800 bitmap;
			// square and portrait bitmaps are shown unchanged.
			if(width > height){
				Matrix matrix = new Matrix();
				matrix.postRotate(90); /* 旋转90度 */
				Bitmap rotate = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
				container.setImageBitmap(rotate);
			}else{
				container.setImageBitmap(bitmap);
			}
		}
		
		@Override
		public void onLoadFailed(ImageView imageView, String uri, Drawable drawable) {
			Logout.log("onLoadFailed:"+uri);
		}

	}
}
