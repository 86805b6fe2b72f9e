/*
 * Wraps a stream with its known length; the superclass receives the length cast to int, while
 * availableLong returns the length exactly as it was passed.
 */
package com.cm.iot.shareframe.datatransfer.assist;

import java.io.InputStream;

/**
 * Universal Image Loader's ContentLengthInputStream with a long length.
 */
public class ContentLengthInputStream extends com.nostra13.universalimageloader.core.assist.ContentLengthInputStream {
    private final long mLength;

    public ContentLengthInputStream(InputStream stream, long length) {
        super(stream, (int) length);
        mLength = length;
    }

    public long availableLong() {
        return mLength;
    }
}
