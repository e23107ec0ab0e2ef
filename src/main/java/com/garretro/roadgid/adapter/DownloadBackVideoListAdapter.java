/*
 * Lists video files from a dashcam SD card in a ListView, shows a thumbnail and download state for
 * each, and drives downloads through the shared DownloadManager4. Rows are bound in getView, where
 * per-device code fetches thumbnails and, for hisi devices, file attributes on a background
 * thread. Download buttons and batchDownload queue DownloadFile jobs, and the manager reports
 * progress back through mHandler. mHandler finds the entity by file name plus timecode in
 * listIndexMap, updates it, and repaints only the visible row through updateView. Selection clicks
 * are forwarded as messages to the fragment's handler.
 */
package com.garretro.roadgid.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Build;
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
import com.garretro.roadgid.fragment.DownLoadVideoBackFrag;
import com.garretro.roadgid.util.DownloadManager4;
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

/**
 * Rows are disabled as list items (see isEnabled), so every tap is handled by click listeners set
 * on the row view and its buttons inside getView and updateView.
 */
public class DownloadBackVideoListAdapter extends BaseAdapter
{

    public static final String TAG = DownloadBackVideoListAdapter.class.getSimpleName();
    private LayoutInflater inflater = null;
    private ListView listView;
    private DownLoadVideoBackFrag context;
    /**
     * Shared with the caller and mutated in place: download status, progress, id, selection and
     * local name are written onto these entities. After its contents change, initIndexMap must be
     * called again, or download reports map to stale positions.
     */
    public ArrayList<SDCardFileEntity> listViewdatas;
    public DownloadManager4 mDownloadManager;
    /**
     * Handler supplied by the fragment; it only receives the selection-toggle message (what 2,
     * arg1 the row position) sent from the select icon's click listener.
     */
    private Handler handler;
    /**
     * The single wait spinner shown while the manager reports the loading state; a new one
     * replaces any previous one, so at most one is held.
     */
    private ProgressDialog dialog;
    protected ImageLoader imageLoader;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    DisplayImageOptions options;
    /**
     * Maps name concatenated with timecode to the entity's position in listViewdatas, so manager
     * reports, which carry only file name and timecode, can find their row. Example: name
     * "clip.mp4" and timecode "123" give the key "clip.mp4123". If two entities give the same key,
     * the later position overwrites the earlier one.
     */
    private Map<String, Integer> listIndexMap = new HashMap<String, Integer>();

    public DownloadBackVideoListAdapter(DownLoadVideoBackFrag context, ArrayList<SDCardFileEntity> listViewdatas,
            Handler handler, ImageLoader imageLoader)
    {
        // The inflater comes from the context of the fragment's view, so that view must already
        // exist when the adapter is built.
        this.inflater = (LayoutInflater) context.view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.listViewdatas = listViewdatas;
        this.handler = handler;
        mDownloadManager = DownloadManager4.getInstance();
        // mHandler is a field initializer, and these run before the constructor body, so it is
        // non-null here. Registering it on the shared manager routes its progress and state
        // reports to this adapter.
        mDownloadManager.setHandler(mHandler);
        this.imageLoader = imageLoader;
        // 显示图片的配置
        options = new DisplayImageOptions.Builder().showStubImage(R.mipmap.picture_no) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.picture_no) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.picture_no) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .build();

        initIndexMap();
    }

    /**
     * Rebuilds the key-to-position lookup from the current list. A null list leaves the map empty,
     * so every later report is ignored.
     */
    public void initIndexMap()
    {
        listIndexMap.clear();
        if (listViewdatas != null)
        {
            for (int i = 0; i < listViewdatas.size(); i++)
            {
                SDCardFileEntity entity = listViewdatas.get(i);
                listIndexMap.put(entity.getName() + entity.getTimecode(), i);
            }
        }
    }

    public void setListView(ListView listView)
    {
        this.listView = listView;
    }

    /**
     * Takes row positions as decimal strings; Integer.valueOf throws on anything non-numeric, and
     * an out-of-range position throws from get. Already finished entries are skipped in both
     * passes.
     */
    public void batchDownload(ArrayList<String> list)
    {
        for (int i = 0; i < list.size(); i++)
        {
            String position = list.get(i);
            SDCardFileEntity entity = listViewdatas.get(Integer.valueOf(position));
            if (entity.getDownloadStatus() != DownloadManager4.DOWNLOAD_STATE_FINISH) // 未下载完成
            {
                entity.setDownloadStatus(DownloadManager4.DOWNLOAD_STATE_WAITING); // 等待下载
            }
        }
        // The first pass marks every pending row as waiting and redraws before any job is started,
        // so all selected rows show the waiting text at once rather than one by one as the manager
        // accepts them.
        notifyDataSetChanged();
        for (int i = 0; i < list.size(); i++)
        {
            String position = list.get(i);
            SDCardFileEntity entity = listViewdatas.get(Integer.valueOf(position));
            if (entity.getDownloadStatus() != DownloadManager4.DOWNLOAD_STATE_FINISH)
            {
                // The row position doubles as the download id; downloadBtnOnClickListener cancels
                // a waiting job by passing this same position to stopDownload.
                entity.setId(Integer.valueOf(position));
                DownloadFile downloadFile = new DownloadFile();
                downloadFile.filename = entity.getName();
                downloadFile.downloadID = entity.getId();
                downloadFile.downloadState = DownloadManager4.DOWNLOAD_STATE_WAITING; // 等待下载
                // The entity's current progress is passed as the starting size. totalSize is
                // parsed with Integer.valueOf, so a size value that is not a number throws here
                // and stops the rest of the batch.
                downloadFile.downloadSize = entity.getDownProgress();
                downloadFile.totalSize = Integer.valueOf(entity.getSize());
                downloadFile.filepath = entity.getPath();
                downloadFile.timecode = entity.getTimecode();
                mDownloadManager.startDownload(downloadFile);
            }
        }

    }

    public int getCount()
    {
        return listViewdatas.size();
    }

    public Object getItem(int position)
    {
        return listViewdatas.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Binds one row: it reuses or creates the holder, fills text and thumbnail by device type,
     * then sets the select icon, the status widgets and the click handlers. Everything that
     * differs between rows is set on each call, because convertView may still show another
     * entity's data.
     */
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final SDCardFileEntity entity = listViewdatas.get(position);
        final ViewHolder holder;
        if (convertView == null)
        {
            // A new row gets its child views looked up once and cached in a ViewHolder kept as the
            // view's tag; later binds read them back with getTag.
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

            // 设置进度条主题色
            if (Utils.g_current_oem == Utils.g_oem_carcam)
            {
                // setProgressTintList exists only from API 21, so older devices keep the default
                // progress colour.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    holder.download_progressbar.setProgressTintList(ColorStateList.valueOf(Utils.carcamTheamColor));
                }
            }

            holder.download_progress_text = convertView.findViewById(R.id.download_progress_text);
            holder.tag_image.setImageResource(R.mipmap.download_tag_image);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Records which entity this row now shows; the asynchronous callbacks below compare
        // against it before writing into the row.
        holder.entity = entity;
        if (Utils.g_deviceType == Utils.LuDeviceType_hisi)
        {
            // Attribute state runs 0 (not fetched), 1 (fetching) and 2 (fetched). Setting 1 before
            // starting the thread stops later binds of the same entity from starting a second
            // request. If the fetch returns non-zero or the returned path does not match, nothing
            // is posted and the state stays at 1, so the entity is not requested again.
            if (entity.getAttributesState() == 0) // 属性未获取
            {
                entity.setAttributesState(1); // 获取中

                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        final Map<String, String> attr = new TreeMap();
                        // Blocking device call, so it runs off the UI thread; it fills attr and
                        // returns 0 on success.
                        final int iRet = LuHisiDataCenter.getFileAttribute(null, entity.getPath(), attr);
                        String attrPath = attr.get("path");
                        // Only results whose returned path contains this entity's path are
                        // applied. Without braces, this condition governs just the post that
                        // follows.
                        if (attrPath != null && attrPath.contains(entity.getPath()))

                            // Posted through this adapter's main-thread handler, which stays when
                            // the user has left the screen.
                            mHandler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // The update runs on the UI thread and writes into the holder
                                    // captured at request time, only while that row view is still
                                    // bound to this entity; a recycled one gets its own on rebinding.
                                    if (iRet == 0)
                                    {
                                        entity.setHisiAttr(attr);
                                        entity.setAttributesState(2); // 已获取
                                        if (holder.entity == entity)
                                        {
                                            holder.timeText.setText(entity.getTime());
                                            holder.sizeText.setText(entity.getFilesizeStr());
                                        }
                                    }
                                }
                            });
                    }
                }).start();
            }
        }

        // These show whatever the entity holds now; for hisi rows the attribute callback above
        // rewrites time and size once the values arrive.
        holder.nameText.setText(entity.getName());
        holder.timeText.setText(entity.getTime());
        holder.sizeText.setText(entity.getFilesizeStr());

        holder.file_thumb_img.setImageResource(R.mipmap.picture_no);

        String path = entity.getPath();
        // Drops the first three characters of the device path and turns backslashes into slashes.
        // For example, "A:\DIR\clip.mp4" becomes "DIR/clip.mp4", and that relative path fills the
        // FileNameXXX slot of the thumbnail URL template.
        String url = path.substring(3, path.length());
        url = url.replace("\\", "/");
        if (Utils.g_deviceType == Utils.LuDeviceType_nvt)
        {
            url = HttpUtils.getVideoFilesImage.replace("FileNameXXX", url);
            imageLoader.displayImage(url, holder.file_thumb_img, options, animateFirstListener);
        }
        else
        {
            if (Utils.g_deviceType == Utils.LuDeviceType_hisi ||
                    Utils.g_deviceType == Utils.LuDeviceType_mstar)
            {
                String thumbUrl = entity.getThumbURL();
                imageLoader.displayImage(thumbUrl, holder.file_thumb_img, options, animateFirstListener);
            }
            else if (Utils.g_deviceType == Utils.LuDeviceType_jieli)
            {
                // For jieli devices the thumbnail is a local preview file. If it is present it is
                // loaded directly; otherwise DeviceThumbHelper is asked to produce it, and the
                // listener loads it once it exists.
                File f = new File(entity.getPreviewPath());
                if (f.exists())
                {
                    Glide.with(context)
                            .load(entity.getPreviewPath())
                            .apply(new RequestOptions()
                                    .placeholder(R.mipmap.default_bigmap)
                            )
                            .into(holder.file_thumb_img);
                }
                else
                {
                    DeviceThumbHelper.getInstance().requestVideoCoverThumb(entity, new OnRequestListener<SDCardFileEntity>()
                    {
                        @Override
                        public void onStart()
                        {
                        }

                        @Override
                        public void onCompleted(SDCardFileEntity ent, byte[] response)
                        {
                            // The callback fires later, possibly after this row view has been
                            // reused. Comparing against the captured entity by reference skips
                            // results for other entities, and the holder captured here is loaded
                            // into only while it is still bound to this entity.
                            if (ent == entity && holder.entity == entity)
                            {
                                LuLog.w("adapter", "onCompleted with " + ent.getName());
                                try
                                {
                                    // The callback can arrive after the hosting fragment has gone;
                                    // any exception from Glide at that point is swallowed so the
                                    // late result is just dropped.
                                    Glide.with(context)
                                            .load(ent.getPreviewPath())
                                            .apply(new RequestOptions()
                                                    .placeholder(R.mipmap.default_bigmap)
                                            )
                                            .into(holder.file_thumb_img);
                                }
                                catch (Exception e)
                                {
                                }
                            }
                        }

                        @Override
                        public void onFailure(String error)
                        {
                        }
                    });
                }
            }
        }

        if (entity.isSelect())
        {
            holder.select_img.setImageResource(R.mipmap.hw_my_album_select);
        }
        else
        {
            holder.select_img.setImageResource(R.mipmap.hw_my_album_select_un);
        }
        // The icon is switched directly instead of through notifyDataSetChanged. These checked
        // resources differ from the ones used at bind time, so the icon changes again on the next
        // rebind.
        holder.select_img.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (entity.isSelect())
                {
                    holder.select_img.setImageResource(R.mipmap.downloadfile_checked_flag);
                    entity.setSelect(false);
                }
                else
                {
                    holder.select_img.setImageResource(R.mipmap.downloadfile_checked);
                    entity.setSelect(true);
                }
                // The fragment learns of the toggle through message 2 with the row position in
                // arg1; the entity's flag has already been flipped when it arrives.
                Message msg = new Message();
                msg.what = 2;
                msg.arg1 = position;
                handler.sendMessage(msg);
            }
        });

        // Status constants from DownloadManager4 choose the button image, the status text, the
        // progress area and the row click action. Only a finished file plays locally by its stored
        // local name; every other state uses the online player.
        int status = entity.getDownloadStatus();

        if (status == DownloadManager4.DOWNLOAD_STATE_NORMAL) // 未下载
        {
            holder.download_btn_img.setImageResource(R.mipmap.doanload_btn);
            holder.download_alreay_text.setVisibility(View.VISIBLE);
            holder.download_alreay_text.setText(R.string.undownload);
            holder.download_progress_layout.setVisibility(View.GONE);
            convertView.setOnClickListener(new onlineVideoPlayerListener(entity));
        }
        else if (status == 1)
        {
            convertView.setOnClickListener(new onlineVideoPlayerListener(entity));
        }
        else if (status == DownloadManager4.DOWNLOAD_STATE_DOWNLOADING) // 下载中
        {
            holder.download_btn_img.setImageResource(R.mipmap.stop_btn_img);
            holder.download_alreay_text.setVisibility(View.GONE);
            holder.download_progress_layout.setVisibility(View.VISIBLE);

            convertView.setOnClickListener(new onlineVideoPlayerListener(entity));
        }
        else if (status == DownloadManager4.DOWNLOAD_STATE_WAITING) // 等待下载
        {
            holder.download_alreay_text.setVisibility(View.VISIBLE);
            holder.download_alreay_text.setText(R.string.waitdownload);
            holder.download_progress_layout.setVisibility(View.GONE);
            holder.download_btn_img.setImageResource(R.mipmap.stop_btn_img);
            convertView.setOnClickListener(new onlineVideoPlayerListener(entity));
        }
        else if (status == DownloadManager4.DOWNLOAD_STATE_FINISH) // 下载完成
        {
            // Hiding the button here is not undone by the other branches; the selection-mode block
            // below sets its visibility again for every status, so a recycled row that showed a
            // finished file still gets its button back.
            holder.download_btn_img.setVisibility(View.GONE);
            holder.download_alreay_text.setVisibility(View.VISIBLE);
            holder.download_alreay_text.setText(R.string.alreadydownload);
            holder.download_progress_layout.setVisibility(View.GONE);
            convertView.setOnClickListener(new videoPlayerListener(entity.getLocalname()));
        }
        // A fresh listener on each bind ties the button to this row's entity, holder and position,
        // replacing the one left by the recycled row.
        holder.download_btn_img.setOnClickListener(new downloadBtnOnClickListener(entity, holder, position));

        // 如果是选择模式就更新状态
        if (entity.isSelectMode())
        {
            holder.select_img.setVisibility(View.VISIBLE);
            holder.download_btn_img.setVisibility(View.GONE);
        }
        else
        {
            holder.select_img.setVisibility(View.GONE);
            if (status == DownloadManager4.DOWNLOAD_STATE_FINISH)
                holder.download_btn_img.setVisibility(View.GONE);
            else
                holder.download_btn_img.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Cached child views for one row, stored as the row view's tag so getView and updateView skip
     * repeated findViewById lookups.
     */
    class ViewHolder
    {
        public ImageView file_thumb_img;
        public TextView nameText;
        public ImageView tag_image;
        public TextView timeText;
        public TextView sizeText;
        // 选择按钮
        public ImageView select_img;
        // 下载按钮
        public ImageView download_btn_img;
        // 已下载text
        public TextView download_alreay_text;
        // 下载进度图layout
        public LinearLayout download_progress_layout;
        // 下载进度图
        public ProgressBar download_progressbar;
        // 下载进度text
        public TextView download_progress_text;
        // the entity the row is bound to now
        public SDCardFileEntity entity;
    }

    /**
     * Fades each image in over 500 ms only the first time its URI finishes loading; later loads of
     * the same URI show without animation.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener
    {

        /**
         * Static, so the record of displayed URIs is shared by every adapter instance and lasts as
         * long as the process. The synchronized wrapper guards against the image loader's
         * callbacks being delivered on other threads. Entries are only added, never removed.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
        {
            if (loadedImage != null)
            {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay)
                {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * Repaints a single row after a download report without rebuilding the whole list. Rows
     * outside the visible range are skipped; they pick up the new status from their entity when
     * getView next binds them. setListView must have been called first, since this reads listView.
     */
    private void updateView(int index)
    {
        int visibleFirstPosi = listView.getFirstVisiblePosition();
        int visibleLastPosi = listView.getLastVisiblePosition();

        if (index >= visibleFirstPosi && index <= visibleLastPosi)
        {
            // Child views are indexed from the first visible row. Example: if rows 10 to 15 are
            // visible and index is 12, the view is child 2.
            View view = listView.getChildAt(index - visibleFirstPosi);
            SDCardFileEntity entity = listViewdatas.get(index);
            ViewHolder holder = (ViewHolder) view.getTag();
            int status = entity.getDownloadStatus();
            // 取消下载
            if (status == DownloadManager4.DOWNLOAD_STATE_NORMAL)
            {
                holder.download_btn_img.setImageResource(R.mipmap.doanload_btn);
                holder.download_alreay_text.setVisibility(View.VISIBLE);
                holder.download_alreay_text.setText(R.string.undownload);
                holder.download_progress_layout.setVisibility(View.GONE);
                holder.download_progressbar.setProgress(entity.getDownProgress());

                view.setOnClickListener(new onlineVideoPlayerListener(entity));
            }
            else if (status == DownloadManager4.DOWNLOAD_STATE_DOWNLOADING)
            {
                holder.download_progress_layout.setVisibility(View.VISIBLE);
                holder.download_alreay_text.setVisibility(View.GONE);
                holder.download_progress_text.setText(entity.getDownProgress() + "%");
                holder.download_progressbar.setProgress(entity.getDownProgress());

                view.setOnClickListener(new onlineVideoPlayerListener(entity));
            }
            else if (status == DownloadManager4.DOWNLOAD_STATE_FINISH)
            {
                holder.download_btn_img.setVisibility(View.GONE);
                holder.download_alreay_text.setVisibility(View.VISIBLE);
                holder.download_alreay_text.setText(R.string.alreadydownload);
                holder.download_progress_layout.setVisibility(View.GONE);

                view.setOnClickListener(new videoPlayerListener(entity.getLocalname()));
            }
            else
            {
                holder.download_alreay_text.setVisibility(View.GONE);
                holder.download_progress_layout.setVisibility(View.VISIBLE);

                view.setOnClickListener(new onlineVideoPlayerListener(entity));
            }
        }
    }

    /**
     * Handles the download button of one row: the current status decides whether a tap starts,
     * stops or cancels a job.
     */
    class downloadBtnOnClickListener implements View.OnClickListener
    {
        SDCardFileEntity entity;

        int position;

        public downloadBtnOnClickListener(SDCardFileEntity entity, ViewHolder holder, int position)
        {
            this.entity = entity;
            this.holder = holder;
            this.position = position;
        }

        ViewHolder holder;

        @Override
        public void onClick(View v)
        {
            int status = entity.getDownloadStatus();
            // Starting sets the id to the row position and the state to waiting before handing the
            // job over, so the manager and the row agree on the state before the first report
            // arrives. totalSize is parsed with Integer.valueOf and throws if the size is not a
            // number.
            if (status == DownloadManager4.DOWNLOAD_STATE_NORMAL)
            {
                entity.setId(position);
                entity.setDownloadStatus(DownloadManager4.DOWNLOAD_STATE_WAITING); // 等待下载

                DownloadFile downloadFile = new DownloadFile();
                downloadFile.filename = entity.getName();
                downloadFile.downloadID = entity.getId();
                downloadFile.downloadState = DownloadManager4.DOWNLOAD_STATE_WAITING; // 等待下载
                downloadFile.downloadSize = entity.getDownProgress();
                downloadFile.totalSize = Integer.valueOf(entity.getSize());
                downloadFile.filepath = entity.getPath();
                downloadFile.timecode = entity.getTimecode();

                holder.download_alreay_text.setText(R.string.waitdownload);
                holder.download_btn_img.setImageResource(R.mipmap.stop_btn_img);
                mDownloadManager.startDownload(downloadFile);
            }
            else if (status == DownloadManager4.DOWNLOAD_STATE_DOWNLOADING)
            {
                // stopIngDownload takes no argument; the entity and the row are left as they are
                // until the manager sends its next report through mHandler.
                mDownloadManager.stopIngDownload();
            }
            else if (status == DownloadManager4.DOWNLOAD_STATE_WAITING)
            {
                // 取消下载
                entity.setDownloadStatus(DownloadManager4.DOWNLOAD_STATE_NORMAL);
                holder.download_alreay_text.setText(R.string.undownload);
                holder.download_btn_img.setImageResource(R.mipmap.doanload_btn);
                // Cancels the queued job using the position, which matches the id set when the job
                // was queued.
                mDownloadManager.stopDownload(position);
            }
        }

    }

    /**
     * Streams the file from the device in the system player. This happens only for the webvision
     * OEM with online playback enabled; otherwise the tap does nothing.
     */
    class onlineVideoPlayerListener implements View.OnClickListener
    {
        SDCardFileEntity entity;

        public onlineVideoPlayerListener(SDCardFileEntity entity)
        {
            this.entity = entity;
        }

        public void onClick(View v)
        {
            if (Utils.g_current_oem == Utils.g_oem_webvision
                    && Utils.g_bNeedOnlinePlayback)
            {
                String path = entity.getPath();

                if (Utils.g_deviceType == Utils.LuDeviceType_mstar)
                {
                    // The host comes from a system property with a built-in default, and the
                    // device path is appended unchanged after it.
                    Utils.playOnlineVideoBySystem(String.format("http://%s%s", System.getProperty("roadgid.address.mstar", "192.72.1.1"), path),
                            context.view.getContext());
                }
                else if (Utils.g_deviceType == Utils.LuDeviceType_nvt)
                {
                    // The same three-character strip and slash rewrite as the thumbnail path, here
                    // placed into the video download URL template.
                    String fileName = path.substring(3, path.length());
                    fileName = fileName.replace("\\", "/");
                    String videoUrl = HttpUtils.downLoadVideoFile.replace("FileNameXXX", fileName);
                    Utils.playOnlineVideoBySystem(videoUrl, context.view.getContext());
                }
                else if (Utils.g_deviceType == Utils.LuDeviceType_hisi)
                {
                    String fullUrl = LuHisiDataCenter.getDownloadUrlFromFileName(path);
                    Utils.playOnlineVideoBySystem(fullUrl, context.view.getContext());
                }
                else if (Utils.g_deviceType == Utils.LuDeviceType_jieli)
                {
                    // The jieli stream URL is built from a property-supplied host, port 8080 and
                    // the device path.
                    String fullUrl = LuJieLiDataCenter.formatUrl(System.getProperty("roadgid.address.jieli", "192.168.1.1"), 8080, path);
                    Utils.playOnlineVideoBySystem(fullUrl, context.view.getContext());
                }
            }
        }
    }

    /**
     * Plays a file that has already been downloaded, looked up by its local name under
     * FileUtil.VIDEO_FILE_PATH.
     */
    class videoPlayerListener implements View.OnClickListener
    {
        String filename;

        public videoPlayerListener(String filename)
        {
            this.filename = filename;
        }

        public void onClick(View v)
        {
            String path = FileUtil.VIDEO_FILE_PATH + filename;
            // Files that support GPS open the in-app playback screen with the path, name and entry
            // type 1 as extras; all others go to the system player.
            if (SDCardFileEntity.supportGPS(filename))
            {
                Intent intent = new Intent(context.getActivity(), PlayBackActivity.class);
                intent.putExtra("vedioPath", path);
                intent.putExtra("vedioName", filename);
                intent.putExtra("Filename", filename);

                intent.putExtra("enterType", 1);
                context.startActivity(intent);
            }
            else
            {
                Utils.playVideoBySystem(path, context.view.getContext());
            }
        }
    }

    public boolean areAllItemsEnabled()
    {
        return false;
    }

    /**
     * Returning false disables ListView item clicks for every row, so taps are handled only by the
     * listeners set in getView and updateView.
     */
    public boolean isEnabled(int position)
    {
        return false;
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the adapter; every report from DownloadManager4 is handled on that thread. Each
     * message must carry a DownloadFile in obj.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            DownloadFile item = (DownloadFile) msg.obj;

            // 根据名称和时间码确定item
            String key = item.filename + item.timecode;

            Integer index = listIndexMap.get(key);
            // Reports for files that are not in the current list are ignored.
            if (index != null)
            {
                SDCardFileEntity itemEntity = listViewdatas.get(index);
                // Progress, state and local name are copied onto the entity before any view work,
                // so even rows that are off screen show the new state when they are next bound.
                itemEntity.setDownProgress(item.downloadSize);
                itemEntity.setDownloadStatus(item.downloadState);
                itemEntity.setLocalname(item.localname);

                int status = itemEntity.getDownloadStatus();

                // State 5 opens a modal spinner that cannot be cancelled by the user, in place of
                // one an earlier state 5 opened; any later report with a different state closes
                // it. Failures while showing it, such as a detached fragment, are swallowed.
                if (status == DownloadManager4.DOWNLOAD_STATE_LOADING) // 处理中，显示等待框
                {
                    try
                    {
                        if (null != dialog)
                        {
                            dialog.dismiss();
                        }
                        dialog = new ProgressDialog(context.getActivity());
                        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        dialog.setMessage(context.getActivity().getString(R.string.operation_wait));
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                    catch (Exception e)
                    {
                    }
                }
                else
                {
                    if (null != dialog)
                    {
                        dialog.dismiss();
                    }

                    // A finished download is recorded in the downloaded-file table with its name,
                    // time, size and local name.
                    if (status == DownloadManager4.DOWNLOAD_STATE_FINISH) // 下载完成，写入数据库
                    {
                        TableDownloadFileInfoUtil util = new TableDownloadFileInfoUtil(context.view.getContext());
                        util.insert(itemEntity.getName(), itemEntity.getTime(), itemEntity.getSize(), itemEntity.getLocalname());
                    }
                    // Runs for every state except loading, so the visible row follows each report.
                    updateView(index);
                }
            }
        }
    };
}
