/*
 * Reuses NetworkClientImpl's request handling but overrides createConnection, so each
 * HttpURLConnection is opened through OkHttp's URL factory.
 */
package com.cm.iot.shareframe.network;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkClientOkImpl extends NetworkClientImpl {

    private OkUrlFactory factory;

    public NetworkClientOkImpl() {
        super();
        // A single OkHttpClient per instance backs every connection this client opens.
        OkHttpClient client = new OkHttpClient();
        factory = new OkUrlFactory(client);
    }

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        return factory.open(url);
    }

}
