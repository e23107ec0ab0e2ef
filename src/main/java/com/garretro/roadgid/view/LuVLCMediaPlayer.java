/*
 * Plays a local video file through LibVLC inside a frame that holds a thumbnail, a SurfaceView
 * added on first play and an overlay of play, fullscreen and seek controls. setUp must run first
 * to store the path and create the LibVLC instance; startVideo then builds a fresh Media and
 * MediaPlayer for that path and renders into the surface. Player events update the shared
 * curMillis and totalMillis fields and post messages to mHandler, which refreshes the progress
 * widgets and informs the LuVLCMediaPlayerCallback. playState records pause, play or stopped, and
 * the start, pause and stop methods check it so that repeated calls do nothing.
 */
package com.garretro.roadgid.view;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garretro.roadgid.R;
import com.garretro.roadgid.util.LuLog;

import java.io.File;
import java.util.ArrayList;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class LuVLCMediaPlayer extends FrameLayout implements View.OnClickListener,
        SurfaceHolder.Callback{
	private static final String TAG = "LuVLCMediaPlayer";

    /**
     * Implemented by the host: willEnterFullscreen gets the state the fullscreen button is
     * switching to, and onProgress gets each progress refresh.
     */
    public interface LuVLCMediaPlayerCallback {
		public void willEnterFullscreen(boolean willFullscreen);
		public void onProgress(int percent, long curMillis, long totalMillis);
	}
	
	private static final int LuVideoPlayState_pause  = 0;
	private static final int LuVideoPlayState_stoped = 1;
	private static final int LuVideoPlayState_play   = 2;
	
	private static final int g_playing_msg = 1;
	private static final int g_update_progress_msg = 2;
	
	private Context mContext = null;
	private LibVLC mLibVLC = null;
	private MediaPlayer mediaPlayer = null;
	private String mVideoPath = null;
	/**
	 * Starts as pause, so goOnPlayOnPause does nothing before the first play; it is public, so the
	 * host can read it.
	 */
	public int playState = LuVideoPlayState_pause;
	/**
	 * The time played and the length, in milliseconds, as returned by getTime and getLength.
	 */
	private long curMillis = 0;
	private long totalMillis = 0;
	/**
	 * True while the user drags the seek bar; progress refreshes are skipped then so the thumb is
	 * not pulled back under the finger.
	 */
	private boolean isSeeking = false;
	
	public ImageView thumbImageView = null;
	
    private SurfaceView     mSurfaceView = null ;
	private RelativeLayout  mBottomToolLayout = null ;
	private ProgressBar     mBottomProgressBar = null;
	private SeekBar         mSeekbar = null ;
	private TextView        mCurTimeTextview = null;
	private TextView        mTotalTimeTextview = null;
	private ImageButton     mPlayBtn = null;
	private ImageButton     mFullscreenBtn = null;
	private LinearLayout    mSeekbarLayout = null;
	
	public  LuVLCMediaPlayerCallback mInterface = null;
	
	public  LuVLCMediaPlayer( Context context) {
        super(context);
        Init(context);
    }
    
    public  LuVLCMediaPlayer( Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }
    
    public  LuVLCMediaPlayer( Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }
    
    /**
     * Created without a looper argument, so it runs on the thread that builds the view; player
     * events reach the widgets only through its messages.
     */
    private Handler mHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case g_playing_msg:
    			thumbImageView.setVisibility(View.GONE);
    			break;
    		case g_update_progress_msg:
    			if (!isSeeking) {
    				// Example: 30,000 ms of 120,000 ms gives 25; a length of zero or less, as
    				// before the media reports one, gives 0 instead of dividing by zero.
    				int percent = totalMillis > 0 ? (int)(curMillis*100/totalMillis) : 0;
    				mBottomProgressBar.setProgress(percent);
    				mSeekbar.setProgress(percent);
    				
    				// Minutes are not wrapped into hours: 125,000 ms shows as 02:05 and 3,725,000
    				// ms as 62:05.
    				mCurTimeTextview.setText(String.format("%02d:%02d", curMillis/1000L/60L,  curMillis/1000L%60L));
    				mTotalTimeTextview.setText(String.format("%02d:%02d",  totalMillis/1000L/60L,  totalMillis/1000L%60L));
    				if (mInterface != null) {
    					mInterface.onProgress(percent,  curMillis,  totalMillis);	
    				}
    			}
    			break;
    		default:
    			break;
    		}
    	}
    };
    
	private void Init(Context context) {
		mContext = context;
		LayoutInflater inflater = LayoutInflater.from(context);
				
		View mContentView = inflater.inflate(R.layout.view_lu_vlc_player, this, true);
		
		thumbImageView = mContentView.findViewById(R.id.preview_imgview);
		
		View tool_layout = mContentView.findViewById(R.id.tool_layout);
		tool_layout.setOnClickListener(this);
		
		mBottomProgressBar = mContentView.findViewById(R.id.bottom_progress);
		mSeekbar = mContentView.findViewById(R.id.bottom_seek_progress);
		mCurTimeTextview = mContentView.findViewById(R.id.curtime_textview);
		mTotalTimeTextview = mContentView.findViewById(R.id.totaltime_textview);
		
		mPlayBtn = mContentView.findViewById(R.id.play_btn);
		mPlayBtn.setOnClickListener(this);
		
		mFullscreenBtn = mContentView.findViewById(R.id.fullscreen_btn);
		mFullscreenBtn.setOnClickListener(this);
		
		mSeekbarLayout = mContentView.findViewById(R.id.seekbar_layout);
		
		mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Maps the bar position back to milliseconds, e.g. 25 on a 120,000 ms video seeks
				// to 30,000 ms; this relies on the bar using the 0 to 100 scale that handleMessage
				// writes.
				long setTimeLong = (long)(seekBar.getProgress()/100.0f*totalMillis);
				isSeeking = false;
				mediaPlayer.setTime(setTimeLong,true);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isSeeking = true;
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
		
		// Controls start hidden, with only the thin bottom progress bar showing.
		hideToolView(true);
    }
	
	public void setUp(String pathString) {
		mVideoPath = pathString;
		// The LibVLC instance is kept across calls and only created when absent, so calling setUp
		// again just changes the path.
		if (mLibVLC == null) {
			ArrayList<String> options = new ArrayList<String>();
	        mLibVLC = new LibVLC(mContext,options);
		}
	}
	
	public void startVideo() {
		if (playState == LuVideoPlayState_play) {
			LuLog.e(TAG, "当前是 播放 状态，无需重新播放");
			return;
		}
		
		// The surface is created once and reused by later plays until releaseAllVideos removes it;
		// this view registers for its surface callbacks.
		if (mSurfaceView == null) {
			mSurfaceView = new SurfaceView(mContext);
			RelativeLayout videoSurfaceContainer = findViewById(R.id.video_surface_frame);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			videoSurfaceContainer.addView(mSurfaceView, lp);
			SurfaceHolder vidHolder = mSurfaceView.getHolder();
			vidHolder.addCallback(this);
		
		}
		Uri urix = Uri.fromFile(new File(mVideoPath));

		Media media = new Media(mLibVLC, urix);
		media.setHWDecoderEnabled(false, false);
		media.addOption(":network-caching=" + 100);
		
		
		// A new MediaPlayer is built on each start because stopVideo releases and clears the old
		// one.
		mediaPlayer = new MediaPlayer(mLibVLC);
		mediaPlayer.getVLCVout().setVideoSurface(mSurfaceView.getHolder().getSurface(), mSurfaceView.getHolder());
		mediaPlayer.getVLCVout().attachViews();
		// Right after addView the surface may not be laid out yet and can report 0 by 0;
		// surfaceCreated and surfaceChanged apply the real size later.
		mediaPlayer.getVLCVout().setWindowSize(mSurfaceView.getWidth(), mSurfaceView.getHeight());
		mediaPlayer.setAspectRatio("" + mSurfaceView.getWidth() + ":" + mSurfaceView.getHeight());
		mediaPlayer.setMedia(media);
		mediaPlayer.setEventListener(new MediaPlayer.EventListener() {
			@Override
			public void onEvent(MediaPlayer.Event event) {
				if (event.type == MediaPlayer.Event.Playing){
					// The thumbnail is hidden 50 ms after playback starts, through the handler.
					mHandler.sendEmptyMessageDelayed(g_playing_msg, 50);
				}
				
				if (event.type == MediaPlayer.Event.TimeChanged){
					curMillis = mediaPlayer.getTime();
					totalMillis = mediaPlayer.getLength();
					mHandler.sendEmptyMessage(g_update_progress_msg);
				}
				if (event.type == MediaPlayer.Event.Stopped){
					// Only an end that stopVideo did not start gets through: stopVideo sets
					// playState to stopped before calling stop, so its own Stopped event is
					// ignored. Here the player is released and the bar is pushed to 100 percent by
					// setting curMillis to totalMillis.
					if (playState != LuVLCMediaPlayer.LuVideoPlayState_stoped) {
						stopVideo();
						curMillis = totalMillis;
						mHandler.sendEmptyMessage(g_update_progress_msg);
					}
				}
				
			}
		});
		if (mediaPlayer != null){
            mediaPlayer.play(); 	
        }
		mSeekbar.setEnabled(true);
		mPlayBtn.setSelected(true);
		hideToolView(true);
		playState = LuVideoPlayState_play;
	}
	
	/**
	 * Resumes a paused player; after stopVideo has released it, mediaPlayer is null and a fresh
	 * start is made from the stored path.
	 */
	public void goOnPlayOnResume(){
		if (mediaPlayer != null){
			
            mediaPlayer.play();
            
            mSeekbar.setEnabled(true);
    		mPlayBtn.setSelected(true);
    		hideToolView(true);
    		playState = LuVideoPlayState_play;
        } else {
        	startVideo();
        }
	}
	
	public void goOnPlayOnPause(){
		if (playState == LuVideoPlayState_pause) {
			return;
		}
		if (mediaPlayer != null){
			mediaPlayer.pause();
        }
		
		mSeekbar.setEnabled(false);
		mPlayBtn.setSelected(false);
		hideToolView(false);
		playState = LuVideoPlayState_pause;
	}
	
	public void stopVideo(){
		// Marks the state as stopped first, shows the thumbnail and the controls, then stops and
		// releases the player; LibVLC and the surface stay for the next start.
		if (playState == LuVideoPlayState_stoped) {
			return;
		}
		playState = LuVideoPlayState_stoped;
		mSeekbar.setEnabled(false);
		mPlayBtn.setSelected(false);
		
		thumbImageView.setVisibility(View.VISIBLE);
		
		hideToolView(false);
		if (mediaPlayer != null){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
        }
	}
	
	/**
	 * Removes the surface and frees LibVLC; afterwards setUp must run again before startVideo,
	 * which will also add a new surface.
	 */
	public void releaseAllVideos() {
		RelativeLayout videoSurfaceContainer = findViewById(R.id.video_surface_frame);
		videoSurfaceContainer.removeView(mSurfaceView);
		mSurfaceView = null ;
		if (mLibVLC != null) {
			mLibVLC.release();
	        mLibVLC = null;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tool_layout:
			// Toggles the overlay: if the play button is showing it is hidden, otherwise the
			// controls are shown.
			boolean visible = (mPlayBtn.getVisibility() == View.VISIBLE);
			hideToolView( visible);
			break;
		case R.id.play_btn:
			if (playState == LuVideoPlayState_play){
				goOnPlayOnPause();
			}else{
				goOnPlayOnResume();
			}
			break;
		case R.id.fullscreen_btn:
			// The button's selected state holds the fullscreen state; the host is told the new
			// state before the button flips.
			if (mFullscreenBtn.isSelected()){
				if (mInterface != null) {
					mInterface.willEnterFullscreen(false);
				}
				mFullscreenBtn.setSelected(false);
			} else {
				if (mInterface != null) {
					mInterface.willEnterFullscreen(true);
				}
				mFullscreenBtn.setSelected(true);
			}
			break;
		default:
			break;
		}
	}
	
	// true 为客观隐藏
	private void hideToolView(boolean hidden){
		// Hidden shows only the thin bottom progress bar; shown swaps it for the play button and
		// the seek bar.
		if (hidden){
			mPlayBtn.setVisibility(View.GONE);
			mSeekbarLayout.setVisibility(View.GONE);
			mBottomProgressBar.setVisibility(View.VISIBLE);
			
		}else{
			mPlayBtn.setVisibility(View.VISIBLE);
			mSeekbarLayout.setVisibility(View.VISIBLE);
			mBottomProgressBar.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		LuLog.d(TAG, "surfaceCreated " + mSurfaceView.getWidth());
		// Runs when the surface is recreated while a player exists, e.g. after surfaceDestroyed
		// detached it; errors from setting or attaching are caught so the size update below still
		// runs.
		if (mediaPlayer != null){
			try {
				mediaPlayer.getVLCVout().setVideoSurface(mSurfaceView.getHolder().getSurface(), mSurfaceView.getHolder());
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				mediaPlayer.getVLCVout().attachViews();
			} catch (Exception e) {
			}
			mediaPlayer.getVLCVout().setWindowSize(mSurfaceView.getWidth(), mSurfaceView.getHeight());
			mediaPlayer.setAspectRatio("" + mSurfaceView.getWidth() + ":" + mSurfaceView.getHeight());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		LuLog.d(TAG, "surfaceChanged " + mSurfaceView.getWidth());
		if (mediaPlayer != null){
			mediaPlayer.getVLCVout().setWindowSize(mSurfaceView.getWidth(), mSurfaceView.getHeight());
			mediaPlayer.setAspectRatio("" + mSurfaceView.getWidth() + ":" + mSurfaceView.getHeight());
        }
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		LuLog.d(TAG, "surfaceDestroyed " + mSurfaceView.getWidth());
		// Detaches only; the player is kept so surfaceCreated can attach it to the new surface.
		if (mediaPlayer != null){
			mediaPlayer.getVLCVout().detachViews();
        }
	}
}
