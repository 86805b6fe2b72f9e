/*
 * Builds the encoded body in memory as parameters are added, so length is exact and writeTo can be
 * called any number of times.
 */
package com.cm.iot.shareframe.network.mime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A form body, name=value pairs joined by '&', each side URL-encoded in UTF-8.
 */
public class TypedFormUrlEncoded implements TypedOutput {

    private final ByteArrayOutputStream mContent = new ByteArrayOutputStream();

    public void addParam(String name, String value) {
        try {
            // '&' goes before every pair except the first, so ("a","1") then ("b","2") gives
            // a=1&b=2.
            if (mContent.size() > 0) {
                mContent.write('&');
            }
            mContent.write(URLEncoder.encode(name, "UTF-8").getBytes("UTF-8"));
            mContent.write('=');
            // URLEncoder turns a space into '+' and '&' into %26, so ("q","a b&c") adds q=a+b%26c.
            mContent.write(URLEncoder.encode(value, "UTF-8").getBytes("UTF-8"));
        } catch (IOException e) {
            // UTF-8 is always available and a ByteArrayOutputStream does no real I/O, yet both
            // calls declare checked exceptions.
            throw new RuntimeException(e);
        }
    }

    @Override
    public String mimeType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Override
    public long length() {
        return mContent.size();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        mContent.writeTo(out);
    }
}
