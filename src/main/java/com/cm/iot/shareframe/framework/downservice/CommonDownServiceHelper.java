/*
 * Static helpers that turn Intent extras into DownBean download tasks, keep them in a map the
 * caller owns and passes in, keyed by task ID, drive them through the DataTransfer singleton, and
 * report status changes as Intents posted to a Handler. dealWithOrder handles a single command: it
 * finds or creates the task for the Intent, then starts, pauses or stops it by order code.
 * dealWifi, dealMobile and dealNetworkUnused sweep the whole map when the network changes,
 * starting or auto-pausing each task by its status and its non-wifi flag. initializeDown
 * configures the DataTransfer instance that startTask, pauseTask and stopTask call.
 */
package com.cm.iot.shareframe.framework.downservice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cm.iot.shareframe.commons.util.logger.Logger;
import com.cm.iot.shareframe.core.restful.LogHandler;
import com.cm.iot.shareframe.datatransfer.DataProcessOptions;
import com.cm.iot.shareframe.datatransfer.DataTransfer;
import com.cm.iot.shareframe.datatransfer.DataTransferConfiguration;
import com.cm.iot.shareframe.datatransfer.download.BaseFileDownLoader;
import com.cm.iot.shareframe.datatransfer.listener.IDataProcessListener;

import java.util.Iterator;
import java.util.Map;

/**
 * The Helper of CommonDownService
 */

public final class CommonDownServiceHelper {
    private static final String TAG = "CommonDownServiceHelper";

    /**
     * Not instantiable; every member is static and all task state lives in the map and beans
     * passed in.
     */
    private CommonDownServiceHelper() {
    }

    /**
     * 判断下载数据是否合法，合法的才会进一步存储下载队列中，才可进行下载
     *
     * @param downUrl  下载地址，不同url则定义为不同的下载，例如 http://203.0.113.10/b?t=&p=&q=参数
     * @param savePath 存储地址，相同本地地址将被看做同一下载，例如 /data/data/包名/xxx/abc.jpg
     * @return true数据合法 false不是合法的下载数据
     */
    public static boolean isValidData(String downUrl, String savePath) {
        boolean result = true;
        // Only emptiness is checked, not URL or path format, so ("", "/a/b.jpg") is invalid but
        // ("x", "y") is valid.
        if (TextUtils.isEmpty(downUrl)
                || TextUtils.isEmpty(savePath)) {
            result = false;
        }
        // Logged at warn level on every call, for valid results too.
        Logger.w(TAG, "判断当前下载数据是否有效" + result);
        return result;
    }

    /**
     * 产生一个任务ID
     *
     * @param downUrl  下载地址
     * @param savePath 本地存储地址
     * @return 任务ID 不做url校验
     */
    public static String generateTaskId(String downUrl, String savePath) {
        return downUrl + "||" + savePath;
    }

    /**
     * Get 获取下载操作代码
     */
    public static String getOrderCode(Intent intent) {
        if (intent == null) {
            // No Intent means no order code; dealWithOrder then performs no action.
            return null;
        }
        return intent.getStringExtra(
                CommonDownServiceConstant.KEY_DOWN_ORDER_CODE);
    }

    /**
     * Get 获取任务ID
     *
     * @param intent Intent参数
     * @return 任务Id
     */
    public static String getTaskId(Intent intent) {
        if (intent == null) {
            return null;
        }
        return intent.getStringExtra(
                CommonDownServiceConstant.KEY_DOWN_ORDER_TASK_ID);
    }

    /**
     * Parse获取下载任务bean，数据无效时返回null
     */
    public static DownBean parseCreateOrder(Intent intent) {
        // Stays null for a null Intent or when the URL or path extra is empty, so callers must
        // null-check the result.
        DownBean downBean = null;
        if (intent != null) {
            String downUrl = intent.getStringExtra(
                    CommonDownServiceConstant.KEY_DOWN_URL);
            String savePath = intent.getStringExtra(
                    CommonDownServiceConstant.KEY_LOCAL_FILE_PATH);
            // A missing non-wifi extra defaults to false, so such a task waits for wifi.
            boolean isDownFile = intent.getBooleanExtra(
                    CommonDownServiceConstant.KEY_IS_DOWN_IN_NOT_WIFI, false);
            // The ID is built before validation only so it can be logged; for invalid data it is
            // discarded.
            String taskId = CommonDownServiceHelper.generateTaskId(downUrl, savePath);
            boolean isValidData = CommonDownServiceHelper.isValidData(downUrl, savePath);
            Logger.w(TAG, "收到一个创建下载的任务，"
                    + "地址是" + downUrl
                    + " 本地存储是 " + savePath
                    + " 非wifi是否下载 " + isDownFile
                    + " taskId " + taskId
                    + " 当前下载参数是否有效 " + isValidData);
            if (isValidData) {
                downBean = new DownBean();
                downBean.setDownUrl(downUrl);
                downBean.setDownInNotWifi(isDownFile);
                downBean.setLocalPath(savePath);
                downBean.setTaskId(taskId);
                // New tasks start in WAIT, which the network sweeps treat as eligible to start.
                downBean.setStatus(DownBean.DOWN_STATUS.WAIT);
            }
        }
        return downBean;
    }

    /**
     * 判断任务是否已经存在
     * @param taskId 任务Id
     * @param mTaskMap 任务队列
     */
    public static boolean isExistTask(String taskId,
                                      Map<String, DownBean> mTaskMap) {
        boolean result = false;
        // Empty ID, null map or empty map all give false; containsKey means a key mapped to null
        // still counts as existing.
        if (!TextUtils.isEmpty(taskId)) {
            if (mTaskMap != null && !mTaskMap.isEmpty()) {
                if (mTaskMap.containsKey(taskId)) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * 设置任务状态
     * @param taskId 任务Id
     * @param mTaskMap 任务队列
     * @param down_status 任务状态
     */
    public static boolean setTaskStatus(String taskId,
                                        Map<String, DownBean> mTaskMap,
                                        DownBean.DOWN_STATUS down_status) {
        boolean result = false;
        // A null status is rejected before any lookup, leaving the task unchanged.
        if (down_status == null) {
            return result;
        }
        /**
         * 获取当前任务
         */
        boolean isExist = CommonDownServiceHelper.isExistTask(taskId, mTaskMap);
        if (isExist) {
            DownBean downBean = mTaskMap.get(taskId);
            // A key present but mapped to null gives false.
            if (downBean != null) {
                downBean.setStatus(down_status);
                result = true;
            }
        }
        return result;
    }
    /**
     * 从任务管理中移除某一任务
     * @param taskId 任务Id
     * @param mTaskMap 任务队列
     * @return true 移除成功 false 任务根本不存在，无法移除
     */
    public static boolean removeTask(String taskId,
                                     Map<String, DownBean> mTaskMap) {
        // Only the map entry is removed; a running transfer is not stopped here, so call stopTask
        // first if that is needed.
        boolean result = true;
        /**
         * 获取当前任务
         */
        boolean isExist = CommonDownServiceHelper.isExistTask(taskId, mTaskMap);
        if (isExist) {
            mTaskMap.remove(taskId);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * 添加某一任务到任务管理列表中
     *
     * @param downBean 任务数据
     * @param mTaskMap 任务队列
     * @return 添加任务成功
     */
    public static boolean addTask(DownBean downBean, Map<String, DownBean> mTaskMap) {
        boolean result = false;
        // Duplicates are detected by task ID: the existing entry is kept, the new bean is not
        // stored, and false is returned.
        if (downBean == null || mTaskMap == null) {
            return result;
        }
        /**
         * 获取当前任务
         */
        boolean isExist = CommonDownServiceHelper.isExistTask(downBean.getTaskId(), mTaskMap);
        if (isExist) {
            /**
             * 任务存在，不做处理
             */
            Logger.w(TAG, "任务已经存在，不能重复添加" + downBean.toString());
        } else {
            /**
             * 不存在，添加到队列中
             */
            mTaskMap.put(downBean.getTaskId(), downBean);
            result = true;
        }
        return result;
    }

    /**
     * 启动任务，要求记录下载管理Id，便于暂停或者停止时操作使用
     *
     * @param downBean 任务数据
     * @return 启动任务成功 true 启用成功 false 启动失败
     */
    public static boolean startTask(DownBean downBean,
                                    IDataProcessListener listener,
                                    DataProcessOptions options) {
        boolean result = false;
        /**
         * 启动下载
         */
        if (downBean != null) {
            String downloadManagerId;
            try {
                // The handle returned by downFile is stored on the bean because pauseTask and
                // stopTask pass it back to DataTransfer.stop.
                downloadManagerId = DataTransfer.getInstance().downFile(
                        downBean.getDownUrl(),
                        downBean.getLocalPath(),
                        listener,
                        options);
                downBean.setDownManagerId(downloadManagerId);
            } catch (IllegalStateException e) {
                // Only IllegalStateException is turned into START_FAIL and false; any other
                // exception from downFile propagates to the caller.
                downBean.setStatus(DownBean.DOWN_STATUS.START_FAIL);
                return result;
            }
            // DOWNING is set only after downFile returns, so a failed start never shows as
            // running.
            downBean.setStatus(DownBean.DOWN_STATUS.DOWNING);
            Logger.i(TAG, "启动任务下载:" + downBean.toString());
            result = true;
        }
        return result;
    }

    /**
     * 停止任务下载
     *
     * @param downBean 任务数据
     * @return 停止任务成功 true 停止成功 false 停止失败
     */
    public static boolean stopTask(DownBean downBean) {
        // Returns true for any non-null bean; the outcome of DataTransfer.stop is not checked.
        boolean result = true;

        /**
         * 停止下载
         */
        if (downBean == null) {
            result = false;
        } else {
            // The second argument is true here and false in pauseTask, which is how DataTransfer
            // tells a stop from a pause on the same handle.
            DataTransfer.getInstance().stop(downBean.getDownManagerId(), true);
            downBean.setStatus(DownBean.DOWN_STATUS.STOP);
            Logger.i(TAG, "停止下载任务:" + downBean.toString());
        }
        return result;
    }

    /**
     * 暂停任务下载
     *
     * @param downBean 任务数据
     * @param isAfter  自动暂停还是手动暂停 true 自动 false 手动
     * @return 暂停任务成功 true 暂停成功 false 暂停失败
     */
    public static boolean pauseTask(DownBean downBean, boolean isAfter) {
        boolean result = false;

        /**
         * 暂停下载
         */
        if (downBean != null) {
            DataTransfer.getInstance().stop(downBean.getDownManagerId(), false);
            // AUTO_PAUSE comes from network sweeps and is restarted by dealWifi and dealMobile;
            // MANUAL_PAUSE comes from a pause order and is restarted only by a new create order.
            if (isAfter) {
                downBean.setStatus(DownBean.DOWN_STATUS.AUTO_PAUSE);
            } else {
                downBean.setStatus(DownBean.DOWN_STATUS.MANUAL_PAUSE);
            }
            Logger.i(TAG, "暂停下载任务:" + downBean.toString());
            result = true;
        }
        return result;
    }

    /**
     * 初始化下载框架
     *
     * @return 初始化下载成功 true 初始化成功 false 初始化失败
     */
    public static boolean initializeDown(Context context) {
        boolean result = true;

        // A null Context gives false without touching DataTransfer.
        if (context == null) {
            result = false;
        } else {
            DataTransferConfiguration config = new DataTransferConfiguration.Builder(context)
                    .fileDownloader(new BaseFileDownLoader(context))
                    .handler(new Handler())
                    .build();
            DataTransfer.getInstance().init(config);
            Logger.i(TAG, "初始化下载");
            result = true;
        }
        return result;
    }

    /**
     * 处理命令,创建任务，暂停任务，停止任务
     *
     * @param intent Intent下载创建数据
     * @return 处理命令成功 true 成功 false 失败
     */
    public static boolean dealWithOrder(Intent intent,
                                        Map<String, DownBean> mTaskMap,
                                        IDataProcessListener listener,
                                        Handler handler,
                                        Intent intentMain,
                                        DataProcessOptions options) {
        // Worked case: no map entry matches the task-ID extra, the Intent carries URL U, path P
        // and order CREATE; a bean "U||P" is parsed, added in WAIT and started. A later pause
        // reaches that bean only if its task-ID extra is exactly "U||P".
        boolean result = false;
        if (intent == null || mTaskMap == null) {
            Logger.e(TAG,"dealWithOrder:参数不能为null.");
            return result;
        }
        //1.0 解析数据
        Boolean hasTask = false;
        DownBean db ;
        String taskIdOrder = CommonDownServiceHelper.getTaskId(intent);
        // Only a task-ID extra that matches a map key reuses the stored bean and marks hasTask;
        // otherwise the Intent is parsed as a new task.
        if(mTaskMap.containsKey(taskIdOrder)){
            db = mTaskMap.get(taskIdOrder) ;
            hasTask = true;
        }else {
            db = CommonDownServiceHelper.parseCreateOrder(intent);
            // addTask's result is ignored; if it rejects the bean, db is still the freshly parsed
            // object.
            CommonDownServiceHelper.addTask(db, mTaskMap);
        }
        // db is null here only when parsing found no valid URL and path, and that case returns
        // false.
        if(db == null){
            Logger.e(TAG,"dealWithOrder:db =null.");
        }else{
            String orderCoder = CommonDownServiceHelper.getOrderCode(intent);
            // A null order code does nothing further and still returns true, leaving a newly added
            // task in WAIT.
            if (orderCoder != null) {
                Logger.e(TAG,"dealWithOrder:db ="+db.getTaskId() +" orderCoder="+orderCoder);
                if (TextUtils.equals(orderCoder, CommonDownServiceConstant.VALUE_ORDER_CODE_STATUS_CREATE)) {
                    // A repeated create on a task already DOWNING succeeds without restarting it;
                    // a create on a stored task in any other status restarts it through startTask.
                    if(hasTask && db.getStatus() == DownBean.DOWN_STATUS.DOWNING){
                        return true;
                    }
                    if( !CommonDownServiceHelper.startTask(db, listener,options)) {
                        // On a failed start the bean is START_FAIL, so the posted Intent carries
                        // BEGIN_FAIL; a successful start here posts nothing.
                        CommonDownServiceHelper.sendBroadCast(db,handler,intentMain);
                        return result;
                    }
                } else if (TextUtils.equals(orderCoder, CommonDownServiceConstant.VALUE_ORDER_CODE_STATUS_PAUSE)) {
                     if(!CommonDownServiceHelper.pauseTask(db,false)){
                         return result;
                     }
                } else if (TextUtils.equals(orderCoder, CommonDownServiceConstant.VALUE_ORDER_CODE_STATUS_STOP)) {
                    if(!CommonDownServiceHelper.stopTask(db)){
                        return result;
                    }
                }
            }
            // Reached after a successful start, pause or stop and also for an unrecognised order
            // code.
            result = true;
        }
         return result;
    }


    /**
     * 来wifi时，所有暂停或等待的任务开始下载
     */
    public static void dealWifi(Map<String, DownBean> mTaskMap, IDataProcessListener listener,
                                      Handler handler,
                                      Intent intentMain,
                                      DataProcessOptions options) {
        if (mTaskMap == null) {
            LogHandler.e(TAG, "dealWifi 参数不能为null");
            return;
        }
        LogHandler.e(TAG, "wifi下，所有暂停或等待的线程开始下载");
        Iterator<Map.Entry<String, DownBean>> entries = mTaskMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, DownBean> entry = entries.next();
            DownBean db = entry.getValue();
            // On wifi the non-wifi flag is irrelevant; AUTO_PAUSE, WAIT and START_FAIL tasks are
            // started, while MANUAL_PAUSE, STOP and DOWNING tasks are left alone.
            if (db.getStatus() == DownBean.DOWN_STATUS.AUTO_PAUSE
                    || db.getStatus() == DownBean.DOWN_STATUS.WAIT
                    || db.getStatus() == DownBean.DOWN_STATUS.START_FAIL) {
                if ( startTask(db, listener, options)) {
                    // Two messages per started task: first BEGIN, then sendBroadCast, which adds
                    // no status extra for DOWNING, so the second Intent carries only the task
                    // fields.
                    sendBeginBroadCast(db,handler,intentMain);
                    sendBroadCast(db,handler,intentMain);
                }
            }
        }
    }

    /**
     * 移动网络下，允许非wifi下载的暂停或等待任务开始下载，不允许非wifi下载的正在下载任务自动暂停
     */
    public static void dealMobile(Map<String, DownBean> mTaskMap,
                                  IDataProcessListener listener,
                                  Handler handler,
                                  Intent intentMain,
                                  DataProcessOptions options) {
        if (mTaskMap == null) {
            LogHandler.e(TAG, "dealWifi 参数不能为null");
            return;
        }
        LogHandler.e(TAG, "有网络，非wifi下，允许非wifi下载的暂停或等待线程下载，不允许非wifi下载的线程停止下载");
        Iterator<Map.Entry<String, DownBean>> entries = mTaskMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, DownBean> entry = entries.next();
            DownBean db = entry.getValue();
            // Only tasks allowed on mobile data are started; the others keep waiting for dealWifi.
            if (db.getDownInNotWifi()
                    && (db.getStatus() == DownBean.DOWN_STATUS.AUTO_PAUSE
                    || db.getStatus() == DownBean.DOWN_STATUS.WAIT
                    || db.getStatus() == DownBean.DOWN_STATUS.START_FAIL)) {
                if ( startTask(db, listener, options)) {
                    sendBeginBroadCast(db,handler,intentMain);
                    sendBroadCast(db,handler,intentMain);
                }
            }

            // Runs after the start check in the same pass, but a task started there has the
            // non-wifi flag set, so it can never be paused here.
            if ( !db.getDownInNotWifi()
                    &&  db.getStatus() == DownBean.DOWN_STATUS.DOWNING) {
                    // Auto-paused rather than manually paused, so the next dealWifi restarts it;
                    // the broadcast is sent without checking the result, which is true for any
                    // non-null bean.
                    pauseTask(db, true);
                    sendBroadCast(db,handler,intentMain);
            }
        }
    }

    /**
     * 无网络下，正在下载的任务自动暂停
     */
    public static void dealNetworkUnused(Map<String, DownBean> mTaskMap,
                                         Handler handler,
                                         Intent intentMain) {
        if (mTaskMap == null) {
            LogHandler.e(TAG, "dealWifi 参数不能为null");
            return;
        }
        LogHandler.e(TAG, "无网络，正在下载的线程停止！");
        Iterator<Map.Entry<String, DownBean>> entries = mTaskMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, DownBean> entry = entries.next();
            DownBean db = entry.getValue();
            // Only running tasks change, to AUTO_PAUSE; waiting, paused, stopped and failed tasks
            // keep their status.
            if (db.getStatus() == DownBean.DOWN_STATUS.DOWNING) {
                if ( CommonDownServiceHelper.pauseTask(db, true)) {
                    sendBroadCast(db,handler,intentMain);
                }
            }
        }
    }


    /**
     * 发送状态广播（暂停或启动失败）
     */
    public static void sendBroadCast(DownBean db,Handler handler,Intent intent){
        // Without a Handler nothing is posted.
        if(db == null || handler == null){
            return ;
        }
        Intent myIntent =  getNewIntent(db);
        // Only AUTO_PAUSE, MANUAL_PAUSE and START_FAIL (sent as BEGIN_FAIL) add a status extra;
        // for STOP, WAIT or DOWNING the Intent carries just the task fields.
        if(db.getStatus() == DownBean.DOWN_STATUS.AUTO_PAUSE){
            myIntent.putExtra(
                    CommonDownServiceConstant.BROADCAST_DOWNLOAD_STATUS,
                    CommonDownServiceConstant.DOWNLOAD_STATUS.AUTO_PAUSE);
        }

        if(db.getStatus() == DownBean.DOWN_STATUS.MANUAL_PAUSE){
            myIntent.putExtra(
                    CommonDownServiceConstant.BROADCAST_DOWNLOAD_STATUS,
                    CommonDownServiceConstant.DOWNLOAD_STATUS.MANUAL_PAUSE);
        }

        if(db.getStatus() == DownBean.DOWN_STATUS.START_FAIL){
            myIntent.putExtra(
                    CommonDownServiceConstant.BROADCAST_DOWNLOAD_STATUS,
                    CommonDownServiceConstant.DOWNLOAD_STATUS.BEGIN_FAIL);
        }

        // obtainMessage ties the message to this Handler, so sendToTarget queues it there; the
        // code handling SEND_BROADCAST_MSG receives the Intent as msg.obj.
        Message msg = handler.obtainMessage();
        msg.what = CommonDownServiceConstant.SEND_BROADCAST_MSG;
        msg.obj = myIntent;
        msg.sendToTarget();
    }

    /**
     * 发送开始广播
     */
    public static void sendBeginBroadCast(DownBean db,Handler handler,Intent intent){
        if(db == null || handler == null){
            return ;
        }
        Intent myIntent =  getNewIntent(db);
        myIntent.putExtra(
                CommonDownServiceConstant.BROADCAST_DOWNLOAD_STATUS,
                CommonDownServiceConstant.DOWNLOAD_STATUS.BEGIN);

        Message msg = handler.obtainMessage();
        msg.what = CommonDownServiceConstant.SEND_BROADCAST_MSG;
        msg.obj = myIntent;
        msg.sendToTarget();
    }

    /**
     * 获取新的intent
     */
    public static Intent getNewIntent(DownBean db){
        Intent intent = new Intent();
        if(db != null){
            // The action is set to the task ID so receivers can filter status Intents for one
            // task; a null bean yields an empty Intent.
            intent.setAction(db.getTaskId()) ;
            intent.putExtra(CommonDownServiceConstant.BROADCAST_STRING_REMOTE_URL,
                    db.getDownUrl());
            intent.putExtra(CommonDownServiceConstant.BROADCAST_STRING_LOCAL_PATH, db.getLocalPath());
            intent.putExtra(CommonDownServiceConstant.BROADCAST_BOOL_ISDOWNFILE,
                    db.getDownInNotWifi());
        }
        return intent;
    }
}
