/*
 * Reuses TypedString's UTF-8 bytes and length, changing only the Content-Type to JSON.
 */
package com.cm.iot.shareframe.network.mime;

/**
 * A JSON text body.
 */
public class TypedJson extends TypedString {

    public TypedJson(String json) {
        super(json);
    }

    @Override
    public String mimeType() {
        return "application/json; charset=UTF-8";
    }
}
