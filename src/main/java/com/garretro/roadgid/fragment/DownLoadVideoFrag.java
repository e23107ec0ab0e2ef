/*
 * Shows the device's SD card video entries in a list, marks each as already downloaded when a file
 * of the same name is in the local video folder, and lets the user select, download or delete
 * entries. Selected positions are kept as decimal strings in selectItem and shared by the
 * selection methods, the adapter and the delete thread. onCreateView must run first, because it
 * creates the handler, the adapter and selectItem that every other method uses. Deleting runs on a
 * worker thread: most device types report each result at once, while the jieli branch only sends a
 * request and the results later arrive through handleFileDeleteResult. Either way the worker
 * rebuilds imageList and posts a message that the inner handler turns into a list refresh and a
 * toast.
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
import com.garretro.roadgid.adapter.DownloadVideoListAdapter;
import com.garretro.roadgid.util.DownloadManager2;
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

public class DownLoadVideoFrag extends Fragment {
    /**
     * Handler from the constructor; this fragment sends it what 4 before a confirmed download or
     * delete, and what 5 carrying entry and selection counts.
     */
    private Handler topHandler;

    public ListView listview;
    public DownloadVideoListAdapter adapter;
    public static Context context;
    public View view;
    public ImageView downloadBtn;
    public ImageView deleteBtn;
    public LinearLayout downlayout; //下载&删除菜单

    public TextView downloadselectnumber;
    /**
     * Created in onCreateView on the main thread, so handleMessage runs there; the adapter and the
     * delete thread post to it.
     */
    public DownLoadImageHandler imageFragFHandler;
    public ProgressDialog dialog;


    /** 保存选中项的位置 */
    public ArrayList<String> selectItem;
    /**
     * The pattern always prints two decimals: 12.5 gives "12.50" and 0.5 gives ".50", because "#"
     * sets no minimum integer digits.
     */
    public DecimalFormat df2 = new DecimalFormat("###.00");
    /**
     * Entries are changed in place by initDataList and the selection methods; after a delete the
     * field is replaced by a new filtered list, so the handler hands the current list back to the
     * adapter.
     */
    public ArrayList<SDCardFileEntity> imageList;

    private TextView nofileText;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Paths of a pending jieli delete batch; a non-empty list means results are still awaited.
     */
    private List<String> willDeleteList = new ArrayList<String>();
    // device paths the device reported as not deleted
    private List<String> keptList = new ArrayList<String>();

    public DownLoadVideoFrag(){

    };


    /**
     * Keeps the given list by reference, so status and selection changes made here are seen by
     * whoever passed it in.
     */
    public DownLoadVideoFrag(ArrayList<SDCardFileEntity> listData, Handler topHandler) {
        super();
        imageList = listData;
        this.topHandler = topHandler;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.download_listview, container, false);

        listview = view.findViewById(R.id.downloadlistview);
        context = view.getContext();
        imageFragFHandler = new DownLoadImageHandler();
        downlayout = view.findViewById(R.id.down_menu);
        downloadBtn = view.findViewById(R.id.downloadBtn);
        deleteBtn = view.findViewById(R.id.deleteBtn);
        downloadselectnumber = view.findViewById(R.id.downloadselectnumber);

        nofileText = view.findViewById(R.id.nofileText);

        // Must run before the adapter is built, so the adapter first sees the download statuses it
        // sets.
        initDataList();

        try {
            LuLog.i("downloadImageFramg", String.valueOf(imageList.size()));


            // The no-file text is only hidden here; handler cases 3 and 8 show it again once a
            // delete empties the list.
            if(imageList.size() > 0) nofileText.setVisibility(View.GONE);

            adapter = new DownloadVideoListAdapter(DownLoadVideoFrag.this, imageList, imageFragFHandler, imageLoader);
        } catch (Exception e) {

            LuLog.d("exception", e.toString());
        }

        adapter.setListView(listview);
        listview.setAdapter(adapter);
        // Pauses image loading while the list scrolls and while it flings, and resumes it when
        // scrolling stops.
        listview.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));



        // Created last, so the selection methods may only be called after this method has
        // returned.
        selectItem = new ArrayList<String>();
        return view;
    }





    /**
     * Builds a new spinner dialog each time. Back can cancel it, but a touch outside cannot.
     * Handler case 7 shows it and case 8 dismisses it.
     */
    public void initDialog(){
        dialog=new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(true);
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

    /*
    initial download list info here
     */
    public void initDataList(){
        //遍历视频目录下的所有文件
        File file = new File(FileUtil.VIDEO_FILE_PATH);
        // listFiles returns null when the folder is missing or unreadable; fileList then stays
        // empty and every entry is marked normal.
        File[] tempList = file.listFiles();

        ArrayList<String> fileList = new ArrayList<String>();

        if(null != tempList) {
            for (File aFile : tempList) {
                fileList.add(aFile.getName());
            }
        }


        try {
            for (int i = 0; i < imageList.size(); i++) {
                SDCardFileEntity sdCardFileEntity = imageList.get(i);
                String name = sdCardFileEntity.getName();


                // Matching is by name alone. For example, device entry "A.MP4" with a local
                // "A.MP4" is set to finished with local name "A.MP4", whatever the local file's
                // size.
                if (fileList.contains(name)) {
                    sdCardFileEntity.setDownloadStatus(DownloadManager2.DOWNLOAD_STATE_FINISH);
                    sdCardFileEntity.setLocalname(name);
                } else {
                    sdCardFileEntity.setDownloadStatus(DownloadManager2.DOWNLOAD_STATE_NORMAL);
                    sdCardFileEntity.setLocalname(null);
                }

            }
        }catch(Exception e){

        }



    }


    /**
     * 设置删除按钮点击事件
     */
    public void setDeletBtnOnclick() {
        // With nothing selected only a toast appears. The button labelled confirm is the negative
        // button, and it is the one that starts the work.
        if (selectItem.size() > 0) {
            new AlertDialog.Builder(context)
                    .setMessage(
                            context.getResources().getString(R.string.confirm_delete_file))
                    .setPositiveButton(context.getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                }
                            })
                    .setNegativeButton(context.getResources().getString(R.string.confirm),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // topHandler hears of the delete before the worker starts, and
                                    // the worker then reads selectItem and imageList off the UI
                                    // thread.
                                    topHandler.sendEmptyMessage(4);
                                    //开启子线程删除文件
                                    new Thread(new deleteThread()).start();
                                }

                            }).show();

        } else {
            xToast.makeText(context,
                    context.getResources().getString(R.string.select_no_file)).show();
        }
    }


    /**
     * 设置下载按钮点击事件
     */
    public void setDownloadBtnOnclick() {
        if (selectItem.size() > 0) {
            new AlertDialog.Builder(context)
                    .setMessage(
                            context.getResources().getString(R.string.confirm_download_file))
                    .setPositiveButton(context.getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                }
                            })
                    .setNegativeButton(context.getResources().getString(R.string.confirm),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    topHandler.sendEmptyMessage(4);

                                    // The adapter gets the position strings themselves, not the
                                    // entries.
                                    adapter.batchDownload(selectItem);
                                }

                            }).show();

        } else {
            xToast.makeText(context,
                    context.getResources().getString(R.string.select_no_file)).show();

        }
    }

    /**
     * 普通模式和选择模式切换
     */
    public void changeMode(int sign) {
        // A sign of 1 leaves select mode but keeps the isSelect flags and selectItem. Any other
        // value clears the selection, enters select mode and reports 0 selected.
        if (sign == 1) {
            for (int i = 0; i < imageList.size(); i++) {
                SDCardFileEntity entity = imageList.get(i);
                entity.setSelectMode(false);
            }
        } else {
            selectItem.clear();
            for (int i = 0; i < imageList.size(); i++) {
                SDCardFileEntity entity = imageList.get(i);
                entity.setSelect(false);
                entity.setSelectMode(true);
            }
            sendSelectedChange();
        }
        adapter.notifyDataSetChanged();
    }

    public void sendSelectedChange() {

        // Message 5 carries the total in arg1 and the selected count in arg2; for example, 10
        // entries with 3 selected gives arg1 10 and arg2 3.
        Message m = new Message();
        m.what = 5;
        m.arg1 = imageList.size();
        m.arg2 = selectItem.size();
        topHandler.sendMessage(m);
    }

    /**
     * 列表item点击时的改变
     */
    public void ListItemChange(int position) {
        // Expects the entry's isSelect to be toggled already. Because the list holds strings,
        // remove works by value, so position 3 removes "3" and not the element at index 3.
        if (imageList.get(position).isSelect()) {
            selectItem.add(String.valueOf(position));
        } else {
            selectItem.remove(String.valueOf(position));
        }

        sendSelectedChange();

    }

    /**
     * 视频全选
     */
    public void selectAll() {
        for (int i = 0; i < imageList.size(); i++) {
            SDCardFileEntity entity = imageList.get(i);
            entity.setSelect(true);
            // The contains check keeps each position in the list at most once.
            if (!selectItem.contains(String.valueOf(i))) {
                selectItem.add(String.valueOf(i));
            }
        }
        adapter.notifyDataSetChanged();

        sendSelectedChange();
    }

    /**
     * 视频取消全选
     */
    public void selectCancel() {
        for (int i = 0; i < imageList.size(); i++) {
            SDCardFileEntity entity = imageList.get(i);
            entity.setSelect(false);
            if (selectItem.contains(String.valueOf(i))) {
                selectItem.remove(String.valueOf(i));
            }

        }

        adapter.notifyDataSetChanged();

        sendSelectedChange();
    }

    /**
     * The handler calls this before onCreateView may have built an adapter, hence the null check.
     */
    public void notifyDataSetChange(){
        if(adapter!=null) {
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Each reported file name is struck from willDeleteList, and kept in keptList unless its
     * status is "0" (deleted). Only when the last one is gone is imageList rebuilt without the
     * selected positions the device deleted and message 8 posted. An empty list on entry means no
     * batch is pending, so the call is ignored.
     */
    public void handleFileDeleteResult(String result, String willDeleteFileName){
        if (willDeleteList.size() == 0) return;
        if (willDeleteList.contains(willDeleteFileName)) {
            willDeleteList.remove(willDeleteFileName);
            if (!"0".equals(result)) {
                keptList.add(willDeleteFileName);
            }
        }

        if (willDeleteList.size() == 0) {

            ArrayList<SDCardFileEntity> temp = new ArrayList<SDCardFileEntity>();
            for (int i = 0; i < imageList.size(); i++) {
                SDCardFileEntity entity = imageList.get(i);
                // An entry stays unless it was selected and the device deleted it. For example,
                // with [a,b,c,d], selected "0" and "2", and c's path in keptList, temp becomes
                // [b,c,d].
                if (!selectItem.contains(String.valueOf(i)) || keptList.contains(entity.getPath())){
                    temp.add(entity);
                }
            }
            // The adapter still holds the old list until handler case 8 assigns listViewdatas.
            imageList = temp;
            Message msg = new Message();
            msg.what = 8;
            // The toast in case 8 reports success only when this count is 0.
            msg.arg1 = keptList.size();
            imageFragFHandler.sendMessage(msg);

            // Cleared only after the filter, which reads the old positions.
            selectItem.clear();
        }
    }

    /**
     * Turns message codes into UI work on the main thread: list refreshes, selection changes,
     * download progress, the wait dialog and delete results.
     */
    class DownLoadImageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            LuLog.d("DownLoadImageHandler", "handleMessage......:" + msg.what);
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (adapter != null) {
                       notifyDataSetChange();
                    }
                    break;

                // arg1 is the position whose selection the adapter has just toggled.
                case 2:
                    int index = msg.arg1;
                    ListItemChange(index);
                    break;

                // Download progress: arg1 is the position and arg2 the progress value stored on
                // that entry.
                case 4: {
                    int position = msg.arg1;
                    int progress = msg.arg2;
                    imageList.get(position).setDownProgress(progress);
                    adapter.listViewdatas = imageList;

                    notifyDataSetChange();

                    break;
                }

                // Result of a synchronous delete. The adapter gets the new list before
                // initIndexMap runs, so the map is built from the filtered entries.
                case 3:
                    if (imageList.size() == 0) {
                        nofileText.setVisibility(View.VISIBLE);
                    }
                    adapter.listViewdatas = imageList;

                    notifyDataSetChange();

                    adapter.initIndexMap();

                    downlayout.setVisibility(View.GONE);

                    // arg1 is the number of files the device kept
                    xToast.makeText(context,
                            context.getResources().getString(msg.arg1 == 0 ? R.string.delete_success : R.string.delete_fail)).show();
                    break;
                // Clears the selection flags and selectItem without removing any entry; each
                // stored string is parsed back into a position.
                case 9:
                    for (int j = 0; j < selectItem.size(); j++) {
                        String pos = selectItem.get(j);
                        imageList.get(Integer.valueOf(pos)).setSelect(false);
                    }
                    adapter.listViewdatas = imageList;
                    adapter.notifyDataSetChanged();

                    selectItem.clear();
                    downlayout.setVisibility(View.GONE);
                    break;
                // Only a toast; imageList is unchanged. On the jieli path willDeleteList has
                // already been cleared, so late results are ignored.
                case 10:

                    xToast.makeText(context,
                            context.getResources().getString(R.string.delete_fail)).show();

                    break;

                // Completion of a jieli batch, posted by handleFileDeleteResult. The try also
                // absorbs the case where no wait dialog was ever created.
                case 8:

                    if (imageList.size() == 0) {
                        nofileText.setVisibility(View.VISIBLE);
                    }
                    adapter.listViewdatas = imageList;
                    notifyDataSetChange();
                    adapter.initIndexMap();
                    downlayout.setVisibility(View.GONE);

                    try {
                        dialog.dismiss();
                    }catch (Exception e) {
                    }

                    xToast.makeText(context,
                            context.getResources().getString(msg.arg1 == 0 ? R.string.delete_success : R.string.delete_fail)).show();


                    break;

                // Shows the wait dialog, first dismissing and replacing any earlier one so only
                // one is open.
                case 7:
                    int t = msg.arg1;
                    SDCardFileEntity fileEntity = adapter.listViewdatas.get(t);
                    if (null == dialog) {
                        initDialog();
                        dialog.setMessage(getString(R.string.operation_wait));
                        dialog.show();
                    } else {
                        dialog.dismiss();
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


    /**
     * 文件删除线程
     */
    class deleteThread extends Thread {
        /**
         * Starts at -1; the non-jieli branch overwrites it for each file, and 0 means the file was
         * deleted.
         */
        private int result = -1;

        public void run() {
            Looper.prepare();

            // The wait dialog is posted first, then both tracking lists are reset and refilled
            // with the selected paths before the request is sent.
            if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
                imageFragFHandler.sendEmptyMessage(7);

                willDeleteList.clear();
                keptList.clear();

                for (int i = 0; i < selectItem.size(); i++) {
                    String pos = selectItem.get(i);
                    String path = imageList.get(Integer.valueOf(pos)).getPath();
                    willDeleteList.add(path);

                }

                LuJieLiDataCenter.shareInstance().getDeviceClient().tryToDeleteFile(willDeleteList, new SendResponse() {

                    @Override
                    public void onResponse(Integer integer) {
                        // Any answer other than 1 ends the batch: clearing willDeleteList makes
                        // later calls to handleFileDeleteResult return at once, and message 10
                        // shows the failure.
                        if (integer != 1) {
                            willDeleteList.clear();
                            imageFragFHandler.sendEmptyMessage(10);
                        }
                    }
                });

            } else {

                // this.result is overwritten for each file; the positions of the files the device
                // did not delete are kept, and those entries stay listed. If the device type
                // matches none of the branches, it stays -1 and failure message 10 is sent.
                ArrayList<String> kept = new ArrayList<String>();
                for (int i = 0; i < selectItem.size(); i++) {
                    String pos = selectItem.get(i);
                    String path = imageList.get(Integer.valueOf(pos)).getPath();
                    if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
                        // A backslash in the path becomes its URL escape, so "A:\CARDV\X.MP4"
                        // becomes "A:%5cCARDV%5cX.MP4".
                        String newstring = path.replace("\\", "%5c");

                        // The escaped path takes the place of the FileNameXXX placeholder in the
                        // request URL.
                        String url = HttpUtils.deleteOneFile.replace("FileNameXXX", newstring);
                        String reply = HttpUtils.submitGetData(url);

                        ParseXml parseXml = new ParseXml();
                        // The XML reply is reduced to an integer status.
                        this.result = parseXml.readStringXmlOut(reply);
                    } else if (Utils.g_deviceType == Utils.LuDeviceType_hisi) {
                        this.result = LuHisiDataCenter.deleteFile(null, path);

                    } else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
                        this.result = LuMstarDataCenter.deleteDeviceFile(path);
                    }
                    if (this.result != 0) {
                        kept.add(pos);
                    }
                }
                // Leaves only the positions that were deleted; for example, with "1" and "3"
                // selected and "3" kept, only "1" remains.
                selectItem.removeAll(kept);

                // A result of 0 counts as success. When any file was deleted, the surviving
                // entries are copied into a new list before message 3 tells the UI thread.
                // selectItem is cleared only after that copy, because it still holds the old
                // positions.
                if (!selectItem.isEmpty()) {
                    ArrayList<SDCardFileEntity> temp = new ArrayList<SDCardFileEntity>();
                    for (int i = 0; i < imageList.size(); i++) {
                        SDCardFileEntity entity = imageList.get(i);
                        if (!selectItem.contains(String.valueOf(i))) {
                            temp.add(entity);
                        }
                    }

                    imageList = temp;
                    Message msg = new Message();
                    msg.what = 3;
                    msg.arg1 = kept.size();
                    imageFragFHandler.sendMessage(msg);

                    selectItem.clear();
                } else {
                    // Nothing was deleted, so selectItem is already empty here and imageList is
                    // left as it was.
                    imageFragFHandler.sendEmptyMessage(10);
                }

            }
        }
    }

}
