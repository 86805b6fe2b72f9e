package com.cm.iot.shareframe.datatransfer.assist.keying;

/**
 * Generates the key that identifies a data transfer task.
 */
public interface IKeyGenerator {

    /**
     * Equal arguments must give equal keys, because the key identifies a task.
     */
    String generate(String remoteUrl, String localFilePath, boolean isDownFile);
}
