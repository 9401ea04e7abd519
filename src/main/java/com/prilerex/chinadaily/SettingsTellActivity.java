/*
 * Lets the user recommend the app through one of three buttons, each sending a fixed promotional
 * text through a different channel: a Weibo share screen via WeiboUtil, an SMS composer or an
 * email composer via DailyUtil. The custom title feature is requested before the layout is set,
 * and the title bar is built only after that. MobclickAgent is told of every pause and resume.
 */
package com.prilerex.chinadaily;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.prilerex.chinadaily.util.DailyUtil;
import com.prilerex.chinadaily.util.TitlebarUtil;
import com.prilerex.chinadaily.util.WeiboUtil;
import com.umeng.analytics.MobclickAgent;

public class SettingsTellActivity extends Activity {

    private Activity mActivity;
    private TitlebarUtil mTitlebar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mActivity holds this activity so the anonymous click listeners below can pass it as
        // their context.
        mActivity = this;

        // requestWindowFeature must come before setContentView, because Android rejects window
        // features requested after content has been added.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.settings_tell_friends);

        mTitlebar = new TitlebarUtil(mActivity, 1,
                this.getResources().getString(R.string.settings_tell_friend), null);

        Button sinaweiboBtn = (Button) findViewById(R.id.settings_tell_sinaweibo);
        sinaweiboBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new WeiboUtil is built on each click, and the second argument to
                // showShareWeibo is passed as an empty string.
                WeiboUtil weiboUtil = new WeiboUtil(mActivity, null);
                weiboUtil.showShareWeibo(
                "It's so cool, time to DOWNLOAD \"CHINA DAILY NEWS\" app for free!\n"+
                    "Updated inline translator feature and glamorous layout.\n"+
                "http://t.cn/zluCKco\n", "");
            }
        });

        Button messageBtn = (Button) findViewById(R.id.settings_tell_sms);
        messageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The string after the activity is left empty, so only the message body is filled
                // in.
                DailyUtil.showContentSms(mActivity, "", "It's so cool, time to DOWNLOAD \"CHINA DAILY NEWS\" app for free!\n" +
                        "Updated inline translator feature and glamorous layout.\n" +
                		"http://t.cn/zjPPvKw\n");
            }
        });

        Button emailBtn = (Button) findViewById(R.id.settings_tell_email);
        emailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email call takes an empty first string, then the subject, then a longer body
                // than the SMS text.
                DailyUtil.showContentEmail(mActivity, "", "CHINA DAILY's Android application.", "It's so cool, time to DOWNLOAD \"CHINA DAILY NEWS\" app for free!\n" +
                		"http://t.cn/zjPPvKw\n" +
                        "Keeps creating awareness has never been this quick, easy, or enjoyable.\n" +
                		"What's new:\n" +
                        "-inline translator feature\n" +
                		"-glamorous layout\n");
            }
        });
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
}
