/*
 * Sets up log4j on Android through one shared LogConfigurator whose defaults are root level ALL,
 * logcat output on and file output off. init must run first: it resolves the app's external
 * smartcan directory and points the log file at its logs subfolder. configure then applies an
 * optional log.properties override from that directory and activates the configuration. The public
 * setters and getters read and change the same configurator state that configure applies.
 * moveBackupLogs zips every file in the logs folder whose name starts with the log file name into
 * a new timestamped archive, then deletes the rotated backups.
 */
package com.cm.iot.shareframe.framework.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cm.iot.shareframe.commons.util.helper.DateUtil;
import com.cm.iot.shareframe.commons.util.language.StringUtils;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Level;
import org.apache.log4j.helpers.OptionConverter;

public class ConfigureLog4J {
    /**
     * Chunk size in bytes for copying each log file into the zip stream.
     */
    private static final int BUFFER = 1024;
    private static final String DEFAULT_LOG_FILE_NAME = "smartcan.log";
    private static final String LOG_DIR_NAME = "logs";
    private static final String LOG_PROPERTIES = "log.properties";

    private static final String PROPERTY_LEVEL = "Level";
    private static final String PROPERTY_MAX_BACKUP_SIZE = "MaxBackupSize";
    private static final String PROPERTY_MAX_FILE_SIZE = "MaxFileSize";
    private static final String PROPERTY_USE_FILE_APPENDER = "UseFileAppender";
    private static final String PROPERTY_USE_LOG_CAT_APPENDER = "UseLogCatAppender";
    private static final String SMARTCAN_DIR_NAME = "smartcan";
    private static final String TAG = "ConfigureLog4J";
    private static final String ZIP_EXT = ".zip";

    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static ConfigureLog4J mInstance;

    Context mContext;
    /**
     * The app-specific external directory resolved by init; both log.properties and the logs
     * folder live under it.
     */
    File mSmartcanFileDir;

    /**
     * Holds every logging setting; the public setters and getters below delegate to it.
     */
    final LogConfigurator logConfigurator = new LogConfigurator();

    /**
     * Private so that instances come only from getInstance; until a setter or properties file
     * changes them, everything is logged to logcat only.
     */
    private ConfigureLog4J() {
        setRootLevel(Level.ALL);
        setUseFileAppender(false);
        setUseLogCatAppender(true);
    }

    public static ConfigureLog4J getInstance() {
        if (mInstance == null) {
            mInstance = new ConfigureLog4J();
        }
        return mInstance;
    }

    public void init(Context context) {
        mContext = context;

        mSmartcanFileDir = mContext.getExternalFilesDir(SMARTCAN_DIR_NAME);

        // Ensures the logs folder exists before log4j opens a file inside it, giving a path such
        // as <external>/smartcan/logs/smartcan.log.
        File logDir = new File(mSmartcanFileDir + File.separator + LOG_DIR_NAME);
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        logConfigurator.setFileName(logDir.getAbsolutePath() + File.separator +DEFAULT_LOG_FILE_NAME);
    }

    /**
     * Consults only the fixed log.properties in the smartcan directory; if that file is present,
     * it is loaded and overrides the current settings.
     */
    private void loadDefaultFileConfigure() {
        Log.d(TAG, "loadDefaultFileConfigure start");
        File configFile = new File(mSmartcanFileDir,LOG_PROPERTIES);
        if (configFile.exists()) {
            Log.w(TAG,"存在配置文件，强制加载文件："+configFile.getAbsolutePath());
            loadConfigure(configFile.getAbsolutePath());
        } else {
            Log.d(TAG, "no configFile");
        }
        Log.d(TAG, "loadDefaultFileConfigure end");
    }

    private void loadConfigure(String configFileName) {
        Log.d(TAG, "loadConfigure start");
        File smartcanlogConfigFile = new File(configFileName);
        if (smartcanlogConfigFile.exists()) {
            Properties pro = new Properties();
            // An open or read failure is only logged, and no setter runs until the whole file has
            // loaded.
            try (FileInputStream in = new FileInputStream(smartcanlogConfigFile)) {
                pro.load(in);
                // Level.toLevel keeps the current root level when Level is missing or
                // unrecognised, so Level=FOO leaves ALL in place.
                setRootLevel(Level.toLevel(pro.getProperty(PROPERTY_LEVEL), logConfigurator.getRootLevel()));
                // Boolean.parseBoolean yields false for a missing key, so omitting UseFileAppender
                // or UseLogCatAppender turns that output off instead of keeping its previous
                // setting.
                setUseFileAppender(Boolean.parseBoolean(pro.getProperty(PROPERTY_USE_FILE_APPENDER)));
                setUseLogCatAppender(Boolean.parseBoolean(pro.getProperty(PROPERTY_USE_LOG_CAT_APPENDER)));
                // The current backup count is passed as the second argument to the parser.
                setMaxBackupSize(StringUtils.parseStringToInt(pro.getProperty(PROPERTY_MAX_BACKUP_SIZE), logConfigurator.getMaxBackupSize()));
                // The String overload uses OptionConverter.toFileSize with the current size as
                // default; it accepts KB, MB and GB suffixes, so 2MB becomes 2097152 bytes, and a
                // null value keeps the current size.
                setMaxFileSize(pro.getProperty(PROPERTY_MAX_FILE_SIZE));
            } catch (IOException e) {
                Log.e(TAG, "loadConfigure:" + e.getMessage());
            }
        }
        Log.d(TAG, "loadConfigure end");
    }

    /**
     * Reloads log.properties on every call, so the file's values win over earlier setter calls;
     * synchronized so that two callers cannot apply overrides and activate log4j at the same time.
     */
    public synchronized void configure() {
        Log.d(TAG, "configure start");

        loadDefaultFileConfigure();

        try {
            Log.d(TAG, "isUseLogCatAppender=" + logConfigurator.isUseLogCatAppender());
            Log.d(TAG, "isUseFileAppender=" + logConfigurator.isUseFileAppender());
            Log.d(TAG, "FileName=" + logConfigurator.getFileName());
            Log.d(TAG, "MaxFileSize=" + logConfigurator.getMaxFileSize());
            Log.d(TAG, "MaxBackupSize=" + logConfigurator.getMaxBackupSize());
            Log.d(TAG, "RootLevel=" + logConfigurator.getRootLevel());
            // Failures here, such as having no file name because init was never called, are logged
            // rather than thrown.
            logConfigurator.configure();
        } catch (Exception e) {
            Log.e(TAG, "日志配置失败，请先调用init。错误：" + e.getMessage());
        }


        Log.d(TAG, "configure end");
    }


    /**
     * Sets the rollover size in bytes directly, with no suffix parsing.
     */
    public void setMaxFileSize(long maxFileSize) {
        logConfigurator.setMaxFileSize(maxFileSize);
    }

    public void setMaxFileSize(String value) {
        logConfigurator.setMaxFileSize(OptionConverter.toFileSize(value,
                logConfigurator.getMaxFileSize()));
    }

    public void setLogCatPattern(String logCatPattern) {
        logConfigurator.setLogCatPattern(logCatPattern);
    }

    public boolean isUseFileAppender() {
        return logConfigurator.isUseFileAppender();
    }

    public void setRootLevel(Level level) {
        logConfigurator.setRootLevel(level);
    }

    public long getMaxFileSize() {
        return logConfigurator.getMaxFileSize();
    }

    public int getMaxBackupSize() {
        return logConfigurator.getMaxBackupSize();
    }

    public String getFilePattern() {
        return logConfigurator.getFilePattern();
    }

    public void setUseFileAppender(boolean useFileAppender) {
        logConfigurator.setUseFileAppender(useFileAppender);
    }

    public void setMaxBackupSize(int maxBackupSize) {
        logConfigurator.setMaxBackupSize(maxBackupSize);
    }

    public void setFilePattern(String filePattern) {
        logConfigurator.setFilePattern(filePattern);
    }

    public void setUseLogCatAppender(boolean useLogCatAppender) {
        logConfigurator.setUseLogCatAppender(useLogCatAppender);
    }

    public boolean isUseLogCatAppender() {
        return logConfigurator.isUseLogCatAppender();
    }

    /**
     * Sets the level of one named logger rather than the root logger.
     */
    public void setLevel(String LogName, Level level) {
        logConfigurator.setLevel(LogName, level);
    }

    public Level getRootLevel() {
        return logConfigurator.getRootLevel();
    }

    public String getLogCatPattern() {
        return logConfigurator.getLogCatPattern();
    }

    public boolean moveBackupLogs(String dir) throws IOException {
        // The archive is named after the current time in the DateUtil.STR_TIME pattern inside dir,
        // with _1, _2 and so on added on collision, for example <time>.zip and then <time>_1.zip.
        String zipName = getNotExistsFileName(dir, DateUtil.getDateFormatString(System.currentTimeMillis(), DateUtil.STR_TIME.toPattern()), 0, ZIP_EXT);
        return moveBackupLogsToZipFile(zipName);
    }

    /**
     * Zips all log files, including the active smartcan.log, but deletes only the backups whose
     * names continue with a dot, such as smartcan.log.1; if zipping throws, the exception
     * propagates before any deletion.
     */
    public boolean moveBackupLogsToZipFile(String zipFileName) throws IOException {
        Log.d(TAG, "moveBackupLogsToZipFile start");

        File logDir = new File(mSmartcanFileDir, LOG_DIR_NAME);
        // listFiles returns null if the folder is missing or unreadable; both zipFile and the
        // deletion loop handle null.
        File[] files = logDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith(DEFAULT_LOG_FILE_NAME);
            }
        });

        boolean result = zipFile(files, zipFileName);
        if (files != null) {
            for (File file : files) {
                if (file.getName().startsWith(DEFAULT_LOG_FILE_NAME+".")) {
                    Log.d(TAG, "delete File:" + file.getName());
                    file.delete();
                }
            }
        }
        Log.d(TAG, "moveBackupLogsToZipFile end");
        return result;
    }

    /**
     * Recurses with i+1 for each existing file, and i of 0 adds no suffix, so the first free name
     * among name.zip, name_1.zip, and so on is returned.
     */
    private synchronized String getNotExistsFileName(String dir, String name, int i, String ext) {
        String fileName = dir + File.separator + name;
        if (i >= 1) {
            fileName += "_" + i;
        }
        fileName += ext;
        Log.d(TAG, "getNotExistsFileName, fileName=" + fileName);
        File file = new File(fileName);
        if (file.exists()) {
            fileName = getNotExistsFileName(dir, name, i + 1, ext);
        }
        return fileName;
    }

    /**
     * Returns false without creating anything when there are no files or no target name; otherwise
     * it writes one entry per file, named by its bare file name and stamped with its size and
     * modification time.
     */
    private boolean zipFile(File[] files, String fileName) throws IOException {
        boolean result = false;
        Log.d(TAG, "zipFile start");
        if (files != null && files.length != 0 && !TextUtils.isEmpty(fileName)) {
            ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(fileName));
            byte[] buf = new byte[BUFFER];
            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                ZipEntry ze = new ZipEntry(f.getName());
                ze.setSize(f.length());
                ze.setTime(f.lastModified());
                zos.putNextEntry(ze);
                InputStream is = new BufferedInputStream(new FileInputStream(f));
                int readLen;
                // Copies in BUFFER-sized chunks and writes only the bytes actually read.
                while ((readLen = is.read(buf, 0, BUFFER)) != -1) {
                    zos.write(buf, 0, readLen);
                }
                is.close();
                Log.d(TAG, "zipFile fileName=" + f.getName());
            }
            zos.close();
            Log.d(TAG, "zipFile end");
            result = true;
        }

        return result;
    }
}
