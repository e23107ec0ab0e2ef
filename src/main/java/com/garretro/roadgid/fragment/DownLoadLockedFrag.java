/*
 * Lists files held on a connected device, marks which ones already exist in the local download
 * folder, and lets the user multi-select entries to download or delete. onCreateView builds the
 * list and its adapter over localList. Selection changes, download progress and delete results
 * come back as numbered messages to DownLoadImageHandler, which updates the list on the main
 * thread. Selection counts go up to topHandler as message 5. Deletion runs on deleteThread: most
 * device types delete file by file and report at once, while the jieli type sends one batch
 * request and finishes in handleFileDeleteResult as per-file reports arrive.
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
import com.garretro.roadgid.adapter.DownloadLocalListAdapter;
import com.garretro.roadgid.util.DownloadManager3;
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
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import x1.Studio.Xml.ParseXml;

public class DownLoadLockedFrag extends Fragment {
	public DecimalFormat df2 = new DecimalFormat("###.00");
	public View view;
	public DownLoadImageHandler imageFragFHandler;

	/**
	 * Static, and assigned only in onCreateView, so the dialogs, toasts and handler cases below
	 * depend on onCreateView having run first.
	 */
	public static  Context context;
	// 列表适配器
	public DownloadLocalListAdapter adapter;
	/**
	 * Positions in localList stored as decimal strings; readers parse them back with
	 * Integer.valueOf, and the add paths skip a position already present.
	 */
	public ArrayList<String> selectItem;
	/**
	 * Also held by the adapter as listViewdatas; a delete replaces this field with a new list,
	 * which is why the handler reassigns adapter.listViewdatas before notifying.
	 */
	public ArrayList<SDCardFileEntity> localList;
	public ListView listview;
	private Handler topHandler;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	public ImageView downloadBtn;
	public ImageView deleteBtn;
	public TextView downloadselectnumber;
	public LinearLayout downlayout;
	public ProgressDialog dialog;
	private TextView nofileText;

	/**
	 * Device paths of the jieli batch delete that still await a per-file report; an empty list
	 * means no request is pending.
	 */
	private List<String> willDeleteList = new ArrayList<String>();
	// device paths the device reported as not deleted
	private List<String> keptList = new ArrayList<String>();

	public DownLoadLockedFrag() {
		super();
	}

	/**
	 * The list and handler are used as given; the no-argument constructor leaves both null.
	 */
	public DownLoadLockedFrag(ArrayList<SDCardFileEntity> localList, Handler topHandler) {
		super();
		this.localList = localList;
		this.topHandler = topHandler;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.download_listview, container, false);
		listview = view.findViewById(R.id.downloadlistview);
		context = view.getContext();
		imageFragFHandler = new DownLoadImageHandler();
		downlayout = view.findViewById(R.id.down_menu);
		downloadBtn = view.findViewById(R.id.downloadBtn);
		deleteBtn = view.findViewById(R.id.deleteBtn);
		downloadselectnumber = view.findViewById(R.id.downloadselectnumber);
		nofileText = view.findViewById(R.id.nofileText);
		// Runs before the adapter is built, so each entity's download state already reflects the
		// local folder when the list first draws.
		initDataList();

		try {
			LuLog.i("downloadImageFramg", String.valueOf(localList.size()));

			// The no-file text is hidden only when entries exist; the handler shows it again once
			// a delete empties the list.
			if (localList.size() > 0) {
				nofileText.setVisibility(View.GONE);
			}
			adapter = new DownloadLocalListAdapter(DownLoadLockedFrag.this, localList, imageFragFHandler, imageLoader);
		} catch (Exception ex) {
			LuLog.d("exception", ex.toString());
		}

		adapter.setListView(listview);
		listview.setAdapter(adapter);
		// 初始化ImageLoader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(view.getContext().getApplicationContext()).build();
		// ImageLoader is a shared singleton, so it is configured here with the application context
		// rather than the fragment's.
		imageLoader.init(config);
		// Image loading is paused while the list scrolls and while it flings.
		listview.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));

		selectItem = new ArrayList<String>();

		return view;
	}

	public void initDialog() {
		// A new dialog is built on each call, and case 7 dismisses any old one first, so only one
		// wait spinner is shown at a time.
		dialog = new ProgressDialog(context);
		// style为圆形进度条
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(true);
		// Back can cancel the spinner, but a touch outside it cannot.
		dialog.setCanceledOnTouchOutside(false);

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
	}

	public void initDataList() {
		File fPath = new File(FileUtil.LOCAL_FILE_PATH);
		// listFiles returns null when the folder is missing; the null check then leaves the name
		// list empty, so every entity is marked not downloaded.
		File[] childFiles = fPath.listFiles();
		ArrayList<String> fileNameList = new ArrayList<String>();
		if (childFiles != null) {
			for (File f : childFiles) {
				fileNameList.add(f.getName());
			}
		}
		try {
			for (int i = 0; i < localList.size(); i++) {
				SDCardFileEntity entity = localList.get(i);
				String nameString = entity.getName();
				// Matching is by exact file name: an entity named A.MOV counts as finished only if
				// the local folder holds A.MOV, and its local name is then that same name.
				if (fileNameList.contains(nameString)) {
					entity.setDownloadStatus(DownloadManager3.DOWNLOAD_STATE_FINISH);
					entity.setLocalname(nameString);
				} else {
					entity.setDownloadStatus(DownloadManager3.DOWNLOAD_STATE_NORMAL);
					entity.setLocalname(null);
				}
			}
		} catch (Exception ex) {

		}

	}

	/**
	 * 处理界面更新消息
	 */
	class DownLoadImageHandler extends Handler {
		public DownLoadImageHandler() {
		}

		public DownLoadImageHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			LuLog.d("DownLoadImageHandler", "handleMessage......:" + msg.what);
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					notifyDataSetChange();
					break;
				case 2:
					// Case 2 carries the toggled item's position in arg1.
					int index = msg.arg1;
					ListItemChange(index);
					break;
				case 3:
					if (localList.size() == 0) {
						nofileText.setVisibility(View.VISIBLE);
					}
					adapter.listViewdatas = localList;
					notifyDataSetChange();
					adapter.initIndexMap();
					downlayout.setVisibility(View.GONE);


					// arg1 is the count of files the device kept, so any kept file turns the toast
					// into a failure message.
					xToast.makeText(context, context.getResources().getString(msg.arg1 == 0 ? R.string.delete_success : R.string.delete_fail)).show();

					break;
				case 4:
					int curIndex = msg.arg1;
					int percent = msg.arg2;
					// Case 4 carries the item position in arg1 and the download percent in arg2.
					localList.get(curIndex).setDownProgress(percent);
					adapter.listViewdatas = localList;
					notifyDataSetChange();
					break;
				case 7:
					int index2 = msg.arg1;
					SDCardFileEntity sourceEntity = adapter.listViewdatas.get(index2);

					if (dialog == null) {
						initDialog();
						dialog.setMessage(getString(R.string.operation_wait));
						dialog.show();
					} else {
						// An existing dialog is dismissed before a new one is built, so repeated
						// case 7 messages never stack spinners.
						dialog.dismiss();
						initDialog();
						dialog.setMessage(getString(R.string.operation_wait));
						dialog.show();
					}
					break;
				case 8:
					if (localList.size() == 0) {
						nofileText.setVisibility(View.VISIBLE);
					}
					adapter.listViewdatas = localList;
					notifyDataSetChange();
					adapter.initIndexMap();
					downlayout.setVisibility(View.GONE);
					try {
						// Closes the wait spinner opened by case 7 at the start of a jieli batch
						// delete.
						dialog.dismiss();
					} catch (Exception e1) {

					}

					xToast.makeText(context, context.getResources().getString(msg.arg1 == 0 ? R.string.delete_success : R.string.delete_fail)).show();

					break;
				case 9:
					// Clears every selected entity's flag, then empties selectItem and hides the
					// action bar.
					for (int i = 0; i < selectItem.size(); i++) {
						String pos = selectItem.get(i);
						localList.get(Integer.valueOf(pos)).setSelect(false);
					}
					adapter.listViewdatas = localList;
					adapter.notifyDataSetChanged();
					selectItem.clear();
					downlayout.setVisibility(View.GONE);
					break;
				case 10:
					// Case 10 is the generic failure toast; case 11 is sent when the last failed
					// file returned -4.
					xToast.makeText(context, context.getResources().getString(R.string.delete_fail)).show();
					break;
				case 11:
					//删除紧急锁定文件
					xToast.makeText(context, context.getResources().getString(R.string.delete_protect_file)).show();
					break;
			}
		}

	}

	public void setDeletBtnOnclick() {

		if (selectItem.size() > 0) {
			new AlertDialog.Builder(context).setMessage(context.getResources().getString(R.string.confirm_delete_file)).setPositiveButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).setNegativeButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The button labeled confirm is the negative one, and only it tells topHandler
					// and starts deletion; the other button does nothing.
					topHandler.sendEmptyMessage(4);

					// Device delete requests run off the main thread, and results return through
					// imageFragFHandler.
					new Thread(new deleteThread()).start();
				}
			}).show();

		} else {
			xToast.makeText(context, context.getResources().getString(R.string.select_no_file)).show();
		}
	}

	public void setDownloadBtnOnclick() {

		if (selectItem.size() > 0) {
			new AlertDialog.Builder(context).setMessage(context.getResources().getString(R.string.confirm_download_file)).setPositiveButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).setNegativeButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					topHandler.sendEmptyMessage(4);

					// The adapter receives the string positions directly.
					adapter.batchDownload(selectItem);
				}
			}).show();

		} else {
			xToast.makeText(context, context.getResources().getString(R.string.select_no_file)).show();
		}
	}

	public void changeMode(int mode) {
		// Mode 1 only hides the check boxes and leaves the selection flags and selectItem as they
		// are; any other mode clears every selection.
		if (mode == 1) {
			// 正常模式
			for (int i = 0; i < localList.size(); i++) {
				SDCardFileEntity entity = localList.get(i);
				entity.setSelectMode(false);
			}

		} else {
			// 多选模式
			selectItem.clear();
			for (int i = 0; i < localList.size(); i++) {
				SDCardFileEntity entity = localList.get(i);
				entity.setSelect(false);
				entity.setSelectMode(true);
			}
			sendSelectedChange();

		}

		adapter.notifyDataSetChanged();
	}

	public void sendSelectedChange() {
		// 把选择的数据传回去
		Message message = new Message();
		message.what = 5;
		// Example: 12 entries with 3 selected sends arg1 12 and arg2 3.
		message.arg1 = localList.size();
		message.arg2 = selectItem.size();
		topHandler.sendMessage(message);
	}

	/**
	 * 列表项选择状态变化
	 * 
	 * @param index
	 */
	public void ListItemChange(int index) {
		// Reads the flag already set on the entity; remove works by string value, so position 5 is
		// removed as "5".
		if (localList.get(index).isSelect() == true) {
			// 选择的item
			if (selectItem.contains(String.valueOf(index)) == false) {
				selectItem.add(String.valueOf(index));
			}

		} else {
			// 取消选择的
			selectItem.remove(String.valueOf(index));
		}
		sendSelectedChange();

	}

	public void selectAll() {
		for (int i = 0; i < localList.size(); i++) {
			localList.get(i).setSelect(true);
			// Only missing positions are added, so calling this twice leaves no duplicates.
			if (selectItem.contains(String.valueOf(i)) == false) {
				selectItem.add(String.valueOf(i));
			}
		}
		adapter.notifyDataSetChanged();
		sendSelectedChange();
	}

	public void selectCancel() {
		for (int i = 0; i < localList.size(); i++) {
			localList.get(i).setSelect(false);
			if (selectItem.contains(String.valueOf(i))) {
				selectItem.remove(String.valueOf(i));
			}
		}
		adapter.notifyDataSetChanged();
		sendSelectedChange();
	}

	public void notifyDataSetChange() {
		adapter.notifyDataSetChanged();
	}

	class deleteThread extends Thread {
		/**
		 * Stays -1 for a device type that none of the branches handle, and that value is treated
		 * as failure.
		 */
		private int result = -1;

		@Override
		public void run() {
			Looper.prepare();
			if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
				imageFragFHandler.sendEmptyMessage(7);
				// Both lists are reset so that reports from an earlier batch cannot mix with this
				// one.
				willDeleteList.clear();
				keptList.clear();
				for (int i = 0; i < selectItem.size(); i++) {
					String pos = selectItem.get(i);
					String sourceName = localList.get(Integer.valueOf(pos)).getPath();
					willDeleteList.add(sourceName);

				}
				LuJieLiDataCenter.shareInstance().getDeviceClient().tryToDeleteFile(willDeleteList, new SendResponse() {
					@Override
					public void onResponse(Integer error_code) {
						if (error_code != 1) {
							// 等于1 表示删除多文件指令发送成功，并不表示一定删除文件成功，
							// 删除结果通过 handleFileDeleteResult 通知

							willDeleteList.clear();

							imageFragFHandler.sendEmptyMessage(10);

						}

					}
				});
			} else {
				// result keeps the value from the last file deleted; the positions of the files the
				// device did not delete are kept, and those entries stay listed.
				ArrayList<String> kept = new ArrayList<String>();
				for (int i = 0; i < selectItem.size(); i++) {
					String pos = selectItem.get(i);
					String sourceName = localList.get(Integer.valueOf(pos)).getPath();
					if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
						// 发送删除指令
						sourceName = sourceName.replace("\\", "%5c");
						String url = HttpUtils.deleteOneFile.replace("FileNameXXX", sourceName);
						String reply = HttpUtils.submitGetData(url);
						ParseXml configInfoParse = new ParseXml();
						result = configInfoParse.readStringXmlOut(reply);

					} else if (Utils.g_deviceType == Utils.LuDeviceType_hisi) {
						result = LuHisiDataCenter.deleteFile(null, sourceName);

					} else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
						result = LuMstarDataCenter.deleteDeviceFile(sourceName);

					}
					// Any nonzero reply counts as not deleted for that position.
					if (result != 0) {
						kept.add(pos);
					}

				}
				// Example: selected "1" and "3"; position 1 returns 0 and position 3 returns -4,
				// so kept is ["3"] and selectItem becomes ["1"]; the list drops index 1, and
				// message 3 carries arg1 1.
				selectItem.removeAll(kept);
				if (selectItem.isEmpty() == false) {
					ArrayList<SDCardFileEntity> newlocalList = new ArrayList<SDCardFileEntity>();
					for (int i = 0; i < localList.size(); i++) {
						SDCardFileEntity entity = localList.get(i);
						// Only positions still in selectItem are dropped, which are the ones the
						// device deleted.
						if (selectItem.contains(String.valueOf(i)) == false) {
							newlocalList.add(entity);
						}

					}
					localList = newlocalList;
					Message message = new Message();
					message.what = 3;
					// arg1 is the number of files kept
					message.arg1 = kept.size();
					imageFragFHandler.sendMessage(message);
					// Positions refer to the old list, so they are cleared once the list is
					// rebuilt.
					selectItem.clear();

				} else if (result == -4) {
					imageFragFHandler.sendEmptyMessage(11);
				} else {
					imageFragFHandler.sendEmptyMessage(10);
				}
			}

		}
	}

	// 处理在删除文件时的一些通知
	public void handleFileDeleteResult(String result, String filePath) {
		if (willDeleteList.size() == 0) { // 表示没有请求删除文件
			return;
		}

		// A report for a path outside the pending batch changes nothing except the completion
		// check below.
		if (willDeleteList.contains(filePath)) {
			willDeleteList.remove(filePath);
			// Status "0" reports the file deleted; a file the device kept stays listed.
			if ("0".equals(result) == false) {
				keptList.add(filePath);
			}
		}

		// 删除完成
		if (willDeleteList.size() == 0) {
			ArrayList<SDCardFileEntity> newlocalList = new ArrayList<SDCardFileEntity>();
			for (int i = 0; i < localList.size(); i++) {
				SDCardFileEntity entity = localList.get(i);
				// Example: selected paths a and b, where a reports "0" and b reports "1"; the new
				// list keeps every unselected entry plus b, and message 8 carries arg1 1.
				if (selectItem.contains(String.valueOf(i)) == false || keptList.contains(entity.getPath())) {
					newlocalList.add(entity);
				}

			}
			localList = newlocalList;
			Message message = new Message();
			message.what = 8;
			message.arg1 = keptList.size();
			imageFragFHandler.sendMessage(message);
			selectItem.clear();
		}
	}

	/**
	 * 将输入流写入文件
	 * @param input
	 * @param file
	 * @throws Exception
	 */
	public void inputstreamtofile(InputStream input, File file) throws Exception {
		// Copies in 8192-byte chunks: a 20000-byte stream is read as 8192, 8192 and 3616 bytes,
		// and each write uses the count just read.
		OutputStream output = new FileOutputStream(file);
		byte[] buffer = new byte[8192];
		int n = 0;
		int count = 0;
		while (-1 != (n = input.read(buffer, 0, buffer.length))) {
			count += n;
			LuLog.i("DownLoadImageHandler", count + "");
			output.write(buffer, 0, n);

		}
		// Both streams are closed only after the copy loop ends normally.
		output.close();
		input.close();

	}

}
