/*
 * Feeds a list view from a caller-supplied list of GraphicItem, turning each entry into a
 * graphic_level_line row that shows the item's name and a checkbox image, full when the item is
 * selected and grey empty otherwise. The list is held by reference, so edits the caller makes to
 * it show up after notifyDataSetChanged.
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

public class GraphicListAdapter extends BaseAdapter {

	LayoutInflater inflater;

	List<GraphicItem> list;

	public GraphicListAdapter(Context context,
			List<GraphicItem> list) {

		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.graphic_level_line, null);
		GraphicItem levelItem = list.get(position);
		TextView text = (TextView) convertView
				.findViewById(R.id.dev_line_text);
		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.dev_choice_cb);
		text.setText(levelItem.getName());
		if (levelItem.isSelect()) {
			imageView.setImageResource(R.mipmap.comm_img_checkbox_full);
		} else {
			imageView.setImageResource(R.mipmap.comm_img_checkbox_empty_gray);
		}
		return convertView;
	}

}
