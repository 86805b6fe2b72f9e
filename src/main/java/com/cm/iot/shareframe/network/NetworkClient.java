/*
 * Sends a NetworkRequest and returns the HTTP response, reporting failures as PerformException.
 */
package com.cm.iot.shareframe.network;

import com.cm.iot.shareframe.network.exception.PerformException;

import org.apache.http.HttpResponse;

public interface NetworkClient {

    HttpResponse performRequest(NetworkRequest request) throws PerformException;

}
