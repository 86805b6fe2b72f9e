/*
 * Exposes a component's id, its kind (Cmp, Http or React) and its Android Context.
 */
package com.cm.iot.shareframe.framework.event;

import android.content.Context;

public interface IComponentContext {
    enum ComponentType{
        Cmp, Http, React
    }

    String getComponentId();

    ComponentType getComponentType();

    Context getContext();
}
