/*
 * Exposes stop and pause flags that transfer loops poll between steps.
 */
package com.cm.iot.shareframe.datatransfer.listener;

public interface ITaskOperation {

	public boolean isStop();

	public boolean isPause();

}
