/*
 * Column-name constants for the download log table, which DbHelper creates from them.
 */
package com.landevex.bean;

public class Download {
	public static final String DOWNLOAD_PATH = "download_path";
	public static final String DOWNLOAD_THREAD_ID = "download_thread_id";
	public static final String DOWNLOAD_LENGTH = "download_length";
	
}
