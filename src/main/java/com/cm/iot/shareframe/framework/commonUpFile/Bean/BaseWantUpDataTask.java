/*
 * Abstract base describing a task's upload settings (task id, server URL, chunk length, strategy,
 * request headers, timeouts and task type); each accessor returns a default of null or zero, and
 * subclasses override the ones they need.
 */
package com.cm.iot.shareframe.framework.commonUpFile.Bean;

import com.cm.iot.shareframe.framework.commonUpFile.IUpFileStrategy;

import java.util.Map;

public abstract class BaseWantUpDataTask {
    /**
     * Backs getConnectionTimeOut; as a long field it starts at zero, the same default that
     * getReadTimeOut returns.
     */
    private long mConnectionTimeOut;
    public String getTaskId(){
        return null;
    }
    public String getUpLoadFileServerurl() {
        return null;
    }
    public int getTrunkUpLoadLength() {
        return 0;
    }
    public IUpFileStrategy getUpFileStrategy(){
        return null;
    }
    public Map<String, String> getRequestHeadParams() {
        return null;
    }
    public long getConnectionTimeOut(){
        return mConnectionTimeOut;
    }
    public long getReadTimeOut(){
        return 0L;
    }
    public void setTaskId(String taskId){

    }
    public String getTaskType(){
        return null;
    }
}
