/*
 * IFileDownloader that fetches a file with a GET sent through DownUpClientResource instead of
 * HttpURLConnection, and returns the response entity as a buffered stream tagged with the entity's
 * content length. getStream always takes the network path, whatever the URL's scheme.
 * createConnection builds the resource with the request headers and timeouts; getStreamFromNetwork
 * sends it and reports any failure through EventUtil, rethrowing a ResourceException from the
 * request unchanged and wrapping an IOException from reading the body in a SelfIOException.
 */
package com.cm.iot.shareframe.datatransfer.download;

import android.content.Context;

import com.cm.iot.shareframe.core.restful.ResourceException;
import com.cm.iot.shareframe.datacollection.EventUtil;
import com.cm.iot.shareframe.datatransfer.SelfException.SelfIOException;
import com.cm.iot.shareframe.datatransfer.assist.ContentLengthInputStream;
import com.cm.iot.shareframe.datatransfer.utils.IoUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * 基于 DownUpClientResource 的文件下载器
 */
public class BaseFileDownLoaderByMaf implements IFileDownloader {
    protected static final int MAX_REDIRECT_COUNT = 5;
    public static final int DEFAULT_HTTP_CONNECT_TIMEOUT = 5 * 1000; // milliseconds
    public static final int DEFAULT_HTTP_READ_TIMEOUT = 20 * 1000; // milliseconds
    private static final String TAG = "BaseFileDownLoaderByMaf";
    protected static final int BUFFER_SIZE = 32 * 1024; // 32 Kb
    /**
     * {@value}
     */
    protected static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
    private static final String ERROR_UNSUPPORTED_SCHEME = "UIL doesn't support scheme(protocol) by default [%s]. "
            + "You should implement this support yourself (BaseFileDownLoader.getStreamFromOtherSource(...))";
    private final int connectTimeout;
    private final int readTimeout;
    /**
     * Only passed to EventUtil with failures; null with the no-argument constructor.
     */
    private Context mContext;

    public BaseFileDownLoaderByMaf() {
        this.connectTimeout = DEFAULT_HTTP_CONNECT_TIMEOUT;
        this.readTimeout = DEFAULT_HTTP_READ_TIMEOUT;
    }

    public BaseFileDownLoaderByMaf(Context context) {
        this.connectTimeout = DEFAULT_HTTP_CONNECT_TIMEOUT;
        this.readTimeout = DEFAULT_HTTP_READ_TIMEOUT;
        this.mContext = context;
    }

    @Override
    public ContentLengthInputStream getStream(String downUrl, Object extra, Map<String, Object> requestPropertyHashMap) throws ResourceException, IOException {
        // No scheme check and no redirect loop here, unlike BaseFileDownLoader.
        return getStreamFromNetwork(downUrl, extra, requestPropertyHashMap);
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

    protected ContentLengthInputStream getStreamFromNetwork(String downUrl, Object extra, Map<String, Object> requestPropertyHashMap) throws ResourceException, IOException {
        DownUpClientResource conn = createConnection(downUrl, extra, requestPropertyHashMap);
        org.apache.http.HttpResponse response;
        int responseCode = -1;
        InputStream fileStream = null;
        String extendMsg = null;
        try {
            // A failure to get a response is reported with the headers, the exception and the
            // resource, then rethrown unchanged so the caller sees the ResourceException.
            response = conn.getDownFileHttpResponse();
        } catch (ResourceException r) {
            EventUtil.e(mContext, EventUtil.TRACE_NAME, TAG, requestPropertyHashMap, r, conn);
            throw r;
        }
        try {
            // The status code is read after the content, so if getContent() throws, the
            // SelfIOException carries -1 as its response code.
            fileStream = response.getEntity().getContent();
            responseCode = response.getStatusLine().getStatusCode();
        } catch (IOException e) {
            //上报错误 "appfactoryfile", "BaseFileDownLoaderByMaf"
            EventUtil.e(mContext, EventUtil.TRACE_NAME, TAG, requestPropertyHashMap, e, conn);
            // fileStream is still null here when getContent() is the call that threw.
            IoUtils.closeSilently(fileStream);
            SelfIOException selfIOException = new SelfIOException(e.getMessage(), e.getCause());
            selfIOException.setResponseCode(responseCode);
            // The status line's reason phrase becomes the extended message when a status line
            // exists.
            if (response != null && response.getStatusLine() != null) {
                extendMsg = response.getStatusLine().getReasonPhrase();
            }
            selfIOException.setExtendMessage(extendMsg);
            throw selfIOException;
        }
        // The entity's getContentLength() is negative when the length is unknown, and that value
        // is passed on as is.
        return new ContentLengthInputStream(new BufferedInputStream(fileStream, BUFFER_SIZE), response.getEntity().getContentLength());
    }

    protected DownUpClientResource createConnection(String url, Object extra, Map<String, Object> requestPropertyHashMap) throws IOException {
        DownUpClientResource clientResource = new DownUpClientResource(url);
        if (requestPropertyHashMap != null && requestPropertyHashMap.size() > 0) {
            Iterator iter = requestPropertyHashMap.entrySet().iterator();
            while (iter.hasNext()) {
                // Values are turned into text with String.valueOf, so an Integer 30 becomes "30"
                // and a null value becomes "null".
                Map.Entry<String, Object> entry = (Map.Entry<String, Object>) iter.next();
                String key = entry.getKey();
                //Object 转string类型强转需要
                String value = String.valueOf(entry.getValue());
                // Each entry is added as a header on the resource; a null or empty map adds none.
                clientResource.addHeader(key, value);
            }
        }
        // The timeouts come from the constants directly; both constructors store the same values
        // in the fields.
        clientResource.setConnectionTimeout(DEFAULT_HTTP_CONNECT_TIMEOUT);
        clientResource.setReadTimeout(DEFAULT_HTTP_READ_TIMEOUT);
        return clientResource;
    }
}
