/*
 * Feeds the left bar's list from a shared list of GraphicItem, building a leftbar_item_list row
 * per entry with its name and a checkbox image, full when the item is selected and grey empty
 * otherwise. Because the list is kept by reference, toggling an item's selection and then calling
 * notifyDataSetChanged redraws its box.
 */
package com.garretro.roadgid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretro.roadgid.R;
import com.garretro.roadgid.vo.GraphicItem;

import java.util.List;

public class LeftBarListAdapter extends BaseAdapter {

	LayoutInflater inflater;
	List<GraphicItem> list;

	public LeftBarListAdapter(Context context, List<GraphicItem> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the index itself, not the GraphicItem.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.leftbar_item_list, null);// 因为getView()返回的对象，adapter会自动赋给ListView

		GraphicItem item = list.get(position);
		TextView text = (TextView) convertView
				.findViewById(R.id.leftbar_item_text);
		text.setText(item.getName());

		ImageView img = (ImageView) convertView
				.findViewById(R.id.leftbar_item_img);
		if (item.isSelect()) {
			img.setImageResource(R.mipmap.comm_img_checkbox_full);
		} else {
			img.setImageResource(R.mipmap.comm_img_checkbox_empty_gray);
		}
		return convertView;
	}
}
