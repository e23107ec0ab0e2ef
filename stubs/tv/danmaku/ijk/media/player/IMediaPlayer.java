package tv.danmaku.ijk.media.player;

/** Stand-in for ijkplayer's IMediaPlayer listeners (see IjkMediaPlayer). */
public interface IMediaPlayer {
	interface OnPreparedListener {
		void onPrepared(IMediaPlayer mp);
	}

	interface OnCompletionListener {
		void onCompletion(IMediaPlayer mp);
	}

	interface OnErrorListener {
		boolean onError(IMediaPlayer mp, int what, int extra);
	}
}
