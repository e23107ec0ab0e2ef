/*
 * Queues thumbnail requests for video files on the device and hands the resulting image bytes to
 * each request's listener. A queue task pulls entries through thumbRequestCallback, which sends a
 * frame-thumbnail command for entries marked in frameRequests and a cover command for the rest; an
 * accepted send makes that entry currentFileEntity. When onCommand hears that the device is ready,
 * createConnection reopens the VideoThumbnail stream. Frames arrive in onFrameReceivedListener and
 * are passed through or converted to JPG, then saved and reported against currentFileEntity. The
 * end of a stream closes it and wakes the queue for the next entry.
 */
package com.garretro.roadgid.util.jieli;

import android.text.TextUtils;

import com.garretro.roadgid.util.FileUtil;
import com.garretro.roadgid.util.LuLog;
import com.garretro.roadgid.vo.SDCardFileEntity;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.CmdInfo;
import com.jieli.lib.dv.control.model.PictureInfo;
import com.jieli.lib.dv.control.player.OnCompletedListener;
import com.jieli.lib.dv.control.player.OnFrameListener;
import com.jieli.lib.dv.control.player.VideoThumbnail;
import com.jieli.media.codec.FrameCodec;
import com.jieli.media.codec.bean.MediaMeta;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class DeviceThumbHelper {
    /**
     * Volatile so the double-checked locking in getInstance never lets another thread see a partly
     * built helper.
     */
    private volatile static DeviceThumbHelper instance = null;
    private String tag = getClass().getSimpleName();

    /**
     * Set only when the device accepts a send, and read by every frame, codec and completion
     * callback, so data arriving after a later accepted send is reported to the newer entry.
     */
    private SDCardFileEntity currentFileEntity;

    private VideoThumbnail mVideoThumbnail;

    private FrameCodec mFrameCodec;

    private VideoThumbQueueTask videoThumbQueueTask;

    /** Queued entries that asked for a video frame, not a cover. */
    private final Set<SDCardFileEntity> frameRequests = Collections.synchronizedSet(new HashSet<SDCardFileEntity>());

    /**
     * Calling prepare here means the queue task's thread starts as soon as the singleton is first
     * fetched.
     */
    private DeviceThumbHelper() {
        prepare();
    }

    public static DeviceThumbHelper getInstance() {
        if (instance == null) {
            synchronized (DeviceThumbHelper.class) {
                if (instance == null)
                    instance = new DeviceThumbHelper();
            }
        }
        return instance;
    }


    /**
     * For either topic, a status of "0" means the device has data ready and the stream is
     * reopened; any other status or missing params only logs, and other topics are ignored.
     */
    public void onCommand(CmdInfo cmdInfo) {
        if ("MULTI_COVER_FIGURE".equals(cmdInfo.getTopic())) { //视频封面完成
            if (cmdInfo.getParams() != null
                    && "0".equals(cmdInfo.getParams().get("status"))) {
                LuLog.w(tag, "-MULTI_VIDEO_COVER- ready " + cmdInfo);
                createConnection();
            } else {
                LuLog.w(tag, "-MULTI_VIDEO_COVER- complete");
            }
        } else if ("THUMBNAILS".equals(cmdInfo.getTopic())) { //视频缩略图完成
            if (cmdInfo.getParams() != null
                    && "0".equals(cmdInfo.getParams().get("status"))) {
                LuLog.w(tag, "-Frame THUMBNAILS- ready");
                createConnection();
            } else {
                LuLog.w(tag, "-Frame THUMBNAILS- complete");
            }
        }
    }

    /**
     * A duplicate entry is dropped without replacing its callback. The entry is marked before it
     * is queued, so the queue task can never pull it before onRequest can see the mark.
     */
    public void requestVideoFrameThumb(SDCardFileEntity dataBean, OnRequestListener<SDCardFileEntity> callback) {
        if (!videoThumbQueueTask.isExist(dataBean)) {
            dataBean.listener = callback;
            frameRequests.add(dataBean);
            videoThumbQueueTask.add(dataBean);
        }
    }

    /**
     * Left unmarked in frameRequests, so onRequest routes this entry to the cover request.
     */
    public void requestVideoCoverThumb(SDCardFileEntity dataBean, OnRequestListener<SDCardFileEntity> callback) {
        if (!videoThumbQueueTask.isExist(dataBean)) {
            dataBean.listener = callback;
            videoThumbQueueTask.add(dataBean);
        }
    }

    /**
     * Both are cleared together so that no leftover mark sends a later cover request for an equal
     * entry down the frame path.
     */
    public void clear() {
        videoThumbQueueTask.clear();
        frameRequests.clear();
    }

    /**
     * Each member is created only when null, so a repeated call neither replaces the stream or
     * codec nor starts a second queue thread.
     */
    public void prepare() {
        LuLog.d(tag, "prepare thumb queue");
        if (mVideoThumbnail == null) {
            mVideoThumbnail = new VideoThumbnail();
        }

        if (mFrameCodec == null) {
            mFrameCodec = new FrameCodec();
        }

        if (videoThumbQueueTask == null) {
            videoThumbQueueTask = new VideoThumbQueueTask(thumbRequestCallback);
            videoThumbQueueTask.start();
        }

    }

    /**
     * Any earlier stream is closed before the new one is created on the fixed port, with the host
     * taken from a system property that has a fallback. onStart runs on the calling thread, not
     * through HandlerUtil.
     */
    private void createConnection() {
        LuLog.w(tag, "Close again");
        mVideoThumbnail.close();
        mVideoThumbnail.create(2226, System.getProperty("roadgid.address.jieli", "192.168.1.1"));
        mVideoThumbnail.setOnFrameListener(onFrameReceivedListener);
        mVideoThumbnail.setOnCompletedListener(onCompletedListener);
        if (currentFileEntity != null && currentFileEntity.listener != null)
            currentFileEntity.listener.onStart();
    }

    /**
     * The queue task pulls entries through onRequest; an entry added with requestVideoFrameThumb
     * goes to the frame thumbnail request, any other to the cover request.
     */
    private final RequestCallback<SDCardFileEntity> thumbRequestCallback = new RequestCallback<SDCardFileEntity>() {
        @Override
        public boolean onRequest(SDCardFileEntity dataBean) {

            LuLog.i(tag, "thumbRequestCallback onRequest");

            // remove both tests for the mark and clears it, so the mark applies to one pull only.
            // The result is true when a request was sent and false when none was, as for a cover
            // already on disk.
            return frameRequests.remove(dataBean) ? handleFrameThumbRequest(dataBean) : handleCoverThumbRequest(dataBean);

        }

        @Override
        public void onFailure(final SDCardFileEntity dataBean) {
            LuLog.e(tag, "thumbRequestCallback onFailure");
            // The failing entry may never have become current, so its own listener is told.
            HandlerUtil.post(new Runnable() {
                @Override
                public void run() {
                    if (dataBean.listener != null)
                        dataBean.listener.onFailure("get thumb timeout");
                }
            });
        }
    };


    /**
     * 发送请求视频文件缩略图到设备
     *
     * @param fileInfo 文件媒体信息
     */
    private synchronized boolean handleFrameThumbRequest(final SDCardFileEntity fileInfo) {
        // An entry without a name sends nothing and returns false. Otherwise true is returned at
        // once, before the device answers; only a response of 1 makes the entry current, and any
        // other value reports failure to this entry's own listener.
        if (fileInfo != null && fileInfo.getName() != null) {
            LuJieLiDataCenter.shareInstance().getDeviceClient()
                    .tryToRequestVideoContentThumbnail(fileInfo.getPath(), 0, 1000,
                            1, new SendResponse() {
                        @Override
                        public void onResponse(Integer integer) {
                            if (integer != 1) {//请求失败
                                LuLog.e(tag, "Send failed");
                                thumbRequestCallback.onFailure(fileInfo);
                            } else {
                                currentFileEntity = fileInfo;
                            }
                        }
                    });
            return true;
        }
        return false;
    }

    /**
     * 发送请求视频文件封面到设备
     *
     * @param fileInfo 文件媒体信息
     */
    private synchronized boolean handleCoverThumbRequest(final SDCardFileEntity fileInfo) {
        // An existing preview file means no request is sent and the listener is not called from
        // here.
        if (new File(fileInfo.getPreviewPath()).exists()) {
            return false;
        }

        List<String> param = new ArrayList<>();
        param.add(fileInfo.getPath());
        LuLog.i(tag, "handleRequest:" + param.size());

        LuJieLiDataCenter.shareInstance().getDeviceClient().tryToRequestVideoCover(param, new SendResponse() {
            @Override
            public void onResponse(Integer integer) {
                if (integer != 1) {//请求失败
                    LuLog.e(tag, "Send failed");
                    thumbRequestCallback.onFailure(fileInfo);
                } else {//请求成功。等待设备返回通知
                    LuLog.e(tag, "Send OK");
                    // Only an accepted send replaces the current entity; a refused send is told to
                    // its own entry's listener and leaves the previous entity current.
                    currentFileEntity = fileInfo;
                }
            }
        });
        return true;
    }


    private OnFrameListener onFrameReceivedListener = new OnFrameListener() {
        @Override
        public void onFrame(byte[] data, PictureInfo mediaInfo) {
            LuLog.i(tag, "on frame....");
            if (data != null && mediaInfo != null) {
                LuLog.i(tag, "datal length is " + data.length);
                // This path is used only for the extension test and as the conversion target; the
                // saved copy goes to the current entity's preview path in onCompleteCallback.
                String filename = FileUtil.THUMB_FILE_PATH + mediaInfo.getPath();

                LuLog.i(tag, "onFrameReceivedListener: mediaInfo =" + mediaInfo.toString());
                // AVI data is delivered as received. Other data is converted to JPG using the
                // frame's reported size, and the result comes back through onFrameCodecListener.
                if (!TextUtils.isEmpty(filename) && (filename.endsWith(".AVI") || filename.endsWith(".avi"))) {
                    onCompleteCallback(data);
                } else {
                    int width = mediaInfo.getWidth();
                    int height = mediaInfo.getHeight();
                    // A frame reporting a width of 0 or less, or a height of 0 or less, is never
                    // converted; the current entity gets a failure instead.
                    if (width <= 0 || height <= 0) {
                        LuLog.e(tag, "Error:width&height=" + width + " + " + height);
                        onFailureCallback("The width and height of frame incorrect");
                        return;
                    }
                    // The codec listener is set again before each conversion. A false result from
                    // convertToJPG is only logged and reaches no listener.
                    mFrameCodec.setOnFrameCodecListener(onFrameCodecListener);
                    if (!mFrameCodec.convertToJPG(data, width, height, filename)) {
                        LuLog.e(tag, "-convertToJPG- fail!!");
                    } else {
                        LuLog.i(tag, "-convertToJPG- success " + filename);
                    }
                }
            } else {
                LuLog.e(tag, "onFrame: object is null");
                onFailureCallback("Received frame error");
            }
        }
    };

    private OnCompletedListener onCompletedListener = new OnCompletedListener() {
        @Override
        public void onCompleted() {
            LuLog.i(tag, "Receive data from device completed...");
            // Closing here and waking the queue lets the task send its next request.
            // createConnection also closes before it reopens.
            mVideoThumbnail.close();
            if (videoThumbQueueTask != null) {
                videoThumbQueueTask.wake();
            }
        }
    };

    private FrameCodec.OnFrameCodecListener onFrameCodecListener = new FrameCodec.OnFrameCodecListener() {
        @Override
        public void onCompleted(byte[] bytes, MediaMeta mediaMeta) {
            onCompleteCallback(bytes);
        }

        @Override
        public void onError(String s) {
            onFailureCallback(s);
        }
    };

    /**
     * The current entity is checked here and again on the handler thread, because another accepted
     * send can replace it in between.
     */
    private void onCompleteCallback(final byte[] buff) {
        LuLog.e(tag, "onCompleteCallback....");

        if (currentFileEntity != null && currentFileEntity.getName() != null) {
            HandlerUtil.post(new Runnable() {
                @Override
                public void run() {
                    if (currentFileEntity != null && currentFileEntity.getName() != null) {
                        File destFile = new File(currentFileEntity.getPreviewPath());
                        // An existing non-empty preview is kept. The listener still receives the
                        // new bytes, even when writing the file throws.
                        if (!destFile.exists() || destFile.length() == 0) {
                            try {
                                OutputStream fos = new FileOutputStream(destFile);
                                fos.write(buff);
                                fos.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        currentFileEntity.listener.onCompleted(currentFileEntity, buff);

                    } else {
                        LuLog.e(tag, "thumbRequests is null");
                    }
                }
            });

        } else {
            LuLog.e(tag, "thumbRequests is null!!");
        }
    }

    /**
     * The failure message goes to whichever entity is current when the posted runnable runs, which
     * is rechecked there.
     */
    private void onFailureCallback(final String msg) {
        LuLog.e(tag, "onFailureCallback....");

        if (currentFileEntity != null && currentFileEntity.listener != null)
            HandlerUtil.post(new Runnable() {
                @Override
                public void run() {
                    if (currentFileEntity != null && currentFileEntity.listener != null)
                        currentFileEntity.listener.onFailure(msg);
                }
            });

    }


    public void cancelAllRequest() {

    }

    /**
     * The queue is stopped, the stream released and the codec listener detached before the codec
     * is destroyed. Clearing instance makes the next getInstance build a new helper with a fresh
     * queue thread.
     */
    public void destroy() {
        LuLog.i(tag, "destroy.... ");

        if (videoThumbQueueTask != null) {
            videoThumbQueueTask.stopRunning();
            videoThumbQueueTask = null;
        }

        if (mVideoThumbnail != null) {
            mVideoThumbnail.release();
            mVideoThumbnail = null;
        }

        if (mFrameCodec != null) {
            mFrameCodec.setOnFrameCodecListener(null);
            mFrameCodec.destroy();
            mFrameCodec = null;
        }

        instance = null;
    }


}
