/*
 * Holds one focus entry parsed from a flat JSON object: the posting user's id, nickname and
 * avatar, the dream and task ids, a description with images, and its comments parsed into Comment
 * objects. Unlike Task, the content fields sit directly on the object rather than in a nested
 * "contents" array. Every field except commentList is set only by the constructor.
 */
package com.welvilin.welvilin.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 焦点信息
 */

public class TaskFocusInfo implements Serializable {

    private int userId;
    private String nickName;
    private String avatar;
    private int dreamId;
    private int taskId;
    private int type;
    private long remindTime;
    private int favourCount;
    private String desc;
    /**
     * Filled from the "imageList" key, not the "images" key that TaskContent uses.
     */
    private List<String> images;
    private long updateTime;

    private List<Comment> commentList;

    /**
     * Missing keys give 0 or an empty string; a null object leaves all fields at their defaults
     * and both lists null.
     */
    public TaskFocusInfo(JSONObject obj) {
        if (obj != null) {
            userId = obj.optInt("userId");
            nickName = obj.optString("nickname");
            avatar = obj.optString("avatar");
            dreamId = obj.optInt("dreamId");
            taskId = obj.optInt("taskId");
            type = obj.optInt("type");
            remindTime = obj.optLong("remindTime");
            favourCount = obj.optInt("favourCount");
            desc = obj.optString("description");
            JSONArray imgArray = obj.optJSONArray("imageList");
            if (imgArray != null) {
                images = new ArrayList<>();
                for (int j = 0; j < imgArray.length(); j++) {
                    images.add(imgArray.optString(j));
                }
            }
            updateTime = obj.optLong("updateTime");

            // commentList stays null when "commentList" is absent or not an array, and is an empty
            // list for an empty array.
            JSONArray commentArray = obj.optJSONArray("commentList");
            if(commentArray != null) {
                commentList = new ArrayList<>();
                for (int j = 0; j < commentArray.length(); j++) {
                    // Each Comment builds its commenter from its own element; a non-object element
                    // gives Comment a null object, so its fields stay at defaults and its
                    // commenter is null.
                    Comment comment = new Comment(commentArray.optJSONObject(j));
                    commentList.add(comment);
                }
            }
        }
    }

    public int getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getDreamId() {
        return dreamId;
    }

    public int getTaskId() {
        return taskId;
    }

    public int getType() {
        return type;
    }

    public long getRemindTime() {
        return remindTime;
    }

    public int getFavourCount() {
        return favourCount;
    }

    public String getDesc() {
        return desc;
    }

    public List<String> getImages() {
        return images;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public List<Comment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<Comment> commentList) {
        this.commentList = commentList;
    }
}
