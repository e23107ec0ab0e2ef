/*
 * Sends the chosen loop-recording length to the connected camera by family; hisi takes its options
 * and values from its capability model, while the other families share one list.
 */
package com.garretro.roadgid.activity;

import com.garretro.roadgid.R;
import com.garretro.roadgid.util.Commend;
import com.garretro.roadgid.util.HttpUtils;
import com.garretro.roadgid.util.Utils;
import com.garretro.roadgid.util.hisi.LuHisiDataCenter;
import com.garretro.roadgid.util.jieli.LuJieLiDataCenter;
import com.garretro.roadgid.util.mstar.LuMstarDataCenter;
import com.garretro.roadgid.vo.GraphicItem;

import java.util.List;

/**
 * Loop recording: the length of each recorded segment.
 */
public class DeviceRecordCycle extends DeviceChoiceActivity {

	/** jieli "cyc" values of the options 0..3 (off, 1, 3, 5 minutes). */
	private static final String[] JIELI_CYC = {"0", "1", "3", "5"};

	@Override
	int titleId() {
		return R.string.dev_setting_cycle;
	}

	@Override
	List<GraphicItem> options() {
		if (Utils.g_deviceType == Utils.LuDeviceType_hisi)
			return hisiOptions(Commend.cycleModel);
		return Commend.cycleRecord;
	}

	@Override
	int send(int position) {
		GraphicItem item = items.get(position);
		if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
			return sendNvt(HttpUtils.SetCyclicRecord, item);
		} else if (Utils.g_deviceType == Utils.LuDeviceType_hisi) {
			// As with the other hisi settings, position is an index into capabilityArr and must
			// match the hisi option order.
			return LuHisiDataCenter.setParameter(null, "NORM_REC", "Rec_Split_Time", Commend.cycleModel.capabilityArr.get(position));
		} else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
			return LuMstarDataCenter.changeCycleRecord(Integer.valueOf(item.getId()));
		} else if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
			// The item id picks the jieli value: id "2" gives JIELI_CYC[2] = "3", and an id that
			// is outside 0..3 or is not a number throws.
			LuJieLiDataCenter.shareInstance().setParamForTopic("VIDEO_LOOP", "cyc", JIELI_CYC[Integer.valueOf(item.getId())]);
			return 0;
		}
		// Families with no branch, including none, get -1.
		return -1;
	}
}
