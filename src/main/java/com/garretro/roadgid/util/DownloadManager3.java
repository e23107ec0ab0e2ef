/*
 * Downloads recordings from the device selected by Utils.g_deviceType one at a time, saving each
 * to a local folder, then starting GPS extraction and fetching a thumbnail for it. A caller sets
 * the Handler first. startDownload then registers the DownloadFile under its downloadID and queues
 * a DownloadTask on a single-thread executor. The task builds the device-specific URL, copies the
 * stream to disk and posts the same DownloadFile object to the Handler after each state change.
 * Shared flags control stopping: stopIngDownload and the static shutDownAll end the copy loop,
 * stopDownload drops an entry before its task starts, and stopAllDownloadTask clears the queue and
 * replaces the executor. A finished download sets Commend.fresh_Local_Locked.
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

/**
 * @ClassName: DownloadManager3
 * @Description: 加锁文件下载管理
 */
public class DownloadManager3 {

    /**
     * Destination folder, which takes FileUtil.LOCAL_FILE_PATH on the first download if still
     * null. It is joined to the file name by plain concatenation, so it needs a trailing
     * separator.
     */
    public String rootPath = null;

    /**
     * Receives every message from update, which calls obtainMessage on it, so it must be set
     * before the first task runs.
     */
    private Handler mHandler;

    public DecimalFormat df2 = new DecimalFormat("###.00");

    public SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

    public static final int DOWNLOAD_STATE_NORMAL = 0;

    public static final int DOWNLOAD_STATE_PAUSE = 1;

    public static final int DOWNLOAD_STATE_DOWNLOADING = 2;

    public static final int DOWNLOAD_STATE_FINISH = 3;

    public static final int DOWNLOAD_STATE_WAITING = 4;

    /**
     * Posted while a cancelled download closes its stream and deletes the partial file, just
     * before the entry returns to NORMAL.
     */
    public static final int DOWNLOAD_STATE_LOADING = 5;
    public static final int DOWNLOAD_STATE_LOADING_END = 6;

    /**
     * Keyed by downloadID; a task only looks its file up when it starts, so removing an entry
     * before then makes that task skip. The caller's thread and the worker thread both change
     * these two, so both are concurrent.
     */
    private Map<Integer, DownloadFile> downloadFiles = new ConcurrentHashMap<Integer, DownloadFile>();
    private List<DownloadTask> taskList = new CopyOnWriteArrayList<DownloadTask>();
    /**
     * Cancel request shared by all tasks, set by stopIngDownload or by the copy loop when it sees
     * shutDownAll, and cleared by the task that acts on it. If set while no task is copying, it
     * stays set and cancels the next task after that task's first block.
     */
    private volatile boolean downloadflag = false;
    private static final Object syncObj = new Object();
    private String control = "";
    private boolean suspend = false;

    /**
     * Set true by each task as it starts. Cleared only by a task that finds itself the sole entry
     * in taskList when it finishes, cancels, fails or skips.
     */
    public static volatile boolean isDownloading = false;

    /**
     * When true, a queued task resets its entry without downloading, and the task in its copy loop
     * cancels after its current block; the last listed task clears it.
     */
    public static volatile boolean shutDownAll = false;

    /**
     * One worker thread, so submitted tasks run strictly in submission order and never overlap
     * (save a task still finishing when stopAllDownloadTask replaces the pool).
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(1);

    private static DownloadManager3 instance = null;

    private DownloadManager3() {

    }

    /**
     * Creates the instance on the first call, while the field is null, and returns the stored one
     * afterwards.
     */
    public static DownloadManager3 getInstance() {

        if (instance == null) {
            synchronized (syncObj) {
                instance = new DownloadManager3();
            }
        }

        return instance;
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    /**
     * Registers the file under its downloadID, replacing any entry with that ID, and queues a task
     * that reads the entry back only when the single worker reaches it.
     */
    public void startDownload(DownloadFile v) {
        LuLog.i("info", "startDownload");
        downloadFiles.put(v.downloadID, v);
        DownloadTask task = new DownloadTask(v.downloadID);
        taskList.add(task);
        executorService.submit(task);
    }

    /**
     * A task already past its lookup keeps its own reference, so this does not stop a download in
     * progress.
     */
    public void stopDownload(int videoId) {
        downloadFiles.remove(videoId);
    }

    /**
     * Makes the task in its copy loop stop after the current block, delete the partial file and
     * reset its entry to NORMAL.
     */
    public void stopIngDownload() {
        downloadflag = true;
    }

    /**
     * Emptying taskList means a running task later sees size 0, not 1, and leaves isDownloading
     * and shutDownAll set. shutdownNow drops queued tasks without running them, so their entries
     * stay in downloadFiles.
     */
    public void stopAllDownloadTask() {
        while (taskList.size() != 0) {
            DownloadTask task = taskList.remove(0);
            task.stopTask();
        }
        executorService.shutdownNow();
        // The shut-down pool rejects submissions, so later startDownload calls go to a new one.
        executorService = Executors.newFixedThreadPool(1);
    }

    /**
     * Runs one download for the ID it was built with; the DownloadFile is fetched only when run
     * starts.
     */
    class DownloadTask implements Runnable {

        private int downloadId;

        private boolean isWorking = true;
        /**
         * Last percentage posted, so each value is sent at most once; because it starts at 0, a 0
         * percent update is never posted.
         */
        private int currPro = 0;

        public DownloadTask(int downloadId) {
            this.downloadId = downloadId;
        }

        public void stopTask() {
            this.isWorking = false;
        }

        /**
         * Marks the entry FINISH when downloadSize equals totalSize, then sends the same
         * DownloadFile reference as msg.obj to the handler's thread.
         */
        public void update(DownloadFile v) {

            Message msg = mHandler.obtainMessage();
            if (v.totalSize == v.downloadSize) {
                v.downloadState = DOWNLOAD_STATE_FINISH;
            }

            msg.obj = v;

            msg.sendToTarget();
        }

        @Override
        public void run() {

            isDownloading = true;

            LuLog.i("downloadManager3", "run:" + taskList.size());

            try {

                DownloadFile file = downloadFiles.get(downloadId);

                // With shutDownAll set, this task downloads nothing; it only resets and reports
                // its entry.
                if (shutDownAll) {

                    // A size of 1 means this is the only task still listed, so it clears both
                    // flags for later downloads; earlier tasks in the same shutdown leave them
                    // set.
                    if (taskList.size() == 1) {
                        isDownloading = false;
                        shutDownAll = false;
                    }
                    // An entry removed by stopDownload has nothing to reset.
                    if (file != null) {
                        file.downloadState = DOWNLOAD_STATE_NORMAL;
                        file.downloadSize = 0;
                        update(file);
                        downloadFiles.remove(file.downloadID);
                    }
                    taskList.remove(this);
                } else {
                    if (file != null) {

                        LuLog.i("DownLoadLockManager3", "3download file:" + file.filename);
                        file.downloadState = DOWNLOAD_STATE_DOWNLOADING;
                        update(file);

                        String url = "";

                        String thumbUrl = null;

                        // Each device type builds its own download URL, and every type except
                        // jieli also builds a thumbnail URL; any other type leaves url empty.
                        if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {

                            String path = file.filepath;
                            // Drops the first three characters and turns backslashes into slashes
                            // before filling the FileNameXXX slot, e.g. A:\DCIM\x.MP4 becomes
                            // DCIM/x.MP4.
                            path = path.substring(3, path.length());
                            path = path.replace("\\", "/");
                            url = HttpUtils.downLoadVideoFile.replace("FileNameXXX", path);

                            thumbUrl = HttpUtils.getVideoFilesImage.replace("FileNameXXX", path);
                        } else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
                            url = String.format("http://%s%s", System.getProperty("roadgid.address.mstar", "192.72.1.1"), file.filepath);
                            // The thumbnail path is the file path with /SD/ removed, placed under
                            // /thumb/ on the same host.
                            thumbUrl = String.format("http://%s/thumb/%s", System.getProperty("roadgid.address.mstar", "192.72.1.1"), file.filepath.replace("/SD/", ""));

                        } else if (Utils.g_deviceType == Utils.LuDeviceType_hisi) {

                            String path = file.filepath;
                            url = LuHisiDataCenter.getDownloadUrlFromFileName(path);

                            thumbUrl = LuHisiDataCenter.getThumbUrlFromFileName(path);
                        } else if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
                            String path = file.filepath;
                            // thumbUrl stays null here, so no thumbnail is fetched for this device
                            // type.
                            url = LuJieLiDataCenter.formatUrl(System.getProperty("roadgid.address.jieli", "192.168.1.1"), 8080, path);
                        }
                        // An exception from the URL building above or from here up to the inner
                        // try reaches only the outer catch, which logs it without resetting the
                        // entry or removing the task.
                        InputStream input = HttpUtils.getInptStream(url);

                        if (rootPath == null) {
                            rootPath = FileUtil.LOCAL_FILE_PATH;
                        }

                        // The folder is created on first use; the mkdirs result is only logged.
                        File saveFile = new File(rootPath);
                        if (!saveFile.exists()) {
                            boolean created = saveFile.mkdirs();
                            LuLog.i("DownLoadImageHandler3", "create:" + created);
                        }

                        LuLog.i("DownLoadVideoManager3", "input:" + input);

                        // 此处分别把拿到的 GPS解析出来保存 成（文件名.txt文件）
                        file.localname = new File(file.filename).getName();
                        File localFile = new File(rootPath + file.localname);
                        OutputStream output = null;
                        try {
                            // A local name without a dot makes indexOf return -1 and substring throw
                            // here, and the catch below resets the entry.
                            String baseName = file.localname.substring(0, file.localname.indexOf("."));
                            // FileOutputStream truncates any existing file of this name. A null
                            // input makes the first read throw, which the catch handles like any
                            // other failure.
                            output = new FileOutputStream(localFile);
                            final int totalSize = file.totalSize;
                            byte buffer[] = new byte[8192];
                            int downloadSize = 0;
                            int count = -1, blockCount = 0;
                            while ((count = input.read(buffer, 0, buffer.length)) != -1) {
                                downloadSize += count;
                                output.write(buffer, 0, count);

                                // Truncated percentage of the expected totalSize, e.g. 3,000,000
                                // of 12,000,000 bytes gives 25. With totalSize 0 the double
                                // division yields infinity, which casts to Integer.MAX_VALUE.
                                final int percent = (int) (Double.valueOf(downloadSize) * 100 / Double.valueOf(totalSize));

                                // Nothing is posted during the first 256 reads (up to 2 MiB with
                                // full 8192-byte reads) unless 100 is reached. After that, every
                                // read that yields a new percentage posts one.
                                if (blockCount >= 256 || percent == 100) {
                                    if (percent != currPro) {
                                        LuLog.i("DownLoadVideoManager3", "download:" + percent);
                                        // The DownloadFile's downloadSize receives the percentage
                                        // here, not a byte count.
                                        file.downloadSize = percent;
                                        update(file);
                                        currPro = percent;
                                    }

                                }

                                blockCount++;

                                // A global shutdown becomes the shared cancel flag, ending the
                                // loop after this block.
                                if (shutDownAll) {
                                    downloadflag = true;
                                }

                                if (downloadflag) {

                                    break;
                                }
                            }

                            output.close();

                            // Runs for both the completed and the cancelled outcome, before the
                            // cancel check.
                            if (taskList.size() == 1) {
                                isDownloading = false;
                                shutDownAll = false;
                            }

                            // Cancel path: clearing downloadflag at its end keeps the same request
                            // from cancelling the next queued task.
                            if (downloadflag) {

                                file.downloadState = DOWNLOAD_STATE_LOADING;
                                update(file);

                                if (input != null) {
                                    input.close();
                                }

                                LuLog.i("DownLoadVideoManager3", "Cancer result:" + localFile.delete());

                                file.downloadState = DOWNLOAD_STATE_NORMAL;
                                file.downloadSize = 0;
                                update(file);
                                downloadFiles.remove(file.downloadID);
                                taskList.remove(this);
                                isWorking = false;
                                downloadflag = false;
                                return;
                            }

                            // Named after the local name up to its first dot, e.g. clip.1.MP4
                            // gives clip.txt. Any existing file is replaced by an empty one before
                            // analysis starts.
                            String gpsFilePath = FileUtil.GPS_FILE_PATH + baseName + ".txt";
                            File gpsfile = new File(gpsFilePath);
                            if (gpsfile.exists()) {
                                gpsfile.delete();
                            }
                            gpsfile.createNewFile();

                            LuLog.i("DownLoadVideoManager", "gpsFile:" + gpsFilePath);

                            String localVideoPath = localFile.getAbsolutePath();

                            // MP4为1，MOV为0，其它(如TS)为2
                            int videoType;
                            // Only all-upper or all-lower extensions match; .Mp4 falls through to
                            // type 2.
                            if (localFile.getAbsolutePath().endsWith(".MP4") || localFile.getAbsolutePath().endsWith(".mp4")) {
                                videoType = 1;
                            } else if (localFile.getAbsolutePath().endsWith(".MOV") || localFile.getAbsolutePath().endsWith(".mov")) {
                                videoType = 0;
                            } else {
                                videoType = 2;
                            }

                            // The analysis thread is not awaited, so FINISH can be posted before
                            // the text file is filled.
                            new GPSProcThread(localVideoPath, gpsFilePath, videoType).start();

                            // The task does not wait for the stream to close and moves straight on
                            // to the thumbnail.
                            new closeThread(input).start();

                            // A thumbnail that cannot be fetched is skipped without failing the
                            // download.
                            if (thumbUrl != null) {
                                String thumbFileName = FileUtil.localThumbPathWithFilename(file.localname);
                                Bitmap thumbBitmap = BitmapUtil.getHttpBitmap(thumbUrl);
                                if (thumbBitmap != null) {
                                    BitmapUtil.savePicture(thumbBitmap, thumbFileName);
                                }

                            }

                            // FINISH is posted only after the thumbnail step; then the entry and
                            // task are removed.
                            file.downloadState = DOWNLOAD_STATE_FINISH;
                            update(file);
                            downloadFiles.remove(file.downloadID);
                            taskList.remove(this);
                            isWorking = false;
                            // 通知本地加锁文件列表刷新
                            Commend.fresh_Local_Locked = true;

                        } catch (Exception e) {
                            if (taskList.size() == 1) {
                                isDownloading = false;
                                shutDownAll = false;
                            }
                            // The state is reset and posted before the streams are closed, so an
                            // exception from a close reaches the outer catch only after the entry
                            // is back to NORMAL.
                            localFile.delete();
                            LuLog.i("DownLoadVideoManager3", "Exception:" + e.getMessage());
                            e.printStackTrace();

                            file.downloadState = DOWNLOAD_STATE_NORMAL;

                            file.downloadSize = 0;

                            update(file);
                            downloadFiles.remove(file.downloadID);
                            taskList.remove(this);
                            isWorking = false;
                            // Cleared so that a cancel request pending at the time of the failure
                            // does not carry over to the next task.
                            downloadflag = false;

                            if (output != null) {
                                output.close();
                            }
                            if (input != null) {
                                input.close();
                            }
                        }
                    } else {
                        // The entry was removed by stopDownload before this task started, so the
                        // task only drops itself.
                        if (taskList.size() == 1) {
                            isDownloading = false;
                            shutDownAll = false;
                        }
                        taskList.remove(this);
                    }

                }

            } catch (Exception e) {
                LuLog.i("DownLoadVideoManager3", "Exception:" + e.getMessage());
            }
        }

    }

    /**
     * Closes the download stream on its own thread; an IOException from the close is only printed.
     */
    class closeThread extends Thread {
        InputStream input;

        closeThread(InputStream input) {
            this.input = input;
        }

        @Override
        public void run() {
            super.run();
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the native GPS analysis of the saved video into the GPS text file. Paths are passed as
     * bytes in the platform default charset, and any exception is dropped without a report.
     */
    class GPSProcThread extends Thread {

        String filePath;
        String gpsPath;
        int videoType;

        GPSProcThread(String filePath, String gpsPath, int videoType) {
            this.filePath = filePath;
            this.gpsPath = gpsPath;
            this.videoType = videoType;
        }

        @Override
        public void run() {
            super.run();

            try {
                new GPSAnalysis().StartVideoAnalysis(filePath.getBytes(), gpsPath.getBytes(), videoType);

            } catch (Exception e) {

            }
        }
    }
}
