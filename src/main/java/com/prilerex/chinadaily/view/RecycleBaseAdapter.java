/*
 * A list adapter that owns a BitmapRecycler and forwards the tag and image methods to it. Its own
 * BaseAdapter overrides return zero or null, so the class shows rows only when a subclass
 * overrides them.
 */
package com.prilerex.chinadaily.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class RecycleBaseAdapter extends BaseAdapter {

	/**
	 * Protected so that subclasses can reach recycler calls that this class does not forward, such
	 * as getItemBitmap.
	 */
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
	
	public ImageView getItemImage(int position) {
		return recycler.getItemImage(position);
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
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
