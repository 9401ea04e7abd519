/*
 * A ViewPager adapter built on a BitmapRecycler. destroyItem removes the page view from the pager
 * and then releases that position's tag, view and recycled bitmap. Subclasses must override
 * getCount, because the base returns zero.
 */
package com.prilerex.chinadaily.view;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

public class RecyclePagerAdapter extends PagerAdapter {

	protected BitmapRecycler recycler = new BitmapRecycler();
	
	public void clear() {
		recycler.clear();
	}
	
	public void setItemTag(int position, String tag, ImageView imageView) {
		recycler.setItemTag(position, tag, imageView);
	}
	
	public void setItemImage(int position, String path, ImageView imageView) {
		recycler.setItemImage(position, path, imageView);
	}
	
	public void setItemImageWithTag(String tag, String path) {
		recycler.setItemImageWithTag(tag, path);
	}
	
	public void removeItem(int position) {
		recycler.removeItem(position);
	}
	
	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's view is itself the key object for that page.
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView((View)object);
		// The page is removed first, then its bitmap is recycled through removeItem.
		recycler.removeItem(position);
	}
}
