/*
 * A typed handler that receives named events, with raw parameter maps, from components.
 */
package com.cm.iot.shareframe.framework.event;

import java.util.Map;

public interface IEventCenterManager {
    String getType();

    void triggerEvent(IComponentContext context, String eventName,
                      Map eventParams);
}
