package com.cm.iot.shareframe.commons.bus;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Keeps the pages that are started as receivers. Nothing posts events in this app, so receivers
 * are only registered and unregistered.
 */
public final class EventBus {
	private EventBus() {
	}

	private static final Set<Object> sReceivers = Collections.synchronizedSet(
			Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));

	public static void registerAnnotatedReceiver(Object receiver) {
		sReceivers.add(receiver);
	}

	public static void unregisterAnnotatedReceiver(Object receiver) {
		sReceivers.remove(receiver);
	}
}
