package com.garretro.roadgid.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garretro.roadgid.R;
import com.garretro.roadgid.adapter.GraphicListAdapter;
import com.garretro.roadgid.util.HttpUtils;
import com.garretro.roadgid.util.ScreenUtil;
import com.garretro.roadgid.util.Utils;
import com.garretro.roadgid.util.hisi.LuHisiDeviceParamModel;
import com.garretro.roadgid.view.TitleBarView;
import com.garretro.roadgid.view.xToast;
import com.garretro.roadgid.vo.GraphicItem;

import java.util.ArrayList;
import java.util.List;

import x1.Studio.Xml.ParseXml;

/**
 * The four choice screens of DeviceSettingActivity share this: the options of the connected family
 * with the one named in the "fenbianlv" extra marked; a tap sends the chosen option to the camera
 * and closes the screen. A device disconnect closes it with RESULT_CODE (status 3) or
 * RESULT_CODE_2 (heartbeat lost), which DeviceSettingActivity takes as a disconnect.
 */
public abstract class DeviceChoiceActivity extends BaseActivity {

	/**
	 * These must match the codes DeviceSettingActivity checks.
	 */
	final int RESULT_CODE = 10439581;
	final int RESULT_CODE_2 = 10439582;

	/**
	 * Set in onCreate before any tap, so send can index it by list position.
	 */
	List<GraphicItem> items;

	/** The title of the screen. */
	abstract int titleId();

	/** The options of the connected family. */
	abstract List<GraphicItem> options();

	/** Sends the option at this position to the camera (off the UI thread); 0 = done. */
	abstract int send(int position);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.translucentStatusBar(this, true);
		setContentView(R.layout.device_setting_choice);

		TitleBarView titleBar = findViewById(R.id.title_bar);
		titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
		titleBar.setTitleText(titleId());
		titleBar.setBtnLeftImage(R.mipmap.back_cicle);
		titleBar.setTitleTopMaging(ScreenUtil.getStatusBarHeight(this));
		titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		String current = getIntent().getStringExtra("fenbianlv");
		items = options();
		for (GraphicItem item : items) {
			// With no extra or no matching name, no option is marked.
			item.setSelect(item.getName().equals(current));
		}
		ListView list = findViewById(R.id.choice_list);
		list.setAdapter(new GraphicListAdapter(this, items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// send does network work, so it runs on its own thread; the result is shown back
				// on the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						final int ret = send(position);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Only 0 closes the screen; any other value keeps it open for
								// another try.
								if (ret == 0) {
									xToast.makeText(DeviceChoiceActivity.this, R.string.tip_setting_success).show();
									finish();
								} else {
									xToast.makeText(DeviceChoiceActivity.this, R.string.tip_setting_fail).show();
								}
							}
						});
					}
				}).start();
			}
		});
	}

	@Override
	public void doAction(int what) {
		// 3 is a status the camera sends; 6 is the lost heartbeat from BaseActivity.
		if (what == 3 || what == 6) {
			setResult(what == 3 ? RESULT_CODE : RESULT_CODE_2);
			finish();
		}
	}

	/** An nvt set command with the option's id as its parameter; the reply's status, 0 = done. */
	static int sendNvt(String url, GraphicItem item) {
		// The id is appended to the URL as it is, so url must end just where the value goes.
		return new ParseXml().readStringXmlOut(HttpUtils.submitGetData(url + item.getId()));
	}

	/**
	 * The options of a hisi setting, their ids being the positions; none while DeviceSettingActivity
	 * has not read the setting yet.
	 */
	static List<GraphicItem> hisiOptions(LuHisiDeviceParamModel model) {
		List<GraphicItem> list = new ArrayList<GraphicItem>();
		// A null model gives an empty list. Each option's id is its index, and send uses that
		// index to pick the device value from capabilityArr.
		for (int i = 0; model != null && i < model.localCapabilityArr.size(); i++) {
			list.add(new GraphicItem("" + i, model.localCapabilityArr.get(i), false));
		}
		return list;
	}
}
