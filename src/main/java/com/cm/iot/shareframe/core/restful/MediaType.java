/*
 * Media type metadata whose equality ignores the letter case of the name, with shared constants
 * for JSON and the ND JSON variant.
 */
package com.cm.iot.shareframe.core.restful;

import java.util.Locale;

public class MediaType extends Metadata {
	
	/**
	 * JSON 文档类型
	 */
    public static final MediaType APPLICATION_JSON = new MediaType("application/json", "JavaScript Object Notation document");
    
    /**
     * ND JSON 文档类型
     */
    public static final MediaType APPLICATION_ND_JSON = new MediaType("application/dev.nd+json", "ND JavaScript Object Notation document");
    

    public MediaType(String name, String description) {
        super(name, description);
    }


    /**
     * Names compare case-insensitively, so "APPLICATION/JSON" equals APPLICATION_JSON.
     */
    @Override
    public final boolean equals(Object object) {
        if (object instanceof MediaType) {
            MediaType mediaType = (MediaType)object;
            return getName().equalsIgnoreCase(mediaType.getName());
        }

        return false;
    }
    
    
    @Override
    public final int hashCode() {
        final String name = getName();
        // Lowercases with a fixed English locale so the hash agrees with equals under any default
        // locale; a null name hashes to 0.
        return name == null ? 0 : name.toLowerCase(Locale.ENGLISH).hashCode();
    }
}
