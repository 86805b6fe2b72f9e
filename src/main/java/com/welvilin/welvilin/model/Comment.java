/*
 * Holds one comment parsed from a JSON object, with its author built by User from that same flat
 * object rather than a nested one. A taskId of 0 marks a comment not tied to a task:
 * isDreamComment tests for it and setTaskTitle(List) skips the lookup, so the title is filled in
 * later from a caller-supplied task list.
 */
package com.welvilin.welvilin.model;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class Comment implements Serializable {

    private int id;
    private int parentId;
    private int replyId;
    private String content;
    private long time;
    /**
     * Defaults of 0 and an empty string make a comment built without task data read as a dream
     * comment with no title.
     */
    private int taskId = 0;
    private String taskTitle = "";
    private User commenter;
    public Comment() {

    }
    /**
     * org.json opt getters turn missing keys into 0 or an empty string instead of throwing; a null
     * object leaves every field at its default and commenter null. The JSON key "replyCommentId"
     * feeds replyId.
     */
    public Comment(JSONObject object) {
        if(object != null) {
            id = object.optInt("id");
            parentId = object.optInt("parentId");
            replyId = object.optInt("replyCommentId");
            content = object.optString("content");
            time = object.optLong("time");
            taskId = object.optInt("taskId");
            commenter = new User(object);
        }
    }

    public int getId() {
        return id;
    }

    public int getParentId() {
        return parentId;
    }

    public int getReplyId() {
        return replyId;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

    public int getTaskId() {
        return taskId;
    }

    public String getTaskTitle() {
        return taskTitle;
    }


    public User getCommenter() {
        return commenter;
    }

    boolean isDreamComment() {
        return taskId == 0;
    }

    /**
     * Linear scan by id; if several tasks share the id the last match wins, and with no match, a
     * null list or taskId 0 the title keeps its previous value.
     */
    public void setTaskTitle(List<Task> taskList) {
        if(taskId != 0 && taskList != null){
            for (int i = 0; i < taskList.size(); i++) {
                if(taskId == taskList.get(i).getId()){
                    taskTitle = taskList.get(i).getTitle();
                }
            }
        }
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setReplyId(int replyId) {
        this.replyId = replyId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void setTaskTitle(String taskTitle) {
        this.taskTitle = taskTitle;
    }


    public void setCommenter(User commenter) {
        this.commenter = commenter;
    }
}
