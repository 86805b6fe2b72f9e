/*
 * Runs on the collection thread, gathering posted events into a pending queue and passing them in
 * batches to one static EventSave. An event message queues the event, and once the queue reaches
 * the batch size it is moved into a buffer and saved. A flush message keeps saving until nothing
 * is left. The saver is global, so every instance uses the last one registered.
 */
package com.cm.iot.shareframe.datacollection;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.cm.iot.shareframe.datacollection.help.EventConstant;
import com.cm.iot.shareframe.datacollection.help.EventInfo;

import java.util.Deque;
import java.util.LinkedList;

public class DataCollectionHandler extends Handler {

	private static final String TAG = "DataCollectionHandler";
	
	private static final int MIN_BATCH_NUMBER = 3;

	private static EventSave mEventSave;

	private int mBatchNumber = MIN_BATCH_NUMBER;

	
	private String ua = null;

	/**
	 * New events go into mPendingPost, and checkPendingPost moves that whole queue into
	 * mPendingPostBuff only when the buffer is empty, so each save works on a deque that no longer
	 * receives events.
	 */
	private Deque<EventInfo> mPendingPostBuff;
	private Deque<EventInfo> mPendingPost;
	
	public DataCollectionHandler(Looper looper, int batchNumber) {
		super(looper);
		// Values at or below 3 keep the minimum: a request of 2 gives batches of 3, while 6 is
		// used as given.
		if (batchNumber > MIN_BATCH_NUMBER) {
			mBatchNumber = batchNumber;
		}
		mPendingPostBuff = new LinkedList<EventInfo>();
		mPendingPost = new LinkedList<EventInfo>();
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg == null) {
			return;
		}
		try {
			if (EventConstant.MESSAGE_HAVE_EVENT == msg.what) {
				Object obj = msg.obj;
				if (obj != null && obj instanceof EventInfo) {
					enqueue((EventInfo) obj);
				}
			}
			// This check runs on every message, so with a batch of 6 the sixth queued event
			// triggers saving all six.
			if (isDealWithData(mBatchNumber)) {
				boolean haveData = checkPendingPost();
				if (haveData){
					saveDataToDb(mPendingPostBuff);
				}
			}


			/**
			 *处理单独添加的消息：存储所有待处理的事件
			 */
			if (EventConstant.MESSAGE_DEAL_WITH_ALL_DATA == msg.what) {
				// Loops because one pass saves only what one swap moved. It stops when both the
				// buffer and the queue are empty.
				while (checkPendingPost()) {
					saveDataToDb(mPendingPostBuff);
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "处理日志存储失败" + e.getMessage());
		}
	}

	private boolean isDealWithData(int minEntries) {
		return mPendingPost.size() >= minEntries;
	}

	private void saveDataToDb(Deque<EventInfo> pendingPosts) {
		Log.d("scj","------------------saveDataToDb---------------------");
				if (mEventSave != null) {
					mEventSave.save(pendingPosts);
				} else {
					Log.w(TAG, "mEventSave is null");
				}
	}


	private boolean enqueue(EventInfo post) {
		synchronized (DataCollectionHandler.class) {
			mPendingPost.addLast(post);
		}
		return true;
	}

	
	private boolean checkPendingPost(){
		if (mPendingPostBuff.isEmpty()) {
			synchronized (DataCollectionHandler.class) {
				if (mPendingPost.isEmpty()) {
					return false;
				} else {
					mPendingPostBuff = mPendingPost;
					mPendingPost = new LinkedList<EventInfo>();
				}
			}
		}
		return !mPendingPostBuff.isEmpty();
	}
	
	
	public static void setEventSave(String name, EventSave eventSave) {
		Log.d(TAG, name + " 设置事件保存");
		// A null or empty name rejects the registration and keeps the previous saver.
		if (TextUtils.isEmpty(name)) {
			Log.e(TAG, "注册名不可为空，设置失败");
		} else {
			mEventSave = eventSave;
		}
	}

}
