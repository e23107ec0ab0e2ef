/*
 * Drives a settings list whose rows come from LuSettingItem entries, picking a layout by each
 * entry's celltype and leaving holder creation and binding to a LuSettingAdapterCallback.
 * setDataList loads the rows and setInterface installs the callback. getView then inflates a row
 * once, stores the callback's holder in the view's tag and passes that holder back on every later
 * bind, including for recycled views.
 */
package com.garretro.roadgid.adapter.lusetting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garretro.roadgid.R;

import java.util.ArrayList;
import java.util.List;

public class LuSettingAdapter extends BaseAdapter {

    /**
     * createHolder runs only when a row view is first inflated. updateHolder runs on every getView
     * with whatever holder the tag held, which is null if no callback was set when the row was
     * inflated.
     */
    public interface LuSettingAdapterCallback {
        Object createHolder(int nIndex, View convertView);
        void updateHolder(int nIndex, Object holder);
    }

    public final String TAG = getClass().getName();
    public Context m_context = null;

    private LayoutInflater inflater = null;
    private final List<LuSettingItem> mDataList = new ArrayList<>();     //数据源
    private LuSettingAdapterCallback mInterface = null;

    //构造函数
    public LuSettingAdapter(Context context) {
        super();
        // With a null context inflater stays null and getView fails on the first inflate.
        if (context == null) {
            return;
        }
        this.m_context = context;
        this.inflater = LayoutInflater.from(context);  //导入布局
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int i) {
        if (i < 0 || i >= mDataList.size()) {
            return null;
        }
        return mDataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs each getItemViewType result to be below this count, so every celltype
        // must lie from 0 to 12; the value 13 itself is the count, not a row type.
        return LuSettingItem.LuSettingItemType_max;
    }

    @Override
    public int getItemViewType(int position) {
        return mDataList.get(position).celltype;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object holder = null;

        final LuSettingItem item = mDataList.get(position);
        // A recycled view comes from the same view type as this position, so its tagged holder
        // matches this item's layout.
        if (convertView != null) {
            holder = convertView.getTag();
        } else {
            if (item.celltype == LuSettingItem.LuSettingItemType_general) {
                convertView = inflater.inflate(R.layout.view_lu_general_listview_item, null);
            } else if(item.celltype == LuSettingItem.LuSettingItemType_split){
                convertView = inflater.inflate(R.layout.view_lu_listview_split_item, null);
            } else if (item.celltype == LuSettingItem.LuSettingItemType_check) {
                convertView = inflater.inflate(R.layout.view_lu_checker_listview_item, null);
            }
            if (convertView != null) {
                if (mInterface != null) {
                    holder = mInterface.createHolder(position, convertView);
                }
                if (holder != null) {
                    convertView.setTag(holder);
                }
            }
        }
        if(mInterface != null){
            mInterface.updateHolder(position, holder);
        }

        return convertView;
    }

    public void setDataList(List<LuSettingItem> data) {
        mDataList.clear();
        if (data != null) {
            mDataList.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setInterface(LuSettingAdapterCallback listener) {
        mInterface = listener;
    }
}
