/*
 * Static entry point that turns trace calls into EventInfo messages for one background handler
 * thread. Each public method first makes sure the thread and its DataCollectionHandler exist, then
 * hands the event or a flush request to EventController. Callers on any thread never wait on
 * storage, and events are handled in the order they were posted.
 */
package com.cm.iot.shareframe.datacollection;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.cm.iot.shareframe.datacollection.help.EventConstant;
import com.cm.iot.shareframe.datacollection.help.EventInfo;

public final class DataCollection {

	/**
	 * Volatile so that the double-checked creation in initialLoopThread hands other threads a
	 * fully built handler.
	 */
	private static volatile Handler handler;

	/**
	 * Passed to the handler as the batch size, and used as given because it is above the handler's
	 * minimum of 3.
	 */
	private static int defaultBatchNumber = 6;


	private DataCollection() {

	}

	public static void methodTracing(Context context, String traceName,
									 String eventName, String extendInfo) {
		initialLoopThread();
		EventController.postEventInfo(handler, new EventInfo(context, traceName,
				eventName, EventConstant.TYPE_MIDDLE, extendInfo));
	}
	

	public static void startMethodTracing(Context context, String traceName,
			String eventName, String extendInfo) {
		initialLoopThread();
		EventController.postEventInfo(handler, new EventInfo(context, traceName,
				eventName, EventConstant.TYPE_BEGIN, extendInfo));
	}

	public static void stopMethodTracing(Context context, String traceName,
			String eventName, String extendInfo) {
		initialLoopThread();
		EventController.postEventInfo(handler, new EventInfo(context, traceName,
				eventName, EventConstant.TYPE_END, extendInfo));
	}
	

	public static void stopAllMethodTracing() {
		initialLoopThread();
		EventController.postAllStop(handler);
	}

	private static void initialLoopThread() {
		if (handler == null) {
			synchronized (DataCollection.class) {
				if (handler == null) {
					HandlerThread handlerThread = new HandlerThread("SmartcanDataCollection");
					handlerThread.start();
					handler = new DataCollectionHandler(handlerThread.getLooper(), defaultBatchNumber);
				}
			}
		}
	}

}
