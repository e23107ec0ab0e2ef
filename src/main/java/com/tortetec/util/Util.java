/*
 * Builds the device's stream and photo-preview base URLs once, at class load, from the
 * roadgid.address.nvt system property.
 */
package com.tortetec.util;

public class Util {
	// 视频地址
	public static String movie_url = "rtsp://" + System.getProperty("roadgid.address.nvt", "192.168.1.254") + "/xxx.mov"; 
	
	// 图片预览地址
	public static String photo_url = "http://" + System.getProperty("roadgid.address.nvt", "192.168.1.254") + ":8192"; 
	
}
