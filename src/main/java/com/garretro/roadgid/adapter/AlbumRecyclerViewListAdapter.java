/*
 * Shows one row per date group of local album files: a date label, a select toggle and a nested
 * three-column grid filled by AlbumRecyclerViewListItemAdapter. The index given at construction
 * picks pictures (0) or videos (any other value), and each grid receives it as 0 or 1. Each bind
 * wires fresh listeners that remember the row's position and holder. Tile taps open a viewer, or,
 * while the hosting LocalFileActivity has is_show_all set, recompute the group's selected state;
 * the toggle selects or clears a whole group. Both paths change the shared flags in dates and the
 * activity's is_select_all, then send message 5 to topHandler.
 */
package com.garretro.roadgid.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.garretro.roadgid.R;
import com.garretro.roadgid.activity.ImagePagerActivity;
import com.garretro.roadgid.activity.LocalFileActivity;
import com.garretro.roadgid.activity.PlayBackActivity;
import com.garretro.roadgid.util.LuLog;
import com.garretro.roadgid.util.Utils;
import com.garretro.roadgid.vo.AlbumDate;
import com.garretro.roadgid.vo.AlbumItem;
import com.garretro.roadgid.vo.SDCardFileEntity;

import java.util.ArrayList;

public class AlbumRecyclerViewListAdapter extends RecyclerView.Adapter<AlbumRecyclerViewListAdapter.ViewHolder> {

    /**
     * Must be a LocalFileActivity by the time any tile or toggle is clicked, because the listeners
     * cast it to read and write its flags; it also launches the viewer activities.
     */
    private Activity context;
    private int index;
    /**
     * Held by reference, not copied; the listeners change the AlbumDate and AlbumItem flags in it
     * in place, and getItemCount is its size.
     */
    private ArrayList<AlbumDate> dates;
    private Handler topHandler;
    /**
     * These two fields hold only the objects of the row bound most recently; each bind overwrites
     * them, so each listener keeps its own adapter reference instead of reading this field later.
     */
    private AlbumRecyclerViewListItemAdapter mAdapter;

    private GridLayoutManager mLayoutManager;

    public AlbumRecyclerViewListAdapter(Activity context, int index, ArrayList<AlbumDate> dates, Handler topHandler) {
        this.context = context;
        this.index = index;
        this.dates = dates;
        this.topHandler = topHandler;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewpage_localfile_listitem, parent, false);

        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Both branches set the same date text and toggle state: the toggle shows only when the
        // group's is_show is set, and its text follows is_select.
        if (index == 0) {
            holder.mTextViewDate.setText(dates.get(position).getDate());
            if (dates.get(position).is_show()) {
                holder.choiceBtn.setVisibility(View.VISIBLE);
                if (dates.get(position).is_select()) {
                    holder.choiceBtn.setText(context.getResources().getString(R.string.select_cancel));
                } else {
                    holder.choiceBtn.setText(context.getResources().getString(R.string.select));
                }
            } else {
                holder.choiceBtn.setVisibility(View.GONE);
            }
        } else {
            holder.mTextViewDate.setText(dates.get(position).getDate());
            if (dates.get(position).is_show()) {
                holder.choiceBtn.setVisibility(View.VISIBLE);
                if (dates.get(position).is_select()) {
                    holder.choiceBtn.setText(context.getResources().getString(R.string.select_cancel));
                } else {
                    holder.choiceBtn.setText(context.getResources().getString(R.string.select));
                }
            } else {
                holder.choiceBtn.setVisibility(View.GONE);
            }
        }
        // Holders are recycled, so the grid's layout manager is created only on a holder's first
        // bind and kept after that.
        if (holder.mRecyclerView.getLayoutManager() == null) {
            mLayoutManager = new GridLayoutManager(context, 3);
            holder.mRecyclerView.setLayoutManager(mLayoutManager);
        }

        // The next line's cast needs the grid's item animator to be a SimpleItemAnimator, as
        // RecyclerView's default DefaultItemAnimator is; with change animations off, the
        // notifyItemChanged calls after a group toggle redraw tiles without a cross-fade.
        holder.mRecyclerView.setHasFixedSize(true);

        ((SimpleItemAnimator) holder.mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // A recycled holder already carries a grid adapter; it is given this row's items rather
        // than replaced.
        mAdapter = (AlbumRecyclerViewListItemAdapter) holder.mRecyclerView.getAdapter();
        if (mAdapter == null) {
            mAdapter = new AlbumRecyclerViewListItemAdapter(context, dates.get(position).getAlbumItems(), index == 0 ? 0 : 1);
            holder.mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setDatas(dates.get(position).getAlbumItems());
        }

        // A new listener is made on each bind, so it holds the position this row had when it was
        // bound.
        SelectBtnOnClickListener selectBtnOnClickListener = new SelectBtnOnClickListener();
        holder.choiceBtn.setOnClickListener(selectBtnOnClickListener);
        selectBtnOnClickListener.setPosition(position);
        selectBtnOnClickListener.setHolder(holder);
        selectBtnOnClickListener.setItemAdapter(mAdapter);

        // This replaces any listener the reused grid adapter had, so taps are reported against
        // this row's group.
        PicOnItemClickListener picOnItemClickListener = new PicOnItemClickListener();
        mAdapter.setOnItemClickListener(picOnItemClickListener);
        picOnItemClickListener.setPosition(position);
        picOnItemClickListener.setViewHolder(holder);
    }

    //对图片item的点击监听
    private class PicOnItemClickListener implements AlbumRecyclerViewListItemAdapter.OnRecyclerViewItemClickListener {

        private ViewHolder mViewHolder;
        private int m_iPostion;

        private void setViewHolder(ViewHolder viewHolder) {
            mViewHolder = viewHolder;
        }

        private void setPosition(int postion) {
            m_iPostion = postion;
        }

        @Override
        public void onItemClick(View view, int childPosition) {
            if (index == 0) {
                if (!((LocalFileActivity) context).is_show_all) {
                    Intent intent = new Intent(context, ImagePagerActivity.class);
                    ArrayList<String> arrayList = new ArrayList<>();
                    // Flattens every group in order, so with groups of 3 and 2 pictures, the first
                    // picture of the second group lands at index 3.
                    for (int i = 0; i < dates.size(); i++) {
                        for (int u = 0; u < dates.get(i).getAlbumItems().size(); u++) {
                            arrayList.add("file://" + dates.get(i).getAlbumItems().get(u).getPath());
                        }
                    }
                    // putExtra takes a String array here, so the list is copied into one.
                    String[] urls = new String[arrayList.size()];
                    for (int uu = 0; uu < arrayList.size(); uu++) {
                        LuLog.i("RecycleAdapter", arrayList.get(uu));
                        urls[uu] = arrayList.get(uu);
                    }
                    intent.putExtra("dataArray", urls);
                    // The pager opens on the tapped picture.
                    intent.putExtra("dataPosition", arrayList.indexOf("file://" + dates.get(m_iPostion).getAlbumItems().get(childPosition).getPath()));
                    context.startActivityForResult(intent, 110);
                } else {
                    // Recounts the group after the tile adapter has already flipped the tapped
                    // item; with 4 items all selected the group becomes selected, with 3 of 4 it
                    // does not. An empty group counts 0 == 0 and is marked selected.
                    int selectedCount = 0;
                    for (int m = 0; m < dates.get(m_iPostion).getAlbumItems().size(); m++) {
                        if (dates.get(m_iPostion).getAlbumItems().get(m).is_select()) {
                            selectedCount++;
                        }
                    }
                    if (selectedCount == dates.get(m_iPostion).getAlbumItems().size()) {
                        dates.get(m_iPostion).setIs_select(true);
                        setSelectAll(m_iPostion, mViewHolder);
                    } else {
                        dates.get(m_iPostion).setIs_select(false);
                        setSelectAll(m_iPostion, mViewHolder);
                    }
                    topHandler.sendEmptyMessage(5);
                }
            } else {
                // Any index other than 0 is the video case.
                if (!((LocalFileActivity) context).is_show_all) {
                    AlbumItem item = dates.get(m_iPostion).getAlbumItems().get(childPosition);
                    // The file name decides the player: names that supportGPS accepts open
                    // PlayBackActivity, others go to the system player.
                    if (SDCardFileEntity.supportGPS(item.getFile_name())) {
                        Intent intent = new Intent();
                        intent.putExtra("vedioPath", item.getPath());
                        // The title shown is the group's date, two spaces, then the item's time.
                        intent.putExtra("vedioName", dates.get(m_iPostion).getDate() + "  " + item.getTime());
                        intent.putExtra("Filename", item.getFile_name());
                        intent.setClass(context, PlayBackActivity.class);
                        context.startActivityForResult(intent, 220);
                    } else {
                        Utils.playVideoBySystem(item.getPath(), context);
                    }
                } else {
                    // Same recount as in the picture branch.
                    int selectedCount = 0;
                    for (int m = 0; m < dates.get(m_iPostion).getAlbumItems().size(); m++) {
                        if (dates.get(m_iPostion).getAlbumItems().get(m).is_select()) {
                            selectedCount++;
                        }
                    }
                    if (selectedCount == dates.get(m_iPostion).getAlbumItems().size()) {
                        dates.get(m_iPostion).setIs_select(true);
                        setSelectAll(m_iPostion, mViewHolder);
                    } else {
                        dates.get(m_iPostion).setIs_select(false);
                        setSelectAll(m_iPostion, mViewHolder);
                    }
                    topHandler.sendEmptyMessage(5);
                }
            }
        }
    }


    private class SelectBtnOnClickListener implements View.OnClickListener {

        private int m_iPostion;
        private ViewHolder m_viewHolder;
        private AlbumRecyclerViewListItemAdapter mAdapter;

        private void setPosition(int postion) {
            m_iPostion = postion;
        }

        private void setHolder(ViewHolder viewHolder) {
            m_viewHolder = viewHolder;
        }

        private void setItemAdapter(AlbumRecyclerViewListItemAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public void onClick(View view) {

            if (index == 0) {
                dates.get(m_iPostion).setIs_select(!dates.get(m_iPostion).is_select());
                int selectNum = 0;
                // selectNum counts every group, so is_select_all turns true, after the loop, when
                // every group is selected.
                for (int i = 0; i < dates.size(); i++) {
                    if (dates.get(i).is_select) {
                        selectNum++;
                    }
                    // Only the clicked group's items take on the group's flag; is_select_all is
                    // cleared inside the item loop, so it changes only when that group has at
                    // least one item.
                    if (m_iPostion == i) {
                        for (int y = 0; y < dates.get(i).getAlbumItems().size(); y++) {
                            if (!dates.get(i).is_select()) {
                                dates.get(i).getAlbumItems().get(y).setIs_select(false);
                                ((LocalFileActivity)context).is_select_all = false;
                            } else {
                                dates.get(i).getAlbumItems().get(y).setIs_select(true);
                            }
                        }
                    }
                }
                // For example, with 3 groups all selected, selectNum reaches 3 and is_select_all
                // becomes true.
                if (selectNum == dates.size()) {
                    ((LocalFileActivity)context).is_select_all = true;
                }
            } else {
                // The video branch also sets the toggle text right away; setSelectAll below writes
                // the same text again for both branches.
                dates.get(m_iPostion).setIs_select(!dates.get(m_iPostion).is_select());
                if (dates.get(m_iPostion).is_select()) {
                    m_viewHolder.choiceBtn.setText(context.getResources().getString(R.string.select_cancel));
                } else {
                    m_viewHolder.choiceBtn.setText(context.getResources().getString(R.string.select));
                }
                int selectNum = 0;
                for (int i = 0; i < dates.size(); i++) {
                    if (dates.get(i).is_select) {
                        selectNum++;
                    }
                    if (m_iPostion == i) {
                        for (int y = 0; y < dates.get(i).getAlbumItems().size(); y++) {
                            if (!dates.get(i).is_select()) {
                                dates.get(i).getAlbumItems().get(y).setIs_select(false);
                                ((LocalFileActivity)context).is_select_all = false;
                            } else {
                                dates.get(i).getAlbumItems().get(y).setIs_select(true);
                            }
                        }
                    }
                }
                if (selectNum == dates.size()) {
                    ((LocalFileActivity)context).is_select_all = true;
                }
            }
            // After refreshing the toggle, every tile in the group is notified so each redraws its
            // selection icon; mAdapter is the grid adapter captured when this row was bound.
            setSelectAll(m_iPostion, m_viewHolder);
            for (int u = 0; u < dates.get(m_iPostion).getAlbumItems().size(); u++) {
                mAdapter.notifyItemChanged(u);
            }
            topHandler.sendEmptyMessage(5);
        }
    }

    /**
     * Only refreshes the toggle's visibility and text from the group's is_show and is_select
     * flags; it changes no flags.
     */
    public void setSelectAll(int position,ViewHolder holder){
        if (dates.get(position).is_show()) {
            holder.choiceBtn.setVisibility(View.VISIBLE);
            if (dates.get(position).is_select()) {
                holder.choiceBtn.setText(context.getResources().getString(R.string.select_cancel));
            } else {
                holder.choiceBtn.setText(context.getResources().getString(R.string.select));
            }
        } else {
            holder.choiceBtn.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        return dates.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTextViewDate;
        CheckBox choiceBtn;
        RecyclerView mRecyclerView;

        public ViewHolder(View itemView) {
            super(itemView);
            // The spacing decoration is added once, in the holder's constructor, so recycled
            // holders do not stack extra spacing on each bind.
            mRecyclerView = itemView.findViewById(R.id.recyclerview_list_item);
            mTextViewDate = itemView.findViewById(R.id.album_list_text_date);
            choiceBtn = itemView.findViewById(R.id.hw_my_album_choice_btn);
            int spacing = context.getResources().getDimensionPixelSize(R.dimen.my_pic_item_distance);
            mRecyclerView.addItemDecoration(new MySpaceItemDecoration(spacing));


        }
    }
}
