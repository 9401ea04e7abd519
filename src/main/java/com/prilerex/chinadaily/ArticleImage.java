/*
 * Static helpers that fill a reusable top-image layout for one picture of an article. The
 * eight-argument getArticleImageView inflates the layout when none is given. It shows the local
 * image file, or, when there is no file, tags the picture view with the engine's key.
 * setupArticleImageViews then sets up the video button, the map button and the description in that
 * order. The buttons carry their data in view tags for the listeners the caller supplies.
 */
package com.prilerex.chinadaily;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilerex.chinadaily.server.ArticleSummary;
import com.prilerex.chinadaily.server.PictureSummary;
import com.prilerex.chinadaily.server.ServerEngine;

public class ArticleImage {
	public static View newArticleImageView(Context context) {
    	return LayoutInflater.from(context).inflate(R.layout.top_image_item, null);
	}
	
	/**
	 * Does nothing if the layout has no top image section.
	 */
	public static void showArticleImageView(View imageView, boolean show) {
		View picview = imageView.findViewById(R.id.top_image_section);
		if (picview != null) {
			picview.setVisibility(show?View.VISIBLE:View.GONE);
		}
	}

	public static ImageView getArticleImageView(View imageView) {
		return (ImageView)imageView.findViewById(R.id.image_picture);
	}
	
	/**
	 * Shows the video button only when the picture maps to a media index of zero or more and the
	 * engine returns a URL for it. The URL is stored as the button's tag so the shared listener
	 * can read it.
	 */
	public static void setupVideoBtn(View imageView, ServerEngine engine, ArticleSummary article, int index, OnClickListener videoListener) {
        Button videoBtn = (Button)imageView.findViewById(R.id.btn_video);
        int mediaIndex = engine.getArticleImageMediaIndex(article, index);
        if (mediaIndex >= 0) {
        	String url = engine.getArticleMedia(article, mediaIndex);
        	if (url != null) {
        		videoBtn.setTag(url);
        		videoBtn.setOnClickListener(videoListener);
            	videoBtn.setVisibility(View.VISIBLE);
        	} else {
            	videoBtn.setVisibility(View.GONE);
        	}
        } else {
        	videoBtn.setVisibility(View.GONE);
        }
	}

	/**
	 * A relatedLocationId of 0 counts as no location, and so does an id missing from the article's
	 * locations. The button's plain tag holds the location id and tag_first holds the article, for
	 * mapListener.
	 */
	public static void setupMapBtn(View imageView, ServerEngine engine, ArticleSummary article, int index, OnClickListener mapListener) {
        PictureSummary picsummary = engine.getArticleImageSummary(article, index);
        
        Button mapBtn = (Button)imageView.findViewById(R.id.btn_map);
    	if (picsummary.relatedLocationId != 0
    			&& article.locations != null
    			&& article.locations.containsKey(picsummary.relatedLocationId)) {
    		mapBtn.setTag(picsummary.relatedLocationId);
    		mapBtn.setTag(R.id.tag_first, article);
    		mapBtn.setOnClickListener(mapListener);
    		mapBtn.setVisibility(View.VISIBLE);
    	} else {
    		mapBtn.setVisibility(View.GONE);
    	}
	}
	
	/**
	 * descriptionType 0 hides the description, 1 shows the article title, and 2 shows the
	 * picture's own description, which a tap on the picture toggles. Any other value leaves the
	 * view as it is.
	 */
	public static void setupImageDescription(View imageView, ServerEngine engine, ArticleSummary article, int index, int descriptionType) {
        PictureSummary picsummary = engine.getArticleImageSummary(article, index);
        
		TextView imageDescription = (TextView)imageView.findViewById(R.id.image_description);
		switch (descriptionType) {
		case 0:
			imageDescription.setVisibility(View.GONE);
			break;
		case 1:
			imageDescription.setText(article.title);
			break;
		case 2:
			if (picsummary.description != null && picsummary.description.length() > 0) {
				imageDescription.setText(picsummary.description);
				ImageView picview = getArticleImageView(imageView);
				// The description view is stored on the picture so the listener finds it from the
				// clicked view alone.
				picview.setTag(R.id.tag_first, imageDescription);
				// Tapping the picture toggles its description
				picview.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						TextView description = (TextView)v.getTag(R.id.tag_first);
						if (description.getVisibility() == View.GONE) {
							description.setVisibility(View.VISIBLE);
						} else {
							description.setVisibility(View.GONE);
						}
					}
				});
			} else {
				imageDescription.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns the same view it was given, so calls can be chained.
	 */
	public static View setupArticleImageViews(View imageView, ServerEngine engine, ArticleSummary article, int index, OnClickListener videoListener, OnClickListener mapListener, int descriptionType) {
		setupVideoBtn(imageView, engine, article, index, videoListener);
		setupMapBtn(imageView, engine, article, index, mapListener);
		setupImageDescription(imageView, engine, article, index, descriptionType);
    	return imageView;
	}

	/**
	 * Reuses imageView when it is non-null, and inflates a new layout otherwise. When the engine
	 * has no local file, the picture view gets the image key as its tag instead of an image.
	 */
	public static View getArticleImageView(View imageView, Context context, ServerEngine engine, ArticleSummary article, int index, OnClickListener videoListener, OnClickListener mapListener, int descriptionType) {
    	if (imageView == null) {
    		imageView = newArticleImageView(context);
    	}

		ImageView picview = getArticleImageView(imageView);
    	String path = engine.getArticleImage(article, index);
    	if (path == null) {
    		picview.setTag(engine.getArticleImageKey(article, index));
    	} else {
    		picview.setImageURI(Uri.parse(path));
    	}
		
		setupArticleImageViews(imageView, engine, article, index, videoListener, mapListener, descriptionType);
    	
    	return imageView;
	}
}
