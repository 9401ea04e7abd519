/*
 * Login and share helper around a Facebook session. tryToShare checks the stored session; with no
 * token it keeps the share as pending and starts login, otherwise it opens FacebookActivity with
 * the content as extras. login asks for confirmation when bPrompt is true. On success
 * LoginDialogListener saves the session, marks the login in SettingsUtil, reports status 1 and
 * replays any pending share. Error or cancel clears the pending flag and reports 0. logout runs
 * asynchronously, then on mHandler clears the setting and stored session and reports -1.
 */
package com.prilerex.chinadaily.fb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.prilerex.chinadaily.R;
import com.prilerex.chinadaily.util.SettingsUtil;

public class FacebookUtil {
	static String[] FACEBOOK_PERMISSIONS = new String[] { 
		"publish_stream",
        "publish_actions",
        "user_status",
        "user_photos"
    };
	
	private Facebook mFacebook;
	private Handler mHandler;
	private OnFacebookStatusListener mOnStatusListener;
	
	private boolean pendingShow = false;
	private String pendingContent = null;
	private String pendingImage = null;
	private String pendingImageURL = null;
	
	Context mContext;
	
	public interface OnFacebookStatusListener{
		void onFacebookStatus(int status);
	}
	
	/**
	 * mContext is cast to Activity when authorizing, so login needs an Activity context. The
	 * Handler is bound to the thread that builds this object.
	 */
	public FacebookUtil(Context context, Facebook facebook, OnFacebookStatusListener l){
		mContext = context;
		mFacebook = facebook;
		mOnStatusListener= l;
		mHandler = new Handler();
	}
	
	public FacebookUtil(Context context, OnFacebookStatusListener l){
		this(context, new Facebook(FacebookActivity.APP_ID), l);
	}
	
	/**
	 * Restores a new Facebook object from storage instead of reading mFacebook, so the answer
	 * reflects the saved session.
	 */
	private boolean isLogined(Context context){
		Facebook facebook = new Facebook(FacebookActivity.APP_ID);
		SessionStore.restore(facebook, mContext);
		return (facebook.getAccessToken() != null);
	}

	public void tryToShare(String content, String image, String picURL){
		// Resets the flag so an earlier pending share is not replayed after this call.
		pendingShow = false;
		if(!isLogined(mContext)){
			savePenging(content, image, picURL);
			login(true);
		}else{
			shareFacebook(content, image, picURL);
		}
	}
	private void shareFacebook(String content, String image, String picURL) {
		Intent intent = new Intent(mContext, FacebookActivity.class);
		Bundle bundle = new Bundle();
		// Null or empty values are left out of the bundle, so FacebookActivity reads them back as
		// null.
		if(content != null && content.length() > 0){
			bundle.putString(FacebookActivity.EXTRA_FACEBOOK_CONTENT, content);
		}
		if(image != null && image.length() > 0){
			bundle.putString(FacebookActivity.EXTRA_PIC_URI, image);
		}
		if(picURL != null && picURL.length() > 0){
			bundle.putString(FacebookActivity.EXTRA_PIC_URL, picURL);
		}
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

	
	public void login(boolean bPrompt){
		if(bPrompt){
			AlertDialog.Builder dlgbuilder = new AlertDialog.Builder(mContext);
			dlgbuilder.setMessage("Login Facebook first?");
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton){
					// Only the Login button authorizes; Cancel drops any pending share.
					if(whichButton == DialogInterface.BUTTON_POSITIVE){
						mFacebook.authorize((Activity)mContext, FACEBOOK_PERMISSIONS, new LoginDialogListener());
					}else{
						pendingShow = false;
					}
					dialog.dismiss();
				}
			};
			dlgbuilder.setPositiveButton("Login", listener);
			dlgbuilder.setNegativeButton("Cancel", listener);
			AlertDialog dlg = dlgbuilder.create();
			dlg.show();
		}else{
			// Without a prompt, an exception from authorize, such as a failed Activity cast, is
			// printed and login does not start.
			try {
				mFacebook.authorize((Activity)mContext, FACEBOOK_PERMISSIONS, new LoginDialogListener());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void logout(){
		Log.d("FacebookUtil", "logout..........");
		AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mFacebook);
		asyncRunner.logout(mContext, new LogoutRequestListener());
	}
	
	private void savePenging(String content, String image, String imageUrl) {
		pendingShow = true;
		pendingContent = content;
		pendingImage = image;
		pendingImageURL = imageUrl;
	}
	
	private void showPending(){
		if(pendingShow){
			// The flag is cleared before launching, so a later login success does not open the
			// share screen again.
			pendingShow = false;
			shareFacebook(pendingContent, pendingImage, pendingImageURL);
			pendingContent = null;
			pendingImage = null;
		}
	}
	
	private final class LoginDialogListener implements Facebook.DialogListener {
        public void onComplete(Bundle values) {
        	// The session is saved first so that isLogined, and later FacebookActivity instances,
        	// see the new token.
        	SessionStore.save(mFacebook, mContext);
        	
			SettingsUtil.setLoginFacebook(mContext, true);
			Toast.makeText(mContext, mContext.getString(R.string.facebook_login_success), Toast.LENGTH_LONG).show();
			if(mOnStatusListener!=null)
				mOnStatusListener.onFacebookStatus(1);
			
			if(pendingShow)
				showPending();
        }

        public void onFacebookError(FacebookError e) {
        	pendingShow = false;
        	Toast.makeText(mContext, mContext.getString(R.string.facebook_login_exception), Toast.LENGTH_LONG).show();
        	if(mOnStatusListener!=null)
				mOnStatusListener.onFacebookStatus(0);
        }
        
        public void onError(DialogError e) {
        	pendingShow = false;
        	if(mOnStatusListener!=null)
				mOnStatusListener.onFacebookStatus(0);
        }

        public void onCancel() {
        	pendingShow = false;
        	if(mOnStatusListener!=null)
				mOnStatusListener.onFacebookStatus(0);
        }
    }
	
    private class LogoutRequestListener extends BaseRequestListener {
        public void onComplete(String response, final Object state) {
    		// The listener is called off the main thread; posting to mHandler runs the cleanup and
    		// the status callback on the thread that created this object.
    		mHandler.post(new Runnable() {
    			public void run() {
    				Log.d("FacebookUtil", "logout done!!!");
    				SettingsUtil.setLoginFacebook(mContext, false);
    				SessionStore.clear(mContext);
    				
    				if(mOnStatusListener!=null)
    					 mOnStatusListener.onFacebookStatus(-1);
    			}
    		});
        }
    }
}
