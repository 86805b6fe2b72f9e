/*
 * Immutable record of one trace event, created by DataCollection and handed in batches to the
 * EventSave callback. It holds the caller's context, trace and event names, type label and extra
 * text.
 */
package com.cm.iot.shareframe.datacollection.help;

import android.content.Context;

import java.io.Serializable;

public class EventInfo implements Serializable { 
	private static final long serialVersionUID = 1815022662918060656L;

	private Context context;
	private String traceName;				//业务名称
	private String eventName;				//事件名称
	private String type;
	private String extendInfo;
	private long currentTimeMillis;			//事件创建时间

	public EventInfo(Context context,String traceName, String eventName, String type,String
	extendInfo) {
		super();
		this.context = context;
		this.traceName = traceName;
		this.eventName = eventName;
		this.type = type;
		this.extendInfo = extendInfo;
		// Stamped at construction, meaning when the caller posts the event, not when the
		// collection thread handles or saves it.
		this.currentTimeMillis = System.currentTimeMillis();
	}
	public Context getContext() {
		return context;
	}
	public String getType() {
		return type;
	}
	public String getEventName() {
		return eventName;
	}
	public String getTraceName() {
		return traceName;
	}
	public String getExtendInfo() {
		return extendInfo;
	}
	public long getCurrentTimeMillis() {
		return currentTimeMillis;
	}
}
