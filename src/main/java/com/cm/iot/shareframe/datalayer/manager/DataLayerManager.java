/*
 * Passes the application to the shared SdkManager, starting its expired-cache cleanup.
 */
package com.cm.iot.shareframe.datalayer.manager;

import android.app.Application;

public class DataLayerManager {
    public static void setApp (Application theApp) {
        SdkManager.sharedManager().setApp(theApp);
    }
}
