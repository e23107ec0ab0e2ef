/*
 * Transfers video files from the connected camera to local storage, one after another, through a
 * singleton whose single worker thread runs each DownloadTask in the order startDownload queued
 * it, then starts GPS extraction into a text file and, when the device type gives a thumbnail URL,
 * saves a thumbnail. A task reads its DownloadFile back by ID, builds the URLs for
 * Utils.g_deviceType, streams the video into rootPath, and posts each state change of that shared
 * object to mHandler, so setHandler must come first. Cancellation works through downloadflag, the
 * static shutDownAll, removal from the map, and stopAllDownloadTask, which replaces the executor.
 */
package com.garretro.roadgid.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.garretro.roadgid.util.hisi.LuHisiDataCenter;
import com.garretro.roadgid.util.jieli.LuJieLiDataCenter;
import com.garretro.roadgid.vo.DownloadFile;
import com.jni.gps.GPSAnalysis;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/***
 * 
 * 下载视频文件管理
 * 
 * 
 */
public class DownloadManager2 {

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
	 * 停止当前正在下载文件标识
	 */
	private volatile boolean downloadflag = false;

	private String control = "";

	/**
	 * A task starting while this is set resets its entry and exits; a running transfer converts it
	 * into downloadflag. The task that is last in taskList clears it together with isDownloading.
	 */
	static public volatile boolean shutDownAll = false;

	static public volatile boolean isDownloading = false;

	private boolean suspend = false;

	private static DownloadManager2 instance;

	private static final Object syncObj = new Object();
	
    private ExecutorService executorService = Executors.newFixedThreadPool(1);

	/**
	 * 获取当前管理对象实例
	 * 
	 * @return
	 */
	public static DownloadManager2 getInstance() {
		if (instance == null)
			synchronized (syncObj) {
				return instance = new DownloadManager2();
			}
		else
			return instance;
	}

	/**
	 * 构造函数
	 */
	private DownloadManager2() {
		// The caller's thread and the worker thread both change these, so both are concurrent.
		downloadFiles = new ConcurrentHashMap<Integer, DownloadFile>();
		taskList = new CopyOnWriteArrayList<DownloadTask>();
	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	/**
	 * 取文件名中的最后一段作为本地文件名
	 */
	private static String localFileName(String name) throws IOException {
		// Keeps only the last path segment, e.g. "Movie/REC0001.MP4" gives "REC0001.MP4"; an empty
		// result, "." or ".." throws instead.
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
		LuLog.i("info", "startDownload");
		// Keyed by downloadID, so starting the same ID twice replaces the entry and both queued
		// tasks read the same object.
		downloadFiles.put(obj.downloadID, obj);

		// 新建下载任务
		DownloadTask rt = new DownloadTask(obj.downloadID);
		taskList.add(rt);
		executorService.submit(rt);
	}

	/** 终止下载 */
	public void stopDownload(int downloadID) {
		// Only the map entry goes; a queued task then finds null and leaves taskList, while a
		// running one keeps its reference and continues.
		downloadFiles.remove(downloadID);
	}

	public void stopIngDownload() {
		downloadflag = true;
	}

	public void stopAllDownloadTask() {
		// Empties taskList first; shutdownNow then drops queued tasks and interrupts the worker
		// thread.
		while (taskList.size() != 0) {
			DownloadTask dt = taskList.remove(0);
			dt.stopTask();
		}
		// The shut-down pool rejects submissions, so later startDownload calls go to a new one.
		executorService.shutdownNow();
		executorService = Executors.newFixedThreadPool(1);
	}

	class DownloadTask implements Runnable {
		/** 需要下载的文件ID */
		private int downloadId;

		/** 已下载进度 */
		private int currPro = 0;

		/** 此线程是否正在工作 */
		private boolean isWorking = true;

		public DownloadTask(int id) {
			downloadId = id;
		}

		/** 关闭任务 */
		public void stopTask() {
			isWorking = false;
		}

		public void update(DownloadFile f) {
			// Needs mHandler set, otherwise this throws. The message carries the DownloadFile
			// object itself, so the receiver sees later changes to it.
			Message message = mHandler.obtainMessage();

			if (f.totalSize == f.downloadSize) {
				f.downloadState = DownloadManager2.DOWNLOAD_STATE_FINISH;
			}

			message.obj = f;

			message.sendToTarget();
		}

		@Override
		public void run() {
			// Set at the start of every task and cleared by whichever exit path sees taskList
			// holding only this task.
			isDownloading = true;
			LuLog.i("downloadManager", "run:" + taskList.size());
			try {
				DownloadFile ft = downloadFiles.get(downloadId);

				if (shutDownAll) {
					if (taskList.size() == 1) {
						isDownloading = false;
						shutDownAll = false;
					}
					// An entry removed by stopDownload has nothing to reset.
					if (ft != null) {
						ft.downloadState = DownloadManager2.DOWNLOAD_STATE_NORMAL;
						ft.downloadSize = 0;
						update(ft);
						downloadFiles.remove(ft.downloadID);
					}
					taskList.remove(this);
					return;
				}

				if (ft != null) {
					LuLog.i("DownLoadVideoManager", "download file:"
							+ ft.filename);

					int readlen = 0;

					ft.downloadState = DownloadManager2.DOWNLOAD_STATE_DOWNLOADING;
					update(ft);

					String downLoadVideo = "";
					// Stays null on the jieli branch and for an unmatched device type, which skips
					// the thumbnail step.
					String downLoadImage_url = null;
					
					if(Utils.g_deviceType == Utils.LuDeviceType_nvt){
						// Drops the first three characters and turns backslashes into slashes,
						// e.g. "X:\MOVIE\A.MP4" becomes "MOVIE/A.MP4", which replaces FileNameXXX
						// in both templates.
						String rpath = ft.filepath.substring(3,
								ft.filepath.length());
						rpath = rpath.replace("\\", "/");
						downLoadVideo = HttpUtils.downLoadVideoFile.replace(
								"FileNameXXX", rpath);
						downLoadImage_url = HttpUtils.getVideoFilesImage
								.replace("FileNameXXX", rpath);
					}else if(Utils.g_deviceType == Utils.LuDeviceType_mstar){
						downLoadVideo = String.format("http://%s%s", System.getProperty("roadgid.address.mstar", "192.72.1.1"), ft.filepath);
						// Removes every "/SD/" from the path, so "/SD/Normal/A.MOV" is requested
						// as "/thumb/Normal/A.MOV".
						downLoadImage_url = String.format("http://%s/thumb/%s", System.getProperty("roadgid.address.mstar", "192.72.1.1"), ft.filepath.replace("/SD/", ""));
					}else if(Utils.g_deviceType == Utils.LuDeviceType_hisi){
						downLoadVideo = LuHisiDataCenter.getDownloadUrlFromFileName(ft.filepath);
						downLoadImage_url = LuHisiDataCenter.getThumbUrlFromFileName(ft.filepath);
					}else if(Utils.g_deviceType == Utils.LuDeviceType_jieli){
						downLoadVideo = LuJieLiDataCenter.formatUrl(System.getProperty("roadgid.address.jieli", "192.168.1.1"), 8080, ft.filepath);
					}

					// There is a single attempt. A null stream fails at the first read in the inner
					// try, whose catch resets the row.
					InputStream input = HttpUtils.getInptStream(downLoadVideo);
					// Filled on the first download and kept for every later one.
					if (rootPath == null)
						rootPath = FileUtil.VIDEO_FILE_PATH;

					File dir = new File(rootPath);
					if (!dir.exists()) {
						boolean result = dir.mkdirs();
						LuLog.i("DownLoadVideoManager", "create:" + result);
					}

					LuLog.i("DownLoadVideoManager", "input:" + input);

					File videoFile = null;
					OutputStream output = null;

					try {
						String localName = localFileName(ft.filename);

						// Everything before the first dot becomes the GPS file's base name. A name
						// without a dot throws here, as a rejected name throws above, before anything
						// is written, and the catch below resets the entry.
						String fname = localName.substring(0, localName.indexOf("."));

						ft.localname = localName;

						// rootPath is joined with no separator added, so it must already end with
						// one.
						videoFile = new File(rootPath + ft.localname);
						output = new FileOutputStream(videoFile);
						int total = ft.totalSize;
						int length = 0;
						int bufferCount = 0;
						byte[] buffer = new byte[8 * 1024];

						while ((readlen = input.read(buffer, 0, buffer.length)) != -1) {
							length += readlen;
							output.write(buffer, 0, readlen);

							int percent = (int) (Double.valueOf(length) * 100 / Double
									.valueOf(total));

							// Nothing is reported before 256 reads unless the file reaches 100;
							// after that every change of percent is sent.
							if (bufferCount >= 256 || percent == 100) {
								if (percent != currPro) {
									LuLog.i("DownLoadVideoManager", "download:" + percent);
									ft.downloadSize = percent;
									update(ft);
									currPro = percent;
								}
							}
							bufferCount++;
							if (shutDownAll)
								downloadflag = true;

							if (downloadflag)
								break;
						}

						output.close();

						if (taskList.size() == 1) {
							isDownloading = false;
							shutDownAll = false;
						}
						// Cancel path: reports LOADING, closes the stream, deletes the partial
						// video, resets the entry to NORMAL with size 0, and clears downloadflag
						// so the next task is not stopped at its first buffer.
						if (downloadflag) {
							ft.downloadState = DownloadManager2.DOWNLOAD_STATE_LOADING;
							update(ft);

							if (input != null)
								input.close();
							LuLog.i("DownLoadVideoManager", "Cancer result:" + videoFile.delete());

							ft.downloadState = DownloadManager2.DOWNLOAD_STATE_NORMAL;
							ft.downloadSize = 0;
							update(ft);
							// 退出线程
							downloadFiles.remove(ft.downloadID);
							taskList.remove(this);
							isWorking = false;
							downloadflag = false;
							return;
						}

						String gpsFinalPath = FileUtil.GPS_FILE_PATH;

						// The GPS file is GPS_FILE_PATH plus the base name and ".txt", e.g.
						// "REC0001.txt"; videos sharing a base name share this file, and any
						// existing one is replaced by an empty one.
						gpsFinalPath += fname + ".txt";

						// 写GPS文件操作
						File gpsfile = new File(gpsFinalPath);
						if (gpsfile.exists()) {
							gpsfile.delete();
						}
						// 创建新GPS文件
						gpsfile.createNewFile();

						// 视频类型：MP4 为 1，MOV 为 0，其他为 2
						int videoType = 0;
						// The extension check is case-sensitive for the mixed forms, so ".Mp4"
						// falls through to type 2.
						LuLog.i("DownLoadVideoManager", "gpsFile:" + gpsFinalPath);
						if (videoFile.getAbsolutePath().endsWith(".MP4")
								|| videoFile.getAbsolutePath().endsWith(".mp4")) {
							videoType = 1;
						} else if (videoFile.getAbsolutePath().endsWith(".MOV")
								|| videoFile.getAbsolutePath().endsWith(".mov")) {
							videoType = 0;
						} else {
							videoType = 2;
						}

						// Analysis runs on its own thread, so FINISH can be reported before the
						// GPS file is written.
						new Thread(new GPSProcThread(videoFile.getAbsolutePath(), gpsFinalPath, videoType))
								.start();

						new Thread(new closeThread(input)).start();

						if (downLoadImage_url != null) {
							String thumbImgPath = FileUtil
									.localThumbPathWithFilename(ft.localname);
				            
				            // The thumbnail is fetched on the worker thread before FINISH is sent;
				            // a null bitmap just skips saving it.
				            Bitmap videoBitmap = BitmapUtil.getHttpBitmap(downLoadImage_url);
							if(videoBitmap != null)
				            	BitmapUtil.savePicture(videoBitmap, thumbImgPath);
						}

						ft.downloadState = DownloadManager2.DOWNLOAD_STATE_FINISH;
						update(ft);

						// 退出线程
						downloadFiles.remove(ft.downloadID);
						taskList.remove(this);
						isWorking = false;
						Commend.fresh_Local_Video = true;
					} catch (Exception e) {
						if (taskList.size() == 1) {
							isDownloading = false;
							shutDownAll = false;
						}

						// The delete runs inside the log call, so it happens whether or not
						// logging prints anything.
						LuLog.i("DownLoadVideoManager", "Exception Cancer result:" + (videoFile != null && videoFile.delete()));
						ft.downloadState = DownloadManager2.DOWNLOAD_STATE_NORMAL;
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
					if (taskList.size() == 1) {
						isDownloading = false;
						shutDownAll = false;
					}
					taskList.remove(this);
				}
			} catch (Exception e) {
				LuLog.i("DownLoadVideoManager", "Exception:" + e.getMessage());
			}

		}

	}

	class closeThread extends Thread {
		InputStream input;

		closeThread(InputStream in) {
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

	/**
	 * Passes both paths as bytes in the platform default charset to the native analyser; any
	 * exception it throws is ignored.
	 */
	class GPSProcThread extends Thread {
		String filePath;
		int videoType;
		String gpsPath;

		GPSProcThread(String filePath, String gpsPath, int videoType) {
			this.filePath = filePath;
			this.gpsPath = gpsPath;
			this.videoType = videoType;
		}

		@Override
		public void run() {
			super.run();
			try {
				GPSAnalysis proc = new GPSAnalysis();
				proc.StartVideoAnalysis(filePath.getBytes(),
						gpsPath.getBytes(), videoType);
			} catch (Exception e) {
			}
		}
	}

}
