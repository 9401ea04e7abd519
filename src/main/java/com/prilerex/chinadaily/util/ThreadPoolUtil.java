/*
 * Runs tasks on one shared pool, created on first use, with 3 core threads and a queue of 4,
 * growing to 15 threads. When all 15 threads are busy and the queue is full, the oldest queued
 * task is dropped. After terminate, the next start builds a new pool.
 */
package com.prilerex.chinadaily.util;

import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolUtil {
	private static ThreadPoolExecutor poolExecutor = null;
	private static String DEBUG_TAG = "ThreadPoolUtil";
	
    private static ThreadPoolExecutor getInstance() {
        if (poolExecutor == null) {
        	poolExecutor = new ThreadPoolExecutor(
        	  3, 
        	  15,
        	  300,
        	  TimeUnit.SECONDS,
        	  new ArrayBlockingQueue(4),
        	  new ThreadPoolExecutor.DiscardOldestPolicy());
        }
        return poolExecutor;
    }
    
    public static void start(Runnable runnable){
    	getInstance().execute(runnable);
    }
    
    public static void terminate(){
        if (poolExecutor != null) {
        	try {
        		poolExecutor.shutdown();
        		// Waits at most 2 seconds, and the reference is cleared even if tasks are still
        		// running.
        		poolExecutor.awaitTermination(2, TimeUnit.SECONDS);
			} catch (Exception e) {
				Log.e(DEBUG_TAG, "======terminate exception: " + e.toString());
			}
        	poolExecutor = null;
        }
    }
}
