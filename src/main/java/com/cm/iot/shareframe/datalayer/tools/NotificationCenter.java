/*
 * Keeps a name-to-callbacks registry under the instance lock and delivers posts synchronously.
 * Callbacks stay registered for the object's whole life, and registering the same callback twice
 * makes it fire twice.
 */
package com.cm.iot.shareframe.datalayer.tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Named notifications: every ActionCallBack registered under a name is called, on the posting
 * thread, with the payload as callResult.obj.
 */
public class NotificationCenter {
    private static final NotificationCenter mInstance = new NotificationCenter();
    private final Map<String, List<ActionCallBack>> mObservers = new HashMap<String, List<ActionCallBack>>();

    public static NotificationCenter instance() {
        return mInstance;
    }

    public synchronized void register(String name, ActionCallBack action) {
        List<ActionCallBack> list = mObservers.get(name);
        if (list == null) {
            list = new ArrayList<ActionCallBack>();
            mObservers.put(name, list);
        }
        list.add(action);
    }

    public void postNotification(String name, Object payload) {
        List<ActionCallBack> list;
        synchronized (this) {
            // The snapshot lets callbacks run outside the lock and register new observers
            // meanwhile; those observers only receive later posts. An unknown name posts to
            // nobody.
            list = mObservers.containsKey(name) ? new ArrayList<ActionCallBack>(mObservers.get(name)) : new ArrayList<ActionCallBack>();
        }
        for (ActionCallBack action : list) {
            action.call(payload);
        }
    }
}
