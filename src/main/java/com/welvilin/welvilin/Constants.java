package com.welvilin.welvilin;

/**
 * 应用常量类。
 *
 */
public class Constants {

	/**
	 * 梦想服务的基本URL。
	 */
	public static final String BASE_URL = "http://api.dream.example:3000";

}
