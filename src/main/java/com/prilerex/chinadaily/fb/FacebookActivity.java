/*
 * Screen that posts a text message, with an optional picture URL, to the signed-in user's Facebook
 * feed. onCreate restores a saved session; with no access token it asks FacebookUtil to log in,
 * otherwise it requests "me" so the user's name can be shown. It then fills the editor from the
 * intent extras and previews a local image if that file exists; only the URL is ever sent, never
 * the file. Title bar item 6 validates the text and posts to "me/feed" asynchronously.
 * FeedRequestListener then dismisses the progress dialog and signals mHandler, which shows a
 * success or failure toast on the UI thread.
 */
package com.prilerex.chinadaily.fb;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.prilerex.chinadaily.BaseActivity;
import com.prilerex.chinadaily.R;
import com.prilerex.chinadaily.util.TitlebarUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookActivity extends BaseActivity {
	/**
	 * Same id is used by FacebookUtil, so sessions saved by either class restore into both.
	 */
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	
	public static final String EXTRA_FACEBOOK_CONTENT = "fb_content";
	public static final String EXTRA_PIC_URI = "fb_pic_uri";
	public static final String EXTRA_PIC_URL = "fb_pic_url";
	
	/**
	 * Used both to reject a post and to drive the remaining-characters counter.
	 */
	public static final int FACEBOOK_MAX_LENGTH = 140;
	
	/**
	 * Message codes understood by mHandler.
	 */
	private static final int FACEBOOK_FEED_SUCCESSFULL = 1000;
	private static final int FACEBOOK_FEED_FAIL = 1001;
	
	private Facebook mFacebook;
	private AsyncFacebookRunner mAsyncRunner;
	private FacebookUtil fb_util;
	
	private TitlebarUtil mTitlebar;
	private TextView mTextUser;
	private TextView mTextNum;
	private EditText mEdit;
	private LinearLayout mPiclayout;
	private ImageView mImage;

	SharedPreferences mPrefs;
	private ProgressDialog progressDialog;
	
	private String mPicPath = "";
	private String mPicURL = "";
	private String mContent = "";
	private Bitmap mPicBmp = null;
	
	private Handler mHandler;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mFacebook = new Facebook(APP_ID);
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);
		// Shares this activity's Facebook object and passes no status listener, so a login started
		// here saves its session into mFacebook itself.
		fb_util = new FacebookUtil(this, mFacebook, null);

		SessionStore.restore(mFacebook, this);
		// Without a token the user is asked to log in; with one, the profile request fills
		// mTextUser when it returns.
		if (mFacebook.getAccessToken() == null) {
			fb_util.login(true);
		} else {
        	mAsyncRunner.request("me", new SampleRequestListener());
        }
       
		Intent in = getIntent();
		// FacebookUtil.shareFacebook omits empty values, so any of these three can be null; the
		// later TextUtils.isEmpty checks treat null like empty.
		mContent = in.getStringExtra(EXTRA_FACEBOOK_CONTENT);	
		mPicPath = in.getStringExtra(EXTRA_PIC_URI);
		mPicURL = in.getStringExtra(EXTRA_PIC_URL);
		
		// A custom title feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    	setContentView(R.layout.weibo_share);
    	
    	// Only item 6 is handled; it acts as the send button.
    	mTitlebar = new TitlebarUtil(this, 5, "Facebook Share", new TitlebarUtil.OnItemClickListener(){
			public void onItemClick(int item) {
				switch (item){					
					case 6:
						 // The token is checked again because the login started in onCreate may
						 // not have completed or may have been cancelled.
						 if (mFacebook.getAccessToken() == null){
						    	Toast.makeText(FacebookActivity.this, getString(R.string.weibosdk_please_login), Toast.LENGTH_LONG).show();
						    	break;
					    }
						mContent = mEdit.getText().toString();
						if(TextUtils.isEmpty(mContent)){
							Toast.makeText(FacebookActivity.this, "Please input content!", Toast.LENGTH_LONG).show();
							break;
						}						
						// The limit is inclusive: 140 characters are sent, 141 are rejected.
						if(mContent.length() > FACEBOOK_MAX_LENGTH){
							Toast.makeText(FacebookActivity.this, "Exceed input length limit!", Toast.LENGTH_LONG).show();
							break;
						}
		            
						Bundle params = new Bundle();
						params.putString("message", mContent);
						if(!TextUtils.isEmpty(mPicURL)){
							params.putString("picture", mPicURL);
						}						
						// Non-cancelable and indeterminate, so the user waits until a
						// FeedRequestListener branch dismisses it.
						progressDialog = ProgressDialog.show(FacebookActivity.this, "Facebook Share", "Please wait...", true, false);
						// No state object is passed; FeedRequestListener ignores state anyway.
						mAsyncRunner.request("me/feed", params, "POST", new FeedRequestListener(), null);
						break;
				}
			}
        });
    	
    	mTextUser = (TextView)findViewById(R.id.text_username);
    	mTextNum = (TextView)findViewById(R.id.text_count);
    	mEdit = (EditText)findViewById(R.id.edit_content);
    	mEdit.addTextChangedListener(new TextWatcher() {
			// Shows characters left in gray, or the overflow in red. For example, 100 characters
			// display 40 in gray, and 150 display 10 in red.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = mEdit.getText().toString();
				int len = text.length();
				if(len <= FACEBOOK_MAX_LENGTH){
					len = FACEBOOK_MAX_LENGTH - len;
					mTextNum.setTextColor(Color.GRAY);
				}else{
					len = len - FACEBOOK_MAX_LENGTH;
					mTextNum.setTextColor(Color.RED);
				}
				mTextNum.setText(String.valueOf(len));
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {}
        });
    	// Set after the watcher is attached so the counter is computed for the initial content
    	// too.
    	mEdit.setText(mContent);
    	
    	mPiclayout = (LinearLayout)findViewById(R.id.view_thumbnail);
    	mImage = (ImageView)findViewById(R.id.image_thumbnail);
    	
    	// The preview is hidden when no path was given or the file is missing; the decoded bitmap
    	// is only displayed.
    	if(TextUtils.isEmpty(mPicPath)){
    		mPiclayout.setVisibility(View.GONE);
    	}else{
			File file = new File(mPicPath);
			if(file.exists()){
				mPicBmp = BitmapFactory.decodeFile(mPicPath);
				mImage.setImageBitmap(mPicBmp);
			}else{
				mPiclayout.setVisibility(View.GONE);
			}    			
		}
    	   	
    	// Created on the UI thread, so toasts requested from the runner's background callbacks are
    	// shown on that thread.
    	mHandler = new Handler(){
    		public void handleMessage(Message msg){
    			switch(msg.what)
				{
					case FACEBOOK_FEED_SUCCESSFULL:
						Toast.makeText(FacebookActivity.this, getString(R.string.facebook_post_success), Toast.LENGTH_LONG).show();
						break;
					case FACEBOOK_FEED_FAIL:
						Toast.makeText(FacebookActivity.this, getString(R.string.facebook_post_exception), Toast.LENGTH_LONG).show();
						break;
				}
    		}
    	};
	}
	
	public class SampleDialogListener extends BaseDialogListener {
	    @Override
	    public void onComplete(Bundle values) {
	    	// The dialog result carries post_id only when a post was made; that id is then fetched
	    	// and logged.
	    	final String postId = values.getString("post_id");
	    	if (postId != null) {
	    		Log.d("Facebook-Example", "Dialog Success! post_id=" + postId);
	    		mAsyncRunner.request(postId, new WallPostRequestListener());
	    	}
	    	else {
	        	Log.d("Facebook-Example", "No wall post made");
	    	}
	    }
	}
	
	public class FeedRequestListener extends BaseRequestListener{
    	/**
    	 * Runs on the async runner's thread, so UI feedback is routed through mHandler.
    	 */
    	public void onComplete(final String response, final Object state){
    		Log.d("Facebook-Example", "Got response: " + response);
    		
    		try{
    			// An error body from the Graph API is raised as FacebookError and takes the
    			// failure branch.
    			JSONObject json = Util.parseJson(response);
    			// A response without "id" throws JSONException and is reported as a failure.
    			final String message = json.getString("id");
    			String feed = "Successfully! Your Post ID: " + message;
    			
    			if(progressDialog != null)
		    		progressDialog.dismiss();
    			
    			Message msg = mHandler.obtainMessage(FACEBOOK_FEED_SUCCESSFULL);
	    		msg.sendToTarget();
	    		
	    		// Closes the screen only on success; after a failure the user stays on it and can
	    		// retry.
	    		finish();
    			
    		}catch(JSONException e){
	    		Log.w("Facebook-Example", "JSON Error in response");
	    		
	    		if(progressDialog != null)
		    		progressDialog.dismiss();
	    		
	    		Message msg = mHandler.obtainMessage(FACEBOOK_FEED_FAIL);
	    		msg.sendToTarget();    		
	    	}catch (FacebookError e){
	    		Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
	    		
	    		if(progressDialog != null)
		    		progressDialog.dismiss();
	    		
	    		Message msg = mHandler.obtainMessage(FACEBOOK_FEED_FAIL);
	    		msg.sendToTarget();    		
	    	}
    	}
    }
    
    public class SampleRequestListener extends BaseRequestListener {
        public void onComplete(final String response, final Object state) {
            try {
                Log.d("Facebook-Example", "Response: " + response.toString());
                JSONObject json = Util.parseJson(response);
                final String name = json.getString("name");
                Log.d(FacebookUtil.class.getName(), "Hello there, " +  name + "!");
                // The name arrives on a background thread, so the TextView is updated through
                // runOnUiThread.
                FacebookActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						mTextUser.setText(name);
						mTextUser.setTextColor(Color.GRAY);
					}
				});
            } catch (JSONException e) {
                Log.w("Facebook-Example", "JSON Error in response");
            } catch (FacebookError e) {
                Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
            }
        }
    }
    
    public class SampleUploadListener extends BaseRequestListener {

        public void onComplete(final String response, final Object state) {
            try {
                Log.d("Facebook-Example", "Response: " + response.toString());
                JSONObject json = Util.parseJson(response);
                final String src = json.getString("src");
                Log.d(FacebookUtil.class.getName(), "Hello there, photo has been uploaded at \n" + src);
            } catch (JSONException e) {
                Log.w("Facebook-Example", "JSON Error in response");
            } catch (FacebookError e) {
                Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
            }
        }
    }
    
    public class PermissionsRequestListener extends BaseRequestListener {
        public void onComplete(final String response, final Object state) {
            try {
                Log.d("Facebook-Example", "Response: " + response.toString());
                JSONObject json = Util.parseJson(response);
                JSONArray dataList = json.getJSONArray("data");
                // Only the first entry of the data array is logged.
                String permissions = dataList.getString(0);
                Log.d(FacebookUtil.class.getName(), "facebook permissions:" + permissions);
            } catch (JSONException e) {
                Log.w("Facebook-Example", "JSON Error in response");
            } catch (FacebookError e) {
                Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
            }
        }
    }
    
    public class WallPostRequestListener extends BaseRequestListener {
        public void onComplete(final String response, final Object state) {
            Log.d("Facebook-Example", "Got response: " + response);
            // The default remains if parsing fails, so the log line is still written.
            String message = "<empty>";
            try {
                JSONObject json = Util.parseJson(response);
                message = json.getString("message");
            } catch (JSONException e) {
                Log.w("Facebook-Example", "JSON Error in response");
            } catch (FacebookError e) {
                Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
            }
            final String text = "Your Wall Post: " + message;
            Log.d(FacebookUtil.class.getName(), text);
        }
    }
    
    public class WallPostDeleteListener extends BaseRequestListener {
        public void onComplete(final String response, final Object state) {
            // The delete call succeeded only when the body is exactly the string "true".
            if (response.equals("true")) {
                Log.d("Facebook-Example", "Successfully deleted wall post");
            } else {
                Log.d("Facebook-Example", "Could not delete wall post");
            }
        }
    }
}
