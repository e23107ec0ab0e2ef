package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for ijkplayer's IjkMediaPlayer (native FFmpeg player, not on any registry). It is a
 * renderer that draws nothing: it prepares a local file by reading its length from the MP4/MOV
 * movie header ("mvhd"), then keeps the playing position on the Android clock and reports
 * completion when it reaches that length. A file that cannot be read reports an error. Listeners
 * are called on the looper of the thread that made the player (the main looper if it has none).
 */
public class IjkMediaPlayer implements IMediaPlayer {
	private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
	private OnPreparedListener onPrepared;
	private OnCompletionListener onCompletion;
	private OnErrorListener onError;
	private String path;
	private long duration, position, startedAt;
	private float speed = 1;
	private boolean playing;

	private final Runnable complete = new Runnable() {
		@Override
		public void run() {
			position = duration;
			playing = false;
			if (onCompletion != null) onCompletion.onCompletion(IjkMediaPlayer.this);
		}
	};

	public void setOnPreparedListener(OnPreparedListener l) {
		onPrepared = l;
	}

	public void setOnCompletionListener(OnCompletionListener l) {
		onCompletion = l;
	}

	public void setOnErrorListener(OnErrorListener l) {
		onError = l;
	}

	public void setDataSource(String path) {
		this.path = path.startsWith("file://") ? path.substring(7) : path;
	}

	public void setSurface(Surface surface) {
	}

	public void prepareAsync() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					duration = movieDuration(path);
				} catch (IOException e) {
					if (onError != null) onError.onError(IjkMediaPlayer.this, 1, -1004);
					return;
				}
				if (onPrepared != null) onPrepared.onPrepared(IjkMediaPlayer.this);
			}
		});
	}

	public void start() {
		if (playing) return;
		playing = true;
		startedAt = SystemClock.uptimeMillis();
		handler.postDelayed(complete, (long) ((duration - position) / speed));
	}

	public void pause() {
		position = getCurrentPosition();
		playing = false;
		handler.removeCallbacks(complete);
	}

	public boolean isPlaying() {
		return playing;
	}

	public void seekTo(long ms) {
		boolean was = playing;
		pause();
		position = Math.max(0, Math.min(ms, duration));
		if (was) start();
	}

	public long getCurrentPosition() {
		return playing ? Math.min(duration, position + (long) ((SystemClock.uptimeMillis() - startedAt) * speed)) : position;
	}

	public long getDuration() {
		return duration;
	}

	public void setVolume(float left, float right) {
	}

	public void setSpeed(float speed) {
		boolean was = playing;
		pause();
		this.speed = speed;
		if (was) start();
	}

	public void release() {
		pause();
		onPrepared = null;
		onCompletion = null;
		onError = null;
	}

	/** Length in ms from the movie header: the top-level boxes are walked into "moov" to its "mvhd". */
	private static long movieDuration(String path) throws IOException {
		RandomAccessFile f = new RandomAccessFile(path, "r");
		try {
			long at = 0, end = f.length();
			while (at + 8 <= end) {
				f.seek(at);
				long size = f.readInt() & 0xffffffffL;
				String type = new String(new byte[]{f.readByte(), f.readByte(), f.readByte(), f.readByte()}, "ISO-8859-1");
				if ("moov".equals(type)) {
					end = at + size;
					at += 8;
				} else if ("mvhd".equals(type)) {
					boolean v1 = f.readByte() == 1;
					f.skipBytes(3 + (v1 ? 16 : 8));
					long scale = f.readInt() & 0xffffffffL;
					long length = v1 ? f.readLong() : f.readInt() & 0xffffffffL;
					return length * 1000 / scale;
				} else if (size < 8) {
					break;
				} else {
					at += size;
				}
			}
			throw new IOException("no movie header in " + path);
		} finally {
			f.close();
		}
	}
}
