/*
 * Holds a task parsed from JSON, including a nested "contents" array turned into TaskContent
 * objects. toViewTaskList flattens it for display into one ViewTask per content entry, each
 * carrying the task's own fields next to that entry's fields. newCommentCount and flushTime are
 * not read from JSON and come only from their setters.
 */
package com.welvilin.welvilin.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Task implements Serializable {

    private int id;
    private String title;
    private int status;
    private int type;
    private long loopStartTime;
    private long loopEndTime;
    private int referredCount;
    private long createTime;
    private long updateTime;
    private long remindTime;
    private int remindStatus;
    private int favourCount;

    private int dreamId;
    private String dreamTitle;
    private List<TaskContent> contents;
    private int newCommentCount;
    private long flushTime;
    public Task() {

    }

    /**
     * Missing keys give 0 or an empty string; a null object leaves every field at its default and
     * contents null.
     */
    public Task(JSONObject task) {
        if(task != null) {
            id = task.optInt("id");
            title = task.optString("title");
            status = task.optInt("status");
            type = task.optInt("type");
            loopStartTime = task.optLong("loopStartTime");
            loopEndTime = task.optLong("loopEndTime");
            referredCount = task.optInt("referredCount");
            createTime = task.optLong("createTime");
            updateTime = task.optLong("updateTime");
            remindTime = task.optLong("remindTime");
            remindStatus = task.optInt("remindStatus");
            favourCount = task.optInt("favourCount");

            dreamId = task.optInt("dreamId");
            dreamTitle = task.optString("dreamTitle");

            // contents stays null when "contents" is absent or not an array and is an empty list
            // for an empty array; a non-object element yields a TaskContent with default fields.
            JSONArray contentArray = task.optJSONArray("contents");
            if(contentArray != null) {
                contents = new ArrayList<TaskContent>();
                for(int j = 0; j < contentArray.length(); j ++) {
                    contents.add(new TaskContent(contentArray.optJSONObject(j)));
                }
            }
        }
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public long getLoopStartTime() {
        return loopStartTime;
    }

    public long getLoopEndTime() {
        return loopEndTime;
    }

    public int getReferredCount() {
        return referredCount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public long getRemindTime() {
        return remindTime;
    }

    public int getRemindStatus() {
        return remindStatus;
    }

    public int getFavourCount() {
        return favourCount;
    }

    public int getDreamId() {
        return dreamId;
    }

    public String getDreamTitle() {
        return dreamTitle;
    }

    public List<TaskContent> getContents() {
        return contents;
    }

    public int getNewCommentCount() {
        return newCommentCount;
    }

    public long getFlushTime() {
        return flushTime;
    }

    public void setReferredCount(int referredCount) {
        this.referredCount = referredCount;
    }

    public void setDreamTitle(String dreamTitle) {
        this.dreamTitle = dreamTitle;
    }

    public void setRemindTime(long remindTime) {
        this.remindTime = remindTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLoopStartTime(long loopStartTime) {
        this.loopStartTime = loopStartTime;
    }

    public void setLoopEndTime(long loopEndTime) {
        this.loopEndTime = loopEndTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setNewCommentCount(int newCommentCount) {
        this.newCommentCount = newCommentCount;
    }
    public void setFlushTime(long flushTime) {
        this.flushTime = flushTime;
    }

    /**
     * Precondition: contents must be non-null, which holds only when the task was parsed from JSON
     * carrying a "contents" array; an empty array returns an empty list. The given index is copied
     * unchanged into every entry, so a task with 3 contents and index 2 yields 3 ViewTasks, all
     * with index 2, the same id and title, and differing content fields.
     */
    public List<ViewTask> toViewTaskList(int index){
        List<ViewTask> viewTaskList = new ArrayList<>();
        for (int i = 0; i < this.contents.size(); i++) {
            // Only id, title, status, create, update and remind fields are copied from the task;
            // type, loop times, counts and dream fields do not reach the ViewTask.
            ViewTask viewTask = new ViewTask();
            viewTask.setIndex(index);
            viewTask.setId(id);
            viewTask.setTitle(title);
            viewTask.setStatus(status);
            viewTask.setCreateTime(createTime);
            viewTask.setUpdateTime(updateTime);
            viewTask.setRemindTime(remindTime);
            viewTask.setRemindStatus(remindStatus);
            // Content entries are read in list order, so the output order matches the "contents"
            // array order.
            TaskContent content = this.contents.get(i);
            viewTask.setContentId(content.getId());
            viewTask.setContentDesc(content.getDesc());
            viewTask.setContentImages(content.getImages());
            viewTask.setContentUpdateTime(content.getUpdateTime());
            viewTaskList.add(viewTask);

        }
        return viewTaskList;
    }
}
