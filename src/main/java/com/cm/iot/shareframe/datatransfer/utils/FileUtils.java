/*
 * Static file helpers: open a buffered output stream after creating missing parent directories,
 * find the external storage root, and copy one file onto another through NIO channels.
 */
package com.cm.iot.shareframe.datatransfer.utils;

import android.os.Environment;

import com.cm.iot.shareframe.commons.util.logger.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

/**
 * 文件操作
 * 
 * 
 */
public final class FileUtils {

	private final static String TAG="FileUtils";

	private FileUtils() {
	}

	/**
	 * mkdirs can fail without throwing, so the directory is checked again and a
	 * FileNotFoundException is raised if it is still missing; append true continues at the end of
	 * an existing file.
	 */
	public static OutputStream openOutput(File file, boolean append, int size) throws FileNotFoundException {
		File parent = file.getParentFile();
		if (!parent.exists()) {
			parent.mkdirs();
		}
		if (!parent.exists()) {
			throw new FileNotFoundException("Could not create directory " + parent.toString());
		}
		return new BufferedOutputStream(new FileOutputStream(file, append),size);
	}

	/**
	 * Returns null unless the external storage state is MEDIA_MOUNTED.
	 */
	public static File getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {

			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		}
		return sdDir;
	}

	/**
	 * Overwrites the target with the whole source; IOExceptions are only logged, so the method
	 * returns normally even when the copy fails.
	 */
	public static void fileChannelCopy(File source, File to) {
		FileInputStream fi = null;
		FileOutputStream fo = null;
		FileChannel in = null;
		FileChannel out = null;
		try {
			fi = new FileInputStream(source);
			fo = new FileOutputStream(to);
			in = fi.getChannel();// 得到对应的文件通道
			out = fo.getChannel();// 得到对应的文件通道
			in.transferTo(0, in.size(), out);// 连接两个通道，并且从in通道读取，然后写入out通道
			// force(true) writes both channels' content and metadata to the storage device before
			// they are closed.
			in.force(true);
			out.force(true);
		} catch (IOException e) {
			Logger.w(TAG,"fileChannelCopy:" + e.getMessage());
		} finally {
			try {
				if (fi != null) {
					fi.close();
				}
				if (in != null) {
					in.close();
				}
				if (fo != null) {
					fo.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				Logger.w(TAG,"fileChannelCopy:" + e.getMessage());
			}
		}
	}
}
