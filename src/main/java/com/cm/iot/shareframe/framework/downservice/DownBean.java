/*
 * Mutable record of one download task as stored in the helper's task map: source URL, local path,
 * the task ID built from both, the transfer handle returned on start, the permission to download
 * on mobile data, and the current status. A new bean starts in WAIT with the non-wifi flag off.
 */
package com.cm.iot.shareframe.framework.downservice;

/**
 * 描述任务ID,下载地址，本地存放地址，非wifi可下载，当前下载状态
 */

public class DownBean {
    /**
     * 总的下载链接，不同的链接代表不同的任务
     */
    private String downUrl;

    /**
     * 本地存放地址
     */
    private String localPath;

    /**
     * 任务ID,由下载地址和本地存放地址生成
     */
    private String taskId;

    /**
     * 下载任务回执标志，暂停或停止下载时使用，在任务队列中备份这一回执
     */
    private String downManagerId;

    /**
     * 能否在非wifi下进行任务,true可以，false不可以
     */
    private boolean isDownInNotWifi = false;

    /**
     * 任务当前的下载状态
     */
    private DOWN_STATUS status = DOWN_STATUS.WAIT;

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    /**
     * Same field as getDownInNotWifi; the helper reads it through getDownInNotWifi.
     */
    public boolean isDownInNotWifi() {
        return isDownInNotWifi;
    }

    /**
     * Stays null until startTask succeeds; pause and stop pass whatever is stored here to
     * DataTransfer.stop.
     */
    public void setDownManagerId(String downManagerId) {
        this.downManagerId = downManagerId;
    }

    public String getDownManagerId() {
        return downManagerId;
    }

    public void setDownInNotWifi(boolean downInNotWifi) {
        isDownInNotWifi = downInNotWifi;
    }

    public boolean getDownInNotWifi() {
        return isDownInNotWifi;
    }

    public DOWN_STATUS getStatus() {
        return status;
    }

    public void setStatus(DOWN_STATUS status) {
        this.status = status;
    }

    /**
     * The transfer handle is left out of the text.
     */
    @Override
    public String toString() {
        return "DownBean{" +
                "downUrl='" + downUrl + '\'' +
                ", localPath='" + localPath + '\'' +
                ", taskId='" + taskId + '\'' +
                ", isDownInNotWifi=" + isDownInNotWifi +
                ", status=" + status +
                '}';
    }

    /**
     * 任务的下载状态
     */
    public enum DOWN_STATUS {
        /**
         * In the helper, WAIT leads to DOWNING or START_FAIL; DOWNING leads to AUTO_PAUSE on
         * network loss, MANUAL_PAUSE on a pause order, or STOP on a stop order; network sweeps
         * restart AUTO_PAUSE, WAIT and START_FAIL.
         */
        DOWNING, WAIT, AUTO_PAUSE, MANUAL_PAUSE, STOP, START_FAIL
    }
}
