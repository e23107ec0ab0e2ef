/*
 * Sends the chosen photo size from one fixed option list to an nvt or jieli camera; any other
 * family gets -1 and nothing is sent.
 */
package com.garretro.roadgid.activity;

import com.garretro.roadgid.R;
import com.garretro.roadgid.util.Commend;
import com.garretro.roadgid.util.HttpUtils;
import com.garretro.roadgid.util.Utils;
import com.garretro.roadgid.util.jieli.LuJieLiDataCenter;
import com.garretro.roadgid.vo.GraphicItem;

import java.util.List;

/**
 * Photo resolution (nvt and jieli; the other families have no setter for it).
 */
public class DevicePhotoResolution extends DeviceChoiceActivity {

	@Override
	int titleId() {
		return R.string.dev_setting_photo_resolution;
	}

	@Override
	List<GraphicItem> options() {
		return Commend.photoResolutiondataList;
	}

	@Override
	int send(int position) {
		GraphicItem item = items.get(position);
		if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
			return sendNvt(HttpUtils.SetCaptureSize, item);
		} else if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
			// The item id goes out unchanged as the jieli qua value, and 0 means only that the
			// call was made.
			LuJieLiDataCenter.shareInstance().setParamForTopic("PHOTO_QUALITY", "qua", item.getId());
			return 0;
		}
		return -1;
	}
}
