/*
 * Sends the chosen G-sensor level to the connected camera, picking the command by the family in
 * Utils.g_deviceType; hisi builds its options from the capability model, and the other families
 * share one list.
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
 * G-sensor sensitivity: off, low, medium, high.
 */
public class DeviceHighSettingGsensor extends DeviceChoiceActivity {

	@Override
	int titleId() {
		return R.string.dev_setting_gsensor;
	}

	@Override
	List<GraphicItem> options() {
		if (Utils.g_deviceType == Utils.LuDeviceType_hisi)
			return hisiOptions(Commend.gsensorModel);
		return Commend.HS_Gsensor;
	}

	@Override
	int send(int position) {
		GraphicItem item = items.get(position);
		if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
			return sendNvt(HttpUtils.SetGSensor, item);
		} else if (Utils.g_deviceType == Utils.LuDeviceType_hisi) {
			// position is used directly as an index into capabilityArr, so the hisi list from
			// options() must line up with it entry for entry.
			return LuHisiDataCenter.setCommParameter(null, "GSR_SENSITIVITY", Commend.gsensorModel.capabilityArr.get(position));
		} else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
			// The item id must parse as an integer, since mstar takes the level as a number.
			return LuMstarDataCenter.changeGSensorLevel(Integer.valueOf(item.getId()));
		} else if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
			LuJieLiDataCenter.shareInstance().setParamForTopic("GRA_SEN", "gra", item.getId());
			// The jieli call gives back no result here, so 0 is returned whatever the camera does.
			return 0;
		}
		return -1;
	}
}
