/*
 * The two ways request parameters can be encoded: JSON or form.
 */
package com.cm.iot.shareframe.core.restful;

public enum ParamsType {
	JSON, 
	FORM
}
