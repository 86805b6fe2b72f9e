/*
 * Holds the string keys, the message code and the status enum shared by CommonDownService and the
 * code that talks to it. KEY_BROADCAST_TIME sets the progress broadcast interval. The BROADCAST_
 * keys name the extras of the status broadcasts the service sends, whose status value is a
 * DOWNLOAD_STATUS.
 */
package com.cm.iot.shareframe.framework.downservice;

public final class CommonDownServiceConstant {

    /**
     * A private constructor, so the class cannot be instantiated.
     */
    private CommonDownServiceConstant()
    {}

    public static final String KEY_DOWN_ORDER_TASK_ID = "key_down_order_task_id";
    public static final String KEY_DOWN_URL = "key_remote_down_url";
    public static final String KEY_LOCAL_FILE_PATH = "key_remote_down_file_path";
    public static final String KEY_DOWN_ORDER_CODE = "key_down_order_code";
    public static final String KEY_IS_DOWN_IN_NOT_WIFI = "key_is_down_in_not_wifi";
    
    /**
     * Read as a long in milliseconds. If absent, it becomes 0 and every progress callback is
     * broadcast.
     */
    public static final String KEY_BROADCAST_TIME = "key_broadcast_time";



    public static final String VALUE_ORDER_CODE_STATUS_CREATE = "value_order_code_status_create";
    public static final String VALUE_ORDER_CODE_STATUS_STOP = "value_order_code_status_stop";
    public static final String VALUE_ORDER_CODE_STATUS_PAUSE = "value_order_code_status_pause";

    /**
     * The Message.what value for queued broadcasts, and the only value DownHanlder acts on.
     */
    public static final int SEND_BROADCAST_MSG = 100;

    public static final String BROADCAST_STRING_REMOTE_URL = "broadcast_string_key_remote_url";
    public static final String BROADCAST_STRING_LOCAL_PATH = "broadcast_string_local_path";
    public static final String BROADCAST_BOOL_ISDOWNFILE = "broadcast_bool_isdownfile";
    /** 下载进度 */
    public static final String BROADCAST_LONG_PROGRESS = "broadcast_long_progress";
    /** 下载总大小 */
    public static final String BROADCAST_LONG_TOTAL = "broadcast_long_total";
    /** 当前下载状态 */
    public static final String BROADCAST_DOWNLOAD_STATUS = "broadcast_download_status";



   /**
    * Put into broadcasts as a Serializable extra. CommonDownService's callbacks send every value
    * except BEGIN_FAIL.
    */
   public enum DOWNLOAD_STATUS {
        BEGIN, //开始
        DOWNLOADING, // 执行中
        FINISH, // 结束 下载完成
        FAIL, // 失败
        AUTO_PAUSE, // 程序自行决定去暂停
        MANUAL_PAUSE, // 手动暂停
        BEGIN_FAIL, // 开始失败
        STOP
    }
	
	
}
