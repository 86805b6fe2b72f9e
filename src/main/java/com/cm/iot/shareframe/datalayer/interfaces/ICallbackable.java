/*
 * Callback given an Android request Message and a result Message, returning any object.
 */
package com.cm.iot.shareframe.datalayer.interfaces;

import android.os.Message;

public interface ICallbackable {
	Object handleCallBack(Message req, Message result) ;
}
