/*
 * Turns a NetworkRequest into one HttpURLConnection exchange. performRequest calls perform in a
 * loop. perform may rewrite the URL through the NetworkOptions converter, copies the timeouts and
 * headers, and writes a body for POST, PUT and PATCH. It then wraps the status, headers and body
 * stream into a BasicHttpResponse. Socket timeouts become TimeoutException and other I/O failures
 * become NoConnectionException. Neither carries a response, and only these are retried under the
 * request's RetryPolicy.
 */
package com.cm.iot.shareframe.network;

import com.cm.iot.shareframe.network.base.UrlConverter;
import com.cm.iot.shareframe.network.exception.NoConnectionException;
import com.cm.iot.shareframe.network.exception.PerformException;
import com.cm.iot.shareframe.network.exception.TimeoutException;
import com.cm.iot.shareframe.network.mime.TypedOutput;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * Sends a NetworkRequest over HttpURLConnection and gives the answer as an Apache response whose
 * entity streams the body; the connection stays open until the body is read. A status outside
 * 2xx is thrown as PerformException with the response attached.
 */
public class NetworkClientImpl implements NetworkClient {

    /**
     * Indexed by the Method codes.
     */
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH"};

    public NetworkClientImpl() {
    }

    /**
     * Every connection is opened here; a subclass can override it to supply a different
     * HttpURLConnection.
     */
    protected HttpURLConnection createConnection(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }

    @Override
    public HttpResponse performRequest(NetworkRequest request) throws PerformException {
        // With RetryPolicy(2), the first two response-less failures see retry() return true (0<2,
        // 1<2) and the third sees false (2<2). That gives three attempts in all before the
        // exception escapes.
        while (true) {
            try {
                return perform(request);
            } catch (PerformException e) {
                // Only failures without an answer are tried again.
                if (e.getResponse() != null || !request.getRetryPolicy().retry()) {
                    throw e;
                }
            }
        }
    }

    private HttpResponse perform(NetworkRequest request) throws PerformException {
        try {
            String url = request.getUrl();
            UrlConverter converter = NetworkOptions.getUrlConverter();
            // The URL is rewritten only when the request asks for it and a converter is installed;
            // otherwise target is the original url.
            String target = request.isOptimizeDns() && converter != null ? converter.convert(url) : url;
            HttpURLConnection connection = createConnection(new URL(target));
            if (!target.equals(url)) {
                // The server still sees the host name it was asked by.
                connection.setRequestProperty("Host", new URL(url).getAuthority());
            }
            connection.setConnectTimeout(request.getTimeoutMs());
            connection.setReadTimeout(request.getReadTimeoutMs());
            connection.setUseCaches(false);
            for (Header header : request.getHeaders()) {
                connection.setRequestProperty(header.getName(), header.getValue());
            }
            int method = request.getMethod();
            // The request's method code indexes METHODS, so it must lie between 0 and 7. The
            // method has to be set before getOutputStream or getResponseCode opens the connection.
            connection.setRequestMethod(METHODS[method]);
            // Only these three methods send a body, and for them getOutput() must be non-null
            // because its length is read.
            if (method == Method.POST || method == Method.PUT || method == Method.PATCH) {
                TypedOutput output = request.getOutput();
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", request.getBodyContentType());
                // For an unknown length (-1), no fixed length is set and HttpURLConnection chooses
                // how to send the body.
                if (output.length() >= 0) {
                    connection.setFixedLengthStreamingMode(output.length());
                }
                OutputStream out = connection.getOutputStream();
                output.writeTo(out);
                // Closing the stream completes the body before the response is read.
                out.close();
            }

            // Sends the request if needed and blocks until the status line is read; a timeout here
            // surfaces as SocketTimeoutException.
            int code = connection.getResponseCode();
            if (code == -1) {
                throw new IOException("Could not retrieve response code");
            }
            BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(
                    new ProtocolVersion("HTTP", 1, 1), code, connection.getResponseMessage()));
            // Below 400, including 1xx and 3xx, the normal stream is used. For 400 and above the
            // error stream is used, because getInputStream throws for error codes.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            // An error answer without a body has no entity.
            if (in != null) {
                BasicHttpEntity entity = new BasicHttpEntity();
                entity.setContent(in);
                // getContentLength gives -1 when the length is unknown, the same value
                // BasicHttpEntity uses for an unknown length.
                entity.setContentLength(connection.getContentLength());
                entity.setContentType(connection.getContentType());
                entity.setContentEncoding(connection.getContentEncoding());
                response.setEntity(entity);
            }
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // HttpURLConnection lists the status line under a null key, and skipping it keeps
                // only real headers.
                if (header.getKey() != null) {
                    for (String value : header.getValue()) {
                        response.addHeader(header.getKey(), value);
                    }
                }
            }
            // An unfollowed 3xx and a 1xx also count as failures. The response, with its
            // still-open body, travels on the exception and is never retried.
            if (code < 200 || code > 299) {
                throw new PerformException(response);
            }
            return response;
        } catch (SocketTimeoutException e) {
            throw new TimeoutException(e);
        } catch (IOException e) {
            // Covers malformed URLs, the missing response code above and connection failures. None
            // of these carry a response, so all may be retried.
            throw new NoConnectionException(e);
        }
    }
}
