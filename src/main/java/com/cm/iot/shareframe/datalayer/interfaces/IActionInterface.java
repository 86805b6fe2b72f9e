/*
 * Action run either with no input or with a map of named fields, returning any object.
 */
package com.cm.iot.shareframe.datalayer.interfaces;

import java.util.Map;

public interface IActionInterface {
	Object doAction();
	Object doAction(Map<String, Object> fields);
}
