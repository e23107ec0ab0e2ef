// Stand-in for libVLC's MediaPlayer (org.videolan.libvlc): the real player is native code that cannot load here. It
// keeps the media it is given and plays it in time, a local file for its real length (read from its MP4/MOV or AVI
// header), a stream until it is stopped, and reports Playing, TimeChanged and Stopped on the main thread as the real
// player does, but it draws nothing.
package org.videolan.libvlc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.RandomAccessFile;

public class MediaPlayer {
    public interface EventListener {
        void onEvent(Event event);
    }

    public static class Event {
        public static final int Playing = 260;
        public static final int Stopped = 262;
        public static final int TimeChanged = 267;
        public final int type;

        Event(int type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return "Event " + type;
        }
    }

    /** Where the picture would be drawn; the stand-in draws nothing. */
    public static class VLCVout {
        public void setVideoSurface(Surface surface, SurfaceHolder holder) {
        }

        public void attachViews() {
        }

        public void detachViews() {
        }

        public void setWindowSize(int width, int height) {
        }
    }

    private static final int STOPPED = 0, PLAYING = 1, PAUSED = 2;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final VLCVout vout = new VLCVout();
    private volatile EventListener listener;
    private Media media;
    private long length;
    private long time;
    private long since;
    private int state = STOPPED;
    private boolean released;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            boolean ended;
            synchronized (MediaPlayer.this) {
                if (state != PLAYING) {
                    return;
                }
                ended = length > 0 && getTime() >= length;
                if (ended) {
                    state = STOPPED;
                    time = 0;
                }
            }
            deliver(ended ? Event.Stopped : Event.TimeChanged);
            if (!ended) {
                main.postDelayed(this, 250);
            }
        }
    };

    /**
     * The LibVLC argument is ignored in this stub, while libVLC builds its native player from that
     * instance.
     */
    public MediaPlayer(LibVLC libVLC) {
    }

    public VLCVout getVLCVout() {
        return vout;
    }

    public synchronized void setMedia(Media m) {
        media = m;
        length = lengthOf(m.uri);
        time = 0;
    }

    public void setEventListener(EventListener l) {
        listener = l;
    }

    /**
     * The ratio is ignored in this stub, while libVLC uses it to set the aspect ratio the video is
     * drawn with.
     */
    public void setAspectRatio(String ratio) {
    }

    public synchronized void play() {
        if (media == null || released || state == PLAYING) {
            return;
        }
        state = PLAYING;
        since = SystemClock.uptimeMillis();
        post(Event.Playing);
        main.removeCallbacks(tick);
        main.postDelayed(tick, 250);
    }

    /**
     * This stub sends no event on pause, unlike libVLC, which reports a Paused event.
     */
    public synchronized void pause() {
        if (state == PLAYING) {
            time = getTime();
            state = PAUSED;
        }
    }

    public synchronized void stop() {
        if (state != STOPPED) {
            state = STOPPED;
            time = 0;
            post(Event.Stopped);
        }
    }

    public synchronized void release() {
        released = true;
        state = STOPPED;
        listener = null;
        main.removeCallbacks(tick);
    }

    public synchronized boolean isReleased() {
        return released;
    }

    public synchronized long getTime() {
        if (state != PLAYING) {
            return time;
        }
        long now = time + SystemClock.uptimeMillis() - since;
        return length > 0 ? Math.min(now, length) : now;
    }

    public synchronized long getLength() {
        return length;
    }

    /**
     * The fast flag is ignored and no event is sent in this stub, while libVLC uses fast to choose
     * a quicker but less exact seek.
     */
    public synchronized void setTime(long t, boolean fast) {
        time = Math.max(0, length > 0 ? Math.min(t, length) : t);
        since = SystemClock.uptimeMillis();
    }

    private void post(final int type) {
        main.post(new Runnable() {
            @Override
            public void run() {
                deliver(type);
            }
        });
    }

    private void deliver(int type) {
        EventListener l = listener;
        if (l != null) {
            l.onEvent(new Event(type));
        }
    }

    static long lengthOf(Uri uri) {
        if (!"file".equals(uri.getScheme())) {
            return 0;
        }
        try (RandomAccessFile f = new RandomAccessFile(uri.getPath(), "r")) {
            if (fourcc(f).equals("RIFF")) {
                // AVI: the main header "avih" follows RIFF/AVI /LIST/hdrl; it holds microseconds per frame and,
                // 16 bytes in, the number of frames (little-endian).
                f.seek(24);
                if (!fourcc(f).equals("avih")) {
                    return 0;
                }
                f.seek(32);
                long usPerFrame = Integer.reverseBytes(f.readInt()) & 0xffffffffL;
                f.seek(48);
                return (Integer.reverseBytes(f.readInt()) & 0xffffffffL) * usPerFrame / 1000;
            }
            return isoLength(f, 0, f.length());
        } catch (IOException e) {
            return 0;
        }
    }

    // MP4/MOV: the movie header moov/mvhd holds the time scale and the duration.
    private static long isoLength(RandomAccessFile f, long from, long to) throws IOException {
        long at = from;
        while (at + 8 <= to) {
            f.seek(at);
            long size = f.readInt() & 0xffffffffL;
            String type = fourcc(f);
            if (type.equals("moov")) {
                return isoLength(f, at + 8, at + size);
            }
            if (type.equals("mvhd")) {
                int version = f.readUnsignedByte();
                f.skipBytes(version == 1 ? 19 : 11);
                long scale = f.readInt() & 0xffffffffL;
                long duration = version == 1 ? f.readLong() : f.readInt() & 0xffffffffL;
                return scale > 0 ? duration * 1000 / scale : 0;
            }
            if (size < 8) {
                return 0;
            }
            at += size;
        }
        return 0;
    }

    private static String fourcc(RandomAccessFile f) throws IOException {
        byte[] b = new byte[4];
        f.readFully(b);
        return new String(b, "US-ASCII");
    }
}
