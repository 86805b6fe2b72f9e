/*
 * Holds a dream parsed from a JSON object, with its owner built by User from the same flat object
 * and its tasks parsed from a nested "taskList" array into Task objects. newCommentCount is never
 * read from JSON and changes only through its setter.
 */
package com.welvilin.welvilin.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Dream implements Serializable {

    private int id;
    private String title;
    private String slogan;
    private String cover;
    private int followerCount;
    private int favourCount;
    private int publishType;
    private long updateTime;

    private User owner;
    private List<Task> taskList;
    /**
     * Not filled by the JSON constructor; stays 0 until setNewCommentCount is called.
     */
    private int newCommentCount;
    public Dream() {

    }

    /**
     * Missing keys give 0 or an empty string through the opt getters; a null object leaves all
     * fields at their defaults, including a null owner and a null taskList.
     */
    public Dream(JSONObject dream) {
        if(dream != null) {
            id = dream.optInt("id");
            title = dream.optString("title");
            slogan = dream.optString("slogan");
            // The cover path is read from the "imagePath" key.
            cover = dream.optString("imagePath");
            followerCount = dream.optInt("followerCount");
            favourCount = dream.optInt("favourCount");
            publishType = dream.optInt("publishType");
            updateTime = dream.optLong("updateTime");
            // The owner reads user keys such as "userId", "nickname" or "avatar" (falling back to
            // "photoPath") directly off the dream object.
            owner = new User(dream);

            // taskList stays null when "taskList" is absent or not an array, and becomes an empty
            // list for an empty array; an element that is not an object gives optJSONObject null,
            // so Task keeps its defaults.
            JSONArray taskArray = dream.optJSONArray("taskList");
            if(taskArray != null) {
                taskList = new ArrayList<Task>();
                for(int j = 0; j < taskArray.length(); j ++) {
                    taskList.add(new Task(taskArray.optJSONObject(j)));
                }
            }
        }
    }

    public User getOwner() {
        return owner;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSlogan() {
        return slogan;
    }

    public String getCover() {
        return cover;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public int getFavourCount() {
        return favourCount;
    }

    public void setPublishType(int publishType) {
        this.publishType = publishType;
    }

    public int getPublishType() {
        return publishType;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public List<Task> getTaskList() {
        return taskList;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNewCommentCount() {
        return newCommentCount;
    }
    public void setNewCommentCount(int newCommentCount) {
        this.newCommentCount = newCommentCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }
}
