/*
 * Static switch that installs the DnsOptimizer singleton as NetworkOptions' URL converter, or
 * removes any converter by passing null, and logs the choice.
 */
package com.cm.iot.shareframe.core.restful;

import com.cm.iot.shareframe.commons.util.logger.Logger;
import com.cm.iot.shareframe.network.NetworkOptions;
import com.cm.iot.shareframe.network.dns.DnsOptimizer;

public final class ClientResourceOption {
	private static final String TAG = "ClientResourceOption";

	private ClientResourceOption() {
	}

	/**
	 * 开启或关闭基于DnsOptimizer的URL转换
	 */
	public static void enableNetworkConverter(boolean enable) {
		NetworkOptions.setUrlConverter(enable ? DnsOptimizer.getInstance() : null);
		Logger.i(TAG, "enableNetworkConverter " + enable);
	}
}
