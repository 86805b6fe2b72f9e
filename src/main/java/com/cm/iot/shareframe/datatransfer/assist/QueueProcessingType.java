package com.cm.iot.shareframe.datatransfer.assist;

/**
 * Defines queue type for processing data transfer tasks
 */
public enum QueueProcessingType {
    /**
     * FIFO runs tasks in submission order, and LIFO runs the newest first.
     */
    FIFO, LIFO
}
