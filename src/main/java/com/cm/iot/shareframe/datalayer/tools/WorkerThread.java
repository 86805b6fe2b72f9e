package com.cm.iot.shareframe.datalayer.tools;

import android.app.Application;

import com.cm.iot.shareframe.commons.util.helper.Tools;
import com.cm.iot.shareframe.commons.util.logger.Logger;
import com.cm.iot.shareframe.datalayer.manager.SdkManager;

import java.util.HashMap;
import java.util.Map;

/**
 * A named background job. It calls its ActionCallBack with the default param map, then sleeps
 * for the time interval (seconds) or until appToForeground() wakes it. With needNetwork it waits
 * while there is no network; with quitOnFinished it ends after one run. One thread per name.
 */
public class WorkerThread extends Thread {
    private static final Map<String, WorkerThread> mWorkers = new HashMap<String, WorkerThread>();

    private Map<String, Object> mDefaultParam;
    private ActionCallBack mJob;
    private int mTimeInterval;
    private boolean mNeedNetwork;
    private boolean mQuitOnFinished;
    private boolean mStarted;
    private boolean mRunAgain;

    private WorkerThread(String name) {
        super(name);
        setDaemon(true);
    }

    public static synchronized WorkerThread workerWithName(String name) {
        WorkerThread worker = mWorkers.get(name);
        if (worker == null) {
            worker = new WorkerThread(name);
            mWorkers.put(name, worker);
        }
        return worker;
    }

    /**
     * Wakes every waiting worker, e.g. when the network is back.
     */
    public static synchronized void appToForeground() {
        for (WorkerThread worker : mWorkers.values()) {
            worker.wake();
        }
    }

    public void setDefaultParam(Map<String, Object> param) {
        mDefaultParam = param;
    }

    public void setJobEntry(ActionCallBack job) {
        mJob = job;
    }

    public void setTimeInterval(int seconds) {
        mTimeInterval = seconds;
    }

    public void setNeedNetwork(boolean needNetwork) {
        mNeedNetwork = needNetwork;
    }

    public void setQuitOnFinished(boolean quitOnFinished) {
        mQuitOnFinished = quitOnFinished;
    }

    /**
     * A worker already running is woken and runs its job once more.
     */
    public void startThread() {
        synchronized (WorkerThread.class) {
            if (mStarted) {
                mRunAgain = true;
                wake();
                return;
            }
            mStarted = true;
        }
        start();
    }

    private synchronized void wake() {
        notifyAll();
    }

    private boolean networkReady() {
        Application app = SdkManager.sharedManager().getApp();
        return !mNeedNetwork || app == null || Tools.isNetworkAvailable(app);
    }

    @Override
    public void run() {
        while (true) {
            if (networkReady()) {
                try {
                    mJob.call(mDefaultParam);
                } catch (Exception e) {
                    Logger.w(getClass(), getName() + ":" + e.getMessage());
                }
                if (mQuitOnFinished) {
                    synchronized (WorkerThread.class) {
                        if (!mRunAgain) {
                            mWorkers.remove(getName());
                            return;
                        }
                        mRunAgain = false;
                    }
                    continue;
                }
            }
            synchronized (this) {
                try {
                    wait(mTimeInterval * 1000L);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
