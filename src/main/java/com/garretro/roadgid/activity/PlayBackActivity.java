/*
 * Plays back a recorded video with one of three player kernels, picked from a stored preference,
 * and draws the matching GPS track on a Google map. onCreate reads the intent extras, derives
 * Filename from videoPath, sets up either the Jzvd view (system or ijk media) or the VLC view, and
 * requests the map. onMapReady loads "<Filename>.txt" into rectOptions and places start, end and
 * moving markers, and onProgress then moves the moving marker to the track point for the current
 * second. m_curMediaType is shared state that most lifecycle, click and callback methods check to
 * route calls to the active player; the title bar's right button cycles it and saves it.
 */
package com.garretro.roadgid.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.JZUtils;
import cn.jzvd.Jzvd;

import com.bumptech.glide.Glide;
import com.garretro.roadgid.R;
import com.garretro.roadgid.fragment.CustomMedia.JZMediaIjk;
import com.garretro.roadgid.fragment.MyJzvdStd;
import com.garretro.roadgid.util.CoordinateUtil;
import com.garretro.roadgid.util.DisplayUtil;
import com.garretro.roadgid.util.FileUtil;
import com.garretro.roadgid.util.LuLog;
import com.garretro.roadgid.util.ScreenUtil;
import com.garretro.roadgid.util.Utils;
import com.garretro.roadgid.view.LuVLCMediaPlayer;
import com.garretro.roadgid.view.TitleBarView;
import com.garretro.roadgid.view.xToast;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlayBackActivity extends Activity implements OnMapReadyCallback, OnClickListener,
										ViewTreeObserver.OnGlobalLayoutListener, MyJzvdStd.Callback, LuVLCMediaPlayer.LuVLCMediaPlayerCallback {
	private String TAG = "PlayBackActivity";
	private Context mContext;
	/**
	 * Static, so it is shared by every instance of this activity, and each onCreate overwrites it.
	 */
	private static String videoPath;
	/**
	 * From the "enterType" extra, default 0; the delete confirmation reports to
	 * DownLoadFileActivity when it is 1 and to LocalFileActivity otherwise.
	 */
	private int enterType = 0;
	/**
	 * Only used by the delete confirmation, which hands it to
	 * DownLoadFileActivity.playBackDeleteFile.
	 */
	private String vedioName = "";
	private String Filename;
	private TitleBarView titleBar;
	private ImageView captureImg;
	private ImageView shareImg;
	private ImageView deleteImg;
	/**
	 * Both players are views in the layout; only the layout of the one named by m_curMediaType is
	 * made visible.
	 */
	MyJzvdStd jzvdStd = null;
	LuVLCMediaPlayer mVLCPlayer = null;
	/**
	 * These three strings are the values of m_curMediaType, the values stored in the preference,
	 * and the text shown in the switch toast.
	 */
	public static String JZMediaType_system = "JZMediaSystem";
	public static String JZMediaType_ijk = "JZMediaIjk";
	public static String JZMediaType_vlc = "JZMediaVLC";
	/**
	 * Lets onResume start playback on the first resume and only continue it on later resumes.
	 */
	private boolean _isFirstAppear = true;
	private String m_curMediaType = JZMediaType_system;
	/**
	 * Last whole second handled by onProgress; it starts at -1 so second 0 is handled the first
	 * time.
	 */
	private long currentPosition = -1;
	/**
	 * Set by checkScreenOrigination and read by relayoutDisplayview to pick the VLC layout size.
	 */
	private boolean isLandscape = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Utils.translucentStatusBar(this, true);
		LuLog.d(TAG, "onCreate....");
		mContext = this;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_playback);
		// videoPath must be non-null here, since the Filename line below calls methods on it.
		videoPath = getIntent().getStringExtra("vedioPath");
		vedioName = getIntent().getStringExtra("vedioName");
		enterType = getIntent().getIntExtra("enterType", 0);
		Filename = getIntent().getStringExtra("Filename");
		// This overwrites the "Filename" extra with the name of videoPath up to its first '.', as
		// the download managers name the GPS file, e.g. "/a/b/clip01.mp4" gives "clip01". It
		// throws if videoPath is null or its name has no '.'.
		Filename = videoPath.substring(videoPath.lastIndexOf("/") + 1, videoPath.indexOf(".", videoPath.lastIndexOf("/")));
		LuLog.i(TAG, videoPath);
		LuLog.i(TAG, Filename);
		initTitleBar();

		jzvdStd = findViewById(R.id.jz_video);
		mVLCPlayer = findViewById(R.id.vlc_video);
		// A missing or empty preference falls back to the system kernel.
		m_curMediaType = Utils.getValueFromPrefrence(mContext, Utils.lastMediaTypePrefence);
		if(m_curMediaType == null || m_curMediaType.equals("")){
			m_curMediaType = JZMediaType_system;
		}
        // A stored value other than the three constants matches no branch, so neither player is
        // set up here.
        if(m_curMediaType.equals(JZMediaType_ijk)){
            jzvdStd.setUp(videoPath, null, 0, JZMediaIjk.class);
            findViewById(R.id.vlc_layout).setVisibility(View.GONE);
            findViewById(R.id.jz_video_layout).setVisibility(View.VISIBLE);
        }else if(m_curMediaType.equals(JZMediaType_system)){
            jzvdStd.setUp(videoPath, null, 0, JZMediaSystem.class);
			findViewById(R.id.vlc_layout).setVisibility(View.GONE);
			findViewById(R.id.jz_video_layout).setVisibility(View.VISIBLE);
        }else if(m_curMediaType.equals(JZMediaType_vlc)){
			mVLCPlayer.setUp(videoPath);
			findViewById(R.id.jz_video_layout).setVisibility(View.GONE);
			findViewById(R.id.vlc_layout).setVisibility(View.VISIBLE);
        }
		LuLog.d(TAG, "player kernel is "+m_curMediaType);

		// Both thumbnails are loaded from the same file, so whichever player is visible shows a
		// preview before playback starts.
		Glide.with(this).load(videoPath).into(jzvdStd.thumbImageView);
		Glide.with(this).load(videoPath).into(mVLCPlayer.thumbImageView);

		// Registers this activity for the progress, completion and fullscreen callbacks that both
		// players report.
		jzvdStd.callback = this;
		mVLCPlayer.mInterface = this;

		mapFragment = (MapFragment)getFragmentManager().findFragmentById(R.id.map);
		// onMapReady runs later, so rectOptions stays null until then; onProgress checks for that.
		mapFragment.getMapAsync(this);
		enableMyLocation();		
		initView();
	}
	
	
	public void initTitleBar() {
		titleBar = findViewById(R.id.title_bar);
		titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.VISIBLE);
		titleBar.setTitleText(R.string.video_file_play_title);
		titleBar.setBtnLeftImage(R.mipmap.back_cicle);
		titleBar.setBtnRight(R.string.sliderbar_lab_onlinehelp);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)  
			{  
				// onCreate made the status bar translucent, so the title is pushed down by the
				// status bar height to stay clear of it.
				int statusBarHeight = ScreenUtil.getStatusBarHeight(mContext);
				titleBar.setTitleTopMaging(statusBarHeight);
			}
		titleBar.setBtnLeftOnclickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LuLog.d(TAG, "did finished...2");
				// Routed through onBackPressed so the active player is stopped, or leaves
				// fullscreen, before the activity closes.
				onBackPressed();
			}
		});

		titleBar.setBtnRightOnclickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The positive button carries the cancel label and does nothing; the negative
				// button performs the switch.
				String tipText = mContext.getResources()
						.getString(R.string.playback_will_change_player_tip);
				AlertDialog alert = new AlertDialog.Builder(mContext)
						.setMessage(tipText)
						.setPositiveButton(
								mContext.getResources().getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {

									}
								})
						.setNegativeButton(
								mContext.getResources().getString(R.string.playback_will_change_player_ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										// cycle the player kernel: system -> ijk -> vlc -> system
										if(m_curMediaType.equals(JZMediaType_system)){
											// System and ijk share the one jzvdStd view, so it is
											// paused and released before setUp is called again
											// with the other media class.
											jzvdStd.goOnPlayOnPause();
											jzvdStd.releaseAllVideos();
											m_curMediaType = JZMediaType_ijk;
										}else if(m_curMediaType.equals(JZMediaType_ijk)){
											jzvdStd.goOnPlayOnPause();
											jzvdStd.releaseAllVideos();
											m_curMediaType = JZMediaType_vlc;
										}else if(m_curMediaType.equals(JZMediaType_vlc)){
											mVLCPlayer.stopVideo();
											mVLCPlayer.releaseAllVideos();
											m_curMediaType = JZMediaType_system;
										}
										
										// Saved so the next onCreate opens with the newly chosen
										// kernel.
										Utils.setValueToPrefrence(mContext, Utils.lastMediaTypePrefence, m_curMediaType);
										if(m_curMediaType.equals(JZMediaType_ijk)){
											jzvdStd.setUp(videoPath, null, 0, JZMediaIjk.class);
											findViewById(R.id.vlc_layout).setVisibility(View.GONE);
											findViewById(R.id.jz_video_layout).setVisibility(View.VISIBLE);
											// Playback starts right away here, whereas after
											// onCreate it is onResume that starts it.
											jzvdStd.startVideo();
										}else if(m_curMediaType.equals(JZMediaType_system)){
											jzvdStd.setUp(videoPath, null, 0, JZMediaSystem.class);
											findViewById(R.id.vlc_layout).setVisibility(View.GONE);
											findViewById(R.id.jz_video_layout).setVisibility(View.VISIBLE);
											jzvdStd.startVideo();
										}else if(m_curMediaType.equals(JZMediaType_vlc)){
											findViewById(R.id.jz_video_layout).setVisibility(View.GONE);
											findViewById(R.id.vlc_layout).setVisibility(View.VISIBLE);
											mVLCPlayer.setUp(videoPath);
											mVLCPlayer.startVideo();
										}
										LuLog.d(TAG, "player kernel is changed to "+m_curMediaType);
										// The toast shows the raw constant, for example
										// "JZMediaVLC".
										xToast.makeText(mContext, String.format("%s: %s",mContext.getResources().getString(R.string.playback_will_change_player_succeed), m_curMediaType)).show();
									}
								}).show();
				
				
			}
		});
	}
	/**
	 * Request code passed with enableMyLocation's permission request.
	 */
	final private static int BAIDU_READ_PHONE_STATE = 100;
	
	public void initView() {
		captureImg = findViewById(R.id.captureImg);
		shareImg = findViewById(R.id.shareImg);
		deleteImg = findViewById(R.id.deleteImg);
		deleteImg.setOnClickListener(this);
		shareImg.setOnClickListener(this);
		captureImg.setOnClickListener(this);
		// The share button is made visible only for the listed OEM values; for any other it keeps
		// its visibility from the layout.
		if(Utils.g_current_oem ==Utils.g_oem_streetstorm || 
				Utils.g_current_oem ==Utils.g_oem_webvision || 
				Utils.g_current_oem == Utils.g_oem_roadgid ||
				Utils.g_current_oem == Utils.g_oem_aguri || 
				Utils.g_current_oem == Utils.g_oem_marubox || 
				Utils.g_current_oem == Utils.g_oem_incar || 
				Utils.g_current_oem == Utils.g_oem_carcam ||
				Utils.g_current_oem == Utils.g_oem_prology ||
				Utils.g_current_oem == Utils.g_oem_daocam){
			shareImg.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		LuLog.d(TAG, "........onStart....");
	}

	@Override
	protected void onResume() {

		super.onResume();
		// The first resume starts playback; later resumes continue what onPause paused.
		if(_isFirstAppear){
			_isFirstAppear = false;
			if(m_curMediaType.equals(JZMediaType_vlc)){
				mVLCPlayer.startVideo();
			}else{
				jzvdStd.startVideo();
			}
		}else{
			if(m_curMediaType.equals(JZMediaType_vlc)){
				mVLCPlayer.goOnPlayOnResume();
			}else{
				jzvdStd.goOnPlayOnResume();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// VLC is stopped and the activity then finishes; for Jzvd a true result from backPress
		// means the press was consumed, so the activity stays.
		if(m_curMediaType.equals(JZMediaType_vlc)){
			mVLCPlayer.stopVideo();
		}else{
			if (Jzvd.backPress()) {

				return;
			}
		}
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		// Exceptions are swallowed so that super.onPause always runs.
		try {
			if(m_curMediaType.equals(JZMediaType_vlc)){
				mVLCPlayer.goOnPlayOnPause();
			}else{
				jzvdStd.goOnPlayOnPause();
			}
		} catch (Exception e) {

		}
		LuLog.d(TAG, "onPause...");
		super.onPause();
	}

	@Override
	protected void onStop() {
		LuLog.d(TAG, "onStop...");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LuLog.d(TAG, "onDestroy.......");
		// Releases whichever player is active; the Jzvd release is wrapped so an exception cannot
		// escape onDestroy.
		if(m_curMediaType.equals(JZMediaType_vlc)){
			mVLCPlayer.stopVideo();
			mVLCPlayer.releaseAllVideos();
		}else{
			try {
				jzvdStd.releaseAllVideos();
			} catch (Exception e) {}
		}
	}

	GoogleMap mGoogleMap;
	MapFragment mapFragment;
	@Override
	public void onMapReady(GoogleMap map) {
		// Kept for onGlobalLayout, which moves the camera after layout.
		mGoogleMap = map;
		// For example, Filename "clip01" gives "clip01.txt"; existence is checked under
		// FileUtil.GPS_FILE_PATH, but getPointsFromFile receives only the name.
		String gpsfile = Filename+".txt";
		File videoFile = new File(FileUtil.GPS_FILE_PATH + gpsfile);
		LuLog.i(TAG, "gpsFile:" + gpsfile);
		// Without the file there is no polyline, no markers and no layout listener; rectOptions
		// and mMoveMarker stay null, so onProgress does nothing.
		if(videoFile.exists()){
			rectOptions = CoordinateUtil.getPointsFromFile(gpsfile);
			LuLog.i(TAG, "rectOptionsSize:" + rectOptions.getPoints().size());	
			rectOptions.color(ContextCompat.getColor(mContext, R.color.map_line_color));
			rectOptions.width(7);
			map.addPolyline(rectOptions);
			// An empty track still draws its empty polyline and registers the layout listener;
			// onGlobalLayout checks the size again.
			if(rectOptions.getPoints().size() > 0){
				LatLng begin = rectOptions.getPoints().get(0);
				Marker mMarkerB=map.addMarker(new MarkerOptions().position(begin).icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_start_icon)));  
				mMarkerB.setAnchor(0.5f, 0.5f);
				// This zoom-14 view of the start point is replaced right after by the fit to the
				// whole track below.
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(begin, 14));
				LatLng end = rectOptions.getPoints().get(rectOptions.getPoints().size() - 1);
				Marker mMarkerC=map.addMarker(new MarkerOptions().position(end).icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_end_icon)));
				mMarkerC.setAnchor(0.5f, 0.5f);
				
				mMoveMarker=map.addMarker(new MarkerOptions().position(begin).icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_point)));
				mMoveMarker.setAnchor(0.5f, 0.5f);
				List<LatLng> latlngList = rectOptions.getPoints();
				LatLngBounds.Builder b = new LatLngBounds.Builder();
				for (LatLng item : latlngList) {
					b.include(item);
				}
				LatLngBounds bounds = b.build();
				// newLatLngBounds with padding throws if the map view has not been laid out yet;
				// that exception is swallowed, and onGlobalLayout fits the track again after
				// layout.
				try {
					if(latlngList.size() >0){
						CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 70);
						map.moveCamera(cu);
						map.animateCamera(cu);
					}
				} catch (Exception e) {}
			}
			// The listener stays registered, so onGlobalLayout refits the camera on this layout
			// pass and on every later one.
			mapFragment.getView().getViewTreeObserver().addOnGlobalLayoutListener(this);
		}
	}
	/**
	 * Track points, read by onProgress at one index per second of video; null until onMapReady
	 * finds the GPS file.
	 */
	PolylineOptions rectOptions;
	/**
	 * The marker that onProgress moves along the track; created at the start point.
	 */
	Marker mMoveMarker;
	@Override
	public void onGlobalLayout() {
		// onMapReady registers this once it has set rectOptions and mGoogleMap, which are
		// dereferenced without a check.
		if(rectOptions.getPoints().size() > 0){
			LatLngBounds bounds = CoordinateUtil.getLatLngBounds(rectOptions);
			// A track whose diagonal is under 300 m is centred at zoom 17 instead of fitted, so a
			// short track is not zoomed in as far as fitting would take it.
			boolean isTooSmall = areBoundsTooSmall(bounds, 300);
			if (isTooSmall) {
				mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), 17));
			} else {
				try {
					// Fits the whole track with 20 px padding; any exception from the map is
					// swallowed.
					mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20));
				} catch (Exception e) {}
			}
		}
	}


	/**
	 * Measures the southwest-to-northeast diagonal in meters; for example a 250 m diagonal with a
	 * 300 m minimum returns true.
	 */
	private static boolean areBoundsTooSmall(LatLngBounds bounds, int minDistanceInMeter) {
		float[] result = new float[1];
		Location.distanceBetween(bounds.southwest.latitude, bounds.southwest.longitude, bounds.northeast.latitude,
				bounds.northeast.longitude, result);
		return result[0] < minDistanceInMeter;
	}
	
	private void enableMyLocation() {
		// Only fine location is checked; when it is missing, all four permissions are requested
		// together.
		if (ContextCompat.checkSelfPermission(PlayBackActivity.this,
				Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
            // 没有权限，申请权限。
			ActivityCompat.requestPermissions(PlayBackActivity.this, new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.MODIFY_AUDIO_SETTINGS
            }, BAIDU_READ_PHONE_STATE);
        }
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.shareImg:
				try {
					// The share helper takes a list, so the single video path is wrapped in one.
					ArrayList<String> files = new ArrayList<String>();
					files.add(videoPath);
					Utils.shareVideos(mContext, files, "Share");
				} catch (Exception e) {
					LuLog.d("sharefile", "exception: " + e);
				}
				break;
			case R.id.deleteImg:
				// Playback is paused while the dialog is open; the cancel button resumes it.
				if(m_curMediaType.equals(JZMediaType_vlc)){
					mVLCPlayer.goOnPlayOnPause();
				}else{
					jzvdStd.goOnPlayOnPause();
				}
				AlertDialog dialog = new AlertDialog.Builder(this)
				.setMessage(getResources().getString(R.string.dev_file_delete_one_tip_msg))
				.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if(m_curMediaType.equals(JZMediaType_vlc)){
							mVLCPlayer.goOnPlayOnResume();
						}else{
							jzvdStd.goOnPlayOnResume();
						}
					}
				})
				.setNegativeButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						// After the file is removed, the path or name is recorded for the calling
						// list screen, and the activity closes.
						File file = new File(videoPath);
						if (file.exists()) {
							file.delete();
						}
						if (enterType == 1) {
							DownLoadFileActivity.playBackDeleteFile = vedioName;
						} else {
							LocalFileActivity.selectedImgPaths.add(videoPath);
						}
						LuLog.d(TAG, "did finished...1");
						PlayBackActivity.this.finish();
					}
				}).show();
				
				break;
		}
	}

	@Override
	public void onProgress(int progress, long position, long duration) {
		// the GPS track holds one point per second of video
		int second = (int)(position / 1000);
		// The callback fires many times a second, so the marker moves only when the whole second
		// changes.
		if(currentPosition == second){
			return;
		}
		currentPosition = second;
		
		LuLog.d(TAG, "11progress = "+progress+" position = "+position+" duration = "+duration);
		
		// Skips when there is no track or the video runs past the last recorded point.
		if(rectOptions != null && second >= 0 && second < rectOptions.getPoints().size()){
			final LatLng point = rectOptions.getPoints().get(second);
			LuLog.d(TAG, "update current "+second+" lat: "+point.latitude+"lng: "+point.longitude);
			// The marker is moved on the UI thread, as Maps objects must be changed there.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mMoveMarker.setPosition(point);
				}
			});
		}
	}

	@Override
	public void onStateAutoComplete() {
		// Returns the Jzvd player to its start state once playback completes.
		jzvdStd.reset();
		LuLog.d(TAG, "onStateAutoComplete");
	}

	@Override
	public void willEnterFullscreen(boolean fullscreen) {
		// Only the VLC player is handled here; for the Jzvd kernels this returns at once.
		if(!m_curMediaType.equals(JZMediaType_vlc)){
			return;
		}
		if(fullscreen){
			// Requests the orientation using Jzvd's fullscreen and normal orientation constants.
			JZUtils.setRequestedOrientation(mContext, Jzvd.FULLSCREEN_ORIENTATION);
		}else{
			JZUtils.setRequestedOrientation(mContext, Jzvd.NORMAL_ORIENTATION);
		}
	}
	
	 @Override  
	 public void onConfigurationChanged(Configuration newConfig) {
		 super.onConfigurationChanged(newConfig);
		 // Only the VLC kernel reacts to rotation here: landscape hides the surrounding views and
		 // portrait shows them again.
		 if(m_curMediaType.equals(JZMediaType_vlc)){
			 int orientation = newConfig.orientation;
			 
			if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
				checkScreenOrigination(true);
			} else {
				checkScreenOrigination(false);
			}
		 }

	 }  
		/**
		 * Shows or hides the status bar, system UI, title bar, tool row and map together, then
		 * resizes the VLC layout to match.
		 */
		public void checkScreenOrigination(boolean isLandAny) {
			if (!isLandAny) {
				LuLog.d(TAG, "default is landscape false");
				isLandscape = false;
				JZUtils.showStatusBar(mContext);
				JZUtils.showSystemUI(mContext);
				titleBar.setVisibility(View.VISIBLE);
				findViewById(R.id.port_tool_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.map).setVisibility(View.VISIBLE);
			}else {
				LuLog.d(TAG, "default is landscape true");
				isLandscape = true;
				JZUtils.hideStatusBar(mContext);
				JZUtils.hideSystemUI(mContext);
				titleBar.setVisibility(View.GONE);
				findViewById(R.id.port_tool_layout).setVisibility(View.GONE);
				findViewById(R.id.map).setVisibility(View.GONE);
			}
			relayoutDisplayview();
		}
		
		public void relayoutDisplayview(){
			// In landscape the VLC layout fills its parent, since the other views are hidden.
			if(isLandscape){
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				findViewById(R.id.vlc_layout).setLayoutParams(params);
			}else{
				int width = 0;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				width = DisplayUtil.widthPixels(mContext);
				params.width = width;
				// Portrait uses a 16:10 box, for example 1080 px wide gives 1080 * 10 / 16 = 675
				// px high, with integer division truncating.
				params.height = width * 10 / 16;
				LuLog.e(TAG, "-------onSurfaceTextureSizeChanged = "+params.width+"x"+params.height);
				findViewById(R.id.vlc_layout).setLayoutParams(params);
			}
		}
}
