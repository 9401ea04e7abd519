/*
 * Lets a user edit and post a Weibo status, optionally with a picture, starting from text, a
 * picture path and a token passed as intent extras. The edit box shows the text with a live
 * counter of characters left, or characters over the limit. The picture is previewed only if its
 * file exists. Posting starts from title bar item 6 after checks for a token, non-empty text and
 * the length limit, and it either uploads with the picture or updates the text only. sendListener
 * reports the result on the UI thread, and userListener fetches the user's screen name at start-up
 * to display it.
 */
package com.prilerex.chinadaily;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilerex.chinadaily.util.TitlebarUtil;
import com.prilerex.chinadaily.util.WeiboTokenKeeper;
import com.prilerex.chinadaily.util.WeiboUtil;
import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboShareActivity extends Activity {
    /**
     * Extra keys callers use to pass the token, its expiry, the initial text and the picture path.
     */
    public static final String EXTRA_ACCESS_TOKEN = "com.weibo.android.accesstoken";
    public static final String EXTRA_EXPIRES_IN = "com.weibo.android.token.expires";
    public static final String EXTRA_WEIBO_CONTENT = "com.weibo.android.content";
    public static final String EXTRA_PIC_URI = "com.weibo.android.pic.uri";
    /**
     * The limit counts characters as String.length() does, and both the live counter and the send
     * check use it.
     */
    public static final int WEIBO_MAX_LENGTH = 140;

    private Activity mActivity;
    private TitlebarUtil mTitlebar;
    private LinearLayout mPiclayout;
    private EditText mEdit;
    private ImageView mImage;
    private TextView mTextNum;
    private TextView mTextUser;

    /**
     * These defaults are overwritten in onCreate by getStringExtra, which returns null for a
     * missing extra; the TextUtils.isEmpty checks treat null and "" alike.
     */
    private String mPicPath = "";
    private String mContent = "";
    private String mAccessToken = "";
    private Bitmap mPicBmp = null;
    private String mUserName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        mActivity = this;

        Intent in = getIntent();
        mAccessToken = in.getStringExtra(EXTRA_ACCESS_TOKEN);
        mContent = in.getStringExtra(EXTRA_WEIBO_CONTENT);
        mPicPath = in.getStringExtra(EXTRA_PIC_URI); 

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.weibo_share);

        mTitlebar = new TitlebarUtil(this, 5, "Weibo Share",
                new TitlebarUtil.OnItemClickListener() {
            @Override
            public void onItemClick(int item) {
                switch (item) {
                case 6: {
                    // Checks run in order: token present, text non-empty, text within
                    // WEIBO_MAX_LENGTH; each failure shows a toast and sends nothing.
                    if (TextUtils.isEmpty(mAccessToken)) {
                        Toast.makeText(mActivity, mActivity.getString(R.string.weibosdk_please_login), Toast.LENGTH_LONG).show();
                    } else {
                        // The text is read from the edit box at send time, so any edits made after
                        // launch are what gets posted.
                        mContent = mEdit.getText().toString();
                        if (TextUtils.isEmpty(mContent)) {
                            Toast.makeText(mActivity, "Please input content!", Toast.LENGTH_LONG).show();
                        } else if (mContent.length() > WEIBO_MAX_LENGTH) {
                            Toast.makeText(mActivity, "Exceed input length limit!", Toast.LENGTH_LONG).show();
                        } else {
                            StatusesAPI api = new StatusesAPI(WeiboUtil.accessToken);
                            if (!TextUtils.isEmpty(mPicPath)) {
                                // With a picture, the activity finishes right after starting the
                                // upload, so sendListener's toast appears after this screen is
                                // gone; without a picture, the screen stays until sendListener
                                // finishes it on success. Both calls pass the same two "90.0"
                                // strings.
                                api.upload(mContent, mPicPath, "90.0", "90.0", sendListener);
                                Toast.makeText(mActivity, "Please wait for response.", Toast.LENGTH_LONG).show();
                                mActivity.finish();
                            } else {
                                api.update(mContent, "90.0", "90.0", sendListener);
                            }
                        }
                    }

                    break;
                }
                default:
                    break;
                }
            }
        });

        mTextUser = (TextView) findViewById(R.id.text_username);
        mTextNum = (TextView) findViewById(R.id.text_count);

        mEdit = (EditText) findViewById(R.id.edit_content);
        mEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, 130 characters shows 10 in grey and 150 characters shows 10 in red,
                // so only the color tells under from over.
                int len;
                String text = mEdit.getText().toString();
                int num = text.length();
                if (num <= WEIBO_MAX_LENGTH) {
                    len = WEIBO_MAX_LENGTH - num;
                    mTextNum.setTextColor(0xff888888);
                } else {
                    len = num - WEIBO_MAX_LENGTH;
                    mTextNum.setTextColor(0xffff0000);
                }
                mTextNum.setText(String.valueOf(len));
            }
        });
        // The watcher is attached before setText, so filling in the initial content also sets the
        // counter.
        mEdit.setText(mContent);

        mPiclayout = (LinearLayout) findViewById(R.id.view_thumbnail);
        mImage = (ImageView)findViewById(R.id.image_thumbnail);
        // The preview is hidden when there is no path or the file is missing; a decoded bitmap is
        // kept in mPicBmp so onDestroy can recycle it.
        if (TextUtils.isEmpty(mPicPath)) {
            mPiclayout.setVisibility(View.GONE);
        } else {
            File file = new File(mPicPath);
            if (file.exists()) {
                mPicBmp = BitmapFactory.decodeFile(mPicPath);
                mImage.setImageBitmap(mPicBmp);
            } else {
                mPiclayout.setVisibility(View.GONE);
            }
        }

        // Requests the profile for the uid stored by WeiboTokenKeeper; the answer arrives in
        // userListener.
        UsersAPI userApi = new UsersAPI(WeiboUtil.accessToken);
        userApi.show(WeiboTokenKeeper.readUserUid(mActivity), userListener);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPicBmp != null) {
            mPicBmp.recycle();
        }
    }

    /**
     * The response is parsed where it arrives, and only the text view update is posted to the UI
     * thread. If parsing fails or "screen_name" is absent, mUserName keeps its previous value (""
     * at first) and the view is still set.
     */
    RequestListener userListener = new RequestListener() {
        public void onComplete(String response) {
            try {
                JSONObject jsObject = new JSONObject(response);
                mUserName = jsObject.getString("screen_name");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            runOnUiThread(new Runnable() {
                public void run() {
                    mTextUser.setText(mUserName);
                    mTextUser.setTextColor(0xff888888);
                }
            });
        }

        public void onIOException(IOException e) {
        }

        public void onError(WeiboException e) {
            System.out.println(e);
        }
    };

    /**
     * On success it posts a toast and finishes the activity; on an IO or API error it posts a
     * toast with the exception message and leaves the screen open.
     */
    RequestListener sendListener = new RequestListener() {
        public void onComplete(String response) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(WeiboShareActivity.this, R.string.weibosdk_send_sucess, Toast.LENGTH_LONG).show();
                }
            });

            mActivity.finish();
        }

        public void onIOException(final IOException e) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(WeiboShareActivity.this, String.format(getString(R.string.weibosdk_send_failed) + ":%s", e.getMessage()), Toast.LENGTH_LONG).show();
                }
            });
        }

        public void onError(final WeiboException e) {
            System.out.println(e);

            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(WeiboShareActivity.this, String.format(getString(R.string.weibosdk_send_failed) + ":%s", e.getMessage()), Toast.LENGTH_LONG).show();
                }
            });
        }
    };

}
