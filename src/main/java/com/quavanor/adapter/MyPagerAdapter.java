/*
 * Supplies ViewPager pages, each an ImageView inflated from a layout, given the shared click
 * listener and filled by asynchronous bitmap loading from its URL. The page view itself serves as
 * the page key, which instantiateItem, isViewFromObject and destroyItem all rely on.
 */
package com.quavanor.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quavanor.assistant.R;
import com.quavanor.util.Image_Utils;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * Pages one image per URL in imageUrls; the list is read live, so changes need notifyDataSetChanged
 * before the pager sees them.
 */
public class MyPagerAdapter extends PagerAdapter {
	public List<String> imageUrls;
	private Context context;
	private BitmapUtils bitmapUtils;
	private View.OnClickListener clickListener;

	public MyPagerAdapter(List<String> imageUrls, Context context,
			View.OnClickListener clickListener) {
		this.imageUrls = imageUrls;
		this.context = context;
		this.clickListener=clickListener;
		// The loader is fetched once from Image_Utils and reused for every page.
		this.bitmapUtils = Image_Utils.getSingleton(context);
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Identity works because instantiateItem returns the very view it added to the container.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Pages are not recycled, so a page scrolled back into range is inflated and loaded again.
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = (ImageView) View.inflate(context,
				R.layout.appinfo_viewpage_item, null);
		imageView.setOnClickListener(clickListener);
		container.addView(imageView);
		this.bitmapUtils.display(imageView, imageUrls.get(position),
				new Image_Utils.My_BitmapLoadCallBack(context, imageView));
		return imageView;
	}
}
