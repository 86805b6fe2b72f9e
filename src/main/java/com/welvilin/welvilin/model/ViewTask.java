/*
 * A flat, serializable row that holds one task's fields next to one content entry's fields. It
 * only stores what its setters are given. Several fields, including id, status, update and remind
 * times, remind status, content id and content update time, have setters but no getters here. The
 * only derived value is the cover taken from the image list.
 */
package com.welvilin.welvilin.model;

import java.io.Serializable;
import java.util.List;

/**
 * 列表显示用的任务：一条任务内容一行，带上所属任务的字段（见 Task.toViewTaskList）。
 */
public class ViewTask implements Serializable {

    private int index;
    private int id;
    private String title;
    private int status;
    private long createTime;
    private long updateTime;
    private long remindTime;
    private int remindStatus;
    private int contentId;
    private String contentDesc;
    /**
     * Stored as the given reference, so later changes to the caller's list show up in
     * getContentCover.
     */
    private List<String> contentImages;
    private long contentUpdateTime;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setRemindTime(long remindTime) {
        this.remindTime = remindTime;
    }

    public void setRemindStatus(int remindStatus) {
        this.remindStatus = remindStatus;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public String getContentDesc() {
        return contentDesc;
    }

    public void setContentDesc(String contentDesc) {
        this.contentDesc = contentDesc;
    }

    public void setContentImages(List<String> contentImages) {
        this.contentImages = contentImages;
    }

    /** 内容封面：第一张图片，没有图片时为""（同 TaskContent.getCover） */
    public String getContentCover() {
        String cover = "";
        // A null or empty image list yields "" rather than null. With ["a.jpg","b.jpg"] the cover
        // is "a.jpg".
        if (contentImages != null && contentImages.size() > 0) {
            cover = contentImages.get(0);
        }
        return cover;
    }

    public void setContentUpdateTime(long contentUpdateTime) {
        this.contentUpdateTime = contentUpdateTime;
    }
}
