/*
 * Runs an Android background service that manages file download tasks and reports each task's
 * progress as broadcasts. Start intents and network changes are handed to CommonDownServiceHelper
 * together with the shared task map, the broadcast handler and the download options. The service
 * also passes itself as the download listener: each callback builds an Intent whose action is the
 * task id made from URL and local path, updates that task's DownBean in the map, and posts the
 * Intent to a background HandlerThread that sends it. onCreate must run first, because it creates
 * the handler that every callback posts to.
 */
package com.cm.iot.shareframe.framework.downservice;

import static com.cm.iot.shareframe.framework.downservice.CommonDownServiceConstant.BROADCAST_BOOL_ISDOWNFILE;
import static com.cm.iot.shareframe.framework.downservice.CommonDownServiceConstant.BROADCAST_DOWNLOAD_STATUS;
import static com.cm.iot.shareframe.framework.downservice.CommonDownServiceConstant.BROADCAST_LONG_PROGRESS;
import static com.cm.iot.shareframe.framework.downservice.CommonDownServiceConstant.BROADCAST_LONG_TOTAL;
import static com.cm.iot.shareframe.framework.downservice.CommonDownServiceConstant.BROADCAST_STRING_LOCAL_PATH;
import static com.cm.iot.shareframe.framework.downservice.CommonDownServiceConstant.BROADCAST_STRING_REMOTE_URL;
import static com.cm.iot.shareframe.framework.downservice.CommonDownServiceConstant.KEY_BROADCAST_TIME;
import static com.cm.iot.shareframe.framework.downservice.CommonDownServiceConstant.SEND_BROADCAST_MSG;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.format.Time;

import com.cm.iot.shareframe.commons.util.logger.Logger;
import com.cm.iot.shareframe.core.restful.LogHandler;
import com.cm.iot.shareframe.datatransfer.DataProcessOptions;
import com.cm.iot.shareframe.datatransfer.download.BaseFileDownLoader;
import com.cm.iot.shareframe.datatransfer.listener.IDataProcessListener;
import com.cm.iot.shareframe.datatransfer.process.DefaultDataProcessorForDownFile;
import com.cm.iot.shareframe.framework.downservice.CommonDownServiceConstant.DOWNLOAD_STATUS;
import com.cm.iot.shareframe.framework.downservice.DownBean.DOWN_STATUS;
import com.cm.iot.shareframe.framework.util.NetWorkMonitor;
import com.cm.iot.shareframe.framework.util.NetWorkMonitor.INetWorkStatusChangeListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * <p/>
 * 异步command命令执行服务，将需要执行的command命令抛出，由service进行对比处理
 */
public final class CommonDownService extends Service implements IDataProcessListener {

    private static final String TAG = "CommonDownService";

    /**
     * Keyed by generateTaskId(url, localPath). The synchronized wrapper makes single get, put and
     * remove calls atomic, but a containsKey followed by get is two separate steps.
     */
    private final Map<String, DownBean> mTaskMap = Collections.synchronizedMap(new HashMap<String, DownBean>());
    /**
     * Time in milliseconds when the last progress broadcast was posted. It starts at 0, so the
     * first progress callback passes the throttle.
     */
    private long mCurTime = 0;
    /**
     * Minimum gap in milliseconds between progress broadcasts. Each start intent overwrites it,
     * and an intent without KEY_BROADCAST_TIME resets it to 0, which lets every progress callback
     * through.
     */
    private long mDelayTime = 0;

    /**
     * Intent handed to the helper; the callbacks below declare their own local Intents that shadow
     * this field.
     */
    private Intent mIntent = new Intent();
    private NetWorkMonitor.INetWorkStatusChangeListener listener; // 监听网络

    private HandlerThread mThread;
    private Handler mHandler;
    private DataProcessOptions mDataProcessOptions;

    /**
     * Built lazily once, so every later start command and network change reuses the same
     * downloader and processor.
     */
    public DataProcessOptions getDataProcessOptions() {
        if (mDataProcessOptions == null) {
            mDataProcessOptions = new DataProcessOptions.Builder().fileDownloader(new BaseFileDownLoader(getApplicationContext()))
                    .dataProcessor(new DefaultDataProcessorForDownFile()).build();
        }

        return mDataProcessOptions;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started with intents, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CommonDownServiceHelper.initializeDown(this);

        // The listener is created once per service instance. Exceptions from dealNetChange are
        // caught here, so they never propagate back into NetWorkMonitor.
        if (listener == null) {
            LogHandler.w(TAG, "initialize 注册网络监听变化 可用状态");
            listener = new INetWorkStatusChangeListener() {

                @Override
                public void onNetWorkChange(boolean bAvailable) {
                    try {
                        LogHandler.w(TAG, "触发网络变化 当前网络是" + bAvailable);
                        dealNetChange(bAvailable);
                    } catch (Exception e) {
                        Logger.w(TAG, "网络变化处理异常 " + e.getMessage());
                    }
                }
            };
        }
        NetWorkMonitor.instance().registerNetWorkStatusChangeInform(listener);

        // Every broadcast is sent from this background-priority thread through DownHanlder, in the
        // order it was posted.
        mThread = new HandlerThread("send thread", Process.THREAD_PRIORITY_BACKGROUND);
        mThread.start();
        mHandler = new DownHanlder(mThread.getLooper());
    }

    @Override
    @TargetApi(5)
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            // The helper gets the task map, this service as the progress listener, the handler for
            // broadcasts and the shared options.
            CommonDownServiceHelper.dealWithOrder(intent, mTaskMap, this, mHandler, mIntent, getDataProcessOptions());
            mDelayTime = intent.getLongExtra(KEY_BROADCAST_TIME, 0);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {

        // The listener is unregistered before the map is cleared, so a late network change does
        // not work on a map being emptied. removeMessages drops broadcasts queued but not yet
        // sent. Any exception is only logged, so super.onDestroy still runs.
        try {
            NetWorkMonitor.instance().unRegisterNetWorkStatusChangeInform(listener);
            if (mTaskMap != null) {
                mTaskMap.clear();
            }
            if (mHandler != null) {
                mHandler.removeMessages(SEND_BROADCAST_MSG);
                mHandler = null;
            }
            if (mThread != null) {
                mThread.quit();
                mThread = null;
            }
            mIntent = null;
        } catch (Exception e) {
            Logger.w(TAG, "销毁服务出现异常，不影响功能，不用理会" + e.getMessage());
        }

        super.onDestroy();
    }


    /**
     * Chooses a branch from availability and the current type. Available with wifi goes to
     * dealWifi. Available with mobile goes to dealMobile. Anything else, such as no network or an
     * available network of another type, goes to dealNetworkUnused.
     */
    private void dealNetChange(boolean bAvailable) {
        try {
            // 1 为 wifi，0 为移动网络
            if (bAvailable && ConnectivityManager.TYPE_WIFI == NetWorkMonitor.instance().getCurrentType()) {
                CommonDownServiceHelper.dealWifi(mTaskMap, this, mHandler, mIntent, getDataProcessOptions());
            } else if (bAvailable && ConnectivityManager.TYPE_MOBILE == NetWorkMonitor.instance().getCurrentType()) {
                CommonDownServiceHelper.dealMobile(mTaskMap, this, mHandler, mIntent, getDataProcessOptions());
            } else {
                CommonDownServiceHelper.dealNetworkUnused(mTaskMap, mHandler, mIntent);
            }
        } catch (Exception e) {
            Logger.w(TAG, "注册网络监听变化 exception" + e.toString());

        }

    }


    /**
     * Acts only on SEND_BROADCAST_MSG messages that carry an Intent and ignores all others. A
     * failed send is logged and not retried.
     */
    private final class DownHanlder extends Handler {

        public DownHanlder(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SEND_BROADCAST_MSG) {
                try {
                    if (msg.obj != null && msg.obj instanceof Intent) {
                        sendBroadcast((Intent) msg.obj);
                    }
                } catch (Exception e) {
                    Logger.w(TAG, "发送广播失败--" + e.toString());
                }
            }
        }
    }

    @Override
    @TargetApi(3)
    public void onNotifyProgress(String downUrl, String localFilePath, boolean isDownFile, long progress, long total) {
        Time time = new Time();
        time.setToNow();
        // Throttles progress broadcasts. With mDelayTime 500 and mCurTime 10000, a call at 10300
        // is dropped because 300 < 500. A call at 10500 passes because 500 >= 500, and mCurTime
        // becomes 10500. With a delay of 0, every call passes.
        if (time.toMillis(true) - mCurTime >= mDelayTime) {
            mCurTime = time.toMillis(true);
            Intent mIntent = new Intent();
            // The action is the task id, so a receiver can filter on one specific download.
            mIntent.setAction(CommonDownServiceHelper.generateTaskId(downUrl, localFilePath));
            mIntent.putExtra(BROADCAST_STRING_REMOTE_URL, downUrl);
            mIntent.putExtra(BROADCAST_STRING_LOCAL_PATH, localFilePath);
            mIntent.putExtra(BROADCAST_BOOL_ISDOWNFILE, isDownFile);

            mIntent.putExtra(BROADCAST_LONG_PROGRESS, progress);
            mIntent.putExtra(BROADCAST_LONG_TOTAL, total);
            mIntent.putExtra(BROADCAST_DOWNLOAD_STATUS, DOWNLOAD_STATUS.DOWNLOADING);

            Message msg = mHandler.obtainMessage();
            msg.what = SEND_BROADCAST_MSG;
            msg.obj = mIntent;
            msg.sendToTarget();
        }
    }

    @Override
    public void onNotifyPostFail(String downUrl, String localFilePath, boolean isDownFile, Exception e) {
        String taskId = CommonDownServiceHelper.generateTaskId(downUrl, localFilePath);
        Intent mNowIntent = new Intent();
        mNowIntent.setAction(taskId);

        // A task that is not in the map still gets the FAIL broadcast; only the map update is
        // skipped.
        if (mTaskMap.containsKey(taskId)) {
            // 如果是照常执行，修改标志位为自动暂停状态，以便下次执行
            DownBean db = mTaskMap.get(taskId);
            if (db != null) {
                // A task already marked STOP is dropped from the map on failure instead of being
                // kept for another run.
                if (db.getStatus() == DOWN_STATUS.STOP) {
                    CommonDownServiceHelper.removeTask(taskId, mTaskMap);
                } else {
                    db.setStatus(DOWN_STATUS.AUTO_PAUSE);
                }
            }
        }

        mNowIntent.putExtra(BROADCAST_STRING_REMOTE_URL, downUrl);
        mNowIntent.putExtra(BROADCAST_STRING_LOCAL_PATH, localFilePath);
        mNowIntent.putExtra(BROADCAST_BOOL_ISDOWNFILE, isDownFile);

        mNowIntent.putExtra(BROADCAST_DOWNLOAD_STATUS, DOWNLOAD_STATUS.FAIL);

        Message msg = mHandler.obtainMessage();
        msg.what = SEND_BROADCAST_MSG;
        msg.obj = mNowIntent;
        msg.sendToTarget();
    }

    @Override
    public void onNotifyBeginExecute(String downUrl, String localFilePath, boolean isDownFile) {
        Intent mIntent = new Intent();
        mIntent.setAction(CommonDownServiceHelper.generateTaskId(downUrl, localFilePath));
        mIntent.putExtra(BROADCAST_STRING_REMOTE_URL, downUrl);
        mIntent.putExtra(BROADCAST_STRING_LOCAL_PATH, localFilePath);
        mIntent.putExtra(BROADCAST_BOOL_ISDOWNFILE, isDownFile);

        mIntent.putExtra(BROADCAST_DOWNLOAD_STATUS, DOWNLOAD_STATUS.BEGIN);

        Message msg = mHandler.obtainMessage();
        msg.what = SEND_BROADCAST_MSG;
        msg.obj = mIntent;
        msg.sendToTarget();

    }

    @Override
    public void onNotifyPostExecute(String downUrl, String localFilePath, boolean isDownFile, Object obj) {
        String taskId = CommonDownServiceHelper.generateTaskId(downUrl, localFilePath);
        Intent mIntent = new Intent();
        mIntent.setAction(taskId);

        if (mTaskMap.containsKey(taskId)) {
            DownBean db = mTaskMap.get(taskId);
            if (db != null) {

                // Maps the bean's status to the broadcast status. AUTO_PAUSE, MANUAL_PAUSE and
                // STOP pass through unchanged, and any other status, such as DOWNING, is reported
                // as FINISH. If the task id is not in the map, the broadcast carries no status
                // extra at all.
                if (db.getStatus() == DOWN_STATUS.AUTO_PAUSE) {
                    mIntent.putExtra(BROADCAST_DOWNLOAD_STATUS, DOWNLOAD_STATUS.AUTO_PAUSE);
                } else if (db.getStatus() == DOWN_STATUS.MANUAL_PAUSE) {
                    mIntent.putExtra(BROADCAST_DOWNLOAD_STATUS, DOWNLOAD_STATUS.MANUAL_PAUSE);
                } else if (db.getStatus() == DOWN_STATUS.STOP) {
                    mIntent.putExtra(BROADCAST_DOWNLOAD_STATUS, DOWNLOAD_STATUS.STOP);
                } else {
                    mIntent.putExtra(BROADCAST_DOWNLOAD_STATUS, DOWNLOAD_STATUS.FINISH);
                }


                // Only finished (DOWNING) and STOP tasks leave the map. A task in AUTO_PAUSE or
                // MANUAL_PAUSE stays, for example a manually paused one broadcasts MANUAL_PAUSE
                // and keeps its bean.
                if (db.getStatus() == DOWN_STATUS.DOWNING || db.getStatus() == DOWN_STATUS.STOP) {
                    CommonDownServiceHelper.removeTask(taskId, mTaskMap);
                }
            }
        }

        mIntent.putExtra(BROADCAST_STRING_REMOTE_URL, downUrl);
        mIntent.putExtra(BROADCAST_STRING_LOCAL_PATH, localFilePath);
        mIntent.putExtra(BROADCAST_BOOL_ISDOWNFILE, isDownFile);


        Message msg = mHandler.obtainMessage();
        msg.what = SEND_BROADCAST_MSG;
        msg.obj = mIntent;
        msg.sendToTarget();
    }
}
