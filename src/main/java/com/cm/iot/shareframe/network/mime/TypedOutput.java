package com.cm.iot.shareframe.network.mime;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A request body: its Content-Type, its length in bytes (-1 if unknown) and its bytes.
 */
public interface TypedOutput {

    String mimeType();

    long length();

    void writeTo(OutputStream out) throws IOException;
}
