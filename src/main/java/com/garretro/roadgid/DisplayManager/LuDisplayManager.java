package com.garretro.roadgid.DisplayManager;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.garretro.roadgid.util.LuLog;

import java.nio.ByteBuffer;

/**
 * Shows a live picture from coded frames pushed to it from any thread: the platform decoder draws them on this view's
 * surface. Frames are dropped until the surface is there and a key frame has come; the decoder is released with the
 * surface or when the view leaves its window. Touches are left to the activity.
 */
public class LuDisplayManager extends SurfaceView implements SurfaceHolder.Callback {

    public interface LuDisplayManagerCallback {
        void didSingleTapDisplayView();
    }

    private static final String TAG = "LuDisplayManager";
    /**
     * Guards every field below. pushMediaData runs on whatever thread feeds it, while the surface
     * callbacks run on the UI thread.
     */
    private final Object mLock = new Object();
    /**
     * Reused for every output dequeue; only touched while holding mLock.
     */
    private final MediaCodec.BufferInfo mInfo = new MediaCodec.BufferInfo();
    private LuDisplayManagerCallback mInterface;
    private String mMime;
    private boolean mHasSurface;
    private Surface mSurface;
    private MediaCodec mCodec;

    public LuDisplayManager(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setInterface(LuDisplayManagerCallback callback) {
        mInterface = callback;
    }

    /** kind is the camera family; "jieli" sends H.264. */
    public void initMediaDecoder(String kind) {
        synchronized (mLock) {
            mMime = MediaFormat.MIMETYPE_VIDEO_AVC;
        }
    }

    public void pushMediaData(LuMediaObject frame) {
        synchronized (mLock) {
            if (mCodec == null) {
                // A decoder is built only with a mime, a live surface and a key frame, whose
                // leading SPS lets decoding begin. Frames before that are dropped.
                if (mMime == null || !mHasSurface || !frame.isKeyFrame) {
                    return;
                }
                try {
                    mCodec = MediaCodec.createDecoderByType(mMime);
                    // Sized from the key frame that starts the decoder.
                    mCodec.configure(MediaFormat.createVideoFormat(mMime, frame.width, frame.height), mSurface, null, 0);
                    mCodec.start();
                } catch (Exception e) {
                    LuLog.e(TAG, "decoder: " + e);
                    // Leaves mCodec null, so the next key frame tries again.
                    release();
                    return;
                }
            }
            try {
                // Waits up to 10 ms (the timeout is in microseconds) for an input buffer. If none
                // frees up, this frame is dropped.
                int in = mCodec.dequeueInputBuffer(10000);
                if (in >= 0) {
                    ByteBuffer buffer = mCodec.getInputBuffer(in);
                    buffer.clear();
                    buffer.put(frame.data, 0, frame.length);
                    // Presentation time is the arrival time in microseconds; frames are shown as
                    // soon as they are decoded.
                    mCodec.queueInputBuffer(in, 0, frame.length, System.nanoTime() / 1000, 0);
                }
                int out;
                // Drains every ready output without waiting. Negative codes other than
                // TRY_AGAIN_LATER (format or buffer changes) are skipped.
                while ((out = mCodec.dequeueOutputBuffer(mInfo, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
                    if (out >= 0) {
                        // true renders the buffer onto the surface.
                        mCodec.releaseOutputBuffer(out, true);
                    }
                }
            } catch (Exception e) {
                // A broken stream: start again at the next key frame.
                LuLog.e(TAG, "decode: " + e);
                release();
            }
        }
    }

    /**
     * Callers hold mLock. stop may throw, for example if the codec never started, so release still
     * runs after it. Calling it again is harmless once mCodec is null.
     */
    private void release() {
        if (mCodec != null) {
            try {
                mCodec.stop();
            } catch (Exception e) {
            }
            mCodec.release();
            mCodec = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        synchronized (mLock) {
            mSurface = holder.getSurface();
            mHasSurface = true;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (mLock) {
            mHasSurface = false;
            mSurface = null;
            // The codec draws into this surface, so it is released before the surface goes.
            release();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        synchronized (mLock) {
            release();
        }
    }
}
