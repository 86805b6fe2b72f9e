/*
 * Encodes the string to UTF-8 once in the constructor. length is therefore the byte count, not the
 * character count, and writeTo writes the same bytes on every call.
 */
package com.cm.iot.shareframe.network.mime;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * A text body in UTF-8; also the base of TypedJson.
 */
public class TypedString implements TypedOutput {

    private final byte[] mBytes;

    public TypedString(String string) {
        mBytes = string.getBytes(Charset.forName("UTF-8"));
    }

    @Override
    public String mimeType() {
        return "text/plain; charset=UTF-8";
    }

    @Override
    public long length() {
        // For "é" this is 2, not 1.
        return mBytes.length;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(mBytes);
    }
}
