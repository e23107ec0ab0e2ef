/*
 * Lists the video files stored on a connected recording device in a tabbed pager (front, back and
 * locked videos, or video and locked), and lets the user select, download or delete them. On first
 * resume a loader picked by Utils.g_deviceType runs on a background thread, fills videoList,
 * videoBackList and localList, and posts message 1 to downLoadHandler on the main thread, which
 * builds the pager whose fragments receive those lists and this handler. For jieli devices the
 * lists arrive instead through a broadcast and an HTTP download per list, and the jieliListsLeft
 * counter lets the last of the two replies build the pager. Leaving by back, title bar or home
 * menu item starts openRecordThread to put the device back into recording unless a DownloadManager
 * reports a download, while socket commands 3 and 6 close the screen with result code 11.
 */
package com.garretro.roadgid.activity;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garretro.roadgid.R;
import com.garretro.roadgid.fragment.DownLoadLockedFrag;
import com.garretro.roadgid.fragment.DownLoadVideoBackFrag;
import com.garretro.roadgid.fragment.DownLoadVideoFrag;
import com.garretro.roadgid.service.SocketService;
import com.garretro.roadgid.util.DownloadManager1;
import com.garretro.roadgid.util.DownloadManager2;
import com.garretro.roadgid.util.DownloadManager3;
import com.garretro.roadgid.util.DownloadManager4;
import com.garretro.roadgid.util.HttpUtils;
import com.garretro.roadgid.util.LuLog;
import com.garretro.roadgid.util.ScreenUtil;
import com.garretro.roadgid.util.Utils;
import com.garretro.roadgid.util.WiFiUtil;
import com.garretro.roadgid.util.hisi.LuHisiDataCenter;
import com.garretro.roadgid.util.jieli.DeviceThumbHelper;
import com.garretro.roadgid.util.jieli.HttpManager;
import com.garretro.roadgid.util.jieli.LuJieLiDataCenter;
import com.garretro.roadgid.util.mstar.LuMstarDataCenter;
import com.garretro.roadgid.view.MyViewPager;
import com.garretro.roadgid.view.PagerSlidingTabStrip;
import com.garretro.roadgid.view.TitleBarView;
import com.garretro.roadgid.vo.SDCardFileEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import x1.Studio.Xml.ParseXml;

public class DownLoadFileActivity extends FragmentActivity {

	private static final String TAG = "DownLoadFileActivity";

	private DisplayMetrics dm;

	private MyViewPager pager;
	private PagerSlidingTabStrip tabs;
	public ProgressDialog dialog;

	/**
	 * Static, so one value is shared by every instance; onCreate sets it false and each path that
	 * finishes this screen sets it true before finish().
	 */
	public static boolean isFinished;
	private Context context;
	private DownLoadVideoFrag videoFragment;
	private DownLoadVideoBackFrag videoBackFragment;
	private DownLoadLockedFrag lockedFragment;
	/**
	 * Fragments get these list objects when getItem first creates them, which happens only once
	 * message 1 sets the adapter; the nvt and mstar loaders replace the references before posting
	 * message 1, so the fragments see the loaded lists.
	 */
	private ArrayList<SDCardFileEntity> videoList = new ArrayList<SDCardFileEntity>();//正向视频列表
	private ArrayList<SDCardFileEntity> videoBackList = new ArrayList<SDCardFileEntity>();//反向视频列表
	private ArrayList<SDCardFileEntity> localList = new ArrayList<SDCardFileEntity>();//锁定文件列表

	public downLoadHandler handler;
	private TitleBarView titleBar;

	/**
	 * Static; a non-empty value makes onResume reset it to "" and reload the fragment of the
	 * current page.
	 */
	public static String playBackDeleteFile = "";

	/**
	 * Set by onPageSelected and read by the options-menu select-all and by onResume. With the
	 * roadgid or daocam OEM, pages 0, 1, 2 are front, back and locked; otherwise 0 is video and 1
	 * is locked.
	 */
	public int currPageIndex = 0;
	/**
	 * Select-all state of the options menu; onCreateOptionsMenu picks the icon from it and a page
	 * change resets it.
	 */
	public boolean checked = false;

	/**
	 * Taken from the "isRecord" intent extra and handed to openRecordThread, which restarts
	 * recording only when it is true.
	 */
	private boolean isRecord;
	private boolean curSelectMode = false;//当前多选模式状态
	/**
	 * Separate from checked: this one belongs to the title-bar multi-select mode, toggled by
	 * message 8 and reset by message 4.
	 */
	private boolean selectAll = false;//全选或者取消操作
	/** The jieli list replies still awaited; the last one builds the pager. Guarded by this activity. */
	private int jieliListsLeft = 0;

	private LinearLayout file_batch_menu;
	private RelativeLayout batchDownload_btn;
	private RelativeLayout batchDelete_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tabs' fragments are handed the lists this screen loads anew, so none is brought back
		// from a saved state.
		super.onCreate(null);
		Utils.translucentStatusBar(this, true);
		context = this;
		isFinished = false;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.download_activity);
		handler = new downLoadHandler();

		initTitleBar();

		dm = getResources().getDisplayMetrics();

		pager = this.findViewById(R.id.pager);
		// The pager holds at most three pages, so a limit of 3 keeps every page alive beside the
		// current one.
		pager.setOffscreenPageLimit(3);

		tabs = this.findViewById(R.id.tabs);
		tabs.setOnPageChangeListener(new pageChangeListener());

		// Paired with DeviceThumbHelper.clear(), which every exit path calls before finish().
		DeviceThumbHelper.getInstance().prepare();

		mGlobalReceiver = new LuGlobalBroadcastReceiver();
		// Registered here, before onResume starts any loader, because the jieli loader depends on
		// this receiver to hear the list replies.
		IntentFilter filter1 = new IntentFilter(LuJieLiDataCenter.g_jieliParamBroadcast);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			registerReceiver(mGlobalReceiver, filter1, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mGlobalReceiver, filter1);
		}

		isRecord = this.getIntent().getBooleanExtra("isRecord", false);
		registerSocketReceiver();

		file_batch_menu = findViewById(R.id.file_batch_menu);
		batchDownload_btn = findViewById(R.id.batchDownload_btn);
		batchDelete_btn = findViewById(R.id.batchDelete_btn);
		// The fujida OEM hides batch download and its divider, so only batch delete stays in the
		// bottom menu.
		if (Utils.g_current_oem == Utils.g_oem_fujida) {
			batchDownload_btn.setVisibility(View.GONE);
			findViewById(R.id.split_view).setVisibility(View.GONE);
		} else {
			batchDownload_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Message 6 asks the fragment on the current page to download its selected
					// files.
					handler.sendEmptyMessage(6);
				}
			});
		}
		batchDelete_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Message 7 asks the fragment on the current page to delete its selected files.
				handler.sendEmptyMessage(7);
			}
		});

		//底部导航栏适配
		ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), new OnApplyWindowInsetsListener() {
			@NonNull
			@Override
			public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
				int bottomInset = insets.getSystemWindowInsetBottom();
				int topInset = insets.getSystemWindowInsetTop();
				int leftInset = insets.getSystemWindowInsetLeft();
				int rightInset = insets.getSystemWindowInsetRight();

				LuLog.d("MainMenu", "WindowInsets - 底部偏移: " + bottomInset + ", 顶部偏移: " + topInset);

				// 调整 View 的内边距，使其内容不被系统窗口覆盖
				LinearLayout linearLayout = findViewById(R.id.ll_root);
				// Only the bottom inset becomes padding; the top inset is just logged, as
				// initTitleBar already offsets the title bar by the status-bar height.
				linearLayout.setPadding(0, 0, 0, bottomInset);

				return insets;  // 必须返回 origin insets
			}
		});

	}

	/**
	 * Called from message 1 after the pager is attached to the tabs. Sizes are converted from dp
	 * or sp with the display metrics and truncated to int; for example at density 2.625 the 1dp
	 * underline is 2.625 px and becomes 2, the 2dp indicator becomes 5.
	 */
	private void setTabsValue() {
		tabs.setShouldExpand(true);
		tabs.setDividerColor(Color.TRANSPARENT);

		tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));

		tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));

		//define Tab dimension for all screen
		tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
		tabs.setIndicatorColor(getResources().getColor(R.color.tabs_SelectedTextColor));
		tabs.setSelectedTextColor(getResources().getColor(R.color.tabs_SelectedTextColor));
		tabs.setTextColor(getResources().getColor(R.color.tabs_textcolor));
		// The daocam OEM overrides the indicator color set a few lines above, so this must come
		// after it.
		if (Utils.g_current_oem == Utils.g_oem_daocam) {
			tabs.setIndicatorColorResource(R.color.daocam_theam);
		}
	}

	public void initTitleBar() {
		titleBar = this.findViewById(R.id.file_title_bar);
		titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.VISIBLE);
		titleBar.setTitleText(R.string.main_menu_camerafile_short);
		titleBar.setBtnLeftImage(R.mipmap.back_cicle);
		titleBar.setBtnRightImage(R.mipmap.icon_select);
		// The window uses a translucent status bar, so the title bar is pushed down by the
		// status-bar height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int statusHeight = ScreenUtil.getStatusBarHeight(context);
			titleBar.setTitleTopMaging(statusHeight);
		}
		titleBar.setBtnLeftOnclickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Like back and home, leaving through the title bar skips the record-restore thread
				// while a download runs.
				if (!(DownloadManager1.isDownloading || DownloadManager2.isDownloading ||
						DownloadManager3.isDownloading || DownloadManager4.isDownloading)) {
					new Thread(new openRecordThread(isRecord)).start();
				}
				isFinished = true;
				DeviceThumbHelper.getInstance().clear();
				finish();
			}
		});
		// The right button enters multi-select mode through message 3.
		titleBar.setBtnRightOnclickListener(new selectMode());
	}

	/**
	 * Rebuilt whenever updateMenu invalidates the panel, so the select-all icon follows the
	 * current value of checked.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_selectall, menu);
		MenuItem item = menu.findItem(R.id.download_selectall);
		if (checked) {
			item.setIcon(R.mipmap.comm_img_actionbar_checkall_nor);
		} else {
			item.setIcon(R.mipmap.comm_img_actionbar_checkall_not_nor);
		}
		return true;
	}

	/**
	 * Select-all from the options menu acts on the page in currPageIndex; page 1 means the
	 * back-video fragment only for roadgid or daocam, otherwise the locked fragment.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();
		if (itemId == R.id.download_selectall) {
			// Toggles: a second press cancels the selection, and updateMenu then swaps the icon.
			if (checked) {
				if (currPageIndex == 0) {
					videoFragment.selectCancel();
				} else if (currPageIndex == 1) {
					if (Utils.g_current_oem == Utils.g_oem_roadgid || Utils.g_current_oem == Utils.g_oem_daocam) {
						videoBackFragment.selectCancel();

					} else {
						lockedFragment.selectCancel();
					}
				} else if (currPageIndex == 2) {
					lockedFragment.selectCancel();
				}
				checked = false;
			} else {
				if (currPageIndex == 0) {
					videoFragment.selectAll();
				} else if (currPageIndex == 1) {
					if (Utils.g_current_oem == Utils.g_oem_roadgid || Utils.g_current_oem == Utils.g_oem_daocam) {
						videoBackFragment.selectAll();

					} else {
						lockedFragment.selectAll();
					}
				} else if (currPageIndex == 2) {
					lockedFragment.selectAll();
				}
				checked = true;

			}
			updateMenu();
		}else if (itemId == android.R.id.home) {
			if (DownloadManager1.isDownloading ||
					DownloadManager2.isDownloading ||
					DownloadManager3.isDownloading ||
					DownloadManager4.isDownloading) {
			} else {
				new Thread(new openRecordThread(isRecord)).start();
			}
			isFinished = true;
			DeviceThumbHelper.getInstance().clear();
			finish();
		}
		// The select-all branch also falls through to the superclass result rather than returning
		// true itself.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Panel 0 is the options panel, so this makes the system call onCreateOptionsMenu again.
	 */
	public void updateMenu() {
		this.getWindow().invalidatePanelMenu(0);
	}

	/**
	 * Returns true for every key, so no key reaches the default handling. In multi-select mode
	 * back only leaves that mode through message 4 instead of closing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				if (curSelectMode) {
					handler.sendEmptyMessage(4);
				} else {
					if (DownloadManager1.isDownloading ||
							DownloadManager2.isDownloading ||
							DownloadManager3.isDownloading ||
							DownloadManager4.isDownloading) {
					} else {
						new Thread(new openRecordThread(isRecord)).start();
					}
					isFinished = true;
					DeviceThumbHelper.getInstance().clear();
					finish();
				}
			}
			break;
			case KeyEvent.KEYCODE_HOME:
				Utils.reConnectBack(this);
				break;
		}

		return true;

	}

	/**
	 * Extends Thread but is passed to new Thread as a Runnable, so run() executes on that wrapping
	 * thread. It first leaves playback mode when the app had to enter it, then starts recording
	 * when m_bNeedStart is set; hisi devices get only the recording start, and jieli devices get
	 * neither.
	 */
	class openRecordThread extends Thread {

		public boolean m_bNeedStart;

		public openRecordThread(boolean bNeedStart) {

			m_bNeedStart = bNeedStart;
		}

		@Override
		public void run() {

			// Switching the device back out of playback comes before the recording start so the
			// start command reaches a device in record mode.
			if (Utils.g_bNeedEnterPlayback) {
				if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
					HttpUtils.submitGetData(HttpUtils.ChangeModeRecord);
				} else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
					LuMstarDataCenter.enterPlaybackMode(false);
				}
			}

			if (m_bNeedStart) {
				if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
					HttpUtils.submitGetData(HttpUtils.RecordStart);
				} else if (Utils.g_deviceType == Utils.LuDeviceType_hisi) {
					LuHisiDataCenter.startRecord(null, true);
				} else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
					LuMstarDataCenter.startRecord(true);
				}
			}
		}
	}

	/**
	 * Built in onCreate on the main thread without a Looper, so it runs there; background loaders
	 * and the fragments post to it. Codes: 1 builds the pager, 2 shows the loading dialog, 3 and 4
	 * enter and leave multi-select, 5 shows counts, 6 and 7 batch download and delete, 8 toggles
	 * select-all.
	 */
	class downLoadHandler extends Handler {
		public downLoadHandler() {
		}

		public downLoadHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			LuLog.d("downLoadHandler", "handleMessage......:" + msg.what);
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					// Setting the adapter is what first calls getItem and creates the fragments
					// with the loaded lists.
					pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));

					tabs.setViewPager(pager);
					setTabsValue();
					// The dialog exists here because every loader sends message 2 before message 1
					// is sent, and the handler processes them in order.
					dialog.dismiss();

					break;
				case 2:
					initDialog();
					dialog.setMessage(context.getResources().getString(R.string.getfileinformation));
					dialog.show();
					break;
				// Multi-select locks the user on the current page by disabling paging and tab
				// clicks, turns the title buttons into text (cancel sends 4, select-all sends 8)
				// and switches the current fragment to mode 2.
				case 3: {//多选模式
					curSelectMode = true;

					file_batch_menu.setVisibility(View.VISIBLE);
					pager.setScrollble(false);
					tabs.setTextColor(getResources().getColor(R.color.tabs_textDisableColor));
					tabs.setTabClick(false);

					titleBar.removeBtnRightImage();
					titleBar.setBtnRight(R.string.photo_select_all);
					titleBar.removeBtnLeftImage();
					titleBar.setBtnLeft(R.string.cancel);
					titleBar.setBtnLeftOnclickListener(new nonelMode());
					titleBar.setBtnRightOnclickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							handler.sendEmptyMessage(8);
						}
					});

					//  LOCK   videoFragment  , videoBackFragment, lockedFragment
					int index = pager.getCurrentItem();
					if (index == 0) {
						videoFragment.changeMode(2);
					} else if (index == 1) {
						if (Utils.g_current_oem == Utils.g_oem_roadgid || Utils.g_current_oem == Utils.g_oem_daocam) {
							videoBackFragment.changeMode(2);
						} else {
							lockedFragment.changeMode(2);
						}
					} else if (index == 2) {
						lockedFragment.changeMode(2);
					}
				}
				break;
				// Undoes message 3: paging and tab clicks come back, select-all resets and the
				// current fragment returns to mode 1.
				case 4: {//单选模式
					curSelectMode = false;
					selectAll = false;

					file_batch_menu.setVisibility(View.GONE);
					pager.setScrollble(true);
					tabs.setTextColor(getResources().getColor(R.color.tabs_textcolor));
					tabs.setTabClick(true);

					// Puts the buttons' words back before restoring their icons and the original
					// back behaviour.
					titleBar.setBtnLeft(R.string.word_back);
					titleBar.setBtnRight(R.string.select);

					titleBar.setTitleText(R.string.main_menu_camerafile_short);
					titleBar.setBtnLeftImage(R.mipmap.back_cicle);
					titleBar.setBtnRightImage(R.mipmap.icon_select);
					titleBar.setBtnLeftOnclickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!(DownloadManager1.isDownloading || DownloadManager2.isDownloading ||
									DownloadManager3.isDownloading || DownloadManager4.isDownloading)) {
								new Thread(new openRecordThread(isRecord)).start();
							}
							isFinished = true;
							DeviceThumbHelper.getInstance().clear();
							finish();
						}
					});
					// The right button again enters multi-select through message 3.
					titleBar.setBtnRightOnclickListener(new selectMode());

					//  LOCK   videoFragment  , videoBackFragment, lockedFragment
					int index = pager.getCurrentItem();
					if (index == 0) {
						videoFragment.changeMode(1);
					} else if (index == 1) {
						if (Utils.g_current_oem == Utils.g_oem_roadgid || Utils.g_current_oem == Utils.g_oem_daocam) {
							videoBackFragment.changeMode(1);
						} else {
							lockedFragment.changeMode(1);
						}
					} else if (index == 2) {
						lockedFragment.changeMode(1);
					}
				}
				break;
				case 5: {//显示选中数量
					// arg1 holds the total and arg2 the checked count; for example arg1 = 12 and
					// arg2 = 3 sets the title to "3/12".
					int realCount = msg.arg1;
					int checkCount = msg.arg2;

					titleBar.setTitleTextStr(checkCount + "/" + realCount);
				}
				break;
				case 6: {//批量下载
					int index = pager.getCurrentItem();
					if (index == 0) {
						videoFragment.setDownloadBtnOnclick();
					} else if (index == 1) {
						if (Utils.g_current_oem == Utils.g_oem_roadgid || Utils.g_current_oem == Utils.g_oem_daocam) {
							videoBackFragment.setDownloadBtnOnclick();
						} else {
							lockedFragment.setDownloadBtnOnclick();
						}
					} else if (index == 2) {
						lockedFragment.setDownloadBtnOnclick();
					}
				}
				break;
				case 7: {//批量删除
					int index = pager.getCurrentItem();
					if (index == 0) {
						videoFragment.setDeletBtnOnclick();
					} else if (index == 1) {
						if (Utils.g_current_oem == Utils.g_oem_roadgid || Utils.g_current_oem == Utils.g_oem_daocam) {
							videoBackFragment.setDeletBtnOnclick();
						} else {
							lockedFragment.setDeletBtnOnclick();
						}
					} else if (index == 2) {
						lockedFragment.setDeletBtnOnclick();
					}
				}
				break;
				// Each press flips selectAll and relabels the right button with the next action,
				// so the label reads cancel while everything is selected.
				case 8:  //全选或者取消操作
				{
					//  LOCK   videoFragment  , videoBackFragment, lockedFragment
					int index = pager.getCurrentItem();
					if (selectAll) {//取消操作
						selectAll = false;
						titleBar.setBtnRight(R.string.photo_select_all);
						if (index == 0) {
							videoFragment.selectCancel();
						} else if (index == 1) {
							if (Utils.g_current_oem == Utils.g_oem_roadgid || Utils.g_current_oem == Utils.g_oem_daocam) {
								videoBackFragment.selectCancel();
							} else {
								lockedFragment.selectCancel();
							}
						} else if (index == 2) {
							lockedFragment.selectCancel();
						}
					} else {
						selectAll = true;
						titleBar.setBtnRight(R.string.cancel_select);
						if (index == 0) {
							videoFragment.selectAll();
						} else if (index == 1) {
							if (Utils.g_current_oem == Utils.g_oem_roadgid || Utils.g_current_oem == Utils.g_oem_daocam) {
								videoBackFragment.selectAll();
							} else {
								lockedFragment.selectAll();
							}
						} else if (index == 2) {
							lockedFragment.selectAll();
						}
					}
				}
				break;
			}
		}

	}

	/**
	 * A new dialog is built on each message 2 and replaces the one that message 1 dismisses.
	 */
	public void initDialog() {
		dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(true);//允许使用返回键关闭ProgressDialog
		dialog.setCanceledOnTouchOutside(false); //设置点击屏幕Dialog不消失
	}

	/**
	 * The page count follows the titles: three pages for roadgid or daocam, two otherwise. getItem
	 * stores each fragment in the activity fields so the handler and receivers can reach it, and
	 * an index past the last page returns null.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		private String titles[] = null;

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Built lazily on first use, because getCount and getPageTitle can both be the first
		 * caller.
		 */
		public void initTitles() {
			if (titles == null) {
				if (Utils.g_current_oem == Utils.g_oem_roadgid || Utils.g_current_oem == Utils.g_oem_daocam) {
					titles = new String[]{context.getResources().getString(R.string.lu_devfile_front_video),
							context.getResources().getString(R.string.lu_devfile_back_video),
							context.getResources().getString(R.string.lock_file)};
				} else {
					titles = new String[]{context.getResources().getString(R.string.video_file),
							context.getResources().getString(R.string.lock_file)};
				}
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			initTitles();
			return titles[position];
		}

		@Override
		public int getCount() {
			initTitles();
			return titles.length;
		}

		/**
		 * Position 1 yields the back-video fragment for roadgid or daocam and the locked fragment
		 * for the other OEMs; position 2 only exists for the first two.
		 */
		@Override
		public Fragment getItem(int position) {
			if (position == 0) {
				if (videoFragment == null) {
					videoFragment = new DownLoadVideoFrag(videoList, handler);
				}
				return videoFragment;
			} else if (position == 1) {
				if (Utils.g_current_oem == Utils.g_oem_roadgid || Utils.g_current_oem == Utils.g_oem_daocam) {
					if (videoBackFragment == null) {
						videoBackFragment = new DownLoadVideoBackFrag(videoBackList, handler);
					}
					return videoBackFragment;
				} else {
					if (lockedFragment == null) {
						lockedFragment = new DownLoadLockedFrag(localList, handler);
					}
					return lockedFragment;
				}
			} else if (position == 2) {
				if (lockedFragment == null) {
					lockedFragment = new DownLoadLockedFrag(localList, handler);
				}
				return lockedFragment;
			} else {
				return null;
			}
		}
	}

	class pageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int page) {

			currPageIndex = page;
			switch (page) {
				case 0:

					// When select-all was on, the selection on the pages other than the newly
					// selected one is cancelled, checked resets and the menu icon is refreshed.
					if (checked) {
						lockedFragment.selectCancel();
						if (videoBackFragment != null) {
							videoBackFragment.selectCancel();
						}
						checked = false;
					}
					updateMenu();

					break;
				case 1:

					if (checked) {
						videoFragment.selectCancel();
						// For the other OEMs page 1 is the locked page itself, so only the video
						// page needs cancelling.
						if (Utils.g_current_oem == Utils.g_oem_roadgid || Utils.g_current_oem == Utils.g_oem_daocam) {
							lockedFragment.selectCancel();
						}
						checked = false;
					}
					updateMenu();
					break;
				case 2:

					if (checked) {
						videoFragment.selectCancel();
						if (videoBackFragment != null) {
							videoBackFragment.selectCancel();
						}
						checked = false;
					}
					updateMenu();
					break;
				default:
					break;
			}
		}

	}

	/**
	 * Commands 3 and 6 close the screen with result code 11 and the extra "result"; any other
	 * command is ignored. Command 6 is also used when the socket heartbeat is lost.
	 */
	public void doAction(int cmd) {
		switch (cmd) {
			case 3:
			case 6: {

				Intent result = new Intent();
				result.putExtra("result", "AA");
				setResult(11, result);
				isFinished = true;

				DeviceThumbHelper.getInstance().clear();
				finish();
			}
			break;
		}
	}

	/**
	 * Loader for nvt devices: switches to playback when needed, requests the file list as XML and
	 * parses it into a map keyed "videoList" and "lockList".
	 */
	class initfileList extends Thread {
		@Override
		public void run() {

			handler.sendEmptyMessage(2);

			if (Utils.g_bNeedEnterPlayback) {
				HttpUtils.submitGetData(HttpUtils.ChangeModeBackPlay);
				try {
					// Gives the device 200 ms after the mode change before the list request.
					Thread.sleep(200);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
			}

			String result = HttpUtils.submitGetData(HttpUtils.getSDFiles);
			LuLog.i("DownLoadFile", "xml:" + result);
			Map<String, ArrayList<SDCardFileEntity>> fileList = new ParseXml().readDownLoadFileFromXml(result);

			// For roadgid or daocam the video list is split by name: any name containing "R"
			// anywhere, or "B.", goes to the back list. For example "0001R.MP4" goes to the back
			// tab and "0001F.MP4" to the front tab.
			if (Utils.g_current_oem == Utils.g_oem_roadgid || Utils.g_current_oem == Utils.g_oem_daocam) {
				ArrayList<SDCardFileEntity> tempList = fileList.get("videoList");
				videoList.clear();
				videoBackList.clear();
				for (int i = 0; tempList != null && i < tempList.size(); i++) {
					if (tempList.get(i).getName().contains("R") || tempList.get(i).getName().contains("B.")) {
						videoBackList.add(tempList.get(i));
					} else {
						videoList.add(tempList.get(i));
					}
				}
			} else {
				videoList = fileList.get("videoList");
			}

			localList = fileList.get("lockList");

			// Missing map keys leave a list null; an empty list is put in its place so the sorting
			// and the fragments always get one.
			if (videoList == null) {
				videoList = new ArrayList<SDCardFileEntity>();
			}
			if (videoBackList == null) {
				videoBackList = new ArrayList<SDCardFileEntity>();
			}
			if (localList == null) {
				localList = new ArrayList<SDCardFileEntity>();
			}

			// Sorted in the entities' own natural order before the pager is built.
			Collections.sort(videoList);
			Collections.sort(videoBackList);
			Collections.sort(localList);

			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Loader for hisi devices. Lists start empty because onResume runs a loader only once per
	 * instance. When recording is on it calls startRecord with false, then reads four directories,
	 * each by count and then a list from index "0".
	 */
	class loadHisiFiles extends Thread {//海思系统

		@Override
		public void run() {
			handler.sendEmptyMessage(2);

			boolean sysRecord = LuHisiDataCenter.getRecordState();
			if (sysRecord) {

				LuHisiDataCenter.startRecord(null, false);
			}

			final int fileCount = LuHisiDataCenter.getFileCountForDir(null, "front_norm");
			LuLog.d("file", "filecount = " + fileCount);
			if (fileCount > 0) {
				List<String> list = LuHisiDataCenter.getFileList(null, "front_norm", "0", Integer.valueOf(fileCount).toString());
				for (int i = 0; i < list.size(); i++) {
					String file = list.get(i);
					SDCardFileEntity entity = new SDCardFileEntity();
					entity.initHisiFile(file);
					// Only entries whose isVideo() is true are kept; front and back normal videos
					// both go to videoList, since the back list is not used here.
					if (entity.isVideo()) {
						videoList.add(entity);
					}
				}
			}

			final int fileBackCount = LuHisiDataCenter.getFileCountForDir(null, "back_norm");
			if (fileBackCount > 0) {
				List<String> list = LuHisiDataCenter.getFileList(null, "back_norm", "0", Integer.valueOf(fileBackCount).toString());
				for (int i = 0; i < list.size(); i++) {
					String file = list.get(i);
					SDCardFileEntity entity = new SDCardFileEntity();
					entity.initHisiFile(file);
					if (entity.isVideo()) {
						videoList.add(entity);
					}
				}
			}

			// Both emergency directories fill the locked list.
			final int eftCount = LuHisiDataCenter.getFileCountForDir(null, "front_emr");
			if (eftCount > 0) {
				List<String> list = LuHisiDataCenter.getFileList(null, "front_emr", "0", Integer.valueOf(eftCount).toString());
				for (int i = 0; i < list.size(); i++) {
					String file = list.get(i);
					SDCardFileEntity entity = new SDCardFileEntity();
					entity.initHisiFile(file);
					if (entity.isVideo()) {
						localList.add(entity);
					}
				}
			}

			final int efcCount = LuHisiDataCenter.getFileCountForDir(null, "back_emr");
			if (efcCount > 0) {
				List<String> list = LuHisiDataCenter.getFileList(null, "back_emr", "0", Integer.valueOf(efcCount).toString());
				for (int i = 0; i < list.size(); i++) {
					String file = list.get(i);
					SDCardFileEntity entity = new SDCardFileEntity();
					entity.initHisiFile(file);
					if (entity.isVideo()) {
						localList.add(entity);
					}
				}
			}

			Collections.sort(videoList);
			Collections.sort(localList);

			handler.sendEmptyMessage(1);
		}
	}

	class loadMstarFiles extends Thread {

		@Override
		public void run() {
			// needIgnoreHeart stays true for the whole load and is set false just before message
			// 1.
			SocketService.needIgnoreHeart = true;

			handler.sendEmptyMessage(2);

			if (Utils.g_bNeedEnterPlayback) {
				LuMstarDataCenter.enterPlaybackMode(true);
			}
			LuMstarDataCenter.loadFileList();
			// The lists are taken by reference from LuMstarDataCenter, so the sorting below also
			// reorders its lists.
			videoList = LuMstarDataCenter.videoList;
			// Mstar has no back-video source, so that tab, when shown, stays empty.
			videoBackList.clear();
			localList = LuMstarDataCenter.lockVideoList;
			Collections.sort(videoList);
			Collections.sort(localList);
			SocketService.needIgnoreHeart = false;
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);

		}
	}

	/**
	 * Only sends the two list requests. Results arrive later as g_jieliParamBroadcast and are
	 * fetched by DownloadFileInfoThread, in either order; whichever is handled last builds the pager.
	 */
	class loadJieliFiles extends Thread {

		@Override
		public void run() {

			handler.sendEmptyMessage(2);
			// The counter is set under the lock before either request goes out, so no reply can
			// decrement it before it holds 2.
			synchronized (DownLoadFileActivity.this) {
				jieliListsLeft = 2;
			}
			// Lists are emptied before the requests so replies only ever add to fresh lists.
			videoBackList.clear();
			videoList.clear();
			localList.clear();

			/*
			 * 反向文件
			 *
			 */
			LuJieLiDataCenter.shareInstance().setParamForTopic("BEHIND_MEDIA_FILES_LIST", "type", "1");
			/*
			 * 正向文件
			 */
			LuJieLiDataCenter.shareInstance().setParamForTopic("FORWARD_MEDIA_FILES_LIST", "type", "1");

		}
	}

	/**
	 * Downloads and parses one jieli list file. The cache file name is the device path with each
	 * "/" replaced by "_", for example "a/b.json" becomes "a_b.json". The host comes from the
	 * "roadgid.address.jieli" system property with a built-in default, on port 8080.
	 */
	private class DownloadFileInfoThread extends Thread {
		String mFilepath;
		String mFilename;
		String mTopic;

		DownloadFileInfoThread(String path, String topic) {
			mFilepath = path;
			mFilename = path.replace("/", "_");
			mTopic = topic;
		}

		@Override
		public void run() {
			super.run();
			String url = LuJieLiDataCenter.formatUrl(System.getProperty("roadgid.address.jieli", "192.168.1.1"), 8080, mFilepath);
			LuLog.i(TAG, "download url = " + url);

			// The callback runs on an OkHttp thread, so the lists are merged under the activity
			// lock further down.
			HttpManager.downloadFile(url, new Callback() {

				@Override
				public void onFailure(@NonNull Call call, @NonNull IOException e) {
					LuLog.w(TAG, "download failed, reason = " + e.getMessage());
					jieliListFailed();
				}

				@Override
				public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
					LuLog.i(TAG, "download code = " + response.code());

					if (response.code() == 200) {

						List<SDCardFileEntity> backVideoList = new ArrayList<SDCardFileEntity>();
						List<SDCardFileEntity> frontVideoList = new ArrayList<SDCardFileEntity>();
						List<SDCardFileEntity> protectedFileList = new ArrayList<SDCardFileEntity>();

						ResponseBody body = response.body();
						byte[] data = null;
						if (body != null && (data = body.bytes()) != null) {
							LuLog.i(TAG, "download ok, desc ： " + new String(data));
							// The body is written to the external cache and then read back as JSON
							// through LuJieLiDataCenter.getJsonFromFile.
							File f = new File(getExternalCacheDir() + "/" + mFilename);
							OutputStream os = null;
							try {
								os = new FileOutputStream(f);
								os.write(data);
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (os != null) {
									os.close();
								}
							}

							String jsonString = LuJieLiDataCenter.getJsonFromFile(getExternalCacheDir() + "/" + mFilename);
							try {
								JSONObject jsonObj = new JSONObject(jsonString);
								LuLog.d(TAG, "json object is " + jsonObj);
								JSONArray jsonFileArray = jsonObj.getJSONArray("file_list");

								for (int i = 0; i < jsonFileArray.length(); i++) {
									SDCardFileEntity entity = new SDCardFileEntity(jsonFileArray.getJSONObject(i));
									// Entries with no attr are skipped before the attr is parsed
									// as an int.
									if (entity.getAttr() == null || "".equals(entity.getAttr())) {
										continue;
									}
									int status = Integer.valueOf(entity.getAttr());
									final String fn = entity.getName().trim().toUpperCase();

									if (entity.isVideo()) {
										// Bit 0 of attr decides the list: set means a normal video
										// sorted into front or back by topic, clear means locked.
										// For example attr "3" gives 3 & 1 = 1, a normal video;
										// attr "2" gives 0, locked.
										if ((status & 0x1) == 1) {
											if (mTopic.equals("FORWARD_MEDIA_FILES_LIST")) {
												frontVideoList.add(entity);
											} else {
												backVideoList.add(entity);
											}
										} else {
											protectedFileList.add(entity);
										}
									}
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						// Same monitor as the synchronized jieliListFailed, so the merge and the
						// count cannot interleave with a failure.
						synchronized (DownLoadFileActivity.this) {
							localList.addAll(protectedFileList);
							videoBackList.addAll(backVideoList);
							videoList.addAll(frontVideoList);

							// Only the last of the two replies sorts and builds the pager, so no list
							// changes once it is shown.
							if (--jieliListsLeft == 0) {
								Collections.sort(localList);
								Collections.sort(videoBackList);
								Collections.sort(videoList);

								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);
							}
						}
					} else {
						// A non-200 reply is routed to onFailure so it still counts as one of the
						// two awaited replies.
						onFailure(call, new IOException("HTTP " + response.code()));
					}

					response.close();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LuLog.i("info", "DownloadFileActivity onResume");

		// isFirstAppear, declared further down, limits the loaders to the first resume; an unknown
		// device type starts none, so no dialog or pager appears.
		if (isFirstAppear) {
			isFirstAppear = false;

			if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
				Thread thread = new Thread(new initfileList());
				thread.start();
			} else if (Utils.g_deviceType == Utils.LuDeviceType_hisi) {
				Thread thread = new Thread(new loadHisiFiles());
				thread.start();
			} else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
				Thread thread = new Thread(new loadMstarFiles());
				thread.start();
			} else if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
				Thread thread = new Thread(new loadJieliFiles());
				thread.start();
			}
		}

		// A non-empty playBackDeleteFile means a file was deleted during playback, so the current
		// page's fragment rebuilds its list.
		if (!"".equals(playBackDeleteFile)) {
			LuLog.i("info", "DownloadFileActivity playBackDeleteFile：" + playBackDeleteFile);
			playBackDeleteFile = "";
			if (currPageIndex == 0) {
				if (videoFragment != null) {
					videoFragment.initDataList();
					videoFragment.notifyDataSetChange();
				}
			} else if (currPageIndex == 1) {
				if (Utils.g_current_oem == Utils.g_oem_roadgid || Utils.g_current_oem == Utils.g_oem_daocam) {
					if (videoBackFragment != null) {
						videoBackFragment.initDataList();
						videoBackFragment.notifyDataSetChange();
					}
				} else {
					if (lockedFragment != null) {
						lockedFragment.initDataList();
						lockedFragment.notifyDataSetChange();
					}
				}
			} else if (currPageIndex == 2) {
				if (lockedFragment != null) {
					lockedFragment.initDataList();
					lockedFragment.notifyDataSetChange();
				}
			}
		}

	}

	//socket相关
	private static final String SOCKER_RCV = "com.jia.Socket.ReceiveStr";

	private SocketReceiver receiver;

	private void registerSocketReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(SOCKER_RCV);
		receiver = new SocketReceiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * Cleared on the first onResume so later resumes do not reload the lists.
	 */
	boolean isFirstAppear = true;

	/**
	 * Both receivers are unregistered inside try blocks, since unregisterReceiver throws for a
	 * receiver that is not registered and a failure must not stop onDestroy.
	 */
	@Override
	protected void onDestroy() {
		LuLog.i("info", "DownloadFileActivity onDestroy");

		//取消注册socket监听
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
			//Ignore
		}

		try {
			unregisterReceiver(mGlobalReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();

	}

	/**
	 * Socket broadcasts carry an "action" extra: "RcvStr" has XML content parsed into a command
	 * for doAction, while "HeartBeat" means the device is lost and is handled as command 6.
	 */
	public class SocketReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(SOCKER_RCV)) {
				Bundle bundle = intent.getExtras();
				action = bundle.getString("action");// action有两种，HeartBeat、RcvStr，RcvStr有数据，HeartBeat没有数据
				if (action.equals("RcvStr")) {
					//有数据
					String result = intent.getExtras().getString("content");
					LuLog.i("DownLoadFile", "SocketReceiver:" + result);
					ParseXml parseXml = new ParseXml();
					int cmd = parseXml.readStringXmlOut(result);

					doAction(cmd);

				} else if (action.equals("HeartBeat")) {
					//没数据,未连接
					LuLog.i("DownLoadFile", "Device disConnect......");
					doAction(6);
				}
			}
		}
	}

	/**
	 * Two separate checks. When a home app is on top, this screen and any PlayerActivity close and
	 * the network Utils.connectId is re-enabled, ignoring errors. When the screen is off, they
	 * close too, a jieli device is disconnected and SocketService.isHidden is set.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (isHome()) {
			isFinished = true;
			if (PlayerActivity.instance != null) {
				PlayerActivity.instance.finish();
			}

			DeviceThumbHelper.getInstance().clear();
			finish();

			if (Utils.connectId != -99999999) {
				try {
					WiFiUtil.enableNetwork(this, Utils.connectId);
				} catch (Exception e) {

				}
			}

		}

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (!pm.isScreenOn()) {
			//锁屏
			isFinished = true;
			if (PlayerActivity.instance != null) {
				PlayerActivity.instance.finish();
			}
			if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
				LuJieLiDataCenter.shareInstance().disconnectDevice();
			}

			SocketService.isHidden = true;
			DeviceThumbHelper.getInstance().clear();
			finish();

		}

	}

	/**
	 * Collects the package of every activity that answers the MAIN intent with the HOME category.
	 */
	private List<String> getHomes() {
		List<String> names = new ArrayList<>();
		PackageManager packageManager = this.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : resolveInfo) {
			names.add(ri.activityInfo.packageName);
		}
		return names;
	}

	/**
	 * True only when the top activity of the most recent task belongs to one of those home
	 * packages; with no home package found it returns false.
	 */
	public boolean isHome() {
		ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
		List<String> homes = getHomes();
		if (homes != null && homes.size() > 0) {
			return homes.contains(rti.get(0).topActivity.getPackageName());
		}
		return false;
	}

	/**
	 * Title-bar listener that enters multi-select through message 3.
	 */
	class selectMode implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			handler.sendEmptyMessage(3);
		}
	}

	/**
	 * Title-bar listener that leaves multi-select through message 4.
	 */
	class nonelMode implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			handler.sendEmptyMessage(4);
		}
	}

	/**
	 * A jieli list that could not be had (a failed or non-200 download, or a reply without a path)
	 * empties all lists, and the pager is still built once the other reply is in too, so the
	 * loading dialog closes and the tabs show no files.
	 */
	private synchronized void jieliListFailed() {
		localList.clear();
		videoBackList.clear();
		videoList.clear();
		// Counted like a successful reply, so when both replies fail the second call still sends
		// message 1.
		if (--jieliListsLeft == 0) {
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Created and registered in onCreate, unregistered in onDestroy.
	 */
	private LuGlobalBroadcastReceiver mGlobalReceiver = null;

	/**
	 * Receives jieli device replies. File-list topics start a download of the list file; a missing
	 * path empties all lists and still builds the pager when it is the last reply. FILES_DELETE is
	 * passed to every fragment that exists.
	 */
	public class LuGlobalBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(LuJieLiDataCenter.g_jieliParamBroadcast)) {
				String topic = intent.getStringExtra("topic");
				LuLog.d(TAG, "topic is " + topic);
				Bundle bundle = intent.getExtras();
				LuLog.d(TAG, "param is " + bundle);

				if (topic.equals("FORWARD_MEDIA_FILES_LIST") ||
						topic.equals("BEHIND_MEDIA_FILES_LIST")) {   //文件列表
					final String path = intent.getStringExtra("path");
					// A reply without a path is counted as a failure here, since no download
					// thread will ever report for it.
					if (path == null) {
						jieliListFailed();
						return;
					}
					new DownloadFileInfoThread(path, topic).start();
				} else if (topic.equals("FILES_DELETE")) {
					// The "status" and "path" extras go to each existing fragment, and each
					// fragment decides whether the path is one of its files.
					if (videoFragment != null) {
						videoFragment.handleFileDeleteResult(intent.getStringExtra("status"), intent.getStringExtra("path"));
					}

					if (videoBackFragment != null) {
						videoBackFragment.handleFileDeleteResult(intent.getStringExtra("status"), intent.getStringExtra("path"));
					}

					if (lockedFragment != null) {
						lockedFragment.handleFileDeleteResult(intent.getStringExtra("status"), intent.getStringExtra("path"));
					}
				}
			}
		}
	}

}
