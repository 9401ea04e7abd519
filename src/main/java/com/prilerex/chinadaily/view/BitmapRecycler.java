/*
 * Keeps three maps keyed by list or pager position: a tag string, the ImageView registered there,
 * and the Bitmap decoded for it. setItemImage decodes a local file into the view, either by
 * position directly or after looking up the position by tag. It recycles any bitmap already held
 * for that position first. removeItem and clear drop entries and recycle their bitmaps, so a
 * bitmap returned by getItemBitmap must not be used after either call.
 */
package com.prilerex.chinadaily.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.prilerex.chinadaily.util.FileUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class BitmapRecycler {

	/**
	 * Tag lookup is a linear scan in HashMap order, so if two positions share a tag, which one is
	 * found is undefined.
	 */
	private HashMap<Integer, String> tags = new HashMap<Integer, String>();
	private HashMap<Integer, ImageView> imageViews = new HashMap<Integer, ImageView>();
	private HashMap<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();
	
	public void clear() {
		
		tags.clear();
		imageViews.clear();
		
		Set<Map.Entry<Integer, Bitmap>> entrySet  = bitmaps.entrySet();
		Iterator<Map.Entry<Integer, Bitmap>> iterator = entrySet.iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, Bitmap> e = iterator.next();
			Bitmap bitmap = e.getValue();
			// decodeFile may have stored null for an undecodable file
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		bitmaps.clear();
		System.gc();
	}
	
	public void setItemTag(int position, String tag, ImageView imageView) {
		// A null tag registers nothing, not even the image view.
		if (tag != null) {
			tags.put(position, tag);
			imageViews.put(position, imageView);
		}
	}
	
	public ImageView getItemImage(int position) {
		return imageViews.get(position);
	}
	
	public Bitmap getItemBitmap(int position) {
		return bitmaps.get(position);
	}
	
	public void setItemImage(int position, String path, ImageView imageView) {
		
		// An image is set only when the file exists and a view is either passed in or already
		// registered for this position.
		if (path != null && FileUtil.checkLocalFileExist(path) && (imageView != null || imageViews.containsKey(position))) {
			if (imageView == null) {
				imageView = imageViews.get(position);
			}
			else {
				imageViews.put(position, imageView);
			}
			
			// Releases the previous bitmap at this position before decoding its replacement.
			removeBitmap(position);
			
			// decodeFile returns null for a file it cannot decode. That null is stored and also
			// set on the view.
			Bitmap bmp = BitmapFactory.decodeFile(path);
			bitmaps.put(position, bmp);
			imageView.setImageBitmap(bmp);
		}
	}
	
	public int getItemPositionWithTag(String tag) {
		int position = -1;
		
		Set<Map.Entry<Integer, String>> entrySet = tags.entrySet();
		Iterator<Map.Entry<Integer, String>> iterator = entrySet.iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, String> e = iterator.next();
			// Stored tags are never null, because setItemTag skips null tags. A null argument
			// therefore matches nothing and the method returns -1.
			if (e.getValue().equals(tag)) {
				position = e.getKey();
				break;
			}
		}
		
		return position;
	}
	
	public void setItemImageWithTag(String tag, String path) {
		if (path != null && FileUtil.checkLocalFileExist(path)) {
			int position = getItemPositionWithTag(tag);
			if (position >= 0) {
				// Passing null makes setItemImage reuse the view registered for the found
				// position.
				setItemImage(position, path, null);
			}
		}
	}
	
	public void removeItem(int position) {
		tags.remove(position);
		imageViews.remove(position);
		
		removeBitmap(position);
	}

	private void removeBitmap(int position) {
		if (bitmaps.containsKey(position)) {
			Bitmap oldbmp = bitmaps.remove(position);
			if (oldbmp != null) {
				oldbmp.recycle();
				System.gc();
			}
		}
	}
}
