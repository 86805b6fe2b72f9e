/*
 * Upload strategy whose only setting is notWifiWork. getCanUpFile reports that same flag, so
 * uploads are allowed exactly when non-WiFi work is enabled. The part map and request class name
 * are null, and broadcasting is off.
 */
package com.cm.iot.shareframe.framework.commonUpFile;

import java.util.Map;

public class DefaultIUpFileStrategy implements IUpFileStrategy {

    private boolean notWifiWork = false;

    @Override 
    public boolean getCanUpFile() {
        return isNotWifiWork();
    }

    @Override 
    public Map<String, String> getPartMap(int chunks, int chunk, long chunkSize, long totalSize, long currentChunkSize) {
        Map<String, String> map = null;

        return map;
    }

    @Override 
    public String getRequestClassName() {
        return null;
    }

    /**
     * The parameter is a boxed Boolean, so passing null throws NullPointerException on unboxing.
     */
    public void setNotWifiWork(Boolean flag) {
        notWifiWork=flag;
    }

    @Override public boolean isNotWifiWork() {
        return notWifiWork;
    }

    @Override 
    public boolean isBroadProcess() {
        return false;
    }

}
