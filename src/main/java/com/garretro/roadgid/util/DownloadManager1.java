/*
 * Transfers photo files from the connected camera to local storage, one after another, through a
 * singleton whose single worker thread runs each DownloadTask in the order startDownload queued
 * it. A task reads its DownloadFile back from downloadFiles by ID when it starts, builds a URL for
 * the current Utils.g_deviceType, streams the bytes into rootPath, and posts every state change of
 * that shared object to mHandler, so setHandler must be called before the first download.
 * Cancellation is done by changing state the running task checks: downloadflag, the static
 * shutDownAll, or removal from the map.
 */
package com.garretro.roadgid.util;

import android.os.Handler;
import android.os.Message;

import com.garretro.roadgid.util.hisi.LuHisiDataCenter;
import com.garretro.roadgid.util.jieli.LuJieLiDataCenter;
import com.garretro.roadgid.vo.DownloadFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads image files one at a time on a single-thread executor and reports progress through the
 * handler set by setHandler. Task state lives in downloadFiles and taskList, both touched from the
 * caller and the worker thread, so both are concurrent collections.
 */
public class DownloadManager1 {
	/**
	 * Values written into DownloadFile.downloadState and delivered through the handler; the task
	 * uses NORMAL, DOWNLOADING, FINISH, and LOADING while a cancelled transfer is being cleaned
	 * up.
	 */
	public static final int DOWNLOAD_STATE_NORMAL = 0;	
	public static final int DOWNLOAD_STATE_PAUSE = 1;
	public static final int DOWNLOAD_STATE_DOWNLOADING = 2;
	public static final int DOWNLOAD_STATE_FINISH = 3;
	public static final int DOWNLOAD_STATE_WAITING = 4;
	public static final int DOWNLOAD_STATE_LOADING = 5;
	public static final int DOWNLOAD_STATE_LOADING_END = 6;	
	
	/**
	 * 存储路径
	 */
	public String rootPath = null;
	
	/***
	 * 格式化
	 * */
	public DecimalFormat df2 = new DecimalFormat("###.00");
	
	/***
	 * 格式化
	 * */
	public SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	
	/** 当前下载中列表 */
	private Map<Integer, DownloadFile> downloadFiles;
	/** 线程对象列表 */
	private List<DownloadTask> taskList;

	private Handler mHandler;
	
	/**
	 * Read after every buffer by the running task; set by stopIngDownload or when shutDownAll is
	 * seen, and cleared again only by a task's cancel or failure path.
	 */
	private volatile boolean downloadflag = false;
	
	private String control = "";
	
	/**
	 * A task that starts while this is set resets its entry and exits without transferring; a
	 * running transfer turns it into downloadflag. The task that finds itself last in taskList
	 * clears it together with isDownloading.
	 */
	static public volatile boolean shutDownAll = false;
	
	static public volatile boolean isDownloading = false;
	
	private boolean suspend = false;
	
	public ArrayList<DownloadFile> errorFiles = new ArrayList<DownloadFile>();
	
	private static DownloadManager1 instance;
	
    private ExecutorService executorService = Executors.newFixedThreadPool(1);
	
	private static final Object syncObj = new Object();

	
	/**
	 * 获取当前管理对象实例
	 * 
	 * @return
	 */
	public static DownloadManager1 getInstance() {
		if (instance == null)
			synchronized (syncObj) {
				return instance = new DownloadManager1();
			}
		else
			return instance;
	}

	/**
	 * 构造函数
	 */
	private DownloadManager1() {		
		downloadFiles = new ConcurrentHashMap<Integer, DownloadFile>();
		taskList = new CopyOnWriteArrayList<DownloadTask>();
	}
	
	public void setHandler(Handler handler)
	{
		this.mHandler = handler;
	}

	/**
	 * 取文件名中的最后一段作为本地文件名
	 */
	private static String localFileName(String name) throws IOException {
		// File.getName keeps only the text after the last separator, so "DCIM/IMG_0001.JPG"
		// becomes "IMG_0001.JPG"; an empty result, "." or ".." throws instead of naming rootPath
		// itself or its parent.
		String base = new File(name).getName();
		if (base.length() == 0 || ".".equals(base) || "..".equals(base)) {
			throw new IOException("Invalid file name: " + name);
		}
		return base;
	}

	/**
	 * 开始下载
	 * 
	 * @param obj
	 *            下载文件信息
	 */
	public void startDownload(DownloadFile obj) {	
		LuLog.i("Download", "startDownload");
		// Keyed by downloadID, so starting the same ID twice replaces the entry and both queued
		// tasks later read the same object.
		downloadFiles.put(obj.downloadID, obj);

		// 新建下载任务
		DownloadTask rt = new DownloadTask(obj.downloadID);
		taskList.add(rt);				
		executorService.submit(rt);
	}
	
	/** 终止下载 */
	public void stopDownload(int downloadID) {
		// Only the map entry goes; a task still queued then finds null and just leaves taskList,
		// while a running task keeps its own reference and continues.
		downloadFiles.remove(downloadID);
	}
	
	
	public void stopIngDownload() {
		downloadflag = true;
	}
	
	public void stopAllDownloadTask()
	{
		
		// Empties taskList first; shutdownNow then drops queued tasks and interrupts the worker
		// thread.
		while (taskList.size() != 0) {
			DownloadTask dt = taskList.remove(0);
			dt.stopTask();			
		}
		// shutdownNow also rejects later submissions, so later startDownload calls go to a new pool.
		executorService.shutdownNow();
		executorService = Executors.newFixedThreadPool(1);
	}
	
	/**
	 * 下载的任务
	 */
	class DownloadTask implements Runnable 
	{
		/**需要下载的文件ID*/
		private int downloadId;
		
		/**已下载进度*/
		private int currPro = 0;
		
		/**此线程是否正在工作*/
		private boolean isWorking = true;
		
		public DownloadTask(int id)
		{
			downloadId = id;
		}
		
		/**关闭任务*/
		public void stopTask()
		{
			isWorking = false;
		}
		
		
		public void update(DownloadFile f) 
		{
			// Needs mHandler set, otherwise this throws. The message carries the DownloadFile
			// object itself, so the receiver sees any later change the task makes to it.
			Message message = mHandler.obtainMessage();

			
			if (f.totalSize == f.downloadSize) {
				f.downloadState = DownloadManager1.DOWNLOAD_STATE_FINISH;
			}
			
			message.obj = f;		
			
			message.sendToTarget();
			
		}

		@Override
		public void run() 
		{		
			// Set at the start of every task and cleared by whichever exit path sees taskList
			// holding only this task.
			isDownloading = true;
			
			try {
				DownloadFile ft = downloadFiles.get(downloadId);

				if (shutDownAll) 
				{
					if(taskList.size() == 1)
					{
						isDownloading = false;
						shutDownAll = false;
					}
					// A stopped (removed) entry has nothing to reset.
					if (ft != null) {
						ft.downloadState = DownloadManager1.DOWNLOAD_STATE_NORMAL;
						ft.downloadSize = 0;
						update(ft);
						downloadFiles.remove(ft.downloadID);
					}
					taskList.remove(this);
					return;
				}
				
				if (ft != null) {
					// A non-empty localname is taken to mean the file is already local: FINISH is
					// reported and nothing is transferred.
					if( ft.localname != null && !"".equals(ft.localname))
					{
						ft.downloadState = DownloadManager1.DOWNLOAD_STATE_FINISH;												
						update(ft);		
						//退出线程
						downloadFiles.remove(ft.downloadID);
						taskList.remove(this);		
						isWorking = false;	
						return;						
					}
					LuLog.i("DownloadManager", "download......" + ft.filename);				
					int readlen = 0;
					
					ft.downloadState = DownloadManager1.DOWNLOAD_STATE_DOWNLOADING;
					update(ft);

					String downloadUrl = "";
					if(Utils.g_deviceType == Utils.LuDeviceType_nvt){
						// Drops the first three characters and turns backslashes into slashes,
						// e.g. "X:\DCIM\A.JPG" becomes "DCIM/A.JPG", then puts it in place of the
						// FileNameXXX placeholder.
						String rpath = ft.filepath.substring(3,
								ft.filepath.length());
						rpath = rpath.replace("\\", "/");
						downloadUrl = HttpUtils.downLoadImageFile.replace(
								"FileNameXXX", rpath);						
					}else if(Utils.g_deviceType == Utils.LuDeviceType_mstar){																	
						// The host comes from a system property with a built-in default, and
						// filepath is appended unchanged.
						downloadUrl = String.format("http://%s%s", System.getProperty("roadgid.address.mstar", "192.72.1.1"), ft.filepath);
					}else if(Utils.g_deviceType == Utils.LuDeviceType_hisi){
						downloadUrl = LuHisiDataCenter.getDownloadUrlFromFileName(ft.filepath);
					}
					else if(Utils.g_deviceType == Utils.LuDeviceType_jieli){
						downloadUrl = LuJieLiDataCenter.formatUrl(System.getProperty("roadgid.address.jieli", "192.168.1.1"), 8080, ft.filepath);
					}
					
					// 获取输入流，最多尝试三次
					InputStream input = HttpUtils.getInptStream(downloadUrl);					
					
					if (input == null) {
						input = HttpUtils.getInptStream(downloadUrl);
						if (input == null) {
							input = HttpUtils.getInptStream(downloadUrl);
						}
					}
					
					// Filled on the first download and kept for every later one.
					if (rootPath == null)
						rootPath = FileUtil.IMAGE_FILE_PATH;

					File dir = new File(rootPath);
					if (!dir.exists()) {
						boolean result = dir.mkdirs();
						LuLog.i("DownLoadImageHandler", "create:" + result);
					}
					File picfile = null;
					OutputStream output = null;
					
					try {
						// localname is set before the transfer; the cancel and failure paths reset
						// it, so a later retry of the same object does not take the shortcut above.
						// A rejected name throws here and the catch below resets the entry.
						ft.localname = localFileName(ft.filename);

						// rootPath is joined with no separator added, so it must already end with
						// one.
						picfile = new File(rootPath + ft.localname);
						output = new FileOutputStream(picfile);
						int total = ft.totalSize;
						int length = 0;
						int bufferCount = 0;
						byte[] buffer = new byte[8 * 1024];
						
						while ((readlen = input.read(buffer, 0, buffer.length)) != -1) {
							length += readlen;
							output.write(buffer, 0, readlen);

							// Integer percentage of totalSize, e.g. 50000 bytes read of 200000
							// gives 25.
							int percent = (int) (Double.valueOf(length) * 100 / Double
									.valueOf(total));						

							// Nothing is reported before 128 reads unless the file reaches 100;
							// once bufferCount passes 128 it stays there, so every later change of
							// percent is sent.
							if (bufferCount >= 128 || percent == 100) {								
								if (percent != currPro) {
									ft.downloadSize = percent;
									update(ft);
									currPro = percent;
								}
							}
							bufferCount++;
							if (shutDownAll)
								downloadflag = true;
							
							if (downloadflag) {
								break;
							}
						}
						
						output.close();

						if(taskList.size() == 1)	
						{
							isDownloading = false;
							shutDownAll = false;							
						}
						// Cancel path: reports LOADING, closes the stream, deletes the partial
						// file, resets the entry to NORMAL with size 0, and clears downloadflag so
						// the next task is not stopped at its first buffer.
						if (downloadflag) 
						{
							ft.downloadState = DownloadManager1.DOWNLOAD_STATE_LOADING;
							update(ft);

							if (input != null)
								input.close();
							picfile.delete();
							
							ft.localname = null;
							ft.downloadState = DownloadManager1.DOWNLOAD_STATE_NORMAL;
							ft.downloadSize = 0;
							update(ft);
							// 退出线程
							downloadFiles.remove(ft.downloadID);
							taskList.remove(this);
							isWorking = false;
							downloadflag = false;
							return;
						}
						
						// The input stream is closed on its own thread so FINISH is reported
						// without waiting for the close.
						new Thread(new closeThread(input)).start();
						
						ft.downloadState = DownloadManager1.DOWNLOAD_STATE_FINISH;												
						update(ft);	
												
						//退出线程
						downloadFiles.remove(ft.downloadID);
						taskList.remove(this);		
						isWorking = false;
						
						Commend.fresh_Local_Image = true;
					} 
					catch (Exception e) 
					{
						// errorFiles only grows here; nothing in this class removes entries.
						errorFiles.add(ft);
						
						if(taskList.size() == 1)	
						{
							isDownloading = false;
							shutDownAll = false;							
						}
						
						// The partial file's delete is tried a second time when the first call
						// returns false.
						boolean result = picfile != null && picfile.delete();
						if (!result && picfile != null)
							picfile.delete();

						LuLog.i("Download", "Exception Cancer result:" + result);
						ft.localname = null;
						ft.downloadState = DownloadManager1.DOWNLOAD_STATE_NORMAL;
						ft.downloadSize = 0;
						update(ft);
						// 退出线程
						downloadFiles.remove(ft.downloadID);
						taskList.remove(this);
						isWorking = false;
						downloadflag = false;
						e.printStackTrace();
						// A close that throws here escapes to the outer catch, which only logs the
						// message.
						if (output != null) {
							output.close();
						}
						if (input != null) {
							input.close();
						}
					}										
				} else {
					if(taskList.size() == 1)
					{
						isDownloading = false;
						shutDownAll = false;
					}
					taskList.remove(this);
				}
			} catch (Exception e) {
				LuLog.i("Download", "Exception:" + e.getMessage());
			}		
			
		}
		
	}
	
    class closeThread extends Thread
    {
    	InputStream input;
    	closeThread(InputStream in)
    	{
    		this.input = in;
    	}
		@Override
		public void run() {
			super.run();
			try {
				if (input != null)
					input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}    	
    }

}
