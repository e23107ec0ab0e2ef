/*
 * Shows a list of AlbumDate groups in a RecyclerView through AlbumRecyclerViewListAdapter and
 * switches them between normal, selection, select-all and cleared states. Each mode method
 * rewrites the is_show and is_select flags of every group and its AlbumItems in place, on the same
 * albumDates list the adapter was given, then calls notifyDataSetChanged. Select-all and cancel
 * also send message 5 to topHandler. mAdapter is set only in onActivityCreated, after onCreateView
 * has built the view, so the mode methods and notifyUpdate must not run before it.
 */
package com.garretro.roadgid.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.garretro.roadgid.R;
import com.garretro.roadgid.adapter.AlbumRecyclerViewListAdapter;
import com.garretro.roadgid.vo.AlbumDate;

import java.util.ArrayList;

@SuppressWarnings("all")
public class AlbumFileFrag extends Fragment {
    public View view;
    public ArrayList<AlbumDate> albumDates;
    private int dataType;
    private AlbumRecyclerViewListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;

    public AlbumFileFrag(ArrayList<AlbumDate> albumDates, int dataType, Handler topHandler){
        this.albumDates = albumDates;
        this.dataType = dataType;
        this.topHandler = topHandler;
    }

    private Handler topHandler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.viewpage_localfile, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mRecyclerView = view.findViewById(R.id.recyclerview_list);

        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Turning off change animations and zeroing their duration makes the full-list
        // notifications from the mode methods redraw rows in place, with no crossfade.
        mRecyclerView.getItemAnimator().setChangeDuration(0);

        loadDateUI();
    }

    private void loadDateUI(){
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Tells the RecyclerView that adapter changes never alter its own size, so it can skip
        // relaying itself out on updates.
        mRecyclerView.setHasFixedSize(true);

        mAdapter = new AlbumRecyclerViewListAdapter(getActivity(), dataType, albumDates, topHandler);


        mRecyclerView.setAdapter(mAdapter);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

    }

    /**
     * Shows selection controls on every group and item and clears each item's selection; group
     * is_select flags are left as they were.
     */
    public void setSelectMode() {
        for (int j = 0; j < albumDates.size(); j++) {
            albumDates.get(j).setIs_show(true);
            for (int k = 0; k < albumDates.get(j).getAlbumItems().size(); k++) {
                albumDates.get(j).getAlbumItems().get(k).setIs_show(true);
                albumDates.get(j).getAlbumItems().get(k).setIs_select(false);
            }
        }

        mAdapter.notifyDataSetChanged();

    }

    /**
     * Hides the selection controls and clears each item's selection; as in setSelectMode, group
     * is_select flags are not reset.
     */
    public void setNomalMode() {
        for (int j = 0; j < albumDates.size(); j++) {
            albumDates.get(j).setIs_show(false);
            for (int k = 0; k < albumDates.get(j).getAlbumItems().size(); k++) {
                albumDates.get(j).getAlbumItems().get(k).setIs_show(false);
                albumDates.get(j).getAlbumItems().get(k).setIs_select(false);
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    public void setSelectAll() {
        for (int j = 0; j < albumDates.size(); j++) {
            albumDates.get(j).setIs_show(true);
            albumDates.get(j).setIs_select(true);
            for (int k = 0; k < albumDates.get(j).getAlbumItems().size(); k++) {
                albumDates.get(j).getAlbumItems().get(k).setIs_show(true);
                albumDates.get(j).getAlbumItems().get(k).setIs_select(true);
            }
        }

        // Sent after the flags are set and before the adapter is notified; with an empty
        // albumDates, only the message and the notification happen.
        topHandler.sendEmptyMessage(5);
        mAdapter.notifyDataSetChanged();

    }

    public void setSelectCancel() {

        for (int j = 0; j < albumDates.size(); j++) {
            albumDates.get(j).setIs_show(true);
            albumDates.get(j).setIs_select(false);
            for (int k = 0; k < albumDates.get(j).getAlbumItems().size(); k++) {
                albumDates.get(j).getAlbumItems().get(k).setIs_show(true);
                albumDates.get(j).getAlbumItems().get(k).setIs_select(false);
            }
        }

        topHandler.sendEmptyMessage(5);
        mAdapter.notifyDataSetChanged();

    }

    public void notifyUpdate() {
        mAdapter.notifyDataSetChanged();
        // data type 0 gets a freshly built adapter
        if (dataType == 0) {
            mAdapter = new AlbumRecyclerViewListAdapter(getActivity(), dataType, albumDates, topHandler);


            // setAdapter drops the views bound by the previous adapter, so every row is rebound
            // from albumDates. For any other dataType, only the earlier notification applies.
            mRecyclerView.setAdapter(mAdapter);
        }
    }

}
