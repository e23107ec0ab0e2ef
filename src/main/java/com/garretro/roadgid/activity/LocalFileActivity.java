/*
 * Shows the recordings stored on the phone in a tabbed pager and lets the user select, share,
 * delete or copy them to the gallery. A background thread scans the video and lock folders and
 * groups each file under a date key cut from its name. It also prunes download records whose file
 * is gone, then posts message 1 to the main-thread handler, which only then installs the pager
 * adapter, so each tab's fragment is built over filled lists. Later UI changes go through the
 * handler's numbered messages: 3 enters select mode, 4 leaves it, 5 recounts, 6 shares, 7 deletes
 * and 8 toggles select all. Selection, deletion and refresh act only on the list behind the
 * current tab, and the static path list carries the selection between these steps.
 */
package com.garretro.roadgid.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.garretro.roadgid.R;
import com.garretro.roadgid.fragment.AlbumFileFrag;
import com.garretro.roadgid.util.FileUtil;
import com.garretro.roadgid.util.LuLog;
import com.garretro.roadgid.util.ScreenUtil;
import com.garretro.roadgid.util.TableDownloadFileInfoUtil;
import com.garretro.roadgid.util.Utils;
import com.garretro.roadgid.view.MyViewPager;
import com.garretro.roadgid.view.PagerSlidingTabStrip;
import com.garretro.roadgid.view.TitleBarView;
import com.garretro.roadgid.view.xToast;
import com.garretro.roadgid.vo.AlbumDate;
import com.garretro.roadgid.vo.AlbumItem;
import com.garretro.roadgid.vo.SDCardFileEntity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Tab layout follows Utils.g_current_oem. For the two OEM values tested throughout, there are
 * three tabs, and positions 0, 1 and 2 map to videoList, videoBackList and localList. For any
 * other value there are two tabs, with 0 mapping to videoList and 1 to localList. Every position
 * switch in this class repeats this mapping, so a change to the tabs must be made in all of them.
 */
public class LocalFileActivity extends FragmentActivity {
	public  static  final  int  UPDATEDELETENUMBER=0;
	private MyViewPager pager;
	private PagerSlidingTabStrip tabs;
	private DisplayMetrics dm;
	/**
	 * Built in onCreate on the main thread, so every message, including the one the scanning
	 * thread posts, is handled on the UI thread; each fragment is given the same handler.
	 */
	public localFileHandler handler;
	/**
	 * Filled once by the scanning thread before message 1 and trimmed in place later by
	 * deleteAndNotify. It holds the front-camera files for the two tested OEM values, or every
	 * file of the video folder otherwise.
	 */
	private ArrayList<AlbumDate> videoList = new ArrayList<AlbumDate>();
    /**
     * Filled only in the three-tab layout; otherwise it stays empty and no tab shows it.
     */
    private ArrayList<AlbumDate> videoBackList = new ArrayList<AlbumDate>();
	/**
	 * Date groups built from the lock folder, newest date first.
	 */
	private ArrayList<AlbumDate> localList = new ArrayList<AlbumDate>();
	/**
	 * Created lazily in getItem and kept, so the handler cases can call the fragment behind the
	 * current tab.
	 */
	private AlbumFileFrag videoFrag;
	private AlbumFileFrag videoBackFrag;
    private AlbumFileFrag lockFrag;
	private Context context;
	private TitleBarView titleBar;
	/**
	 * Set true on entering select mode (message 3) and false on leaving it (message 4).
	 */
	public boolean is_show_all = false;
	public boolean is_select_all = false;
	/**
	 * onResume checks this so that, while selecting, returning to the screen deletes nothing.
	 */
	public boolean isEditMode=false;
	/**
	 * Makes the back key leave select mode instead of closing the activity.
	 */
	private boolean curSelectMode = false;
	/**
	 * State of the select-all toggle in message 8; message 4 resets it so each new session starts
	 * with "select all".
	 */
	private boolean selectAll = false;
	private LinearLayout file_batch_menu;
	private RelativeLayout batchShare_btn;
	private RelativeLayout batchDelete_btn;
	private RelativeLayout saveLocalBtn;
	/**
	 * This list is static, so the playback screen can add a file it deleted. onCreate empties it,
	 * so no selection outlives its activity instance; onResume deletes whatever is still in it when
	 * not in edit mode.
	 */
	public static ArrayList<String> selectedImgPaths = new ArrayList<String>();
	public static boolean localImgUpdate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tabs' fragments are not restored: the pager builds them through getItem once the
		// lists are read again.
		super.onCreate(null);
		Utils.translucentStatusBar(this,true);
		setContentView(R.layout.activity_localfile);
		context = this;
		selectedImgPaths.clear();

		initTitleBar();
		dm = getResources().getDisplayMetrics();
		pager = findViewById(R.id.viewpage);
		// There are at most three tabs, so with this limit no tab's page is torn down while
		// swiping.
		pager.setOffscreenPageLimit(3);
		tabs = findViewById(R.id.tabs);

		// The handler must exist before the thread starts, because the thread's last step posts to
		// it.
		handler = new localFileHandler();
        // Reading both folders and the download table happens off the main thread.
        Thread initFileThread = new Thread(new initFileThread());
        initFileThread.start();

        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context.getApplicationContext()).build());
        
		file_batch_menu = findViewById(R.id.file_batch_menu);
		batchShare_btn = findViewById(R.id.batchDownload_btn);
		batchDelete_btn = findViewById(R.id.batchDelete_btn);
		saveLocalBtn = findViewById(R.id.save_local_btn);

		// Share and delete only post messages, so they run on the handler in the same order as the
		// title-bar actions.
		batchShare_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(6);
			}
		});

		batchDelete_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(7);
			}
		});
		// Saving runs directly. It reads selectedImgPaths, which message 5 keeps in step with the
		// ticked items.
		saveLocalBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save2Album();
			}
		});

		ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), new OnApplyWindowInsetsListener() {
			@Override
			public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
				// Only the bottom inset is applied. The status bar at the top is handled by the
				// title bar margin set in initTitleBar.
				int bottomInset = insets.getSystemWindowInsetBottom();
				int topInset = insets.getSystemWindowInsetTop();
				int leftInset = insets.getSystemWindowInsetLeft();
				int rightInset = insets.getSystemWindowInsetRight();

				LuLog.d("MainMenu", "WindowInsets - 底部偏移: " + bottomInset + ", 顶部偏移: " + topInset);

				// 应用底部偏移到根布局
				LinearLayout rootLayout = findViewById(R.id.ll_root);
				// Padding the root by the bottom system inset keeps the batch menu above the
				// navigation bar.
				rootLayout.setPadding(0, 0, 0, bottomInset);

				// The insets are returned unconsumed, so child views still receive them.
				return insets;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paths the playback screen added (a file it deleted) are dropped from the list here; an
		// edit session's selection never reaches this, as leaving select mode or onCreate clears it.
		if(!isEditMode && selectedImgPaths.size() > 0 ) {
			deleteAndNotify();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While selecting, back leaves select mode (message 4) and keeps the screen open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (curSelectMode) {
				handler.sendEmptyMessage(4);
			} else {
				LuLog.d("localplay", "will finished...");
				finish();
			}
		}
		// True is returned for every key code, so the activity reports each key as handled.
		return true;
	}

	public void initTitleBar() {
		titleBar = findViewById(R.id.file_title_bar);
		titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.VISIBLE);
		titleBar.setTitleText(R.string.main_menu_localfile_short);
		titleBar.setBtnLeftImage(R.mipmap.back_cicle);
		titleBar.setBtnRightImage(R.mipmap.icon_select);
		
		// With a translucent status bar the content starts under it, so the title bar is pushed
		// down by the status bar height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int statusHeight = ScreenUtil.getStatusBarHeight(context);
			titleBar.setTitleTopMaging(statusHeight);
		}
		titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LuLog.d("localplay", "will finished.22..");
				finish();
			}
		});
		// The right button starts select mode; message 4 puts this same listener back after select
		// mode ends.
		titleBar.setBtnRightOnclickListener(new selectMode());
	}


	public class MyPagerAdapter extends FragmentPagerAdapter {
		private String[] titles = null;
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		/**
		 * Titles are built once, on first use. Their count fixes the number of tabs, so getItem
		 * must cover every index below it.
		 */
		public void  initTitles() {
			if (titles == null){
				if (Utils.g_current_oem == Utils.g_oem_roadgid || Utils.g_current_oem == Utils.g_oem_daocam) {
					titles = new String[]{context.getResources().getString(R.string.lu_devfile_front_video),
							context.getResources().getString(R.string.lu_devfile_back_video), context.getResources().getString(R.string.lock_library)};
				}
				
				else {
					titles = new String[]{context.getResources().getString(R.string.video_library),
							context.getResources().getString(R.string.lock_library)};
				}
			}
		}
		@Override
		public CharSequence getPageTitle(int position) {
			initTitles();
			// There is no bounds check; the pager asks only for positions below getCount.
			return titles[position];
		}

		@Override
		public int getCount() {
			initTitles();
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				// Each fragment is given the activity's field list itself, and it is cached so the
				// handler cases can reach it.
				if(videoFrag == null){
					videoFrag  =  new AlbumFileFrag(videoList,1,handler);
				}
				return videoFrag;
			case 1:
				// In the two-tab layout, position 1 is the lock library and not the back camera.
				if (Utils.g_current_oem == Utils.g_oem_roadgid || Utils.g_current_oem == Utils.g_oem_daocam) {
					if(videoBackFrag == null){
						videoBackFrag = new AlbumFileFrag(videoBackList,1,handler);
					}
					return videoBackFrag;
				}
				else {
					if (lockFrag == null) {
                    lockFrag = new AlbumFileFrag(localList,1,handler);
					}
					return lockFrag;
				}
			case 2:
			   	if (lockFrag == null) {
                   lockFrag = new AlbumFileFrag(localList,1,handler);
				}
				return lockFrag;

			}
			// Reached only for a position beyond the tab count.
			return null;
		}
	}


    /**
     * Runs once per onCreate on a plain thread. It writes only the three field lists, and the UI
     * reads them only after message 1.
     */
    class initFileThread implements  Runnable {
    	
    	
    	@Override
    	public void run() {
             ArrayList<String> file_names = new ArrayList<String>();
            // listFiles returns null when a folder is missing or unreadable; the null checks below
            // then treat that folder as empty.
            File videoFileList[] = new File(FileUtil.VIDEO_FILE_PATH).listFiles();
            File localFileList[] = new File(FileUtil.LOCAL_FILE_PATH).listFiles();

            Hashtable<String, ArrayList<AlbumItem>> videoTb = new Hashtable<String, ArrayList<AlbumItem>>();
            ArrayList<String> videoTimes = new ArrayList<String>();
                
            Hashtable<String, ArrayList<AlbumItem>> videoBackTb = new Hashtable<String, ArrayList<AlbumItem>>();
            ArrayList<String> videoBackTimes = new ArrayList<String>();

            if(videoFileList != null){
                for(int i = 0;i < videoFileList.length;i++){
                    if(videoFileList[i].isDirectory())
                        continue;
                    AlbumItem item = null;
                    String fileName = null;
                    String filePath = null;
                    try{
                        // Names from both folders are collected to prune the download table below.
                        file_names.add(videoFileList[i].getName());
                        fileName = videoFileList[i].getName();
                        filePath = videoFileList[i].getAbsolutePath();
                    }catch (Exception e){
                        continue;
                    }

                    String date = null;
                    try {
                        // The key is the first nine characters with underscores removed. For
                        // example, "AAAA_BBBB_HHMMSS.ext" gives "AAAABBBB". A name shorter than
                        // nine characters throws here and is used whole.
                        date = fileName.substring(0, 9).replace("_", "");
                    }catch (Exception e){
                        date = fileName;
                    }
                    
                    ArrayList<AlbumItem> timeplay = null;
                    try {
						if (Utils.g_current_oem == Utils.g_oem_roadgid || Utils.g_current_oem == Utils.g_oem_daocam) {
						     // back camera files contain "R" or "B."
						    if (fileName.contains("R") || fileName.contains("B.")) {
						    	// A back-camera file gets its own table and key list. A key is
						    	// added to the list only when its group is first created, so the
						    	// list holds each key once.
						    	timeplay = videoBackTb.get(date);
						    	if(timeplay == null ){
						    		timeplay = new ArrayList<AlbumItem>();
						    		videoBackTb.put(date, timeplay);
						    		videoBackTimes.add(date);
						    	}
						    }
						    else {
						    	timeplay = videoTb.get(date);
						        if(timeplay == null ){
						       	 timeplay = new ArrayList<AlbumItem>();
						            videoTb.put(date, timeplay);
						            videoTimes.add(date);
						        }
						    }
						}
						else {
							timeplay = videoTb.get(date);
						    if(timeplay == null ){
							  timeplay = new ArrayList<AlbumItem>();
							  videoTb.put(date, timeplay);
							  videoTimes.add(date);
						    }
						}
						
						// The item is created only after its group is found, so a failure above
						// skips the file entirely.
						item = new AlbumItem();
					} catch (Exception e) {
						continue;
					}
                    
                    String time = null;
                    try{
                        // Characters 10 to 15 become the time. "AAAA_BBBB_HHMMSS.ext" gives
                        // "HH:MM:SS"; a name too short for these indexes is used whole.
                        time = fileName.subSequence(10,12)+":"+fileName.substring(12,14)+":"+fileName.substring(14,16);
                    }catch (Exception e){
                        time = fileName;
                    }
                    try {
                        item.setTime(time);
                        item.setPath(filePath);
                        item.setFile_name(fileName);
                        // Any failure while filling the item is ignored, and the file is simply
                        // left out.
                        timeplay.add(item);
                    }catch (Exception e){

                    }
                }
            }

            Hashtable<String, ArrayList<AlbumItem>> lockTb = new Hashtable<String, ArrayList<AlbumItem>>();
            ArrayList<String> lockTimes = new ArrayList<String>();
            if(localFileList != null){
                for(int i = 0;i < localFileList.length;i++){
                    // Unlike the video loop, this loop does not skip directories, so a subfolder
                    // becomes an entry too.
                    file_names.add(localFileList[i].getName());
                    AlbumItem item = new AlbumItem();
                    String fileName = localFileList[i].getName();
                    String filePath = localFileList[i].getAbsolutePath();
                    // As for the videos, a name too short for the date or time part is used whole.
                    String date = fileName.length() < 9 ? fileName : fileName.substring(0, 9).replace("_", "");
                    ArrayList<AlbumItem> timeplay = lockTb.get(date);
                    if(timeplay == null ){
                        timeplay = new ArrayList<AlbumItem>();
                        lockTb.put(date, timeplay);
                        lockTimes.add(date);
                    }
                    String time = fileName.length() < 16 ? fileName : fileName.subSequence(10,12)+":"+fileName.substring(12,14)+":"+fileName.substring(14,16);
                    item.setTime(time);
                    item.setPath(filePath);
                    item.setFile_name(fileName);
                    timeplay.add(item);
                }
            }
            // Each download record whose local name matches no file in either folder is deleted,
            // so the table follows what is actually on disk.
            TableDownloadFileInfoUtil db = new TableDownloadFileInfoUtil(context);
            ArrayList<SDCardFileEntity> downloadlist =db.queryDownloadFile();
            for (SDCardFileEntity entity : downloadlist) {
                String localName = entity.getLocalname();
                if(file_names.contains(localName)){
                    continue;
                }else{
                    db.deleteOne("localname", localName);
                }
            }

            // The front list is sorted ascending, oldest first, while the back and lock lists are
            // also reversed, newest first. Keys compare as strings, so the order is by date only
            // while keys share the same fixed-width digit form; a whole-name key sorts by its
            // characters.
            Collections.sort(videoTimes);
            for(int i = 0;i < videoTimes.size();i++){
                String time = videoTimes.get(i);
                ArrayList<AlbumItem> items = videoTb.get(time);
                AlbumDate date_time = new AlbumDate();
                date_time.setDate(time);
                date_time.setAlbumItems(items);
                videoList.add(date_time);
            }

            Collections.sort(videoBackTimes);  //默认按照最近时间排序
            Collections.reverse(videoBackTimes);
            for(int i = 0;i < videoBackTimes.size();i++){
                String time = videoBackTimes.get(i);
                ArrayList<AlbumItem> items = videoBackTb.get(time);
                AlbumDate date_time = new AlbumDate();
                date_time.setDate(time);
                date_time.setAlbumItems(items);
                videoBackList.add(date_time);
            }

            Collections.sort(lockTimes);  //默认按照最近时间排序
            Collections.reverse(lockTimes);
            for(int i = 0;i < lockTimes.size();i++){
                String time = lockTimes.get(i);
                ArrayList<AlbumItem> items = lockTb.get(time);
                AlbumDate date_time = new AlbumDate();
                date_time.setDate(time);
                date_time.setAlbumItems(items);
                localList.add(date_time);
            }

            // Posted only after all three lists are complete, so the adapter built in case 1 never
            // sees a half-filled list.
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
    	}
    }
    
    class localFileHandler extends Handler {
    	/**
    	 * The no-argument form binds to the looper of the thread that creates it, which is the
    	 * main thread in onCreate.
    	 */
    	public localFileHandler() {
			super();
		}
    	public localFileHandler(Looper looper){
            super(looper);
        }
		@Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int type = msg.what;
            switch (type) {
                case 1:
                    // The adapter is set only here, once the lists are loaded. Until then the
                    // pager has no pages and no fragment exists.
                    pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
                    tabs.setViewPager(pager);
                    setTabsValue();
                    break;
                case 3:
                    // Entering select mode. Disabling swipes and tab clicks keeps the current tab
                    // fixed, because selection, sharing and deletion all read
                    // pager.getCurrentItem().
                    is_select_all = true;
                    isEditMode = true;
                    curSelectMode = true;
                    is_show_all = true;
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

                    // Only the fragment behind the current tab is switched into select mode.
                    int pos = pager.getCurrentItem();
                    if (pos == 0) {
                        videoFrag.setSelectMode();
                    } else if (pos == 1) {
                        if (Utils.g_current_oem == Utils.g_oem_roadgid || Utils.g_current_oem == Utils.g_oem_daocam) {
                            videoBackFrag.setSelectMode();
                        }
                        else {
                        	lockFrag.setSelectMode();
                        }
                    } else if (pos == 2) {
                		lockFrag.setSelectMode();
                    }
                    break;
                case 4:
                	// Leaving select mode. The selection is cleared first, so onResume and
                	// save2Album find nothing left over.
                	selectedImgPaths.clear();
                    is_select_all = false;
                    isEditMode = false;
                    curSelectMode = false;
                    is_show_all = false;
                    selectAll = false;
                    file_batch_menu.setVisibility(View.GONE);
                    pager.setScrollble(true);
                    tabs.setTextColor(getResources().getColor(R.color.tabs_textcolor));
                    tabs.setTabClick(true);

                    // The title bar is restored to the state initTitleBar set up, including a
                    // fresh back listener and the select-mode listener.
                    titleBar.setBtnLeft(R.string.word_back);
                    titleBar.setBtnRight(R.string.select);
                    titleBar.setTitleText(R.string.main_menu_localfile_short);
                    titleBar.setBtnLeftImage(R.mipmap.back_cicle);
                    titleBar.setBtnRightImage(R.mipmap.icon_select);
                    titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                        	LuLog.d("localplay", "will finished.33..");
                            finish();
                        }
                    });
                    titleBar.setBtnRightOnclickListener(new selectMode());
                    int pos1 = pager.getCurrentItem();
                    if (pos1 == 0) {
                        videoFrag.setNomalMode();
                    } else if (pos1 == 1) {
                        if (Utils.g_current_oem == Utils.g_oem_roadgid || Utils.g_current_oem == Utils.g_oem_daocam) {
                            videoBackFrag.setNomalMode();
                        }
                        else {
					       lockFrag.setNomalMode();
                        }
                    } else if (pos1 == 2) {
						lockFrag.setNomalMode();
                    }
                    break;
                case 5:
                    // Recount. The selection is rebuilt from scratch from each item's is_select
                    // flag in the current tab's list. For example, two ticked items out of five
                    // give the title "2/5" and two paths.
                    selectedImgPaths.clear();
                    int select_items_num = 0;
                    int all_items_num = 0;
                    // This is a new list holding the same AlbumDate objects; only the references
                    // are added.
                    ArrayList<AlbumDate> dateList = new ArrayList<AlbumDate>();
                    dateList.clear();
                    int po = pager.getCurrentItem();
                    if (po == 0) {
                        dateList.addAll(videoList);
                    } else if (po == 1) {
                    	if (Utils.g_current_oem == Utils.g_oem_roadgid || Utils.g_current_oem == Utils.g_oem_daocam) {
                    		dateList.addAll(videoBackList);
                    	}
                    	else {
						   dateList.addAll(localList);
                    	}
                    } else if (po == 2) {
						dateList.addAll(localList);
                    }
                    for (int i = 0; i < dateList.size(); i++) {
                        for (int j = 0; j < dateList.get(i).getAlbumItems().size(); j++) {
                            if (dateList.get(i).getAlbumItems().get(j).is_select()) {
                                select_items_num = select_items_num + 1;
                                selectedImgPaths.add(dateList.get(i).getAlbumItems().get(j).getPath());
                            }
                            all_items_num = all_items_num + 1;
                        }
                    }
                    titleBar.setTitleTextStr(select_items_num + "/" + all_items_num);
                    break;
                case 6:
                    int curpage=pager.getCurrentItem();
                    LuLog.d("shares", "curpage = "+curpage);
                    // Shares a copy of the selected paths, or shows a toast when nothing is
                    // selected.
                    if(selectedImgPaths.size() > 0) {
                        ArrayList<String> share_list = new ArrayList<String>();
						for(int i =0;i<selectedImgPaths.size();i++){
							share_list.add(selectedImgPaths.get(i));
						}
						Utils.shareVideos(context, share_list,"Share");
					}else{
						xToast.makeText(context,context.getResources().getString(R.string.unselect_file)).show();
					}

					// Whether or not anything was shared, the selection is dropped and select mode
					// ends.
					selectedImgPaths.clear();
					handler.sendEmptyMessage(4);

                    break;
                case 7:
                    if(selectedImgPaths.size() > 0) {
                        // The positive button carries the cancel text and does nothing. The
                        // negative button carries the confirm text and runs the delete.
                        new AlertDialog.Builder(context)
                                .setMessage(
								context.getResources()
										.getString(
												R.string.confirm_delete_file))
								.setPositiveButton(
										context.getResources().getString(
												R.string.cancel),
  										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										})
								.setNegativeButton(
										context.getResources().getString(
												R.string.confirm),
										new DialogInterface.OnClickListener() {
											@Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // deleteAndNotify clears the selection itself, and
                                                // message 4 then restores the normal title bar and
                                                // tab behaviour.
                                                deleteAndNotify();
                                                handler.sendEmptyMessage(4);
                                            }

                                        }).show();

					}else{
						xToast.makeText(context,context.getResources().getString(R.string.unselect_file)).show();
					}
                    break;
                case  8:
                    int pos3 = pager.getCurrentItem();
                    // Toggles between select all and deselect all on the current tab's fragment,
                    // with the button label showing the next action.
                    if (selectAll) {
                        selectAll = false;
                        titleBar.setBtnRight(R.string.photo_select_all);
                        if (pos3 == 0) {
                            videoFrag.setSelectCancel();
                        } else if (pos3 == 1) {
                            if (Utils.g_current_oem == Utils.g_oem_roadgid || Utils.g_current_oem == Utils.g_oem_daocam) {
                                videoBackFrag.setSelectCancel();
                            }
                            else {
							  lockFrag.setSelectCancel();
                            }
                        } else if (pos3 == 2) {
							lockFrag.setSelectCancel();
                        }
                    } else {
                        selectAll = true;
                        titleBar.setBtnRight(R.string.cancel_select);

                        if (pos3 == 0) {
                            videoFrag.setSelectAll();
                        } else if (pos3 == 1) {
                            if (Utils.g_current_oem == Utils.g_oem_roadgid || Utils.g_current_oem == Utils.g_oem_daocam) {
                                videoBackFrag.setSelectAll();
                            }
                            else {
							   lockFrag.setSelectAll();
                            }
                        } else if (pos3 == 2) {
							lockFrag.setSelectAll();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    class selectMode implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            handler.sendEmptyMessage(3);
        }
    }

    class nonelMode implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            handler.sendEmptyMessage(4);
        }
    }
    /**
     * Deletes every selected path from disk. It then removes matching items, and their download
     * records, from the current tab's list only, refreshes that tab's fragment, and clears the
     * selection. It is called from the delete dialog and from onResume.
     */
    public void deleteAndNotify(){
        TableDownloadFileInfoUtil db = new TableDownloadFileInfoUtil(context);
        for (String string : selectedImgPaths) {
            File f = new File(string);
            // A path with no file behind it is skipped here but still removed from the list below.
            if (f.exists()) {
                f.delete();
            }
        }
        ArrayList<AlbumDate> dateList = new ArrayList<AlbumDate>();
        int po = pager.getCurrentItem();
        if (po == 0) {
            // dateList refers to the field list itself, so the removals below change the list the
            // tab's fragment was built with.
            dateList = videoList;
        } else if (po == 1) {
			if (Utils.g_current_oem == Utils.g_oem_roadgid || Utils.g_current_oem == Utils.g_oem_daocam) {
				dateList = videoBackList;
			}
			else {
				dateList = localList;
			}
        } else if (po == 2) {
            dateList = localList;
        }

        // Iterators are used so that items and whole date groups can be removed during the loop.
        Iterator<AlbumDate> dateItr = dateList.iterator();

		while(dateItr.hasNext()){
			AlbumDate  album = dateItr.next();
            Iterator<AlbumItem> itemItr = album.getAlbumItems().iterator();
            while (itemItr.hasNext()){
                AlbumItem  item = itemItr.next();
                String path = item.getPath();
                if (selectedImgPaths.contains(path)) {
					itemItr.remove();
					// The download record is matched by file name, the same key the prune in the
					// scanning thread uses.
					db.deleteOne("localname", item.getFile_name());
				}
            }
            // A date whose items were all deleted is dropped, so no empty group remains.
            if(album.getAlbumItems().size() == 0){
                dateItr.remove();
            }
        }

        // Only the current tab's fragment is told to redraw.
        if (po == 0) {
            videoFrag.notifyUpdate();
        } else if (po == 1) {
			if (Utils.g_current_oem == Utils.g_oem_roadgid || Utils.g_current_oem == Utils.g_oem_daocam) {
				videoBackFrag.notifyUpdate();
			}
			else {
				lockFrag.notifyUpdate();
			}
        } else if (po == 2) {
			lockFrag.notifyUpdate();
        }
        // Clearing here keeps onResume from deleting the same paths again.
        selectedImgPaths.clear();
    }
    
    private void setTabsValue() {
           
            tabs.setShouldExpand(true);
           
            tabs.setDividerColor(Color.TRANSPARENT);
          
            // Sizes are converted from dp and sp to pixels for this screen. At density 3, the 1dp
            // underline is 3px and the 2dp indicator is 6px.
            tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
          
            tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
            
            // Scaled by the font scale as well. With a scaled density of 3, 16sp gives 48px.
            tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
            
            tabs.setIndicatorColor(getResources().getColor(R.color.tabs_SelectedTextColor));
           
            tabs.setSelectedTextColor(getResources().getColor(R.color.tabs_SelectedTextColor));
           
            tabs.setTextColor(getResources().getColor(R.color.tabs_textcolor));
            // This runs after the generic indicator colour, so for daocam this theme colour wins.
            if (Utils.g_current_oem == Utils.g_oem_daocam) {
				tabs.setIndicatorColorResource(R.color.daocam_theam);
			}
        }
    
    
    /**
     * Copies each selected file into the camera gallery through Utils. The selection and select
     * mode are kept, and an empty selection only shows a toast.
     */
    void save2Album() {
        if(selectedImgPaths.size() > 0) {
            for (int i = 0; i < selectedImgPaths.size(); i++) {
                Utils.saveFileToDCIMCamera(context, new File(selectedImgPaths.get(i)));
            }

			xToast.makeText(context,context.getString(R.string.global_save_album_ok)).show();
		}else{
			xToast.makeText(context,context.getResources().getString(R.string.unselect_file)).show();
		}
	}

}
