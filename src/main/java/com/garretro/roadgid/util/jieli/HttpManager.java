package com.garretro.roadgid.util.jieli;

import android.webkit.MimeTypeMap;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpManager {
	/**
	 * @param url	文件下载的地址
	 * @param callback	请求响应的回调
	 */
	public static void downloadFile(String url, Callback callback) {

		// Each call builds its own client, so no connection pool or settings are shared between
		// downloads.
		Request request = new Request.Builder().url(url).build();
		//打印请求和响应日志
		HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
		// HEADERS level logs the request and response lines and headers; a body is not read into
		// memory for the log, so a large download streams to the callback.
		httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);

		OkHttpClient mOkHttpClient = new OkHttpClient().newBuilder()
				.writeTimeout(20, TimeUnit.SECONDS)
				.retryOnConnectionFailure(true)
				.addInterceptor(httpLoggingInterceptor)
				.build();

		// enqueue runs the call off the calling thread, and the callback is invoked on an OkHttp
		// worker thread, not the main thread.
		mOkHttpClient.newCall(request).enqueue(callback);
	}

	/**
	 * @return 文件的ContentType
	 */
	private static String getMimeType(String url) {

		String type = null;

		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if (extension != null) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}
		return type;
	}


	public static void uploadFile(String filePaths, String url, final Callback callback) {
	}
}
