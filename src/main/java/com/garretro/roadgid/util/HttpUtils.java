/*
 * Builds command URLs for a device reached over HTTP and sends them with several request helpers.
 * Each URL field is a static string built once at class load from the host in the system property
 * roadgid.address.nvt, mostly followed by a query with custom=1 and a cmd code. Fields ending in
 * par= or str= need a value appended, and FileNameXXX marks a spot to replace with a file name.
 * submitGetData does a GET that returns the body or "", and getNVTDeviceSSID and readSDTotalSpace
 * pass that text to ParseXml. The other helpers cover form POSTs, DELETE, raw response streams and
 * bitmap downloads.
 */
package com.garretro.roadgid.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import x1.Studio.Xml.ParseXml;

public class HttpUtils {

	/**
	 * The property is read only when the class is initialised. It must be set before any HttpUtils
	 * field is first touched, and later changes do not alter these strings.
	 */
	public static String HTTP_URL = "http://" + System.getProperty("roadgid.address.nvt", "192.168.1.254") + "/";
	public static String RTSP_URL = "rtsp://" + System.getProperty("roadgid.address.nvt", "192.168.1.254") + "/xxxx.mov";
	private static URL url = null;

	public static String Captrue = HTTP_URL + "?custom=1&cmd=1001"; // 拍照
	public static String RecordStart = HTTP_URL + "?custom=1&cmd=2001&par=1"; //录像
	public static String RecordStop = HTTP_URL + "?custom=1&cmd=2001&par=0"; //停止录像
	public static String AudioStart = HTTP_URL + "?custom=1&cmd=2007&par=0";
	public static String AudioStop = HTTP_URL + "?custom=1&cmd=2007&par=1";
	public static String GetRecordStatus = HTTP_URL + "?custom=1&cmd=2016";
	public static String GetAudioStatus = HTTP_URL + "?custom=1&cmd=3014";
	public static String ChangeModeCaptrue = HTTP_URL + "?custom=1&cmd=3001&par=0";
	public static String ChangeModeRecord = HTTP_URL + "?custom=1&cmd=3001&par=1";
	public static String ChangeModeBackPlay = HTTP_URL + "?custom=1&cmd=3001&par=2";
	public static String PreviewStart = HTTP_URL + "?custom=1&cmd=2015&par=1";
	public static String PreviewStop = HTTP_URL + "?custom=1&cmd=2015&par=0";
	public static String FileList = HTTP_URL + "?custom=1&cmd=3015";
	/**
	 * Unlike its neighbours, this holds only the query with no host, so it must be joined to a
	 * base URL and file path before use.
	 */
	public static String GetThumbnail = "?custom=1&cmd=4001";
	public static String GetVersion = HTTP_URL + "?custom=1&cmd=3012";
	public static String GetCurrentStatus = HTTP_URL + "?custom=1&cmd=3014";

	/**
	 * The value goes right after par=, so SetLanguage + "1" gives a URL ending in cmd=3008&par=1.
	 */
	public static String SetRecordSize = HTTP_URL + "?custom=1&cmd=2002&par=";
	public static String SetCaptureSize = HTTP_URL + "?custom=1&cmd=1002&par=";
	public static String SetCyclicRecord = HTTP_URL + "?custom=1&cmd=2003&par=";
	public static String SetLanguage = HTTP_URL + "?custom=1&cmd=3008&par=";
	public static String SetGSensor = HTTP_URL + "?custom=1&cmd=2011&par=";
	public static String Format = HTTP_URL + "?custom=1&cmd=3010&par=1";
	
	
	public static String getSDFiles = HTTP_URL + "?custom=1&cmd=3015";
	/**
	 * FileNameXXX must be replaced with the device file path before the request. One template
	 * serves both video and image thumbnails.
	 */
	public static String getVideoFilesImage = HTTP_URL + "FileNameXXX?custom=1&cmd=4001";
	public static String getImageFilesImage = HTTP_URL + "FileNameXXX?custom=1&cmd=4001";
	/**
	 * Here the placeholder sits in the str parameter instead of the path.
	 */
	public static String deleteOneFile = HTTP_URL + "?custom=1&cmd=4003&str=FileNameXXX";
	public static String downLoadImageFile = HTTP_URL + "FileNameXXX";
	public static String downLoadVideoFile = HTTP_URL + "FileNameXXX";
	public static String downLoadLockVideoFile = HTTP_URL +"FileNameXXX";

	public static String getRecordTime = HTTP_URL + "?custom=1&cmd=2016";
	public static String getBatteryLevel = HTTP_URL + "?custom=1&cmd=3019";

	/**
	 * The text is appended after str= as given. Nothing in this class encodes it, so the caller
	 * must URL-encode it.
	 */
	public static String SetSSID = HTTP_URL + "?custom=1&cmd=3003&str=";
	public static String SetPassword = HTTP_URL + "?custom=1&cmd=3004&str=";
	
	public static String ReconnectWIFI = HTTP_URL+"?custom=1&cmd=3018";
	public static String getStatus = HTTP_URL + "?custom=1&cmd=3014";
	public static String setMotionDetectionON = HTTP_URL + "?custom=1&cmd=2006&par=1";
	public static String setMotionDetectionOFF = HTTP_URL + "?custom=1&cmd=2006&par=0";
	public static String setYinpingON = HTTP_URL + "?custom=1&cmd=2007&par=0";
	public static String setYinpingOFF = HTTP_URL + "?custom=1&cmd=2007&par=1";
	public static String setShuiYingON = HTTP_URL + "?custom=1&cmd=2008&par=1";
	
	public static String setShuiYingOFF = HTTP_URL +"?custom=1&cmd=2008&par=0";
	
	public static String SetReset = HTTP_URL +"?custom=1&cmd=3011";
	public static String ShutUpScreen = HTTP_URL+"?custom=1&cmd=2015&par=0";
	
	public static String StartUpScreen = HTTP_URL+"?custom=1&cmd=2015&par=1";
	
	
	public static String HiddenSSIDON = HTTP_URL+"?custom=1&cmd=8111&par=1";
	public static String HiddenSSIDOFF = HTTP_URL+"?custom=1&cmd=8111&par=0";
	public static String getCurrVersion = HTTP_URL+"?custom=1&cmd=3012";
	public static String setTVType = HTTP_URL+"?custom=1&cmd=3009&par=";
	public static String setFrequency = HTTP_URL+"?custom=1&cmd=8114&par=";
	public static String setStopCar = HTTP_URL+"?custom=1&cmd=8115&par=";
	public static String setGesener = HTTP_URL+"?custom=1&cmd=2011&par=";
	public static String GetDeviceInvilible = HTTP_URL+"?custom=1&cmd=8116"; 
	public static String setExposure = HTTP_URL+"?custom=1&cmd=2005&par=";//曝光调节
	
	public static String setWDRON = HTTP_URL+"?custom=1&cmd=2004&par=1";//开启宽动态
	public static String setWDROFF = HTTP_URL+"?custom=1&cmd=2004&par=0";//关闭宽动态
	
	/**
	 * 获得容量
	 */
	public static String getFreeCapacity = HTTP_URL+"?custom=1&cmd=3017"; //获的SD卡剩余容量
	public static String getTotalCapacity = HTTP_URL+"?custom=1&cmd=8106";//获的SD总的容量
	public static String SynchronizeDate = HTTP_URL+"?custom=1&cmd=3005&str=";//同步日期
	public static String SynchronizeTime = HTTP_URL+"?custom=1&cmd=3006&str=";//同步时间
	public static String clyceRecodTime = HTTP_URL+"?custom=1&cmd=8104";//获取循环录像时间
	public static String getVideoSize = HTTP_URL+"?custom=1&cmd=8103";//获取录像分辨力
	public static String getImageSize = HTTP_URL+"?custom=1&cmd=1006";// 获取拍照大小
	
	public static String HeartStack = HTTP_URL+"?custom=1&cmd=8113&par=0";
	
	public static String oneKeyFile = HTTP_URL+"?custom=1&cmd=8118"; // 返回最近的文件名称
	
	public static String fileConnectDownload = HTTP_URL+"?custom=1&cmd=8101"; // 以连接的形式下载文件
	
	public static String isOnRecord = HTTP_URL+"?custom=1&cmd=8105";//下载时 确认是否在录像
	
	public static String isExtsSDCard = HTTP_URL+"?custom=1&cmd=3024";//确认是否有外部SD卡
	public static String changePipe = HTTP_URL+"?custom=1&cmd=3028";//切换码流
	public static String capture_Picture = HTTP_URL+"?custom=1&cmd=2017&par=1";// 录像抓拍
	public static String FWUPDATE = HTTP_URL+"?custom=1&cmd=3013";// 固件升级
	public static String getSSIDInfo = HTTP_URL+"?custom=1&cmd=3029";// 获得SSID
	public static String getPlayAddress = HTTP_URL+"?custom=1&cmd=2019";//获得地址
	public static String getUploadRootPath = HTTP_URL+"?custom=1&cmd=9000";//获得上传路径

	
	/**
	 * Manual check that sends one GET and prints the body. Empty output means a non-200 reply or
	 * an exception.
	 */
	public static void main(String[] args) {
		String htmlStr = submitGetData(GetRecordStatus);
		
		
		System.out.println("-------------------connected--------:"+htmlStr);

	}
	
	/**
	 * Sends params as a form-encoded body and returns the response body on 200. Any other code or
	 * any exception gives "". The connect timeout is 5 seconds.
	 */
	public static String submitPostData(String urlStr, Map<String, String> params, String encode) {
		byte[] data = getRequestData(params, encode).toString().getBytes();// 获得请求体
		HttpURLConnection httpURLConnection = null;
		try {
			URL url = new URL(urlStr);
			httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setConnectTimeout(5000);// 设置连接超时时间
			httpURLConnection.setDoInput(true);// 打开输入流，以便从服务器获取数据
			httpURLConnection.setDoOutput(true);// 打开输出流，以便向服务器提交数据
			httpURLConnection.setRequestMethod("POST");// 设置以Post方式提交数据
			httpURLConnection.setRequestProperty("Charset", encode);
			httpURLConnection.setUseCaches(false);// 使用Post方式不能使用缓存
			// 设置请求体的类型是文本类型
			httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
			httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// 获得输出流，向服务器写入数据
			OutputStream outputStream = httpURLConnection.getOutputStream();
			// Closing the stream ends the body. getResponseCode() is what sends the request.
			outputStream.write(data);
			outputStream.close();

			int response = httpURLConnection.getResponseCode();// 获得服务器的响应码
			System.out.println(response+"..");
			if (response == HttpURLConnection.HTTP_OK) {
				InputStream inptStream = httpURLConnection.getInputStream();
				return dealResponseResult(inptStream); // 处理服务器的响应结果
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the response stream and the connection.
			if (httpURLConnection != null)
				httpURLConnection.disconnect();
		}
		return "";
	}
	
	/**
	 * Joins the entries as key=value&, URL-encoding only the values with encode, then drops the
	 * last &. For example, {a:"x y"} with UTF-8 gives a=x+y. An empty map makes deleteCharAt(-1)
	 * throw, which is caught, so an empty buffer comes back. Order follows the map's iteration.
	 */
	public static StringBuffer getRequestData(Map<String, String> params, String encode) {
		StringBuffer stringBuffer = new StringBuffer(); // 存储封装好的请求体信息
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				stringBuffer.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), encode))
						.append("&");
			}
			stringBuffer.deleteCharAt(stringBuffer.length() - 1); // 删除最后的一个"&"
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stringBuffer;
	}
	
	/**
	 * Opens a GET and hands back the live response stream on 200, or null otherwise. The
	 * connection is not disconnected here, so the caller owns the stream and must close it.
	 */
	public static InputStream getInptStream(String spec) {
		HttpURLConnection httpURLConnection = null;
		InputStream inptStream = null;
		try {
			URL url = new URL(spec);
			LuLog.i("DownLoadFile", "URL_PATH:"+spec);
			httpURLConnection = (HttpURLConnection) url.openConnection(); // 使用GET方式请求
			// getContentLength makes the connection and reads the headers. Its value is discarded.
			httpURLConnection.getContentLength();// 请求内容的长度
			int res = httpURLConnection.getResponseCode();// 获得响应码
			System.out.println(res+"..");
			// 服务器响应成功
			if (res == HttpURLConnection.HTTP_OK) {
				inptStream = httpURLConnection.getInputStream();
				return inptStream;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Works like getInptStream and also logs the response code through LuLog.
	 */
	public static InputStream getInptStreamFW(String spec, Integer range) {
		HttpURLConnection httpURLConnection = null;
		InputStream inptStream = null;
		try {
			URL url = new URL(spec);
			LuLog.i("DownLoadFile", "URL_PATH:"+spec);
			httpURLConnection = (HttpURLConnection) url.openConnection();// 使用GET方式请求
			Integer contentLen = httpURLConnection.getContentLength();// 请求内容的长度
			int res = httpURLConnection.getResponseCode();// 获得响应码
			LuLog.i("DownLoadFile", "response:"+res);
			// 服务器响应成功
			if (res == HttpURLConnection.HTTP_OK) {
				inptStream = httpURLConnection.getInputStream();
				return inptStream;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns the SSID value parsed from the device's XML reply. When the parsed map is null or
	 * has no SSID key, it returns a fixed default name.
	 */
	public static String getNVTDeviceSSID(Context mContext)
	{
		
		String xml = submitGetData(getSSIDInfo);
		ParseXml parseXml = new ParseXml();
		Map<String, String> resultMap = parseXml.parseToDict(xml);
		if(resultMap != null && resultMap.containsKey("SSID")){
			return resultMap.get("SSID");
		}
		return  "Roadgid Blick 3";
	}
	
	
	
	/**
	 * Uses 3-second connect and read timeouts. It returns the body read by
	 * StreamUtils.streamToString on 200. Any other code or exception returns "", so a failure
	 * looks the same as an empty reply.
	 */
	public static String submitGetData(String getUrl) {
		HttpURLConnection httpURLConnection;
	    String result="";
		try {
			
			LuLog.i("HTTPUtils", "submitGetData URL:"+getUrl);
			
			httpURLConnection = (HttpURLConnection) new URL(getUrl).openConnection();
			httpURLConnection.setRequestMethod("GET");
			httpURLConnection.setConnectTimeout(3000); // 设置连接超时为3秒
				httpURLConnection.setReadTimeout(3000);

				if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					
					
					result = StreamUtils.streamToString(httpURLConnection.getInputStream());
					LuLog.i("HTTPUtils", "result:"+result);
					return result;

				} 
			

		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		LuLog.i("HTTPUtils", "result:''");
		return "";
	}
	
	/**
	 * Apache HttpClient version of a GET. The 3000 ms value under http.connection.timeout limits
	 * only connecting. The body is returned on 200, and "" otherwise or on an IO or protocol
	 * exception.
	 */
	public static String submitGetDataTimeOut(String getUrl) {

		HttpGet request = new HttpGet(getUrl);
		HttpParams params = request.getParams();
		params.setParameter("http.connection.timeout", 3000);
		String strResult = "";
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				strResult = EntityUtils.toString(response.getEntity());
			}
		}catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strResult;
	}
	
	/**
	 * json is appended as text to the URL, not sent as a body, so "a/" plus "1" requests "a/1".
	 * The connect timeout is 6 seconds. The body is returned on 200, and "" otherwise.
	 */
	public static String submitDelData(String url, String json) {

		HttpClient httpclient = new DefaultHttpClient();
		// 请求超时
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 6000);

		try {
			HttpDelete httpDelete = new HttpDelete(url + json);
			HttpResponse response = httpclient.execute(httpDelete);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(response.getEntity());
				return strResult;
			} else {
				System.out.println("连接失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	

	
	
	
	/**
	 * Reads the stream to its end in 1024-byte chunks and decodes the bytes with the platform
	 * default charset. A read error keeps whatever was read so far. The stream is left open for
	 * the caller.
	 */
	public static String dealResponseResult(InputStream inputStream) {
		String resultData = null;      //存储处理结果
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int len = 0;
		try {
			while((len = inputStream.read(data)) != -1) {
				byteArrayOutputStream.write(data, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		resultData = new String(byteArrayOutputStream.toByteArray());
		return resultData;
	}

	/**
	 * Tag used by getbitmap's log lines.
	 */
	private static String Tag = "HttpUtils";
	
	
	/**
	 * 根据url获取bitmap图片
	 * 
	 * @return Bitmap
	 * 
	 */
	public static Bitmap getbitmap(String imageUri) {
		// Returns null if the URL is malformed, the connection fails, or getInputStream throws on
		// an error status. It also returns null when BitmapFactory cannot decode the bytes. The
		// response code is not checked directly.
		LuLog.v(Tag, "getbitmap:" + imageUri);
		// 下载网络上的图片
		Bitmap bitmap = null;
		try {
			URL myFileUrl = new URL(imageUri);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			LuLog.v(Tag, "image download finished." + imageUri);
		} catch (IOException e) {
			
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}
	
	//获得SD卡总容量
	public static long readSDTotalSpace()
	{
	
		// Sends the total-capacity command and lets ParseXml read a long from the XML reply. An
		// empty reply yields whatever readStringXmlOutLong gives.
		String xml = submitGetData(getTotalCapacity);
		ParseXml parseXml = new ParseXml();
		long totalSpace = parseXml.readStringXmlOutLong(xml);
		return totalSpace;
	}


}
