/*
 * Displays the files on the recorder's SD card as list rows and starts, stops and tracks their
 * downloads to the phone. Rows start downloads through the shared DownloadManager3 instance, whose
 * progress messages arrive on mHandler. mHandler finds the row through listIndexMap, copies
 * progress and state into the entity, and then redraws only that row with updateView. Thumbnails,
 * playback URLs and the hisi attribute fetch each take a different route per Utils.g_deviceType.
 * Both listIndexMap and listView must match the list: call initIndexMap after listViewdatas
 * changes and setListView before any download reports back.
 */
package com.garretro.roadgid.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garretro.roadgid.R;
import com.garretro.roadgid.activity.PlayBackActivity;
import com.garretro.roadgid.fragment.DownLoadLockedFrag;
import com.garretro.roadgid.util.DownloadManager3;
import com.garretro.roadgid.util.FileUtil;
import com.garretro.roadgid.util.HttpUtils;
import com.garretro.roadgid.util.LuLog;
import com.garretro.roadgid.util.TableDownloadFileInfoUtil;
import com.garretro.roadgid.util.Utils;
import com.garretro.roadgid.util.hisi.LuHisiDataCenter;
import com.garretro.roadgid.util.jieli.DeviceThumbHelper;
import com.garretro.roadgid.util.jieli.LuJieLiDataCenter;
import com.garretro.roadgid.util.jieli.OnRequestListener;
import com.garretro.roadgid.vo.DownloadFile;
import com.garretro.roadgid.vo.SDCardFileEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DownloadLocalListAdapter extends BaseAdapter{
    /**
     * Row data; its row indices double as download ids and as the values stored in listIndexMap.
     */
    public ArrayList<SDCardFileEntity> listViewdatas;
    private DownLoadLockedFrag context;
    private LayoutInflater inflater = null;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    protected ImageLoader imageLoader;
    DisplayImageOptions options;
    /**
     * The DownloadManager3 singleton; its handler is pointed at mHandler in the constructor.
     */
    public DownloadManager3 mDownloadManager;
    /**
     * The owning fragment's handler, which gets a what=2 message whenever a row's select mark is
     * toggled.
     */
    private Handler handler;
    private ListView listView;
    /**
     * Maps name plus timecode to a row index, so a download message can be matched back to its
     * row.
     */
    private Map<String,Integer> listIndexMap = new HashMap<>();
    /**
     * The spinner shown while a download reports the loading state; one dialog at most is kept
     * here.
     */
    private ProgressDialog dialog;

    public DownloadLocalListAdapter(DownLoadLockedFrag context, ArrayList<SDCardFileEntity> listViewdatas, Handler handler,ImageLoader imgLoader) {
        inflater = (LayoutInflater) context.view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context=context;
        this.listViewdatas = listViewdatas;
        this.handler = handler;
        this.mDownloadManager = DownloadManager3.getInstance();
        // mHandler is already assigned at this point, because field initializers run before the
        // constructor body even though the field is declared further down.
        mDownloadManager.setHandler(mHandler);
        this.imageLoader = imgLoader;
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.picture_no)
                .showImageForEmptyUri(R.mipmap.picture_no)
                .showImageOnFail(R.mipmap.picture_no)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        // Built last, after listViewdatas is set; it must be rebuilt whenever the list's contents
        // or order change.
        initIndexMap();
    }

    public void initIndexMap(){
        listIndexMap.clear();
        if (listViewdatas != null) {
            for (int i = 0; i < listViewdatas.size(); i++) {
                SDCardFileEntity entity = listViewdatas.get(i);
                // The key joins the name and timecode as strings, in the same form mHandler builds
                // from DownloadFile.filename and timecode. With duplicate keys, the later index
                // overwrites the earlier one.
                listIndexMap.put(entity.getName()+entity.getTimecode(), i);
            }
        }
    }

    public void setListView(ListView  listView){
        this.listView = listView;
    }

    /**
     * Each string in positions is parsed as a row index into listViewdatas. A non-numeric string
     * throws NumberFormatException, and an out-of-range one throws
     * IndexOutOfBoundsException.
     */
    public void batchDownload(ArrayList<String> positions) {

        // The first pass only marks rows as waiting, so every chosen row shows the waiting state
        // before any download is queued.
        for(int i = 0 ; i < positions.size() ; i++) {
            String position = positions.get(i);
            SDCardFileEntity entity = listViewdatas.get(Integer.valueOf(position));
            if (entity.getDownloadStatus() != DownloadManager3.DOWNLOAD_STATE_FINISH) {
                entity.setDownloadStatus(DownloadManager3.DOWNLOAD_STATE_WAITING);

            }
        }
        // Redraws all rows once with the new waiting marks before startDownload may begin posting
        // progress messages.
        notifyDataSetChanged();
        for(int i = 0 ; i < positions.size() ; i++) {
            String position = positions.get(i);
            SDCardFileEntity entity = listViewdatas.get(Integer.valueOf(position));
            // After the first pass every chosen row that is not finished is waiting, so this check
            // only skips the finished ones.
            if (entity.getDownloadStatus() != DownloadManager3.DOWNLOAD_STATE_FINISH) {
                // The row index becomes the download id, so mDownloadManager.stopDownload(position)
                // can later refer to the same entry.
                entity.setId(Integer.valueOf(position));
                DownloadFile file = new DownloadFile();
                file.filename = entity.getName();
                file.downloadID = entity.getId();
                file.downloadState = DownloadManager3.DOWNLOAD_STATE_WAITING;
                // Passes the entity's stored progress, the same value mHandler last copied from
                // downloadSize.
                file.downloadSize = entity.getDownProgress();
                // Integer.valueOf needs a whole number that fits in an int; larger or decimal size
                // text throws NumberFormatException.
                file.totalSize = Integer.valueOf(entity.getSize());
                file.filepath = entity.getPath();
                file.timecode = entity.getTimecode();
                mDownloadManager.startDownload(file);
            }
        }

    }

    /**
     * Created on the thread that builds the adapter and uses that thread's looper; it handles
     * every message the same way, whatever msg.what is.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            // msg.obj must be a DownloadFile; a null obj fails on the next line.
            DownloadFile entity = (DownloadFile) msg.obj;
            String key = entity.filename + entity.timecode;
            Integer index = listIndexMap.get(key);
            // Messages about files not in this list are ignored.
            if (index != null) {
                SDCardFileEntity fileEntity = listViewdatas.get(index);
                fileEntity.setDownProgress(entity.downloadSize);
                fileEntity.setDownloadStatus(entity.downloadState);
                fileEntity.setLocalname(entity.localname);
                if (fileEntity.getDownloadStatus() == DownloadManager3.DOWNLOAD_STATE_LOADING) {
                    try {
                        // A new dialog replaces the one an earlier status-5 message showed.
                        // Exceptions are swallowed, for example when the fragment is no longer
                        // attached and getActivity() returns null.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        dialog = new ProgressDialog(context.getActivity());
                        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        dialog.setMessage(context.getActivity().getString(R.string.operation_wait));
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    } catch (Exception e) {
                    }
                }else {
                    // Any status other than loading closes the spinner before the row is redrawn.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (fileEntity.getDownloadStatus() == DownloadManager3.DOWNLOAD_STATE_FINISH) {
                        // Each finish message adds one record with the file's name, time, size and
                        // local name.
                        TableDownloadFileInfoUtil downloadTable = new TableDownloadFileInfoUtil(context.view.getContext());

                        downloadTable.insert(fileEntity.getName(), fileEntity.getTime(), fileEntity.getSize(), fileEntity.getLocalname());
                    }
                    // Runs for every status except loading; a row that is not on screen is left
                    // for getView to draw when it scrolls into view.
                    updateView(index);
                }
            }
        }
    };



    /**
     * Counts every row; the list must not be null once the adapter is attached.
     */
    @Override
    public int getCount() {
        return listViewdatas.size();
    }

    @Override
    public Object getItem(int position) {
        return listViewdatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index serves as the id; batchDownload and the download button use the same value
        // as the download id.
        return position;
    }

    @Override
    public boolean isEnabled(int position){
        // With every row disabled, the ListView's own item click and selection highlight are off;
        // taps reach the click listeners that getView sets on each row view.
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SDCardFileEntity entity = listViewdatas.get(position);
        ViewHolder holder;

        // A new row view is inflated only when no recycled one is offered; the tag image is set
        // once here because it never changes.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.download_listitem, null);
            holder = new ViewHolder();
            holder.file_thumb_img = convertView.findViewById(R.id.file_thumb_img);
            holder.nameText = convertView.findViewById(R.id.file_name_text);
            holder.tag_image = convertView.findViewById(R.id.file_tag_img);
            holder.timeText = convertView.findViewById(R.id.file_time_text);
            holder.sizeText = convertView.findViewById(R.id.file_size_text);
            holder.select_img = convertView.findViewById(R.id.select_tag_img);
            holder.download_btn_img = convertView.findViewById(R.id.download_btn_img);
            holder.download_alreay_text = convertView.findViewById(R.id.download_alreay_text);
            holder.download_progress_layout = convertView.findViewById(R.id.download_progress_layout);
            holder.download_progressbar = convertView.findViewById(R.id.download_progressbar);
            holder.download_progress_text = convertView.findViewById(R.id.download_progress_text);
            holder.tag_image.setImageResource(R.mipmap.download_tag_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Updated on every bind, so asynchronous callbacks can check whether the row still shows
        // this entity.
        holder.entity = entity;
        if (Utils.g_deviceType == Utils.LuDeviceType_hisi) {
            // State 0 means no fetch yet; it is set to 1 before the thread starts, so later binds
            // of the same entity start no second fetch.
            if (entity.getAttributesState()==0) {
                entity.setAttributesState(1);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Map<String, String> attr = new TreeMap<>();
                        // A blocking device request, run off the main thread; the result is filled
                        // into attr.
                        final int iRet = LuHisiDataCenter.getFileAttribute(null, entity.getPath(), attr);
                        final String path = attr.get("path");
                        if (path.contains(entity.getPath())) {
                            // Posted through this adapter's main-thread handler, which stays
                            // when the user has left the screen.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // On failure the state stays 1, so later binds make no further
                                    // attempt.
                                    if (iRet == 0) {
                                        entity.setHisiAttr(attr);
                                        entity.setAttributesState(2);
                                        // Only a row still bound to this entity shows it; a row
                                        // recycled for another one gets its own on rebinding.
                                        if (holder.entity == entity) {
                                            holder.timeText.setText(entity.getTime());
                                            holder.sizeText.setText(entity.getFilesizeStr());
                                        }
                                    }
                                }
                            });
                        }
                    }
                }).start();
            }
        }

        holder.nameText.setText(entity.getName());
        holder.timeText.setText(entity.getTime());
        String size = entity.getSize();
        // The size text is a byte count. For example, 1000000 bytes is 0.9537 MiB, times 100 is
        // 95.37, which rounds to 95; divided by 100 it gives "0.95Mb".
        float sizef = Float.valueOf(size);
        float sizef_ = Math.round(sizef / (1024 * 1024) * 100) / 100f;
        holder.sizeText.setText(String.valueOf(sizef_) + "Mb");

        // The placeholder is set first, so a recycled row never keeps the previous file's
        // thumbnail while the new one loads.
        holder.file_thumb_img.setImageResource(R.mipmap.picture_no);
        int len = entity.getPath().length();
        // Drops the first three characters and turns backslashes into slashes; for example
        // "X:\dir\f.mp4" becomes "dir/f.mp4". A path shorter than three characters throws.
        String path = entity.getPath().substring(3,len).replace("\\", "/");
        if(Utils.g_deviceType == Utils.LuDeviceType_nvt) {
            imageLoader.displayImage(HttpUtils.getVideoFilesImage.replace("FileNameXXX",path),holder.file_thumb_img, options, animateFirstListener);
        } else if (Utils.g_deviceType == Utils.LuDeviceType_hisi ||
                Utils.g_deviceType == Utils.LuDeviceType_mstar) {
            imageLoader.displayImage(entity.getThumbURL(),holder.file_thumb_img, options, animateFirstListener);
        } else if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
            // Uses the local preview file if it is already on disk; otherwise the thumbnail is
            // requested from the device and loaded when the request completes.
            File file = new File(entity.getPreviewPath());
            if (file.exists()) {
                Glide.with(context)
                        .load(entity.getPreviewPath())
                        .apply(new RequestOptions().placeholder(R.mipmap.default_bigmap))
                        .into(holder.file_thumb_img);
            } else {
                // Failures are ignored, and the row keeps the placeholder.
                DeviceThumbHelper.getInstance().requestVideoCoverThumb(entity, new OnRequestListener<SDCardFileEntity>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFailure(String msg) {
                    }

                    @Override
                    public void onCompleted(final SDCardFileEntity data, byte[] thumb) {
                        // Loads the thumbnail only when the callback is for the entity this row
                        // was bound to and is still bound to.
                        if (data == entity && holder.entity == entity) {
                            LuLog.w("adapter","onCompleted with "+data.getName());
                            try {
                                Glide.with(context)
                                        .load(data.getPreviewPath())
                                        .apply(new RequestOptions().placeholder(R.mipmap.default_bigmap))
                                        .into(holder.file_thumb_img);
                            } catch (Exception e) {
                            }
                        }
                    }
                });
            }
        }
        if (entity.isSelect()) {
            holder.select_img.setImageResource(R.mipmap.hw_my_album_select);
        }else{
            holder.select_img.setImageResource(R.mipmap.hw_my_album_select_un);
        }
        // A fresh listener is attached on each bind, capturing this entity and position.
        holder.select_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the flag and swaps the icon at once, without redrawing through the
                // adapter.
                if (entity.isSelect()) {
                    holder.select_img.setImageResource(R.mipmap.downloadfile_checked_flag);
                    entity.setSelect(false);
               } else {
                    holder.select_img.setImageResource(R.mipmap.downloadfile_checked);
                    entity.setSelect(true);
                }
                // Tells the fragment which row index changed, so it can react to the new
                // selection.
                Message msg = new Message();
                msg.what = 2;
                msg.arg1 = position;
                handler.sendMessage(msg);
            }
        });
        // Sets the status text, button image and click target; visibility of the button and the
        // select mark is settled afterwards by the select-mode block.
        int status = entity.getDownloadStatus();
        if (status == DownloadManager3.DOWNLOAD_STATE_NORMAL) {
            holder.download_btn_img.setImageResource(R.mipmap.doanload_btn);
            holder.download_alreay_text.setVisibility(View.VISIBLE);
            holder.download_alreay_text.setText(R.string.undownload);
            holder.download_progress_layout.setVisibility(View.GONE);
            convertView.setOnClickListener(new onlineVideoPlayerListener(entity));
        } else if (status == 1) {
            convertView.setOnClickListener(new onlineVideoPlayerListener(entity));
        } else if (status == DownloadManager3.DOWNLOAD_STATE_DOWNLOADING) {
            holder.download_btn_img.setImageResource(R.mipmap.stop_btn_img);
            holder.download_alreay_text.setVisibility(View.GONE);
            holder.download_progress_layout.setVisibility(View.VISIBLE);
            convertView.setOnClickListener(new onlineVideoPlayerListener(entity));
        } else if (status == DownloadManager3.DOWNLOAD_STATE_WAITING) {
            holder.download_alreay_text.setVisibility(View.VISIBLE);
            holder.download_alreay_text.setText(R.string.waitdownload);
            holder.download_progress_layout.setVisibility(View.GONE);
            holder.download_btn_img.setImageResource(R.mipmap.stop_btn_img);
            convertView.setOnClickListener(new onlineVideoPlayerListener(entity));
        } else if (status == DownloadManager3.DOWNLOAD_STATE_FINISH) {
            holder.download_btn_img.setVisibility(View.GONE);
            holder.download_alreay_text.setVisibility(View.VISIBLE);
            holder.download_alreay_text.setText(R.string.alreadydownload);
            holder.download_progress_layout.setVisibility(View.GONE);
            // A finished row plays the downloaded copy by its local name; every other state uses
            // online playback.
            convertView.setOnClickListener(new videoPlayerListener(entity.getLocalname()));
        }
        // Replaced on every bind, so a recycled row's button always acts on its current entity and
        // position.
        holder.download_btn_img.setOnClickListener(new downloadBtnOnClickListener(entity, holder, position));
        // Runs after the status branches and overrides them: in select mode only the select mark
        // shows, and otherwise the button shows unless the file is finished.
        if (entity.isSelectMode()) {
            holder.select_img.setVisibility(View.VISIBLE);
            holder.download_btn_img.setVisibility(View.GONE);
        } else {
            holder.select_img.setVisibility(View.GONE);
            if (status == DownloadManager3.DOWNLOAD_STATE_FINISH) {
                holder.download_btn_img.setVisibility(View.GONE);
            } else {
                holder.download_btn_img.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    /**
     * The list is static and synchronized, so all adapters and loader threads share it; it grows
     * by one entry for each distinct URI displayed.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Fades the image in only the first time its URI is shown; later loads of the same
                // URI appear without the animation.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * Caches a row's child views so a recycled row skips findViewById.
     */
    class ViewHolder {
        public ImageView download_btn_img;
        public ImageView tag_image;
        public ImageView select_img;
        public TextView timeText;
        public TextView sizeText;
        public TextView nameText;
        public ImageView file_thumb_img;
        public TextView download_alreay_text;
        public LinearLayout download_progress_layout;
        public ProgressBar download_progressbar;
        public TextView download_progress_text;
        // the entity the row is bound to now
        public SDCardFileEntity entity;
    }

    /**
     * Needs setListView to have been called first. It redraws one row in place rather than the
     * whole list.
     */
    private void updateView(int index) {
        int visibleFirst = listView.getFirstVisiblePosition();
        int visibleLast = listView.getLastVisiblePosition();

        // Rows scrolled out of view are skipped; they are drawn from the entity's state when
        // getView binds them again.
        if ((index < visibleFirst) || (index > visibleLast)) {
            return;
        }

        // Children are numbered from the first visible row. For example, with the first visible
        // row at 10, row 12 is child 2.
        View view = listView.getChildAt(index - visibleFirst);
        SDCardFileEntity entity = listViewdatas.get(index);
        ViewHolder holder = (ViewHolder) view.getTag();
        int status = entity.getDownloadStatus();
        if (status == DownloadManager3.DOWNLOAD_STATE_NORMAL) {
            holder.download_btn_img.setImageResource(R.mipmap.doanload_btn);
            holder.download_alreay_text.setVisibility(View.VISIBLE);
            holder.download_alreay_text.setText(R.string.undownload);
            holder.download_progress_layout.setVisibility(View.GONE);
            holder.download_progressbar.setProgress(entity.getDownProgress());
            view.setOnClickListener(new onlineVideoPlayerListener(entity));
        } else if (status == DownloadManager3.DOWNLOAD_STATE_DOWNLOADING) {
            holder.download_progress_layout.setVisibility(View.VISIBLE);
            holder.download_alreay_text.setVisibility(View.GONE);
            holder.download_progress_text.setText(entity.getDownProgress() + "%");
            holder.download_progressbar.setProgress(entity.getDownProgress());
            view.setOnClickListener(new onlineVideoPlayerListener(entity));
        } else if (status == DownloadManager3.DOWNLOAD_STATE_FINISH) {
            holder.download_btn_img.setVisibility(View.GONE);
            holder.download_alreay_text.setVisibility(View.VISIBLE);
            holder.download_alreay_text.setText(R.string.alreadydownload);
            holder.download_progress_layout.setVisibility(View.GONE);
            view.setOnClickListener(new videoPlayerListener(entity.getLocalname()));
        } else {
            holder.download_alreay_text.setVisibility(View.GONE);
            holder.download_progress_layout.setVisibility(View.VISIBLE);
            view.setOnClickListener(new onlineVideoPlayerListener(entity));
        }
    }

    /**
     * Captures the entity, holder and position from the bind, and acts on the entity's download
     * state at the moment of the click.
     */
    class downloadBtnOnClickListener implements View.OnClickListener {
        SDCardFileEntity entity;
        ViewHolder holder;
        int position;

        public downloadBtnOnClickListener(SDCardFileEntity entity, ViewHolder holder, int position) {
            this.entity = entity;
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            int downloadStatus = entity.getDownloadStatus();
            if (downloadStatus == DownloadManager3.DOWNLOAD_STATE_NORMAL) {
                // Uses the row index as the download id, the value the waiting branch later passes
                // to stopDownload.
                entity.setId(position);
                entity.setDownloadStatus(DownloadManager3.DOWNLOAD_STATE_WAITING);
                DownloadFile file = new DownloadFile();
                file.filename = entity.getName();
                file.downloadID = entity.getId();
                file.downloadState = DownloadManager3.DOWNLOAD_STATE_WAITING;
                file.downloadSize = entity.getDownProgress();
                file.totalSize = Integer.valueOf(entity.getSize());
                file.filepath = entity.getPath();
                file.timecode = entity.getTimecode();
                // The row is updated directly through the holder; later changes arrive through
                // mHandler.
                holder.download_alreay_text.setText(R.string.waitdownload);
                holder.download_btn_img.setImageResource(R.mipmap.stop_btn_img);
                mDownloadManager.startDownload(file);
            } else if (downloadStatus == DownloadManager3.DOWNLOAD_STATE_DOWNLOADING) {
                // Passes no id, so the manager stops whatever download it is running.
                mDownloadManager.stopIngDownload();
            } else if (downloadStatus == DownloadManager3.DOWNLOAD_STATE_WAITING) {
                // Resets the row before asking the manager to drop the queued entry with the same
                // id that setId gave it.
                entity.setDownloadStatus(DownloadManager3.DOWNLOAD_STATE_NORMAL);
                holder.download_alreay_text.setText(R.string.undownload);
                holder.download_btn_img.setImageResource(R.mipmap.doanload_btn);
                mDownloadManager.stopDownload(position);
            }
        }
    }

    /**
     * Plays a file that is already downloaded, by its local name.
     */
    class videoPlayerListener implements View.OnClickListener {
        String filename;

        public videoPlayerListener(String filename) {
            this.filename = filename;
        }

        @Override
        public void onClick(View v) {
            // The local path is FileUtil.LOCAL_FILE_PATH followed by the saved file name.
            String vedioPath = FileUtil.LOCAL_FILE_PATH + filename;
            // Names that SDCardFileEntity.supportGPS accepts open in PlayBackActivity with
            // enterType 1; other files go to the system player.
            if (SDCardFileEntity.supportGPS(filename)) {
                Intent intent = new Intent(context.getActivity(), PlayBackActivity.class);
                intent.putExtra("vedioPath", vedioPath);
                intent.putExtra("vedioName", filename);
                intent.putExtra("Filename", filename);
                intent.putExtra("enterType", 1);
                context.startActivity(intent);
            } else {
                Utils.playVideoBySystem(vedioPath, context.view.getContext());
            }
        }
    }

    /**
     * Streams a file from the device, building its URL according to Utils.g_deviceType.
     */
    class onlineVideoPlayerListener implements View.OnClickListener {
        SDCardFileEntity entity;

        public onlineVideoPlayerListener(SDCardFileEntity entity) {
            this.entity = entity;
        }

        @Override
        public void onClick(View v) {
            // Only acts when both flags are set; otherwise a tap on a row that is not finished
            // does nothing.
            if (Utils.g_current_oem == Utils.g_oem_webvision && Utils.g_bNeedOnlinePlayback) {
                String vedioUrl = entity.getPath();
                if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
                    vedioUrl = String.format("http://%s%s", System.getProperty("roadgid.address.mstar", "192.72.1.1"), vedioUrl);
                    Utils.playOnlineVideoBySystem(vedioUrl, context.view.getContext());
                } else if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
                    int length = vedioUrl.length();
                    // The same transform as the thumbnail path: the first three characters are
                    // dropped and backslashes become slashes.
                    vedioUrl = vedioUrl.substring(3, length).replace("\\", "/");
                    vedioUrl = HttpUtils.downLoadVideoFile.replace("FileNameXXX", vedioUrl);
                    Utils.playOnlineVideoBySystem(vedioUrl, context.view.getContext());
                } else if (Utils.g_deviceType == Utils.LuDeviceType_hisi) {
                    Utils.playOnlineVideoBySystem(LuHisiDataCenter.getDownloadUrlFromFileName(vedioUrl),
                            context.view.getContext());
                } else if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
                    // Uses the address from a system property, with the shown default, and port
                    // 8080. Device types not matched here play nothing.
                    Utils.playOnlineVideoBySystem(LuJieLiDataCenter.formatUrl(System.getProperty("roadgid.address.jieli", "192.168.1.1"), 8080,vedioUrl),
                            context.view.getContext());
                }
            }
        }
    }
}
