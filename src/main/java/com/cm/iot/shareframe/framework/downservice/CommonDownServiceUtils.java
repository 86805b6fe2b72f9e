package com.cm.iot.shareframe.framework.downservice;

public final class CommonDownServiceUtils {
    /**
     * 产生一个任务ID
     *
     * @param downUrl  下载地址
     * @param savePath 本地存储地址
     * @return 任务ID 不做url校验
     */
    public static String generateTaskId(String downUrl, String savePath) {
        return CommonDownServiceHelper.generateTaskId(downUrl, savePath);
    }
}
