/*
 * Callback through which DailyApplication's notify handler hands each message to registered
 * activities.
 */
package com.prilerex.chinadaily;

import android.os.Message;

public interface EngineNotifier {

	public void handleNotification(Message msg);
	
}
