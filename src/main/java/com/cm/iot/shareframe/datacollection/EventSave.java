/*
 * Callback that receives each batch of buffered events on the collection thread.
 */
package com.cm.iot.shareframe.datacollection;

import com.cm.iot.shareframe.datacollection.help.EventInfo;

import java.util.Deque;

public interface EventSave {

	public void save(Deque<EventInfo> list);
	
}
