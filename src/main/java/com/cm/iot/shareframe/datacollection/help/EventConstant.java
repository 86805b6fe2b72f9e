/*
 * Message codes that DataCollectionHandler checks, and the type labels DataCollection attaches to
 * begin, middle and end events.
 */
package com.cm.iot.shareframe.datacollection.help;

public final class EventConstant {

	public static final int MESSAGE_HAVE_EVENT = 12345;
	public static final int MESSAGE_DEAL_WITH_ALL_DATA = 12300;

	public static final String TYPE_BEGIN = "begin";  //一个事件的开始
	public static final String TYPE_END = "end";	//一个事件的结束
	public static final String TYPE_MIDDLE = "middle";	//一个事件的中间状态


	private EventConstant(){
		
	}	
	
}
