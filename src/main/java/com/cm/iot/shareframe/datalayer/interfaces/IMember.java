package com.cm.iot.shareframe.datalayer.interfaces;

/**
 * Login state plus the member's id and sequence, both returned as strings.
 */
public interface IMember {
	boolean isLogin();

	/** @return string format user info*/
	String getId();

	/** @return string format user info*/
	String memberSeq();
}
