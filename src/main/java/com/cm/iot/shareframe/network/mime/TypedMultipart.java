/*
 * Collects named parts and writes them as multipart/form-data. addPart precomputes each part's
 * header bytes in a list parallel to the parts. writeTo emits, for each part, its header, its
 * bytes and a CRLF, then the closing boundary. length sums the same pieces, so it matches the
 * bytes written.
 */
package com.cm.iot.shareframe.network.mime;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A multipart/form-data body. Each part gets the name it is added under; a TypedFile part also
 * gets its file name.
 */
public class TypedMultipart implements TypedOutput {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * A random UUID per body, fixed for its lifetime so the Content-Type, headers and tail all
     * agree.
     */
    private final String mBoundary = UUID.randomUUID().toString();

    /**
     * Entry i is the header for entry i of mParts; addPart is the only place either list grows,
     * and it grows both together.
     */
    private final List<byte[]> mHeads = new ArrayList<byte[]>();

    private final List<TypedOutput> mParts = new ArrayList<TypedOutput>();

    public void addPart(String name, TypedOutput part) {
        StringBuilder head = new StringBuilder("--").append(mBoundary)
                .append("\r\nContent-Disposition: form-data; name=\"").append(name).append('"');
        if (part instanceof TypedFile) {
            head.append("; filename=\"").append(((TypedFile) part).fileName()).append('"');
        }
        head.append("\r\nContent-Type: ").append(part.mimeType()).append("\r\n\r\n");
        mHeads.add(head.toString().getBytes(UTF_8));
        mParts.add(part);
    }

    private byte[] tail() {
        return ("--" + mBoundary + "--\r\n").getBytes(UTF_8);
    }

    @Override
    public String mimeType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    @Override
    public long length() {
        // The closing boundary is "--" plus the 36-character UUID plus "--\r\n", which is 42
        // bytes. One text part "hi" with header H then totals 42 + H + 2 + 2.
        long length = tail().length;
        for (int i = 0; i < mParts.size(); i++) {
            long partLength = mParts.get(i).length();
            // One part of unknown length makes the whole body's length unknown, so
            // NetworkClientImpl skips fixed-length streaming.
            if (partLength < 0) {
                return -1;
            }
            // The part's bytes are followed by a CRLF.
            length += mHeads.get(i).length + partLength + 2;
        }
        return length;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        for (int i = 0; i < mParts.size(); i++) {
            out.write(mHeads.get(i));
            mParts.get(i).writeTo(out);
            out.write('\r');
            out.write('\n');
        }
        out.write(tail());
    }
}
