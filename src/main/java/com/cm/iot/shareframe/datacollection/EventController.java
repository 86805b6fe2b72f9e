/*
 * Wraps events and flush requests into Messages carrying the EventConstant codes and sends them to
 * the given handler. A null handler or event is dropped without notice.
 */
package com.cm.iot.shareframe.datacollection;

import android.os.Handler;
import android.os.Message;

import com.cm.iot.shareframe.datacollection.help.EventConstant;
import com.cm.iot.shareframe.datacollection.help.EventInfo;

public final class EventController {

	private EventController() {

	}

	public static void postEventInfo(Handler handler, EventInfo eventInfo) {
		if (handler != null && eventInfo != null) {
			Message msg = new Message();
			msg.what = EventConstant.MESSAGE_HAVE_EVENT;
			msg.obj = eventInfo;
			handler.sendMessage(msg);
		}
	}
	public static void postAllStop(Handler handler){
		if (handler != null) {
			Message msg = new Message();
			msg.what = EventConstant.MESSAGE_DEAL_WITH_ALL_DATA;
			handler.sendMessage(msg);
		}
	}
}
