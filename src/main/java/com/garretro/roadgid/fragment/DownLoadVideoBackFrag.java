/*
 * Lists the recorder's video files, marks the ones already saved in the local video folder, and
 * lets the user select entries to download or delete. The selection is kept in selectItem as index
 * strings into imageList, and each change is reported to the host handler as message 5. Deletion
 * runs on a background thread. JieLi devices get one request, with per-file results fed to
 * handleFileDeleteResult; other device types are asked file by file. Both paths rebuild imageList
 * and post to DownLoadImageHandler, which refreshes the adapter. onCreateView must run first,
 * since it creates the handler, adapter and selection list.
 */
package com.garretro.roadgid.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garretro.roadgid.R;
import com.garretro.roadgid.adapter.DownloadBackVideoListAdapter;
import com.garretro.roadgid.util.DownloadManager4;
import com.garretro.roadgid.util.FileUtil;
import com.garretro.roadgid.util.HttpUtils;
import com.garretro.roadgid.util.LuLog;
import com.garretro.roadgid.util.Utils;
import com.garretro.roadgid.util.hisi.LuHisiDataCenter;
import com.garretro.roadgid.util.jieli.LuJieLiDataCenter;
import com.garretro.roadgid.util.mstar.LuMstarDataCenter;
import com.garretro.roadgid.view.xToast;
import com.garretro.roadgid.vo.SDCardFileEntity;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import x1.Studio.Xml.ParseXml;

/**
 * Fragment listing the device's recorded videos for download or deletion.
 */
public class DownLoadVideoBackFrag extends Fragment {

	public ListView listview;
	public ArrayList<SDCardFileEntity> imageList;
	/**
	 * Set in onCreateView from the inflated view; the dialogs, toasts and progress dialog all use
	 * it, so they need onCreateView to have run.
	 */
	public static Context context;
	public View view;
	public  DownloadBackVideoListAdapter adapter;
	
	public ImageView downloadBtn;
	public ImageView deleteBtn;
	public LinearLayout downlayout;
	public TextView downloadselectnumber;
	public ProgressDialog dialog;

	/**
	 * Created in onCreateView without a Looper, so it is bound to the thread running onCreateView,
	 * and the delete thread posts its results through it.
	 */
	public DownLoadImageHandler imageFragFHandler;
	/**
	 * Holds positions as decimal strings, e.g. "3" for imageList index 3. Because the elements are
	 * Strings, remove(String) removes by value, not by position.
	 */
	public ArrayList<String> selectItem;
	public DecimalFormat df2= new DecimalFormat("###.00"); 
	
	private Handler topHandler;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	private TextView nofileText;
	
	// device paths still waiting for a delete confirmation
	private List<String> willDeleteList = new ArrayList<String>();
	// device paths the device reported as not deleted
	private List<String> keptList = new ArrayList<String>();
	
	/**
	 * The list is kept by reference, so the status changes made in initDataList land on the
	 * caller's entry objects. The no-argument constructor leaves imageList and topHandler unset.
	 */
	public DownLoadVideoBackFrag(ArrayList<SDCardFileEntity> listFile,Handler handler){
		imageList = listFile;
		topHandler = handler;
	}
	
	public DownLoadVideoBackFrag() {
		super();
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.download_listview, container,false);
		listview = view.findViewById(R.id.downloadlistview);
		context = view.getContext();

		imageFragFHandler = new DownLoadImageHandler();

		downlayout = view.findViewById(R.id.down_menu);	
		downloadBtn =view.findViewById(R.id.downloadBtn);
		deleteBtn = view.findViewById(R.id.deleteBtn);
		downloadselectnumber =view.findViewById(R.id.downloadselectnumber);
		nofileText = view.findViewById(R.id.nofileText);
		// Runs before the adapter is built, so each entry's download status is set before the
		// adapter first reads it.
		initDataList();
		try {
			LuLog.i("downloadImageFramg",String.valueOf(imageList.size()));
			if (imageList.size() > 0) {
				nofileText.setVisibility(View.GONE);
			}
			adapter = new DownloadBackVideoListAdapter(this,imageList,imageFragFHandler,imageLoader);
		} catch (Exception e) {
			LuLog.d("exception", e.toString());
		}
	
		adapter.setListView(listview);
		listview.setAdapter(adapter);
		listview.setOnScrollListener(new PauseOnScrollListener(imageLoader,true,true));
		selectItem = new ArrayList<String>();
		return view;
	}

	
	/**
	 * Builds a new spinner dialog each call. The back key can cancel it but a touch outside
	 * cannot, and both listeners do nothing.
	 */
	public void initDialog() {
		dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialogInterface) {}});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		
	}
	
	/**
	 * Matches by exact file name. An entry named "A.MP4" with a local file "A.MP4" becomes FINISH
	 * with that local name; any other entry becomes NORMAL with no local name. A missing folder
	 * makes listFiles return null, so every entry becomes NORMAL. An exception stops the loop
	 * silently and leaves later entries as they were.
	 */
	public void initDataList(){
		File file = new File(FileUtil.VIDEO_FILE_PATH);
		File[]existList = file.listFiles();
		List<String> existFileName = new ArrayList<String>();
		if(null!=existList){
			for(File onefile : existList){
				existFileName.add(onefile.getName());
			}
		}
		
		try {
			for(int i=0;i<imageList.size();i++){
				SDCardFileEntity entity = imageList.get(i);
				String name = entity.getName();
				if(existFileName.contains(name)){
					entity.setDownloadStatus(DownloadManager4.DOWNLOAD_STATE_FINISH);
					entity.setLocalname(name);
				}else{
					entity.setDownloadStatus(DownloadManager4.DOWNLOAD_STATE_NORMAL);
					entity.setLocalname(null);
				}
			}
		} catch (Exception e) {
			
		}
	
		
	}
	
	/**
	 * With nothing selected only a toast appears. The delete action sits on the negative button
	 * labelled "confirm"; the positive button labelled "cancel" just closes the dialog.
	 */
	public void setDeletBtnOnclick(){
		if(selectItem.size()>0){
			 new AlertDialog.Builder(context)
				.setMessage(context.getResources().getString(R.string.confirm_delete_file))
				.setPositiveButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {}
				}).setNegativeButton(context.getResources().getString(R.string.confirm),new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DownLoadVideoBackFrag.this.topHandler.sendEmptyMessage(4);
							// deleteThread is a Thread passed as a Runnable to another Thread, so
							// only its run method executes on the new thread.
							new Thread(new deleteThread()).start();
						}
				}).show();
			
		}else{
			xToast.makeText(context, context.getResources().getString(R.string.select_no_file)).show();
		}
	}
	
	/**
	 * Same dialog layout as delete: confirm sends message 4 to the host handler and passes the
	 * selected index strings to adapter.batchDownload.
	 */
	public void setDownloadBtnOnclick(){
		if(selectItem.size()>0){
			 new AlertDialog.Builder(context)
				.setMessage(context.getResources().getString(R.string.confirm_download_file))
				.setPositiveButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
				}).setNegativeButton(context.getResources().getString(R.string.confirm),new DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DownLoadVideoBackFrag.this.topHandler.sendEmptyMessage(4);
							adapter.batchDownload(selectItem);
						}
				}).show();
			
		}else{
			xToast.makeText(context, context.getResources().getString(R.string.select_no_file)).show();
		}
	}
	/**
	 * Status 1 turns select mode off for every entry and leaves the select flags and selectItem
	 * unchanged. Any other value clears the selection, unchecks every entry, turns select mode on
	 * and reports zero selected.
	 */
	public void changeMode(int status){
		if(status==1){
			for(int i=0;i<imageList.size();i++){
				imageList.get(i).setSelectMode(false);
			}
		}else{
			selectItem.clear();
			for(int i=0;i<imageList.size();i++){
				SDCardFileEntity data = imageList.get(i);
				data.setSelect(false);
				data.setSelectMode(true);
			}
			sendSelectedChange();
			
		}
		adapter.notifyDataSetChanged();
	}
	/**
	 * arg1 is the entry count and arg2 the selected count; 10 entries with 3 selected gives arg1
	 * 10 and arg2 3.
	 */
	public void sendSelectedChange(){
		Message message = new Message();
		message.what = 5;
		message.arg1 = imageList.size();
		message.arg2 = selectItem.size();
		topHandler.sendMessage(message);
	}
	/**
	 * Copies the entry's current select flag into selectItem: a selected entry adds its index
	 * string, otherwise that string is removed by value.
	 */
	public void ListItemChange(int index){
		if(imageList.get(index).isSelect()){
			selectItem.add(String.valueOf(index));
		}else{
			selectItem.remove(String.valueOf(index));
		}
		sendSelectedChange();
	}
	public void selectAll(){
		for(int i=0;i<imageList.size();i++){
			imageList.get(i).setSelect(true);
			// The contains check keeps each index string at most once.
			if(!selectItem.contains(String.valueOf(i))){
				selectItem.add(String.valueOf(i));
			}
		}
		adapter.notifyDataSetChanged();
		sendSelectedChange();
	}
	public void selectCancel(){
		for(int i=0;i<imageList.size();i++){
			imageList.get(i).setSelect(false);
			if(selectItem.contains(String.valueOf(i))){
				selectItem.remove(String.valueOf(i));
			}
		}
		adapter.notifyDataSetChanged();
		sendSelectedChange();
	}
	public void notifyDataSetChange(){
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
	}
	
	// Called for each file the device reports on; once all pending files are answered the list is rebuilt.
	public void handleFileDeleteResult(String result, String path){
		// Returns early when no JieLi delete is pending, so reports that arrive after the pending
		// list was emptied are ignored.
		if(willDeleteList.size()==0){
			return;
		}
		// A path that is not pending is skipped but still reaches the completion check below.
		if(willDeleteList.contains(path)){
			willDeleteList.remove(path);
			// Status "0" reports the file deleted; a file the device kept stays listed.
			if(!"0".equals(result)){
				keptList.add(path);
			}
		}
		if(willDeleteList.size()==0){
			// The rebuild drops the selected entries the device deleted, as in deleteThread. Message
			// 8 also closes the wait dialog that message 7 opened.
			ArrayList<SDCardFileEntity>  newSelect= new ArrayList<SDCardFileEntity>();
			for(int j=0;j<imageList.size();j++){
				SDCardFileEntity file = imageList.get(j);
				if (!selectItem.contains(String.valueOf(j)) || keptList.contains(file.getPath())) {
					newSelect.add(file);
				}
			}
			imageList = newSelect;
			Message message = new Message();
			message.what = 8;
			message.arg1 = keptList.size();
			imageFragFHandler.sendMessage(message);
			selectItem.clear();
		}
	}
	
	
	class deleteThread extends Thread{
		
		/**
		 * Starts at -1, so a device type matching none of the three branches counts every file as
		 * kept.
		 */
		private int result = -1;
		@Override
		public void run() {
			Looper.prepare();
			// Message 7 opens the wait dialog, then every selected path goes into willDeleteList
			// and is sent in one request. Per-file outcomes come later through
			// handleFileDeleteResult. A response code other than 1 empties the pending list, so
			// later reports are ignored, and message 10 shows the failure toast.
			if(Utils.g_deviceType==Utils.LuDeviceType_jieli){
				imageFragFHandler.sendEmptyMessage(7);
				willDeleteList.clear();
				keptList.clear();
				for(int i=0;i<selectItem.size();i++){
					String pos = selectItem.get(i);
					// The stored index string is parsed back into a position in imageList.
					SDCardFileEntity data = imageList.get(Integer.valueOf(pos));
					String filename = data.getPath();
					willDeleteList.add(filename);
				}
				LuJieLiDataCenter.shareInstance().getDeviceClient().tryToDeleteFile(willDeleteList, new SendResponse() {
					
					@Override
					public void onResponse(Integer code) {
						if(code.intValue()!=1){
							willDeleteList.clear();
							imageFragFHandler.sendEmptyMessage(10);
						}
					}
				});
			}else{
			// positions of the files the device did not delete; they stay listed
			ArrayList<String> kept = new ArrayList<String>();
			for(int i=0;i<selectItem.size();i++){
					String pos = selectItem.get(i);
					String filename = imageList.get(Integer.valueOf(pos)).getPath();
					if(Utils.g_deviceType==Utils.LuDeviceType_nvt){
						// Backslashes in the device path become %5c before the name is placed into
						// the URL template; the reply XML is parsed into the status code.
						filename =filename.replace("\\", "%5c");
						String url = HttpUtils.deleteOneFile.replace("FileNameXXX",filename);
						String xml = HttpUtils.submitGetData(url);
						result = new ParseXml().readStringXmlOut(xml);
					}else if(Utils.g_deviceType==Utils.LuDeviceType_hisi){
						result = LuHisiDataCenter.deleteFile(null, filename);
					}else if(Utils.g_deviceType==Utils.LuDeviceType_mstar){
						result = LuMstarDataCenter.deleteDeviceFile(filename);
					}
					// Zero means deleted for every device type; any other code keeps the position
					// listed.
					if(result!=0){
						kept.add(pos);
					}
			}
				// After the kept positions are removed, selectItem holds only the positions the
				// device deleted.
				selectItem.removeAll(kept);
				// The new list keeps only the entries whose index is not selected. For example,
				// with 4 items and "1" and "3" selected, items 0 and 2 remain. This has to run
				// before selectItem is cleared. Message 3 carries the number of files kept.
				if(!selectItem.isEmpty()){
					ArrayList<SDCardFileEntity>  newSelect= new ArrayList<SDCardFileEntity>();
					for(int j=0;j<imageList.size();j++){
						SDCardFileEntity file = imageList.get(j);
						if (!selectItem.contains(String.valueOf(j))) {
							newSelect.add(file);
						}
					}
					imageList = newSelect;
					Message message = new Message();
					message.what = 3;
					message.arg1 = kept.size();
					imageFragFHandler.sendMessage(message);
					selectItem.clear();
				}else{
					// When every selected file was kept, imageList stays as it was and only the
					// failure toast is shown.
					imageFragFHandler.sendEmptyMessage(10);
				}
			}
		}
	}
	
	/**
	 * Runs on the thread whose looper it was bound to in onCreateView, so the list and views
	 * change there even when the delete thread sends the message.
	 */
	class DownLoadImageHandler extends Handler{
		public DownLoadImageHandler() {}
		public DownLoadImageHandler(Looper loop) {
			super(loop);
		}
		@Override
		public void handleMessage(Message msg) {
			LuLog.d("DownLoadImageHandler", "handleMessage......:"+msg.what);
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				notifyDataSetChange();
				break;
			case 2:
				int item = msg.arg1;
				ListItemChange(item);
				break;
			case 10:
				xToast.makeText(context, context.getResources().getString(R.string.delete_fail)).show();
				break;
			// arg1 is the number of kept files, so the success toast appears only when it is 0.
			// For example, 3 selected with 1 kept removes 2 entries and shows the failure toast.
			case 3:
				if (imageList.size() == 0) {
					nofileText.setVisibility(View.VISIBLE);
				}
				// The adapter reads its own list field, so the rebuilt imageList must be assigned
				// to it before notifying and before initIndexMap.
				adapter.listViewdatas = imageList;
				notifyDataSetChange();
				adapter.initIndexMap();
				downlayout.setVisibility(View.GONE);
				xToast.makeText(context, context.getResources().getString(msg.arg1 == 0 ? R.string.delete_success : R.string.delete_fail)).show();
				break;
			case 8:
				if (imageList.size() == 0) {
					nofileText.setVisibility(View.VISIBLE);
				}
				adapter.listViewdatas = imageList;
				notifyDataSetChange();
				adapter.initIndexMap();
				downlayout.setVisibility(View.GONE);
				try {
					// Closes the wait dialog opened by message 7. Any exception, for example when
					// no dialog was ever created, is ignored.
					dialog.dismiss();
				} catch (Exception e) {
				}
				xToast.makeText(context, context.getResources().getString(msg.arg1 == 0 ? R.string.delete_success : R.string.delete_fail)).show();
				break;
			case 4:
				// update the download progress of one item
				int index = msg.arg1;
				int progress = msg.arg2;
				// arg1 is an index into imageList and arg2 the progress value stored on that
				// entry.
				imageList.get(index).setDownProgress(progress);
				adapter.listViewdatas = imageList;
				notifyDataSetChange();
				break;
			case 9:
				// all downloads done: clear the selection
				for(int i=0;i<selectItem.size();i++){
					String pos = selectItem.get(i);
					// The index strings are parsed back into positions to uncheck each selected
					// entry before the selection is cleared.
					imageList.get(Integer.valueOf(pos)).setSelect(false);
				}
				adapter.listViewdatas = imageList;
				adapter.notifyDataSetChanged();
				selectItem.clear();
				downlayout.setVisibility(View.GONE);
				break;
			case 7:
				SDCardFileEntity entity = adapter.listViewdatas.get(msg.arg1);
				// An existing dialog is dismissed and replaced by a new one, so at most one wait
				// dialog is shown at a time.
				if(dialog!=null){
					dialog.dismiss();
					initDialog();
					dialog.setMessage(getString(R.string.operation_wait));
					dialog.show();
				}else{
					initDialog();
					dialog.setMessage(getString(R.string.operation_wait));
					dialog.show();
				}
				break;
			default:
				break;
			}
		}
	}
	
}
