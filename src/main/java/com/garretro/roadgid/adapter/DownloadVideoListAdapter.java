/*
 * Binds a list of remote video files to list rows, each showing a thumbnail, name, time, size, a
 * selection mark and download state, and starts or cancels downloads through the shared
 * DownloadManager2 instance. The constructor gives that manager a main-thread Handler. Each status
 * message it receives is matched to a row through listIndexMap, which is keyed by name plus
 * timecode and must be rebuilt with initIndexMap whenever listViewdatas changes. Status changes
 * redraw only the visible row through updateView, so setListView has to be called before messages
 * arrive. Thumbnails and playback URLs are chosen by Utils.g_deviceType, and a tap on a row either
 * streams the file from the device or plays its downloaded local copy.
 */
package com.garretro.roadgid.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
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
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.garretro.roadgid.R;
import com.garretro.roadgid.activity.DownLoadFileActivity;
import com.garretro.roadgid.activity.PlayBackActivity;
import com.garretro.roadgid.fragment.DownLoadVideoFrag;
import com.garretro.roadgid.util.DownloadManager2;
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

public class DownloadVideoListAdapter extends BaseAdapter {

    /**
     * Log tag passed to LuLog by the thumbnail callbacks.
     */
    public static final String TAG = "DownloadVideoListAdapter";
    /**
     * Shared manager from DownloadManager2.getInstance(); the constructor hands it mHandler, and
     * every download start or stop in this adapter goes through it.
     */
    public DownloadManager2 mDownloadManager;
    protected ImageLoader imageLoader;
    private LayoutInflater inflater = null;// 视图容器
    /**
     * Owning fragment. Its view supplies the Context for the inflater, the DB helper and the
     * system players, and getActivity() supplies the dialog host and intents.
     */
    private DownLoadVideoFrag context;
    /**
     * Row data. A position in this list is the index stored in listIndexMap, and it is also used
     * as the download ID.
     */
    public ArrayList<SDCardFileEntity> listViewdatas;
    private ListView listView;
    /**
     * Caller's handler. It receives what=2 with arg1=position each time a row's selection is
     * toggled.
     */
    private Handler handler;

    private ImageLoadingListener animateFirstListener;
    DisplayImageOptions options;
    /**
     * Maps name + timecode to a position in listViewdatas. For example, name "a.mp4" with timecode
     * 7 gives the key "a.mp47". It lets a DownloadFile message find its row without scanning the
     * list.
     */
    private Map<String,Integer> listIndexMap = new HashMap<String, Integer>();
    /**
     * Receives DownloadFile status messages from the manager and applies them to the matching
     * entity and row.
     */
    private Handler mHandler;
    /**
     * Spinner shown while a file is in DOWNLOAD_STATE_LOADING. Only the latest one is kept, and
     * any other status dismisses it.
     */
    private ProgressDialog dialog;

    /**
     * The fragment's view must already exist, because context.view is dereferenced at once to get
     * the inflater.
     */
    public DownloadVideoListAdapter(final DownLoadVideoFrag context, ArrayList<SDCardFileEntity> listViewdatas, final Handler handler, ImageLoader imageLoader) {
        inflater = (LayoutInflater) context.view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        animateFirstListener = new AnimateFirstDisplayListener();
        this.context = context;
        this.listViewdatas = listViewdatas;
        // A Handler built without a Looper binds to the current thread's looper. The adapter must
        // therefore be constructed on the main thread for the dialog and row updates to be legal.
        this.mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // msg.obj is cast to DownloadFile. The key is built exactly as in initIndexMap,
                // and a message for a file not in the map is ignored.
                DownloadFile f = (DownloadFile)msg.obj;
                String key = f.filename + f.timecode;
                Integer index = listIndexMap.get(key);
                if(null != index) {
                    SDCardFileEntity fe = DownloadVideoListAdapter.this.listViewdatas.get(index) ;
                    fe.setDownProgress(f.downloadSize);
                    fe.setDownloadStatus(f.downloadState);
                    fe.setLocalname(f.localname);
                    if(fe.getDownloadStatus() == DownloadManager2.DOWNLOAD_STATE_LOADING){ // stored
                        // Showing the dialog can fail once the activity is gone; the exception is
                        // swallowed so the handler keeps running. A spinner shown for an earlier
                        // status 5 is closed first.
                        try {
                            if(dialog != null){
                                dialog.dismiss();
                            }
                            dialog = new ProgressDialog(context.getActivity());
                            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            dialog.setMessage(context.getActivity().getString(R.string.operation_wait));
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        }catch (Exception e){
                        }
                    }else{
                        // Every status other than LOADING closes any spinner before the row is
                        // refreshed.
                        if(dialog != null){
                            dialog.dismiss();
                        }
                        // On finish, the download is recorded in the DB. This uses the localname
                        // copied from the message just above, so that copy must come first.
                        if(fe.getDownloadStatus() == DownloadManager2.DOWNLOAD_STATE_FINISH) { //download finished status
                            // update DB list
                            TableDownloadFileInfoUtil downloadfileutil=new TableDownloadFileInfoUtil(context.view.getContext());
                            downloadfileutil.insert(fe.getName(), fe.getTime(), fe.getSize(), fe.getLocalname());
                        }
                        // Only the row's visible view is patched, not the whole list; a LOADING
                        // message never reaches this redraw.
                        updateView(index);
                    }
                }
            }
        };
        // The handler is registered after mHandler is fully built, so the manager never sees a
        // null handler from this adapter.
        mDownloadManager = DownloadManager2.getInstance();
        mDownloadManager.setHandler(mHandler);

        this.handler = handler;
        this.imageLoader = imageLoader;
        // Universal Image Loader options: picture_no stands in for the loading, empty-URI and
        // failed cases, with memory and disk caching on.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.picture_no)
                .showImageForEmptyUri(R.mipmap.picture_no)
                .showImageOnFail(R.mipmap.picture_no)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();


        // Built here so that the first progress message can already find its row.
        initIndexMap();
    }

    /**
     * Clears the map and renumbers from 0 in list order; a null list leaves it empty. If two
     * entries share a name+timecode key, the later position overwrites the earlier one, so
     * messages for that key reach only the last row.
     */
    public void initIndexMap() {
        listIndexMap.clear();
        if (listViewdatas != null) {
            int index = 0;
            for (SDCardFileEntity entity : listViewdatas) {
                listIndexMap.put(entity.getName() + entity.getTimecode(), index++);
            }
        }
    }

    /**
     * updateView dereferences this field, so it must be set before any status other than LOADING
     * is delivered.
     */
    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * list holds row positions as decimal strings; Integer.valueOf throws NumberFormatException on
     * anything else. The first pass marks every unfinished row as waiting and redraws the list, so
     * all of them show "waiting" before any download is queued. The second pass queues them, and
     * finished rows are skipped in both passes.
     */
    public void batchDownload(ArrayList<String> list) {
        int len = list.size();
        for (int i=0; i<len; i++){
            String id=list.get(i);
            SDCardFileEntity entity = listViewdatas.get(Integer.valueOf(id));
            if (entity.getDownloadStatus() != DownloadManager2.DOWNLOAD_STATE_FINISH) {
                entity.setDownloadStatus(DownloadManager2.DOWNLOAD_STATE_WAITING);  // set waiting for download status
            }
        }
        notifyDataSetChanged();
        for (int i=0; i<len; i++) {
            String id=list.get(i);
            SDCardFileEntity entity = listViewdatas.get(Integer.valueOf(id));
            if (entity.getDownloadStatus() != DownloadManager2.DOWNLOAD_STATE_FINISH) {
                // The ID is set to the row position, the same value the single-row button later
                // passes to stopDownload.
                entity.setId( Integer.valueOf(id) );
                DownloadFile file = new DownloadFile();
                file.filename = entity.getName();
                file.downloadID = entity.getId();
                file.downloadState = DownloadManager2.DOWNLOAD_STATE_WAITING;
                file.downloadSize = entity.getDownProgress();
                // getSize() must be a numeric string that fits an int, or this throws and the rest
                // of the batch is not queued.
                file.totalSize = Integer.valueOf(entity.getSize());
                file.filepath = entity.getPath();
                file.timecode = entity.getTimecode();
                mDownloadManager.startDownload(file);
            }
        }
    }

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
        return position;
    }

    /**
     * All rows report themselves disabled, so the ListView's own item-click and selection handling
     * is off. Taps reach only the OnClickListeners that getView puts on each row view and button.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Rebinds every field of a possibly recycled row. Anything left unset keeps the previous
     * entity's look.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final SDCardFileEntity entity = listViewdatas.get(position);
        // The first time, the row is inflated and its child views are cached in a ViewHolder tag.
        // Recycled rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.download_listitem, null);//判断为空时候的处理，历史记录Layout  download_listitem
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

            // setProgressTintList exists only from API 21, hence the version check next to the OEM
            // check.
            if(Utils.g_current_oem == Utils.g_oem_carcam&&Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
                holder.download_progressbar.setProgressTintList(ColorStateList.valueOf(Utils.carcamTheamColor));
            }

            holder.download_progress_text = convertView.findViewById(R.id.download_progress_text);
            holder.tag_image.setImageResource(R.mipmap.download_tag_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Records which entity the row shows now, so that async callbacks can tell whether the row
        // was recycled in the meantime.
        holder.entity = entity;

        // hisi 设备才能获取atttibute
        if(Utils.g_deviceType == Utils.LuDeviceType_hisi && entity.getAttributesState()==0) {
            entity.setAttributesState(1);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Map<String,String> map_attr = new TreeMap<String, String>();
                    final int iRet = LuHisiDataCenter.getFileAttribute(null, entity.getPath(), map_attr);
                    String attrPath = map_attr.get("path");
                    // The reply is accepted only if its "path" attribute contains this entity's
                    // path, which guards against answers for another file.
                    if (attrPath != null && attrPath.contains(entity.getPath())) {
                        // Posted through this adapter's main-thread handler, which stays when the
                        // user has left the screen.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (iRet == 0) {
                                    entity.setHisiAttr(map_attr);
                                    entity.setAttributesState(2);
                                    // The holder may be bound to another entity by the time this
                                    // runs, since rows are recycled; that one gets its own.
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

        holder.nameText.setText(entity.getName());
        holder.timeText.setText(entity.getTime());
        holder.sizeText.setText(entity.getFilesizeStr());
        // The thumbnail is reset to the placeholder first, so a recycled row does not keep showing
        // the previous file's image while the new one loads.
        holder.file_thumb_img.setImageResource(R.mipmap.picture_no);


        //load thumb img of video
        String fileName = entity.getPath().substring(3, entity.getPath().length());
        fileName = fileName.replace("\\", "/");
        if(Utils.g_deviceType == Utils.LuDeviceType_nvt) {
            // The trimmed name replaces the FileNameXXX placeholder in the thumbnail URL template.
            String url = HttpUtils.getVideoFilesImage.replace(
                    "FileNameXXX",
                    fileName
            );
            Glide.with(context).load(url)
                    .apply(new RequestOptions().placeholder(R.mipmap.news_bg))
                    .into(holder.file_thumb_img);
        }else if(Utils.g_deviceType == Utils.LuDeviceType_hisi || Utils.g_deviceType == Utils.LuDeviceType_mstar){
            // Loads the thumbnail from the entity's own URL. On failure, one more attempt is made
            // 500 ms later.
            Glide.with(context).load(entity.getThumbURL()).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    LuLog.i(TAG,"onLoadFailed...");
                    // The 500 ms wait runs off the main thread and the reload runs in
                    // onPostExecute on it. The reload has no listener, so a second failure is not
                    // retried. Returning false leaves Glide's normal failure handling in place.
                    new AsyncTask<Void,Void,Void>(){
                        @Override
                        protected Void doInBackground(Void... params) {
                            try {//如果加载不出来不是触发回调，
                                //失败不会重新加载，所以做一个缓冲。
                                Thread.sleep(500L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            // The reload is skipped once DownLoadFileActivity.isFinished is set,
                            // so no load is started for a screen that has gone.
                            if(!DownLoadFileActivity.isFinished) {
                                Glide.with(context).load(entity.getThumbURL())
                                        .apply(new RequestOptions().placeholder(R.mipmap.news_bg))
                                        .into(holder.file_thumb_img);
                            }
                            super.onPostExecute(aVoid);
                        }
                    }.execute();
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    LuLog.i(TAG,"onResourceReady...");
                    return false;
                }
            }).apply(new RequestOptions().placeholder(R.mipmap.news_bg)).into(holder.file_thumb_img);

        }else if(Utils.g_deviceType == Utils.LuDeviceType_jieli){
            // A preview file already on local storage is shown directly. Otherwise
            // DeviceThumbHelper is asked to fetch the cover, and onCompleted loads it from
            // getPreviewPath().
            if (new File(entity.getPreviewPath()).exists()) {
                Glide.with(context).load(entity.getPreviewPath())
                        .apply(new RequestOptions().placeholder(R.mipmap.default_bigmap))
                        .into(holder.file_thumb_img);
            } else {
                DeviceThumbHelper.getInstance()
                        .requestVideoCoverThumb(entity, new OnRequestListener<SDCardFileEntity>() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onCompleted(SDCardFileEntity download, byte[] data) {
                                // The callback may arrive after the row was recycled; it is
                                // applied only if it is for the entity the row still shows.
                                if (download == entity && holder.entity == entity) {
                                    LuLog.w("adapter", "onCompleted with " + download.getName());
                                    try {
                                        Glide.with(context).load(download.getPreviewPath())
                                                .apply(new RequestOptions().placeholder(R.mipmap.default_bigmap))
                                                .into(holder.file_thumb_img);
                                    } catch (Exception exception) {
                                    }
                                }
                            }

                            @Override
                            public void onFailure(String error) {
                            }
                        });
            }
        }
        // Bound state of the selection mark, taken from the entity so that recycled rows show the
        // right one.
        if (entity.isSelect()) {
            holder.select_img.setImageResource(R.mipmap.hw_my_album_select);
        } else {
            holder.select_img.setImageResource(R.mipmap.hw_my_album_select_un);

        }
        
        // Flips the entity's select flag and its icon, then tells the caller's handler which
        // position changed (what=2, arg1=position).
        holder.select_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (entity.isSelect()) {
                    holder.select_img.setImageResource(R.mipmap.downloadfile_checked_flag);
                    entity.setSelect(false);
                } else {
                    holder.select_img.setImageResource(R.mipmap.downloadfile_checked);
                    entity.setSelect(true);
                }
                Message message = new Message();
                message.what = 2;
                message.arg1 = position;
                handler.sendMessage(message);

            }
        });

        // The row's look and its tap action are chosen from the entity's download state. A
        // finished row plays the local copy, and every other handled state streams from the
        // device.
        int iDownloadState = entity.getDownloadStatus();//0:未下载，1:次文件已选中，2:下载中,3:下载完成,4:等待下载,5:正在录像，存储中
        if (iDownloadState == DownloadManager2.DOWNLOAD_STATE_NORMAL) {  // 未下载
            holder.download_btn_img.setImageResource(R.mipmap.doanload_btn);
            holder.download_alreay_text.setVisibility(View.VISIBLE);
            holder.download_alreay_text.setText(R.string.undownload);
            holder.download_progress_layout.setVisibility(View.GONE);
            convertView.setOnClickListener(new onlineVideoPlayerListener(entity));
        } else if (iDownloadState == 1) {
            convertView.setOnClickListener(new onlineVideoPlayerListener(entity));
        } else if (iDownloadState == DownloadManager2.DOWNLOAD_STATE_DOWNLOADING) {   // 下载中
            holder.download_btn_img.setImageResource(R.mipmap.stop_btn_img);
            holder.download_alreay_text.setVisibility(View.GONE);
            holder.download_progress_layout.setVisibility(View.VISIBLE);
            convertView.setOnClickListener(new onlineVideoPlayerListener(entity));
        } else if (iDownloadState == DownloadManager2.DOWNLOAD_STATE_WAITING) { //等待下载
            holder.download_alreay_text.setVisibility(View.VISIBLE);
            holder.download_alreay_text.setText(R.string.waitdownload);
            holder.download_progress_layout.setVisibility(View.GONE);
            holder.download_btn_img.setImageResource(R.mipmap.stop_btn_img);
            convertView.setOnClickListener(new onlineVideoPlayerListener(entity));
        } else if (iDownloadState == DownloadManager2.DOWNLOAD_STATE_FINISH) { //下载完成期

            // A finished file has no download button, and a tap on the row plays the local copy
            // named by getLocalname().
            holder.download_btn_img.setVisibility(View.GONE);
            holder.download_alreay_text.setVisibility(View.VISIBLE);
            holder.download_alreay_text.setText(R.string.alreadydownload);
            holder.download_progress_layout.setVisibility(View.GONE);
            convertView.setOnClickListener(new videoPlayerListener(entity.getLocalname()));
        }

        // A new listener is attached on every bind, so it always carries the current entity,
        // holder and position.
        holder.download_btn_img.setOnClickListener(new downloadBtnOnClickListener(entity, holder, position));

        // This runs after the state branches and overrides their button visibility. Select mode
        // shows the mark and hides the button; otherwise the button is hidden only for finished
        // files.
        if (entity.isSelectMode()) {
            holder.select_img.setVisibility(View.VISIBLE);
            holder.download_btn_img.setVisibility(View.GONE);

        } else {
            holder.select_img.setVisibility(View.GONE);
            if (iDownloadState == DownloadManager2.DOWNLOAD_STATE_FINISH) {
                holder.download_btn_img.setVisibility(View.GONE);
            } else{
                holder.download_btn_img.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Patches one row in place when its position is between the first and last visible positions.
     * An off-screen row is left alone and picks up the new state on its next getView.
     * getChildAt(index - first) turns the adapter position into a child index; for example, with
     * the first visible row at 10, row 12 is child 2.
     */
    private void updateView(int index) {
        int visiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        if (index>=visiblePosition && index<=lastVisiblePosition) {
            View view = listView.getChildAt(index - visiblePosition);
            SDCardFileEntity entity = listViewdatas.get(index);
            ViewHolder holder = (ViewHolder) view.getTag();

            int iDownloadState = entity.getDownloadStatus();//0:未下载，1:次文件已选中，2:下载中,3:下载完成
            if (iDownloadState == DownloadManager2.DOWNLOAD_STATE_NORMAL) {  // 未下载
                holder.download_btn_img.setImageResource(R.mipmap.doanload_btn);
                holder.download_alreay_text.setVisibility(View.VISIBLE);
                holder.download_alreay_text.setText(R.string.undownload);
                holder.download_progress_layout.setVisibility(View.GONE);
                holder.download_progressbar.setProgress(entity.getDownProgress());
                view.setOnClickListener(new onlineVideoPlayerListener(entity));
            } else if (iDownloadState == DownloadManager2.DOWNLOAD_STATE_DOWNLOADING) {   // 下载中
                holder.download_progress_layout.setVisibility(View.VISIBLE);
                holder.download_alreay_text.setVisibility(View.GONE);
                holder.download_progress_text.setText(entity.getDownProgress() + "%");
                holder.download_progressbar.setProgress(entity.getDownProgress());
                view.setOnClickListener(new onlineVideoPlayerListener(entity));
            } else if (iDownloadState == DownloadManager2.DOWNLOAD_STATE_FINISH) { //下载完成期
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
    }
    /**
     * Cached child views of one row, kept in the row's tag between binds.
     */
    class ViewHolder {
        public ImageView file_thumb_img;
        public TextView nameText;
        public TextView timeText;
        public TextView sizeText;
        public ImageView tag_image;
        public String fileUrl;
        public ImageView download_btn_img;//下载按钮
        public TextView download_alreay_text;
        public LinearLayout download_progress_layout;
        public ProgressBar download_progressbar;
        public TextView download_progress_text;
        public ImageView select_img;//选中图片
        public SDCardFileEntity entity;//the entity the row is bound to now
    }

    /**
     * Fades an image in only the first time its URI finishes loading. The URI list is static and
     * synchronized, so it is shared by every instance and thread, and later loads of the same URI
     * appear without the animation.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * Download button per state. NORMAL queues the file, DOWNLOADING asks the manager to stop the
     * current download, and WAITING puts the row back to NORMAL and removes it from the queue.
     * Other states do nothing.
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
        public void onClick(View v)
        {
            int iHolderDownloadStatus = entity.getDownloadStatus();
            if(iHolderDownloadStatus == DownloadManager2.DOWNLOAD_STATE_NORMAL) {
                // Because the ID equals the position, the stopDownload(position) call in the
                // WAITING branch names the same download.
                entity.setId(position);//将position设置给item的ID
                entity.setDownloadStatus(DownloadManager2.DOWNLOAD_STATE_WAITING);
                DownloadFile file = new DownloadFile();
                file.filename = entity.getName();
                file.downloadID = entity.getId();
                file.downloadState = DownloadManager2.DOWNLOAD_STATE_WAITING;
                file.downloadSize = entity.getDownProgress();
                file.totalSize = Integer.valueOf(entity.getSize());
                file.filepath = entity.getPath();
                file.timecode = entity.getTimecode();
                // The holder is updated directly instead of redrawing the list; the visibility of
                // the status text is not changed here.
                holder.download_alreay_text.setText(R.string.waitdownload);
                holder.download_btn_img.setImageResource(R.mipmap.stop_btn_img);
                mDownloadManager.startDownload(file);
            } else if(iHolderDownloadStatus == DownloadManager2.DOWNLOAD_STATE_DOWNLOADING) {
                // The entity's status is not changed here. The row changes only when a later
                // status message reaches mHandler.
                mDownloadManager.stopIngDownload();
            } else if(iHolderDownloadStatus == DownloadManager2.DOWNLOAD_STATE_WAITING) {
                entity.setDownloadStatus(DownloadManager2.DOWNLOAD_STATE_NORMAL);
                holder.download_alreay_text.setText(R.string.undownload);
                holder.download_btn_img.setImageResource(R.mipmap.doanload_btn);
                // The position captured at bind time is used as the download ID to remove.
                mDownloadManager.stopDownload(position);
            }
        }
    }

    /**
     * Streams the file from the device with the system player. This happens only for the webvision
     * OEM with g_bNeedOnlinePlayback set; otherwise the tap does nothing.
     */
    class onlineVideoPlayerListener implements View.OnClickListener {
        SDCardFileEntity entity;

        public onlineVideoPlayerListener(SDCardFileEntity entity) {
            this.entity = entity;
        }

        public void onClick(View v) {
            if (Utils.g_current_oem ==Utils.g_oem_webvision && Utils.g_bNeedOnlinePlayback) {
                String path = entity.getPath();
                if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
                    // The host comes from the system property roadgid.address.mstar, with the
                    // literal default used when it is unset. The device path is appended as is.
                    String strUrl = String.format("http://%s%s", System.getProperty("roadgid.address.mstar", "192.72.1.1"), path);
                    Utils.playOnlineVideoBySystem(strUrl, context.view.getContext());
                } else if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
                    // Same trimming as for the thumbnail URL: the first three characters are
                    // dropped and backslashes become slashes.
                    String fileName = path.substring(3, path.length());
                    fileName = fileName.replace("\\", "/");
                    String url = HttpUtils.downLoadVideoFile.replace(
                            "FileNameXXX",
                            fileName
                    );
                    Utils.playOnlineVideoBySystem(url, context.view.getContext());
                } else if (Utils.g_deviceType == Utils.LuDeviceType_hisi) {
                    Utils.playOnlineVideoBySystem(LuHisiDataCenter.getDownloadUrlFromFileName(path), context.view.getContext());
                } else if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
                    // The host comes from roadgid.address.jieli, with its default used when unset,
                    // and the port is fixed at 8080.
                    Utils.playOnlineVideoBySystem(
                            LuJieLiDataCenter.formatUrl(System.getProperty("roadgid.address.jieli", "192.168.1.1"), 8080, path),
                                context.view.getContext());
                }
            }
        }
    }

    /**
     * Plays the downloaded copy stored under FileUtil.VIDEO_FILE_PATH. Files for which supportGPS
     * is true open in PlayBackActivity with enterType 1; others go to the system player.
     */
    class videoPlayerListener implements View.OnClickListener {
        String filename;

        public videoPlayerListener(String filename) {
            this.filename = filename;
        }

        public void onClick(View v) {
            // filename is the local name saved when the download finished, so it is joined
            // straight onto the directory path.
            String localname = FileUtil.VIDEO_FILE_PATH + filename;
            if (SDCardFileEntity.supportGPS(filename)) {
                Intent vedio_intent = new Intent(context.getActivity(), PlayBackActivity.class);
                vedio_intent.putExtra("vedioPath", localname);
                vedio_intent.putExtra("vedioName", filename);
                vedio_intent.putExtra("Filename",filename);
                //从文件管理收看
                vedio_intent.putExtra("enterType", 1);
                context.startActivity(vedio_intent);
            } else {
                Utils.playVideoBySystem(localname, context.view.getContext());
            }
        }
    }

}
