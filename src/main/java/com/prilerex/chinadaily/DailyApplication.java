/*
 * Holds app-wide state: the ServerEngine, the list of live activities and a rotating breaking-news
 * index. mNotifyHandler is the hub for notifications. Each message goes first to the engine; a
 * source update also switches breaking-news rotation on or off; every message then reaches each
 * registered activity that implements EngineNotifier. The rotation uses a one-shot Timer whose
 * task posts to mTimerHandler, moving the work to the main thread, where the index advances and
 * the timer is rescheduled. initNetwork registers a connectivity receiver and starts the engine;
 * uninitNetwork stops the engine and unregisters the receiver.
 */
package com.prilerex.chinadaily;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;

import com.prilerex.chinadaily.server.ServerEngine;
import com.prilerex.chinadaily.util.Constant;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DailyApplication extends Application {

	private ArrayList<Activity> mActivities;
	private ServerEngine mEngine;
	private Handler mNotifyHandler;
	/**
	 * Whether breaking-news rotation runs; only setShowBreakings changes it.
	 */
	private boolean mShowBreaking = false;
	/**
	 * Index of the breaking headline currently shown, sent as arg1 of NOTIFY_BREAKING_CHANGED.
	 */
	private int mBreakingIndex = 0;
	private Handler mTimerHandler;
	/**
	 * Non-null only while a run is scheduled; the null check in startBreakingTimer keeps it to one
	 * pending run.
	 */
	private Timer mBreakingTimer = null;
	private BroadcastReceiver mNetworkReceiver;
	private String mColumnTitle;

	public boolean getShowBreakings() {
		return mShowBreaking;
	}

	/**
	 * Acts only on a change of state, so repeated source updates with headlines do not restart the
	 * cycle. Enabling restarts from index 0.
	 */
	public void setShowBreakings(boolean enable) {
		if (mShowBreaking != enable) {
			mShowBreaking = enable;
			if (enable) {
				mBreakingIndex = 0;
				startBreakingTimer();
			} else {
				stopBreakingTimer();
			}
		}
	}

	public int getBreakingIndex() {
		return mBreakingIndex;
	}

	public ServerEngine getEngine() {
		return mEngine;
	}
	
	public Handler getNotifyHandler() {
		return mNotifyHandler;
	}
	
	/**
	 * A registered activity receives every message from mNotifyHandler until it is unregistered.
	 */
	public void RegisterActivity(Activity act) {
		mActivities.add(act);
	}

	public void UnregisterActivity(Activity act) {
		mActivities.remove(act);
	}

	private void startBreakingTimer() {
		if (mBreakingTimer == null) {
			mBreakingTimer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 1;
					mTimerHandler.sendMessage(msg);
				}
			};
			// One-shot, not periodic. The handler cancels and clears mBreakingTimer and
			// increaseBreakingNews schedules the next run, giving a 5-second cycle while enabled.
			mBreakingTimer.schedule(task, 5000);
		}
	}

	private void stopBreakingTimer() {
		if (mBreakingTimer != null) {
			mBreakingTimer.cancel();
			mBreakingTimer = null;
		}
	}

	/**
	 * Advances the index with wraparound and notifies. Example with 3 headlines: 0, 1, 2, 0. With
	 * no headlines the index stays put, but the timer is still rescheduled.
	 */
	private void increaseBreakingNews() {
		ArrayList<String> breakings = mEngine.getBreakingNews();
		if (breakings != null && breakings.size() > 0) {
			if (mBreakingIndex < breakings.size() - 1) {
				mBreakingIndex++;
			} else {
				mBreakingIndex = 0;
			}
			Message uimsg = mNotifyHandler
			.obtainMessage(Constant.NOTIFY_BREAKING_CHANGED);
			uimsg.arg1 = mBreakingIndex;
			uimsg.sendToTarget();
		}
		startBreakingTimer();
	}

	public void initNetwork() {
		mNetworkReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				DailyApplication app = (DailyApplication) getApplicationContext();
				Handler mainhandler = app.getNotifyHandler();
				// Connectivity changes reach the engine and the activities as
				// NOTIFY_CONNECTION_CHANGED.
				Message uimsg = mainhandler.obtainMessage(Constant.NOTIFY_CONNECTION_CHANGED);
				uimsg.sendToTarget();
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mNetworkReceiver, filter);
		mEngine.start();
	}
	
	public void uninitNetwork() {
		mEngine.stop();
		unregisterReceiver(mNetworkReceiver);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		mActivities = new ArrayList<Activity>();
		// Both handlers are created here without a Looper, so they run on the main thread.
		mTimerHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Clears the finished timer so startBreakingTimer can schedule the next run; if
				// rotation was disabled, the cycle ends here.
				stopBreakingTimer();
				if (mShowBreaking) {
					increaseBreakingNews();
				}
			}
		};
		mNotifyHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (mEngine != null) {
					mEngine.handleNotification(msg);
				}
				// Headlines present turn rotation on; none turn it off.
				if (msg.what == Constant.NOTIFY_SOURCE_UPDATE) {
					ArrayList<String> breakings = mEngine.getBreakingNews();
					setShowBreakings(breakings != null && breakings.size() > 0);
				}
				for (int i = 0; i < mActivities.size(); i++) {
					Activity act = mActivities.get(i);
					if (act instanceof EngineNotifier) {
						((EngineNotifier) act).handleNotification(msg);
					}
				}
			}
		};
		// The engine receives mNotifyHandler, so the handler must exist first.
		mEngine = new ServerEngine(this, mNotifyHandler);
		setShowBreakings(true);
	}
}
