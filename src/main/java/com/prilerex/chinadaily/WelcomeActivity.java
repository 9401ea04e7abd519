/*
 * Shows a splash screen with an ad view for three seconds, then opens MainActivity and finishes.
 * onCreate stores the display size in SettingsUtil's static fields, sets up the ad view and starts
 * a Timer whose task posts message 1 to mTimerHandler. That handler runs on the main thread, where
 * it was created; it asks the ad view for a portrait ad and then launches the next activity.
 */
package com.prilerex.chinadaily;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;

import com.colorfulview.ad.AdCVImage;
import com.colorfulview.ad.AdCVListener;
import com.prilerex.chinadaily.util.AdUtil;
import com.prilerex.chinadaily.util.SettingsUtil;
import com.prilerex.chinadaily.util.YouMengUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends Activity {
    private Context mContext;
    private Handler mTimerHandler;
    private Timer mTimer;

    protected AdCVImage mAdBtn;

    /**
     * The TimerTask runs on the Timer's own thread, so it only posts a message and the UI work
     * happens in mTimerHandler; onCreate assigns that handler before calling this method.
     */
    private void startLoadingTimer() {
        mTimer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = 1;
                mTimerHandler.sendMessage(message);
            }
        };
        // A one-shot delay of 3000 ms, with no repeat.
        mTimer.schedule(task, 3000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        MobclickAgent.onError(this);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.app_welcome);

        Display display = getWindowManager().getDefaultDisplay();
        // Stored in static fields of SettingsUtil, so the values outlive this activity.
        SettingsUtil.screenWidth = display.getWidth();
        SettingsUtil.screenHeight = display.getHeight();

        mAdBtn = (AdCVImage) findViewById(R.id.btn_ad);
        AdUtil.initAdBtn(mAdBtn, new AdCVListener() {
            @Override
            public void onFailedAd(int errorCode) {
            }

            @Override
            public void onReceivedAd() {
                mAdBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPlayAdFinished() {
            }

            @Override
            public void onClickAd() {
                YouMengUtil.youMengAdStatistics(mContext, 2, 15);
            }

            @Override
            public void onShowAd() {
                YouMengUtil.youMengAdStatistics(mContext, 1, 15);
            }
        }, 1);

        // A Handler built without a Looper binds to the current thread's looper, here the main
        // thread; it acts on any message without checking what.
        mTimerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mAdBtn.getAdInOrientation(Configuration.ORIENTATION_PORTRAIT);
                startLoadingActivity();
            }
        };

        startLoadingTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash early (Back) must not open MainActivity later.
        mTimer.cancel();
        mTimerHandler.removeMessages(1);
        mAdBtn.stopTimer();
        mAdBtn.release();
    }
    
    /**
     * Ad polling runs only while the splash is in the foreground and restarts in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

        mAdBtn.setPolling(false);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        mAdBtn.setPolling(true);
    }

    private void startLoadingActivity() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        // Finishing removes the splash from the back stack, so Back from MainActivity does not
        // return here; the zoom animations replace the default transition.
        finish();
    }
}
