/*
 * Holds app update information parsed from JSON: a force flag, a version string, a file location,
 * a size and a note.
 */
package com.welvilin.welvilin.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Version implements Serializable {

    int isForce;
    String version;
    String url;
    int size;
    String note;

    /**
     * A null object leaves all fields at their defaults.
     */
    public Version(JSONObject obj) {
        if (obj != null) {
            isForce = obj.optInt("isForce");
            version = obj.optString("version");
            // url is filled from the "filename" key.
            url = obj.optString("filename");
            size = obj.optInt("size");
            note = obj.optString("note");
        }
    }
    public int getIsForce() {
        return isForce;
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public int getSize() {
        return size;
    }

    public String getNote() {
        return note;
    }
}
