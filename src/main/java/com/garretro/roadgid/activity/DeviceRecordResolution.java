/*
 * Sends the chosen video size to an nvt or jieli camera; jieli needs a width and a height, so the
 * option name is mapped to them.
 */
package com.garretro.roadgid.activity;

import com.garretro.roadgid.R;
import com.garretro.roadgid.util.Commend;
import com.garretro.roadgid.util.HttpUtils;
import com.garretro.roadgid.util.Utils;
import com.garretro.roadgid.util.jieli.LuJieLiDataCenter;
import com.garretro.roadgid.vo.GraphicItem;

import java.util.Arrays;
import java.util.List;

/**
 * Record resolution (nvt and jieli; the other families have no setter for it).
 */
public class DeviceRecordResolution extends DeviceChoiceActivity {

	@Override
	int titleId() {
		return R.string.dev_setting_record_resolution;
	}

	@Override
	List<GraphicItem> options() {
		return Commend.recordResolutiondatalist;
	}

	@Override
	int send(int position) {
		GraphicItem item = items.get(position);
		if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
			return sendNvt(HttpUtils.SetRecordSize, item);
		} else if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
			// The sizes DeviceSettingActivity reads back from VIDEO_PARAM w and h.
			String w = null, h = null;
			// Matched by display name: "1080p" gives w 1920 and h 1080, and both are sent together
			// under VIDEO_PARAM.
			if (item.getName().equals("720p")) {
				w = "1280"; h = "720";
			} else if (item.getName().equals("1080p")) {
				w = "1920"; h = "1080";
			} else if (item.getName().equals("480p")) {
				w = "640"; h = "480";
			}
			// A name outside the three known sizes sends nothing and gives -1.
			if (w == null)
				return -1;
			LuJieLiDataCenter.shareInstance().setParamsForTopic("VIDEO_PARAM", Arrays.asList("w", "h"), Arrays.asList(w, h));
			return 0;
		}
		return -1;
	}
}
