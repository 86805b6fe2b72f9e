/*
 * Stream task variant that returns an input stream held in a private field, plus a listener and a
 * stream length that default to null and zero.
 */
package com.cm.iot.shareframe.framework.commonUpFile.Bean;

import com.cm.iot.shareframe.framework.commonUpFile.IUpDataProcessListener;

import java.io.InputStream;

public class InputStreamDataTask extends BaseWantUpDataTask{
    private InputStream mInputStream;
    public InputStream getInputStream(){
        return mInputStream;
    }
    public IUpDataProcessListener getListener(){
        return  null;
    }
    public long getInputStreamLength(){
        return 0;
    }
}
