/*
 * Checked exception carrying only a message, for a repeated task.
 */
package com.cm.iot.shareframe.datatransfer.SelfException;

/**
 * 同一个任务重复的异常
 */
public class DuplicateTaskException extends Exception {
    public DuplicateTaskException(String errorMessage) {
        super(errorMessage);
    }
}
