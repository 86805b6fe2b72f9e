package com.cm.iot.shareframe.datatransfer.assist.keying;

/**
 * Builds the task key from the remote url, the local path and the transfer direction.
 */

public class DefaultKeyGenerator implements IKeyGenerator {
    @Override
    public String generate(String remoteUrl, String localFilePath, boolean isDownFile) {
        // For example, ("u", "p", true) gives "u||p||isDownFile=true". A null remoteUrl throws
        // NullPointerException.
        return new StringBuilder(remoteUrl).append("||").append(localFilePath).append("||").append("isDownFile=").append(isDownFile).toString();
    }
}
