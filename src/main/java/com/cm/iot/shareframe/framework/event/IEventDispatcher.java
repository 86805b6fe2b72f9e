/*
 * Dispatches a named component event with its parameters and a caller-chosen event center manager.
 */
package com.cm.iot.shareframe.framework.event;

import java.util.Map;

public interface IEventDispatcher {
    void triggerEvent(IComponentContext context, String eventName,
                      Map eventParams, IEventCenterManager customManager);
}
