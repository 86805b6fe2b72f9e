/*
 * INSTANT selects the shared three-thread pool, and REQUEST returns null so the command's own
 * executor applies.
 */
package com.cm.iot.shareframe.framework.command.policy;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public enum HandlePolicyImpl implements HandlePolicy {
    INSTANT {
        @Override
        public Executor getExecutor() {
            return INSTANT_DEFAULT_EXECUTOR;
        }
    },
    REQUEST {
        @Override
        public Executor getExecutor() {
            return null;
        }
    };
    /**
     * A fixed pool of three threads, shared by INSTANT and InstantCommand.
     */
    public final static Executor INSTANT_DEFAULT_EXECUTOR = Executors.newFixedThreadPool(3);
}
