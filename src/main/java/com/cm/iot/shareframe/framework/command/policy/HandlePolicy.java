/*
 * Chooses the executor for a background command; null defers to the command.
 */
package com.cm.iot.shareframe.framework.command.policy;

import java.util.concurrent.Executor;

public interface HandlePolicy {
    Executor getExecutor();
}
