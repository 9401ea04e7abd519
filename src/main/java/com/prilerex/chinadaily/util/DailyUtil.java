/*
 * Static UI helpers: sizing a ListView to fit all its rows, picking rounded row backgrounds,
 * building a spinning loading view, and launching screens through Intents. Each show method packs
 * its arguments into Bundle keys or Intent data, and the target activity must read those exact
 * keys. The map launcher probes at runtime for an installed map library. The density helpers
 * convert between dp and pixels with densityDpi over 160.
 */
package com.prilerex.chinadaily.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.prilerex.chinadaily.AmazonMapActivity;
import com.prilerex.chinadaily.CibaActivity;
import com.prilerex.chinadaily.ContentNews;
import com.prilerex.chinadaily.ContentPhoto;
import com.prilerex.chinadaily.GoogleMapActivity;
import com.prilerex.chinadaily.R;
import com.prilerex.chinadaily.SpecialNews;

public class DailyUtil {
	
    /**
     * Sets the height to the sum of the measured row heights, plus one divider between each pair
     * of rows, plus top and bottom padding. For example, three 50px rows, a 2px divider and no
     * padding give 150 + 2*2 = 154.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter(); 
        if (listAdapter != null) {

            int totalHeight = 0;
            int len = listAdapter.getCount();
            for (int i = 0; i < len; i++) {
                // No convertView is passed, so each row is inflated afresh only to be measured.
                View listItem = listAdapter.getView(i, null, listView);
                // With UNSPECIFIED specs each row reports its natural height regardless of
                // the list width.
                listItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                totalHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)) 
            		+ listView.getPaddingTop() + listView.getPaddingBottom();
            listView.setLayoutParams(params);
        }
    }
    
    /**
     * A list of at most one row gets the whole rounded shape. Otherwise the first row gets top,
     * the last gets bottom, and the rest get middle, so len 3 gives top, middle, bottom.
     */
    public static void setupRoundListBackground(int position, View view, int len){
    	if (position == 0){
            if (len <= 1){
            	view.setBackgroundResource(R.drawable.round_list_whole);
    		} else {
            	view.setBackgroundResource(R.drawable.round_list_top);
    		}
		} else if (position == (len - 1)){
        	view.setBackgroundResource(R.drawable.round_list_bottom);
		} else {
        	view.setBackgroundResource(R.drawable.round_list_middle);
		}
    }
    
    /**
     * The rotation starts before the view is returned, so the caller only has to attach it.
     */
    public static View getLoadingView(Context ctx){
    	View loadview = LayoutInflater.from(ctx).inflate(R.layout.app_loading, null);
		ImageView loadImage = (ImageView)loadview.findViewById(R.id.loading_progress);
		Animation rotate = AnimationUtils.loadAnimation(ctx, R.anim.rotateright);
		loadImage.startAnimation(rotate);
		return loadview;
    }
    
    public static void showSpecialNews(Context ctx, int columnId){
		Intent intent = new Intent(ctx, SpecialNews.class);
		Bundle bundle = new Bundle();
		bundle.putInt("columnId", columnId);
		intent.putExtras(bundle);
		ctx.startActivity(intent);
    }
    
    public static void showContentNews(Context ctx, boolean saved, boolean backable, 
    		boolean isspecial, String articlePath, int articleId){
		Intent intent = new Intent(ctx, ContentNews.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("saved", saved);
		// backable is stored under the key "subnews", and ContentNews must read it by that name.
		bundle.putBoolean("subnews", backable);
		bundle.putBoolean("isSpecial", isspecial);
		bundle.putString("articlePath", articlePath);
		bundle.putInt("articleId", articleId);
		intent.putExtras(bundle);
		ctx.startActivity(intent);
    }
    
    public static void showContentPhoto(Context context, boolean saved, boolean backable, 
    		String articlePath, int articleId){
		Intent intent = new Intent(context, ContentPhoto.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("saved", saved);
		bundle.putBoolean("subnews", backable);
		bundle.putString("articlePath", articlePath);
		bundle.putInt("articleId", articleId);
		intent.putExtras(bundle);
		context.startActivity(intent);
    }
    
    public static void showContentMap(Context ctx, int columdId, 
    		String filePath, int articleId, int locationId){
		// Probe which map library is present on the device; Amazon maps are preferred
		boolean amazonAviable = false;
		boolean googleAviable = false;
		// Class.forName throws when the class is absent and the flag stays false. The exception is
		// swallowed because absence is an expected result.
		try {
			Class.forName("com.amazon.geo.maps.MapView");
			amazonAviable = true;
		} catch (Exception e) {
		}
		try {
			Class.forName("com.google.android.maps.MapActivity");
			googleAviable = true;
		} catch (Exception e) {
		}
		if (amazonAviable || googleAviable) {
        	Bundle bundle = new Bundle();
        	bundle.putInt("columnId", columdId);
        	bundle.putString("articlePath", filePath);
        	bundle.putInt("articleId", articleId);
        	bundle.putInt("locationId", locationId);
        	Intent maps = null;
        	// If both libraries are present, the Amazon activity is used. maps cannot be null here
        	// because the outer test guarantees that one flag is set.
        	if (amazonAviable){
        		maps = new Intent(ctx, AmazonMapActivity.class);
        	} else if (googleAviable){
        		maps = new Intent(ctx, GoogleMapActivity.class);
			}
        	maps.putExtras(bundle);
        	ctx.startActivity(maps);
        } else {
        	Toast.makeText(ctx, "Maps unavailable!", Toast.LENGTH_SHORT).show();
		}
    	
    }
    public static void showContentWord(Context ctx, String wordStr){
		Intent intent = new Intent(ctx, CibaActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("wordStr", wordStr);
		intent.putExtras(bundle);
		ctx.startActivity(intent);
		
    }
    
    public static String checkUrl(String url){
    	if (!url.startsWith("http://") && !url.startsWith("https://")){
    		return "http://" + url;
    	}
    	return url;
    }

    public static void showContentBrowser(Context ctx, String url){
    	Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri newsuri = Uri.parse(checkUrl(url));
		intent.setData(newsuri);
    	ctx.startActivity(intent);
    }
	
    public static void showContentVideo(Context ctx, String url){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri videouri = Uri.parse(checkUrl(url));
		intent.setDataAndType(videouri, "video/mp4");
    	ctx.startActivity(intent);
    }
    
    public static void showContentSms(Context ctx, String phone, String body){
		Uri smsToUri = Uri.parse("smsto:" + phone);
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", body);
		ctx.startActivity(intent);
    }
	
    public static void showContentEmail(Context ctx, String address, String subject, String body){
        Intent email = new Intent(android.content.Intent.ACTION_SEND);
        email.setType("plain/text");
        email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{address});
        email.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        email.putExtra(android.content.Intent.EXTRA_TEXT, body);
        // Only this launcher catches a failed start; the other show methods let the exception
        // reach the caller.
        try {
        	ctx.startActivity(email);
		} catch (Exception e) {
			Toast.makeText(ctx, "No suitable email client!", Toast.LENGTH_SHORT).show();
		}
    }

    public static void showToast(final Activity activity, final String content){  
    	// Posting to the UI thread lets background threads call this, since the Toast is then
    	// created and shown on the main thread.
    	activity.runOnUiThread(new Runnable() {  
			@Override
			public void run() {
				Toast toast = Toast.makeText(activity, content, Toast.LENGTH_SHORT);  
				toast.show();
			}
		});  
    }
    
    /**
     * Converts dp to pixels by multiplying by densityDpi/160. At 240 dpi the factor is 1.5, so 10
     * becomes 15.
     */
    public static float getDensityDependentValue(float val, Context ctx){
    	Display display = ((WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	DisplayMetrics dm = new DisplayMetrics();
    	display.getMetrics(dm);
    	return val * ((float)dm.densityDpi/160);
    }
    
    /**
     * Reverses the conversion above, so 15 at 240 dpi returns 10.
     */
    public static float getDensityIndependentValue(float val, Context ctx){
    	Display display = ((WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	DisplayMetrics dm = new DisplayMetrics();
    	display.getMetrics(dm);
    	return val / ((float)dm.densityDpi/160);
    }    
}
