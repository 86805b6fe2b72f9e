/*
 * Process-wide entry point for file downloads and uploads: a lazily created singleton that must be
 * given a configuration through init before any transfer call, after which it owns one engine
 * built from that configuration. downFile and upFile first check init state, storage, network and
 * arguments, then derive a key from the remote address, the local path and the direction. They
 * then either report a duplicate to the listener or wrap the request in a task and hand it to the
 * engine. The returned key is what stop(taskId, …) later uses to find the task in the engine.
 * destroy drops the engine and configuration so that init can accept a new configuration.
 */
package com.cm.iot.shareframe.datatransfer;

import android.text.TextUtils;

import com.cm.iot.shareframe.commons.util.logger.Logger;
import com.cm.iot.shareframe.datatransfer.SelfException.DuplicateTaskException;
import com.cm.iot.shareframe.datatransfer.assist.keying.DefaultKeyGenerator;
import com.cm.iot.shareframe.datatransfer.assist.keying.IKeyGenerator;
import com.cm.iot.shareframe.datatransfer.listener.IDataProcessListener;
import com.cm.iot.shareframe.datatransfer.utils.EvnUtils;
import com.cm.iot.shareframe.datatransfer.utils.L;

public class DataTransfer {

    private static final String ERROR_INIT_CONFIG_WITH_NULL = "DataTransferManager configuration can not be initialized with null";

    private static final String ERROR_NOT_INIT = "DataTransfer must be init with configuration before using";
    private static final String ERROR_CAN_NOT_WRITE_SDCARD = "DataTransfer find  can not wirte or read sdcard";
    private static final String ERROR_NOT_NETWORK = "DataTransfer find not net work";

    private static final String ERROR_DOWN_PARAM_WITH_NULL = "DataTransferManager downFile param is null";
    private static final String ERROR_DOWN_IDATAPROCESSOR_WITH_NULL = "DataProcessOptions  IDataProcessor is null";



    static final String LOG_INIT_CONFIG = "Initialize DataTransferManager with configuration";
    static final String LOG_DESTROY = "Destroy DataTransfer";

    private static final String WARNING_RE_INIT_CONFIG = "Try to initialize DataTransferManager which had already been initialized before. " + "To re-init DataTransferManager with new configuration call DataTransferManager.destroy() at first.";

    private static final String TAG = "DataTransfer";
    /**
     * volatile so that double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile DataTransfer instance;
    private DataTransferEngine engine;

    private DataTransferConfiguration configuration;

    /**
     * The outer null test avoids taking the class lock on every call; the inner test stops two
     * threads that both saw null from creating two instances.
     */
    public static DataTransfer getInstance() {
        if (instance == null) {
            synchronized (DataTransfer.class) {
                if (instance == null) {
                    instance = new DataTransfer();
                }
            }
        }
        return instance;
    }

    /**
     * Protected rather than private, so the class can be subclassed; getInstance itself only ever
     * creates the base class.
     */
    protected DataTransfer() {
    }


    /**
     * must be called with a {@link DataTransferConfiguration configuration}  </br>
     * init only once.see{@link DataTransferConfiguration}
     *
     * @param configuration {@linkplain DataTransferConfiguration value}
     * @throws IllegalArgumentException
     */
    public synchronized void init(DataTransferConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException(ERROR_INIT_CONFIG_WITH_NULL);
        }
        // A second init is ignored with a warning, and the first engine and configuration stay in
        // place until destroy clears them.
        if (this.configuration == null) {
            L.d(LOG_INIT_CONFIG);
            engine = new DataTransferEngine(configuration);
            this.configuration = configuration;
        } else {
            L.w(WARNING_RE_INIT_CONFIG);
        }
    }

    /**
     * Resets {@link DataTransfer} singleton instance. Call it if you want to init new configuration.
     */
    public void destroy() {
        if (configuration != null) {
            L.d(LOG_DESTROY);
        }
        // Stopping the engine shuts down its executor only when the library built it, and clears
        // its task and lock maps.
        if (engine != null) {
            stop();
        }
        engine = null;
        configuration = null;
    }

    public void stop() {
        // Relies on init having run: engine is used here without the checkConfiguration call that
        // the transfer methods make.
        engine.stop();
    }

    /**
     * Returns <b>true</b> - if {@link DataTransfer} is inited, <b>false</b> - otherwise
     */
    public boolean isInited() {
        return configuration != null;
    }

    /**
     * Checks whether {@link DataTransfer} inited
     *
     * @throws IllegalStateException if {@link #init(DataTransferConfiguration)} method wasn't called before
     */
    private void checkConfiguration() {
        if (configuration == null) {
            throw new IllegalStateException(ERROR_NOT_INIT);
        }
    }

    /**
     * Both failures throw IllegalStateException, so callers of downFile and upFile must expect it
     * when storage is not writable or no network is available. The network test reads the context
     * from configuration, so this must run after checkConfiguration.
     */
    private void checkEvn() {
        if (!EvnUtils.isSdCanWrite()) {
            throw new IllegalStateException(ERROR_CAN_NOT_WRITE_SDCARD);
        }
        if (!EvnUtils.isNetworkAvailable(this.configuration.context)) {
            throw new IllegalStateException(ERROR_NOT_NETWORK);
        }
    }

    /**
     * <b>下载文件到本地</b></br>
     * <i>异步执行下载任务，实时性通知down的过程</i></br>
     * 了解{@link IDataProcessListener} 和{@link DataProcessOptions}
     *
     * @param remoteUrl         源文件地址（如http地址
     * @param saveFileLocal     保存的文件本地存储地址
     * @param listener          异步事件通知接口
     * @return 异步任务的key
     */
    public String downFile(String remoteUrl, String saveFileLocal, IDataProcessListener listener) {
        // Passing null options makes the four-argument overload substitute the simple download
        // option.
        return downFile(remoteUrl, saveFileLocal, listener, null);
    }

    /**
     * <b>下载文件到本地</b></br>
     * <i>同步提交下载任务</i></br>
     * 参考downFile 异步方法
     *
     * @param remoteUrl         源文件地址（如http地址
     * @param saveFileLocal     保存的文件本地存储地址
     * @param listener          异步事件通知接口
     * @param dataProcessOptions 获取文件后的处理，在DataProcessOptions中配置
     * @return
     */
    public String downFileSyn(String remoteUrl, String saveFileLocal, IDataProcessListener listener, DataProcessOptions dataProcessOptions) {
        synchronized (DataTransfer.class) {
            // Holding the class lock serialises this call with other downFileSyn and upFileSyn
            // calls and with singleton creation; the transfer itself still runs on the engine's
            // executor, so only validation and submission are serialised.
            return downFile(remoteUrl, saveFileLocal, listener, dataProcessOptions);
        }
    }

    /**
     * <b>下载文件到本地</b></br>
     * <i>异步执行下载任务，实时性通知down的过程</i></br>
     * 了解{@link IDataProcessListener} 和{@link DataProcessOptions}
     *
     * @param remoteUrl          源文件地址（如http地址
     * @param saveFileLocal     保存的文件本地存储地址
     * @param listener          异步事件通知接口
     * @param dataProcessOptions 获取文件后的处理，在DataProcessOptions中配置
     * @return 异步任务的key
     */
    public String downFile(String remoteUrl, String saveFileLocal, IDataProcessListener listener, DataProcessOptions dataProcessOptions) {
        checkConfiguration();
        checkEvn();
        if (TextUtils.isEmpty(remoteUrl) || TextUtils.isEmpty(saveFileLocal)) {
            throw new IllegalArgumentException(ERROR_DOWN_PARAM_WITH_NULL);
        }
        // Non-null options must carry a processor, while null options are replaced by defaults, so
        // the two cases are checked separately and in this order.
        if(dataProcessOptions != null && dataProcessOptions.getIDataProcessor() == null){
            throw new IllegalArgumentException(ERROR_DOWN_IDATAPROCESSOR_WITH_NULL);
        }
        if (dataProcessOptions == null) {
            dataProcessOptions = DataProcessOptions.createSimpleDownOption();
        }

        IKeyGenerator keyGenerator = new DefaultKeyGenerator();
        // The direction flag (true here, false in upFile) is passed in with the URL and path when
        // the key is generated.
        String dataProcessKey = keyGenerator.generate(remoteUrl, saveFileLocal, true);
        // A duplicate does not throw. It is only logged and reported to the listener, if one was
        // given, and the generated key is still returned; since haveExist found that key in the
        // engine, stop(key) reaches the task already running.
        if(engine.haveExist(dataProcessKey)){
            Logger.w(TAG, "已经有相同的下载任务还没有执行结束，请不要重复执行相同的任务");
            if (listener != null) {
                listener.onNotifyPostFail(remoteUrl ,saveFileLocal,true,new DuplicateTaskException("已经有相同的下载任务还没有执行结束，请不要重复执行相同的任务"));
            }
        }else {

            // The lock comes from the engine's per-key map, so tasks with the same key share one
            // ReentrantLock while that map entry is alive.
            DataProcessInfo dataProcessInfo = new DataProcessInfo(remoteUrl, saveFileLocal, listener, dataProcessOptions,true,engine.getLockForUri(dataProcessKey),dataProcessKey);
            DataTransferTask task = new DataTransferTask(engine,dataProcessInfo);
            engine.submit(task);
            // The task id becomes the return value because the engine registers the task under
            // getTaskId() and stop looks tasks up by that id.
            dataProcessKey = task.getTaskId();
        }

        return dataProcessKey;
    }

    /**
     * <b>上传文件</b></br>
     * <i>同步提交上传任务</i></br>
     * 参考upFile 异步方法
     *
     * @param remoteUrl          目标上传地址
     * @param wantUpFilePath    想上传地址
     * @param listener          异步事件通知接口
     * @param option              获取文件后的处理，在DataProcessOptions中配置
     * @param isDeleteAfterUpFile 是否上传完成后删除文件
     * @return
     */
    public String upFileSyn(String remoteUrl, String wantUpFilePath, IDataProcessListener listener, DataProcessOptions option, boolean isDeleteAfterUpFile) {
        synchronized (DataTransfer.class) {
            // As in downFileSyn, the class lock covers only validation and submission, not the
            // upload itself.
            return upFile(remoteUrl, wantUpFilePath, listener, option, isDeleteAfterUpFile);
        }
    }

    /**
     * <b>上传文件</b></br>
     * <i>上传文件地址</i></br>
     * 了解{@link IDataProcessListener} 和{@link DataProcessOptions}
     *
     * @param remoteUrl          目标上传地址
     * @param wantUpFilePath    想上传地址
     * @param listener          异步事件通知接口
     * @param option              获取文件后的处理，在DataProcessOptions中配置
     * @param isDeleteAfterUpFile 是否上传完成后删除文件
     * @return 异步任务的key
     */
    public String upFile(String remoteUrl, String wantUpFilePath, IDataProcessListener listener, DataProcessOptions option, boolean isDeleteAfterUpFile) {
        checkConfiguration();
        checkEvn();
        // Uploads have no default options: unlike downFile, null options or a missing processor
        // are rejected with IllegalArgumentException.
        if(option == null || option.getIDataProcessor() == null){
            throw new IllegalArgumentException("上传文件，一定需要自定义option,并且上传处理句柄不能为空");
        }
        IKeyGenerator keyGenerator = new DefaultKeyGenerator();
        String dataProcessKey = keyGenerator.generate(remoteUrl, wantUpFilePath, false);
        if(engine.haveExist(dataProcessKey)){
            Logger.w(TAG, "已经有相同的上传任务还没有执行结束，请不要重复执行相同的任务");
            if (listener != null) {
                listener.onNotifyPostFail(remoteUrl ,wantUpFilePath,false,new DuplicateTaskException("已经有相同的上传任务还没有执行结束，请不要重复执行相同的任务"));
            }
        }else {
            DataProcessInfo dataProcessInfo = new DataProcessInfo(remoteUrl, wantUpFilePath, listener, option,false,engine.getLockForUri(dataProcessKey),dataProcessKey);
            // The delete-after-upload flag goes to the task directly, not into DataProcessInfo.
            DataTransferTask task = new DataTransferTask(engine,dataProcessInfo,isDeleteAfterUpFile);
            engine.submit(task);
            dataProcessKey = task.getTaskId();

        }
        return dataProcessKey;

    }

    /**
     * 终止一个正在运行 的文件下载，上传任务，根据返回key 去匹配
     * 同时删除未下载完成数据
     *
     * @param taskId
     * @return
     */
    public boolean stop(String taskId) {
        // The one-argument form always discards partial data, because true makes the engine call
        // stop on the task rather than pause.
        return stop(taskId,true);
    }

    /**
     * 终止一个正在运行 的文件下载，上传任务，根据返回key 去匹配
     *  @param taskId
     * @param isDeleteTempFile 是否删除未下载完成数据
     * @return
     */
    public boolean stop(String taskId, boolean isDeleteTempFile) {
        // An empty id returns false before the init check, so this call does not throw before init
        // when the id is empty.
        if (TextUtils.isEmpty(taskId)) {
            Logger.w(TAG, "want stop task find taskId is null or empty");
            return false;
        } else {
            checkConfiguration();
            Logger.w(TAG, "begin ----------- stop task find taskId is " + taskId + " isDeleteTempFile " + isDeleteTempFile);
            // The engine returns true even when no task matches the id; it returns false only when
            // stopping the task throws.
            return engine.stopTask(taskId, isDeleteTempFile);
        }
    }


}
