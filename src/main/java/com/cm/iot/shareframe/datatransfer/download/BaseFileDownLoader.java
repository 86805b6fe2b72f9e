/*
 * Default IFileDownloader that opens an HttpURLConnection for http and https URLs and hands back a
 * buffered stream tagged with the response's content length. getStream chooses the route by
 * scheme; other schemes go to getStreamFromOtherSource, which throws unless a subclass overrides
 * it. getStreamFromNetwork builds connections through createConnection, which percent-encodes the
 * URL and copies the request headers, follows redirects, and turns a failed read into a
 * SelfIOException after reporting the failure through EventUtil.
 */
package com.cm.iot.shareframe.datatransfer.download;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.cm.iot.shareframe.datacollection.EventUtil;
import com.cm.iot.shareframe.datatransfer.SelfException.SelfIOException;
import com.cm.iot.shareframe.datatransfer.assist.ContentLengthInputStream;
import com.cm.iot.shareframe.datatransfer.utils.IoUtils;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 基于 HttpURLConnection 的默认文件下载器
 */
public class BaseFileDownLoader implements IFileDownloader {
    /**
     * Caps the extra connections made for redirects: at most five, so six requests in all.
     */
    protected static final int MAX_REDIRECT_COUNT = 5;
    public static final int DEFAULT_HTTP_CONNECT_TIMEOUT = 5 * 1000; // milliseconds
    public static final int DEFAULT_HTTP_READ_TIMEOUT = 20 * 1000; // milliseconds
    private static final String TAG = "BaseFileDownLoader";
    /**
     * Size of the BufferedInputStream wrapped around the response body.
     */
    protected static final int BUFFER_SIZE = 32 * 1024; // 32 Kb
    /**
     * {@value}
     */
    protected static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
    private static final String ERROR_UNSUPPORTED_SCHEME = "UIL doesn't support scheme(protocol) by default [%s]. "
            + "You should implement this support yourself (BaseFileDownLoader.getStreamFromOtherSource(...))";

    private final int connectTimeout ;
    private final int readTimeout ;
    /**
     * Only passed to EventUtil when reporting a failed request; null with the no-argument
     * constructor.
     */
    private Context mContext;

    public BaseFileDownLoader() {
        this.connectTimeout = DEFAULT_HTTP_CONNECT_TIMEOUT;
        this.readTimeout = DEFAULT_HTTP_READ_TIMEOUT;
    }

    public BaseFileDownLoader(Context context) {
        this.connectTimeout = DEFAULT_HTTP_CONNECT_TIMEOUT;
        this.readTimeout = DEFAULT_HTTP_READ_TIMEOUT;
        this.mContext = context;
    }

    @Override
    public ContentLengthInputStream getStream(String downUrl, Object extra, Map<String, Object> requestPropertyHashMap) throws IOException {
        ContentLengthInputStream ins = null;
        // Scheme comes from the Universal Image Loader Scheme helper; http and https URLs take the
        // same network path.
        switch (Scheme.ofUri(downUrl)) {
            case HTTP:
            case HTTPS:
                ins = getStreamFromNetwork(downUrl, extra, requestPropertyHashMap);
                break;
            default:
                ins = getStreamFromOtherSource(downUrl, extra);
                break;
        }
        return ins;
    }

    /**
     * Retrieves {@link java.io.InputStream} of downUrl source (behind internet, but not only http(s)). Default implementation throws
     * {@link UnsupportedOperationException}. Override and set your implementation for this method to download image from your own source.
     *
     * @param downUrl Downloaded downUrl
     * @param extra   Auxiliary object
     * @return {@link java.io.InputStream} of image
     * @throws IOException                   if some I/O error occurs during network request or if no InputStream could be created for
     *                                       downUrl scheme
     * @throws UnsupportedOperationException if passed downUrl scheme is not supported
     */
    protected ContentLengthInputStream getStreamFromOtherSource(String downUrl, Object extra) throws IOException {
        throw new UnsupportedOperationException(String.format(ERROR_UNSUPPORTED_SCHEME, downUrl));
    }

    protected ContentLengthInputStream getStreamFromNetwork(String downUrl, Object extra, Map<String, Object> requestPropertyHashMap) throws IOException {
        HttpURLConnection conn = createConnection(downUrl, extra, requestPropertyHashMap);
        int redirectCount = 0;
        // Each 3xx response is replaced by a new connection to its Location header, with the same
        // headers. Example: 301 then 302 then 200 makes two extra connections and reads the third;
        // after five redirects the loop stops even if the last answer is still 3xx.
        while (conn.getResponseCode() / 100 == 3 && redirectCount < MAX_REDIRECT_COUNT) {
            conn = createConnection(conn.getHeaderField("Location"), extra, requestPropertyHashMap);
            redirectCount++;
        }
        InputStream fileStream = null;
        // Read before the content, so the SelfIOException carries the HTTP status when
        // getInputStream throws.
        int responseCode = -1;
        // If getResponseCode itself throws, the exception carries -1 as its response code.
        try {
            responseCode = conn.getResponseCode();
            fileStream = conn.getInputStream();
        } catch (IOException e) {
            /**
             * 下载文件失败 、 上传文件失败 上报的是  appfactoryfile 事件
             */
            Map<String, Object> data = new HashMap<>();
            // Report payload: a "request" map with the URL passed in (not a redirect target) and
            // the response headers, plus the stack trace under "error".
            Map<String, Object> request = new HashMap<>();
            request.put("url", downUrl);
            request.put("headers", conn.getHeaderFields());
            data.put("request", request);
            data.put("error", Log.getStackTraceString(e));
            EventUtil.e(mContext, EventUtil.TRACE_NAME, TAG, data);

            // Read the error response and close it.
            IoUtils.readAndCloseStream(conn.getErrorStream());
            // The wrapper keeps the original message and cause, and adds the status code and the
            // server's status message for the caller.
            SelfIOException selfIOException = new SelfIOException(e.getMessage(), e.getCause());
            selfIOException.setResponseCode(responseCode);
            String responseMsg = null;
            if (conn != null) {
                responseMsg = conn.getResponseMessage();
            }
            selfIOException.setExtendMessage(responseMsg);
            throw selfIOException;
        }
        // getContentLength() is -1 when the length is unknown, and that value is passed on as is.
        return new ContentLengthInputStream(new BufferedInputStream(fileStream, BUFFER_SIZE), conn.getContentLength());
    }

    protected HttpURLConnection createConnection(String url, Object extra, Map<String, Object> requestPropertyHashMap) throws IOException {
        String encodedUrl = Uri.encode(url, ALLOWED_URI_CHARS);
        HttpURLConnection conn = (HttpURLConnection) new URL(encodedUrl).openConnection();
        // Each entry becomes a request property, with its value cast to String; a null or empty
        // map adds none.
        if (requestPropertyHashMap != null && requestPropertyHashMap.size() > 0) {
            Iterator iter = requestPropertyHashMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next();
                String key = entry.getKey();
                String value = entry.getValue();
                conn.setRequestProperty(key, value);
            }
        }
        // Timeouts are 5000 ms to connect and 20000 ms per read, fixed by both constructors.
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        return conn;
    }
}
