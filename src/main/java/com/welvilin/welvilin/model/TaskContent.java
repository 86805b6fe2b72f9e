/*
 * Holds one content entry of a task, a description and image paths parsed from JSON, and picks the
 * first image as its cover.
 */
package com.welvilin.welvilin.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskContent implements Serializable {

    private int id;
    private String desc;
    private List<String> images;
    private long updateTime;

    public TaskContent() {
    }

    public TaskContent(JSONObject content) {
        if(content != null) {
            id = content.optInt("id");
            // The description is read from the "description" key.
            desc = content.optString("description");
            JSONArray imgArray = content.optJSONArray("images");
            // images stays null when "images" is absent or not an array.
            if(imgArray != null) {
                images = new ArrayList<>();
                for (int j = 0; j < imgArray.length(); j++) {
                    images.add(imgArray.optString(j));
                }
            }
            updateTime = content.optLong("updateTime");
        }
    }

    public int getId() {
        return id;
    }

    public String getDesc() {
        return desc;
    }

    public List<String> getImages() {
        return images;
    }

    /**
     * Returns the first image, or an empty string when images is null or empty; for ["a", "b"] it
     * returns "a".
     */
    public String getCover() {
        String cover = "";
        if(images != null && images.size() > 0){
            cover = images.get(0);
        }
        return cover;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
