/*
 * Runs a worker thread that serves queued file entries one at a time in insertion order: each
 * taken item goes to the callback's onRequest, and when that returns true the thread waits on the
 * queue monitor up to 5 s for wake before taking the next. add and stopRunning feed the queue from
 * other threads; stopRunning clears the running flag and enqueues a fresh entity so a blocked take
 * returns.
 */
package com.garretro.roadgid.util.jieli;

import com.garretro.roadgid.util.LuLog;
import com.garretro.roadgid.vo.SDCardFileEntity;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 视频显示缩略图
 */
public final class VideoThumbQueueTask extends Thread {
    private String tag = getClass().getSimpleName();

    private final BlockingQueue<SDCardFileEntity> queue;
    private RequestCallback<SDCardFileEntity> requestCallback;
    /**
     * volatile so a stopRunning call from another thread is seen by the run loop.
     */
    private volatile boolean isRunning;
    private boolean isWaiting;

    public VideoThumbQueueTask(RequestCallback<SDCardFileEntity> callback) {
        queue = new LinkedBlockingQueue<>();
        isRunning = false;
        isWaiting = false;
        requestCallback = callback;
    }

    @Override
    public void run() {
        isRunning = true;
        LuLog.i(tag, "VideoThumbTask running...");
        while (isRunning) {
            // take blocks outside the queue monitor, so a wake meanwhile does not block; the
            // monitor is held from the request to the wait, which releases it so wake can notify.
            try {
                SDCardFileEntity item = queue.take();
                // An entity with no name stops the loop at once, without reaching the callback.
                if (item.getName() == null) break;
                synchronized (queue) {
                    if (requestCallback != null) {
                        boolean ret = requestCallback.onRequest(item);
                        if (ret) {
                            LuLog.i(tag, "Wait...");
                            isWaiting = true;
                            try {
                                queue.wait(5000);
                            } catch (InterruptedException ie) {
                                LuLog.e(tag, "wait timeout....");
                                ie.printStackTrace();
                            }
                            isWaiting = false;
                        }
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        LuLog.i(tag, "VideoThumbTask stopping...");
        queue.clear();
    }

    /**
     * Ends the current 5 s wait early; if no thread is waiting the notify is lost and the next
     * wait runs its full time.
     */
    public void wake() {
        synchronized (queue) {
            queue.notify();
        }
    }

    public void clear() {
        queue.clear();
    }

    /**
     * Uses SDCardFileEntity equality, so callers can skip a file already queued.
     */
    public boolean isExist(SDCardFileEntity req) {
        return queue.contains(req);
    }

    public void add(SDCardFileEntity fileEntity) {
        LuLog.i(tag, "VideoThumbTask size=" + queue.size() + ", isWaiting=" + isWaiting);
        boolean ret = queue.add(fileEntity);
        LuLog.w(tag, "VideoThumbTask size=" + queue.size() + ", ret=" + ret + ", isWaiting=" + isWaiting);
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void stopRunning() {
        isRunning = false;
        add(new SDCardFileEntity());
        synchronized (queue) {
            queue.notifyAll();
        }
    }
}
