/*
 * Shared page behaviour for activities and fragments. onStart registers the target's annotated
 * EventBus receivers and onStop unregisters them, so callers pair the two. Both postCommand
 * overloads pass their arguments unchanged to CommandHandler.
 */
package com.cm.iot.shareframe.framework.view;

import com.cm.iot.shareframe.commons.bus.EventBus;
import com.cm.iot.shareframe.framework.command.Command;
import com.cm.iot.shareframe.framework.command.CommandCallback;
import com.cm.iot.shareframe.framework.command.CommandHandler;
import com.cm.iot.shareframe.framework.command.RetrieveDataCommand;

import java.util.Map;

public final class PageDelegate {

    /**
     * The activity or fragment that is registered with EventBus.
     */
    private Object mTarget;

    public PageDelegate(Object target) {
        mTarget = target;
    }

    public void onStart() {
        EventBus.registerAnnotatedReceiver(mTarget);
    }

    public void onStop() {
        EventBus.unregisterAnnotatedReceiver(mTarget);
    }

    public <T> void postCommand(Command<T> command, CommandCallback<T> callback) {
        CommandHandler.postCommand(command, callback);
    }

    public <T> void postCommand(RetrieveDataCommand<T> command, T listener, Map<String, Object> param, boolean forceRefresh) {
        CommandHandler.postCommand(command, listener, param, forceRefresh);
    }

}
