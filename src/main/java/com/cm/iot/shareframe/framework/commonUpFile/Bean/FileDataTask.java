/*
 * File task variant adding path, time section and broadcast action accessors, each returning null
 * by default.
 */
package com.cm.iot.shareframe.framework.commonUpFile.Bean;

public class FileDataTask extends BaseWantUpDataTask{
    String getFilePath(){
        return null;
    }
    public String getUpFileTimeSection() {
        return null;
    }
    public String getBroadcastAction() {
        return null;
    }
}
