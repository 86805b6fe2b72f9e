package com.cm.iot.shareframe.datatransfer.download;

import com.cm.iot.shareframe.core.restful.ResourceException;
import com.cm.iot.shareframe.datatransfer.assist.ContentLengthInputStream;

import java.io.IOException;
import java.util.Map;

/**
 * Opens the stream of a remote file (Universal Image Loader's ImageDownloader with request
 * headers).
 */
public interface IFileDownloader {
    ContentLengthInputStream getStream(String url, Object extra, Map<String, Object> requestProperty) throws ResourceException, IOException;
}
