/*
 * Describes one HTTP request as a mutable builder holding the URL, a Method code, a body, headers,
 * a DNS flag, timeouts and a retry policy. Setters return this for chaining, usually starting from
 * url(...). The body defaults lazily to form-url-encoded on the first getOutput or outputParams
 * call. The header methods keep at most one header per name.
 */
package com.cm.iot.shareframe.network;

import com.cm.iot.shareframe.network.mime.TypedFormUrlEncoded;
import com.cm.iot.shareframe.network.mime.TypedOutput;
import com.cm.iot.shareframe.network.retry.RetryPolicy;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class NetworkRequest {

    /**
     * Defaults in milliseconds: 15 seconds for connecting and 20 for reading.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT_MS = 15000;

    private static final int DEFAULT_READ_TIMEOUT_MS = 20000;

    private int method;

    private String url;

    private TypedOutput output;

    private List<Header> headers;

    private boolean optimizeDns = true;

    private int timeoutMs = DEFAULT_CONNECT_TIMEOUT_MS;

    private int readTimeoutMs = DEFAULT_READ_TIMEOUT_MS;

    private RetryPolicy retryPolicy;

    /**
     * A fresh request is a GET with no headers, no body and a retry policy cloned from
     * RetryPolicy.NONE.
     */
    public NetworkRequest() {
        this.method = Method.GET;
        this.headers = new ArrayList<Header>();
        this.retryPolicy = RetryPolicy.NONE.clone();
    }

    public static NetworkRequest url(String url) {
        NetworkRequest request = new NetworkRequest();
        request.url = url;
        return request;
    }

    public String getUrl() {
        return url;
    }

    public int getMethod() {
        return method;
    }

    public List<Header> getHeaders() {
        return headers;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public int getReadTimeoutMs() {
        return readTimeoutMs;
    }

    public NetworkRequest method(int method) {
        this.method = method;
        return this;
    }

    public NetworkRequest optimizeDns(boolean isOptimize) {
        this.optimizeDns = isOptimize;
        return this;
    }

    /**
     * Returns the argument with its own type, so a caller can set a body and keep filling it, e.g.
     * output(new TypedFormUrlEncoded()).
     */
    public <T extends TypedOutput> T output(T data) {
        this.output = data;
        return data;
    }

    /**
     * getOutput creates a form body when none is set, so this throws IllegalArgumentException only
     * after output() has installed a different TypedOutput type.
     */
    public TypedFormUrlEncoded outputParams() {
        TypedOutput output = getOutput();
        if (!(output instanceof TypedFormUrlEncoded)) {
            throw new IllegalArgumentException("TypedOutput Type Error");
        }
        return (TypedFormUrlEncoded) output;
    }

    public NetworkRequest resetUrl(String url) {
        this.url = url;
        return this;
    }

    public NetworkRequest addHeader(String key, String value) {
        // A null key or value makes this call do nothing, so an existing header with that name is
        // kept.
        if (key != null && value != null) {
            addHeader(new BasicHeader(key, value));
        }
        return this;
    }

    /**
     * Replaces rather than appends: headers with the exact same name are removed first, so adding
     * A=1 and then A=2 leaves only A: 2. A null value just clears that name, and a null or empty
     * name is ignored.
     */
    public NetworkRequest addHeader(Header header) {
        if (header == null || header.getName() == null || header.getName().isEmpty()) {
            return this;
        }
        removeHeader(header.getName());
        if (header.getValue() != null) {
            headers.add(header);
        }
        return this;
    }

    /**
     * Entries go through addHeader in list order, so for a repeated name the last entry wins.
     */
    public NetworkRequest addHeaders(List<Header> headers) {
        if (headers != null) {
            for (Header header : headers) {
                removeHeader(header.getName());
                addHeader(header);
            }
        }
        return this;
    }

    private NetworkRequest removeHeader(String key) {
        if (key == null || key.isEmpty()) {
            return this;
        }
        // Walking from the end keeps the indexes of entries not yet visited valid while matches
        // are removed.
        for (int i = headers.size() - 1; i >= 0; i--) {
            Header header = headers.get(i);
            if (key.equals(header.getName())) {
                headers.remove(header);
            }
        }
        return this;
    }

    public NetworkRequest timeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
        return this;
    }

    public NetworkRequest readTimeoutMs(int timeoutMs) {
        this.readTimeoutMs = timeoutMs;
        return this;
    }

    public NetworkRequest retryPolicy(RetryPolicy policy) {
        this.retryPolicy = policy;
        return this;
    }

    /**
     * Creates an empty form body on first access, so this never returns null.
     */
    public TypedOutput getOutput() {
        if (output == null) {
            output = new TypedFormUrlEncoded();
        }
        return output;
    }

    /**
     * Reads the MIME type of the body currently stored, which output or getOutput must have set
     * first.
     */
    public String getBodyContentType() {
        return output.mimeType();
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public boolean isOptimizeDns() {
        return this.optimizeDns;
    }

    /**
     * Joins URL-encoded key=value pairs with '&' in the map's iteration order; a map holding a=1
     * and b="x y" yields a=1&b=x+y.
     */
    private byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                encodedParams.append('&');
            }
            // The loop leaves a trailing '&' after the last pair; this step removes it.
            encodedParams.deleteCharAt(encodedParams.length() - 1);
            return encodedParams.toString().getBytes(paramsEncoding);
        }
        catch (UnsupportedEncodingException uee) {
            // An unknown charset name becomes an unchecked exception that keeps the original
            // cause.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }
}
