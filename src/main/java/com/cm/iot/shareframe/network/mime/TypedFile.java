/*
 * Streams a file as a request body. length reports the file's current size on disk, and writeTo
 * copies the file in 8 KB chunks, opening and closing a fresh stream on each call, so the body can
 * be written more than once.
 */
package com.cm.iot.shareframe.network.mime;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file body, read from disk while it is sent.
 */
public class TypedFile implements TypedOutput {

    private final String mMimeType;

    private final File mFile;

    public TypedFile(String mimeType, File file) {
        mMimeType = mimeType;
        mFile = file;
    }

    public String fileName() {
        return mFile.getName();
    }

    @Override
    public String mimeType() {
        return mMimeType;
    }

    @Override
    public long length() {
        // Read from disk on each call, so it reflects the size at that moment; NetworkClientImpl
        // uses it as the fixed streaming length.
        return mFile.length();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // A missing file throws FileNotFoundException here, an IOException that the caller
        // receives from writeTo.
        InputStream in = new FileInputStream(mFile);
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
    }
}
