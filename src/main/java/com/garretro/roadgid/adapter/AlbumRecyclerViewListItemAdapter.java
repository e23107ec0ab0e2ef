/*
 * Fills one date group's grid with tiles showing a time, a Glide-loaded thumbnail and a selection
 * icon. Index 0 loads each item's path as a picture; any other value also shows the duration and
 * play button, and loads thumbPath when that file exists, otherwise the video path. A tile tap
 * first flips the item's is_select flag while the hosting LocalFileActivity has is_show_all set,
 * then forwards the tile's position to the listener from setOnItemClickListener, which the row
 * adapter replaces on each bind.
 */
package com.garretro.roadgid.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garretro.roadgid.R;
import com.garretro.roadgid.activity.LocalFileActivity;
import com.garretro.roadgid.util.HWUIUtils;
import com.garretro.roadgid.util.LuLog;
import com.garretro.roadgid.vo.AlbumItem;

import java.io.File;
import java.util.List;

public class AlbumRecyclerViewListItemAdapter extends RecyclerView.Adapter<AlbumRecyclerViewListItemAdapter.ViewHolder> {

    /**
     * Held by reference, so the row adapter and this adapter change the same AlbumItem objects.
     */
    private List<AlbumItem> mList;
    /**
     * Must be set before any tile is tapped, since the click handler calls it without a null
     * check.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    private int index;
    private Context context;


    AlbumRecyclerViewListItemAdapter(Context context, List<AlbumItem> albumItems, int index) {
        mList = albumItems;
        this.index = index;
        this.context = context;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * The list is replaced by reference and fully refreshed: items may have been deleted from it,
     * even from the very list shown, so its positions are not those the grid shows.
     */
    void setDatas(List<AlbumItem> albumItems) {
        mList = albumItems;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewpage_localfile_listitem_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mTextView.setText(mList.get(position).getTime());

        // Recycled holders may have shown the duration, so it is hidden first and only the video
        // branch shows it again.
        holder.videoTime.setVisibility(View.GONE);

        // The first tile gets a 5 dp left padding, converted to pixels; the others are set back to
        // 0 because holders are recycled.
        if (position == 0) {
            holder.item_rel.setPadding(HWUIUtils.dip2px(context, 5), 0, 0, 0);
        } else {
            holder.item_rel.setPadding(0, 0, 0, 0);
        }

        if (index == 0) {
            loadPictureThumbnail(holder, mList.get(position).getPath());
        } else {
            holder.playBtn.setVisibility(View.VISIBLE);
            holder.videoTime.setVisibility(View.VISIBLE);
            holder.videoTime.setText(mList.get(position).getTimeLeng());

            String pThumbPath = mList.get(position).thumbPath;

            // For example, when the thumbPath file is missing, Glide is given the video's own path
            // instead.
            File file = new File(pThumbPath);

            loadVideoThumbnail(holder, file.exists() ?  pThumbPath : mList.get(position).getPath());
        }

        // In select mode the selection icon replaces the play button, showing the selected or
        // unselected image from is_select.
        if (mList.get(position).is_show()) {
            holder.imageViewSelect.setVisibility(View.VISIBLE);
            holder.playBtn.setVisibility(View.GONE);
            if (mList.get(position).is_select()) {
                holder.imageViewSelect.setImageDrawable(context.getResources().getDrawable(R.mipmap.hw_my_album_select));
            } else {
                holder.imageViewSelect.setImageDrawable(context.getResources().getDrawable(R.mipmap.hw_my_album_select_un));
            }
        } else {
            holder.imageViewSelect.setVisibility(View.GONE);
        }

        // The position is read when the tap happens through getLayoutPosition, not captured at
        // bind time, so it follows later moves of the tile.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and icon change only while is_show_all is set; otherwise the tap is
                // just forwarded.
                if (mList.get(holder.getLayoutPosition()).is_select()) {
                    if (((LocalFileActivity)context).is_show_all) {
                        mList.get(holder.getLayoutPosition()).setIs_select(false);
                        holder.imageViewSelect.setImageDrawable(context.getResources().getDrawable(R.mipmap.hw_my_album_select_un));
                    }
                } else {
                    if (((LocalFileActivity)context).is_show_all) {
                        mList.get(holder.getLayoutPosition()).setIs_select(true);
                        holder.imageViewSelect.setImageDrawable(context.getResources().getDrawable(R.mipmap.hw_my_album_select));
                    }
                }
                mOnItemClickListener.onItemClick(v, holder.getLayoutPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView videoTime;
        TextView mTextView;
        ImageView imageViewThum;
        ImageView imageViewSelect;
        ImageView playBtn;
        RelativeLayout item_rel;

        public ViewHolder(View itemView) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.album_date);
            imageViewThum = itemView.findViewById(R.id.image_thum);
            imageViewSelect = itemView.findViewById(R.id.image_select);
            videoTime = itemView.findViewById(R.id.video_time);
            item_rel = itemView.findViewById(R.id.hw_my_album_recyclerview_list_item_rel);
            playBtn = itemView.findViewById(R.id.hw_image_play);
        }
    }

    /**
     * 显示图片缩略图
     */
    private void loadPictureThumbnail(ViewHolder holder, String picPath) {
        // Glide is asked to load only when the thumbnail view has no tag or its tag's string
        // differs from the path.
        if (holder == null) {
            return;
        }
        if (holder.imageViewThum.getTag() == null || !TextUtils.equals(holder.imageViewThum.getTag().toString(), picPath)) {
            Glide.with(context)
                    .load(picPath) //加载图片路径
                    .apply(new RequestOptions()
                            .placeholder(R.mipmap.news_bg)) //显示默认图片
                    .into(holder.imageViewThum); //要显示的imageview实例
        }
    }

    /**
     * 显示视频缩略图
     */
    private void loadVideoThumbnail(ViewHolder holder, String picPath) {
        if (holder == null) {
            return;
        }
        // Same tag check as for pictures; an exception while starting the load is logged and
        // leaves the current image in place.
        if (holder.imageViewThum.getTag() == null || !TextUtils.equals(holder.imageViewThum.getTag().toString(), picPath)) {
            try {
                Glide.with(context)
                        .load(picPath) //加载图片路径
                        .apply(new RequestOptions()
                                .placeholder(R.mipmap.news_bg)) //显示默认图片
                        .into(holder.imageViewThum); //要显示的imageview实例
            } catch (Exception e) {
                LuLog.d("preview", e.toString());
            }
        }
    }


    /**
     * 定义item点击监听器
     */
    interface OnRecyclerViewItemClickListener {
        /**
         * postion is the tile's position within this grid.
         */
        void onItemClick(View view, int postion);
    }
}
