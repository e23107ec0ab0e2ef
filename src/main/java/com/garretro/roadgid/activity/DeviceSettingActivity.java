/*
 * Shows and edits the settings of a connected camera, choosing one of four device families (nvt,
 * hisi, mstar, jieli) through Utils.g_deviceType. Every onResume starts getstatusThread, which
 * reads the state over HTTP XML for nvt or from LuHisiDataCenter and LuMstarDataCenter. For JieLi
 * it only requests topics, and the answers arrive later at LuGlobalBroadcastReceiver. User changes
 * come from onClick (sub-screens, format and reset dialogs) and onCheckedChanged (four switches),
 * run on worker threads, and report back through UIHandler messages or runOnUiThread. The shared
 * initChecked flag is raised whenever code, not the user, sets a switch, so that the device state
 * is not sent back as a command. Leaving goes through doBackAction, which unregisters the receiver
 * and may restart recording.
 */
package com.garretro.roadgid.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.garretro.roadgid.R;
import com.garretro.roadgid.util.Commend;
import com.garretro.roadgid.util.DownloadManager1;
import com.garretro.roadgid.util.DownloadManager2;
import com.garretro.roadgid.util.DownloadManager3;
import com.garretro.roadgid.util.DownloadManager4;
import com.garretro.roadgid.util.HttpUtils;
import com.garretro.roadgid.util.LuLog;
import com.garretro.roadgid.util.ScreenUtil;
import com.garretro.roadgid.util.Utils;
import com.garretro.roadgid.util.hisi.LuDeviceAttributeModel;
import com.garretro.roadgid.util.hisi.LuHisiDataCenter;
import com.garretro.roadgid.util.hisi.LuHisiDeviceParamModel;
import com.garretro.roadgid.util.hisi.LuSDInfoModel;
import com.garretro.roadgid.util.jieli.LuJieLiDataCenter;
import com.garretro.roadgid.util.mstar.LuMstarDataCenter;
import com.garretro.roadgid.view.CheckSwitchButton;
import com.garretro.roadgid.view.LoadingDialog;
import com.garretro.roadgid.view.TitleBarView;
import com.garretro.roadgid.view.xToast;
import com.garretro.roadgid.vo.GraphicItem;
import com.jieli.lib.dv.control.connect.response.SendResponse;

import java.util.Map;

import x1.Studio.Xml.ParseXml;

/**
 * The activity is its own click and checked-change listener, so one onClick switch serves every
 * tappable row and one onCheckedChanged serves all four switches; it also overrides doAction from
 * BaseActivity.
 */
public class DeviceSettingActivity extends BaseActivity  implements View.OnClickListener ,CompoundButton.OnCheckedChangeListener{
	
	/**
	 * All four sub-screens are started with this request code; onActivityResult reacts only to
	 * this code combined with one of the two result codes below.
	 */
	final int REQUEST_CODE = 1;
	final int RESULT_CODE = 10439581;
	final int RESULT_CODE_2 = 10439582;
	/**
	 * Used only as the log tag in LuGlobalBroadcastReceiver.
	 */
	private static final String TAG = "SettingActivity";

	/**
	 * title bar
	 */
	private TitleBarView titleBar;
	private RelativeLayout paizhao_fenbianlv_layout ,luxiang_fenbianlv_layout , xunhuanluying_layout, gsensor_layout;
	private TextView paizhao_fenbianlv_text ,xunhuanluying_text ,luxiang_fenbianlv_text,gsensor_text,tf_card_total_text ,tf_card_free_text ,geshihua_layout;
	private TextView resumeSetting_layout ;
	private CheckSwitchButton yidongzence_CheckSwith,wdr_switch,shuiying_CheckSwith,yinping_CheckSwith;
	/**
	 * While true, onCheckedChanged ignores every event. Each programmatic setChecked in this class
	 * is wrapped in true/false so that mirroring device state or undoing a failed change does not
	 * send a command. All writes happen on the UI thread.
	 */
	private boolean initChecked=false;
	private TextView versionid_des_text;
	private LoadingDialog loadingDialog=null;

	private Context context;
	private UIHandler handler;
	/**
	 * Read from the launching intent; when true, leaving through doBackAction sends the family's
	 * start-record command.
	 */
	private boolean isRecord = false;
	private String devicename;
	/**
	 * Created and registered only for JieLi devices and null for the others; each unregister call
	 * in this class is also limited to JieLi.
	 */
	private LuGlobalBroadcastReceiver mGlobalReceiver = null;
	private boolean isLoadingJieliParam = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Utils.translucentStatusBar(this, true);
			this.context = this;
			//This hides the keyboard at the start of the App..
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			setContentView(R.layout.device_setting);
			Intent intent = this.getIntent();
			// Defaults to false when the caller passed no "isRecord" extra.
			isRecord = intent.getBooleanExtra("isRecord", false);
			initViews();
			initTitleBar();
			// Built with the no-argument constructor on the main thread, so it binds to the main
			// looper and its handleMessage can touch views while worker threads post to it.
			handler = new UIHandler();

			//接收杰理参数广播
		if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {

			// JieLi values are not returned by getstatusThread but arrive as broadcasts, so the
			// receiver has to be registered here before onResume asks for the topics.
			Commend.initJL();
			mGlobalReceiver = new LuGlobalBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter(LuJieLiDataCenter.g_jieliParamBroadcast);
			// The flags overload of registerReceiver exists from API 26 on; older versions fall
			// back to the two-argument form.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				this.registerReceiver(mGlobalReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				this.registerReceiver(mGlobalReceiver, intentFilter);
			}

		} else {

			Commend.init(this);
		}

		String ver_name = Utils.getVersionName(this);
		LuLog.i("setting","versionname:"+ver_name);
		//设置apk版本
		TextView apkversion = this.findViewById(R.id.appversion_des_text);
		apkversion.setText(ver_name);
		
		// Rows for features a family does not expose are hidden. JieLi shows its firmware version
		// straight from the data center instead of waiting for the status thread.
		if(Utils.g_deviceType == Utils.LuDeviceType_hisi){
			this.findViewById(R.id.yidongzence_layout).setVisibility(View.GONE);
			this.findViewById(R.id.yinping_layout).setVisibility(View.GONE);
			this.findViewById(R.id.wdr_layout).setVisibility(View.GONE);
		}else if(Utils.g_deviceType == Utils.LuDeviceType_jieli) {
			this.findViewById(R.id.yidongzence_layout).setVisibility(View.GONE);
			this.findViewById(R.id.wdr_layout).setVisibility(View.GONE);
			versionid_des_text.setText( LuJieLiDataCenter.shareInstance().getFirmwareVersion());

		}

		// These OEM rules run after the family rules and only hide rows, so a row hidden above
		// stays hidden. Every OEM except aguri loses the luxiang_fenbianlv row, and fujida loses
		// WDR for every family.
		if(Utils.g_current_oem==Utils.g_oem_aguri)//该OEM只隐藏移动侦测功能
			this.findViewById(R.id.yidongzence_layout).setVisibility(View.GONE);
		else//其他OEM只隐藏录像分辨率
			luxiang_fenbianlv_layout.setVisibility(View.GONE);
		if(Utils.g_current_oem==Utils.g_oem_fujida)//该OEM隐藏WDR
			this.findViewById(R.id.wdr_layout).setVisibility(View.GONE);
		// One dialog is shared by the format and switch paths. It is closed by UIHandler codes 2,
		// 3 and 6, by the hisi and mstar worker callbacks, and by the JieLi FORMAT broadcast.
		loadingDialog=new LoadingDialog(context, R.layout.dialog_loading);

		// Turns the bottom system inset into the scroll view's bottom margin so the last rows stay
		// above the navigation bar; for example, an inset of 126 px gives margins (0, 0, 0, 126).
		ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), new OnApplyWindowInsetsListener() {
			@Override
			public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
				// 获取导航栏高度（底部）
				int bottomInset = insets.getSystemWindowInsetBottom();

				// 获取状态栏高度（顶部）
				int topInset = insets.getSystemWindowInsetTop();

				// 添加日志，监控偏移值
				LuLog.d("MainMenu", "WindowInsets - 底部偏移: " + bottomInset + ", 顶部偏移: " + topInset);

				// 动态调整底部布局的 margin，避开导航栏
				ScrollView scrollView = findViewById(R.id.table_list_scorll);
				// The cast holds only while the scroll view's parent in device_setting is a
				// RelativeLayout.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
				params.setMargins(0, 0, 0, bottomInset);
				scrollView.setLayoutParams(params);

				// The insets are returned unconsumed so that other views in the hierarchy still
				// receive them.
				return insets;
			}
		});

	}

	/**
	 * Must run before the family and OEM branches in onCreate, which use versionid_des_text and
	 * luxiang_fenbianlv_layout. gsensor_text is only a label; the tap target is gsensor_layout.
	 */
	public void initViews(){

		paizhao_fenbianlv_layout = this.findViewById(R.id.paizhao_fenbianlv_layout);
		paizhao_fenbianlv_layout.setOnClickListener(this);
		paizhao_fenbianlv_text = this.findViewById(R.id.paizhao_fenbianlv_text);
		
		luxiang_fenbianlv_layout = this.findViewById(R.id.luxiang_fenbianlv_layout);
		luxiang_fenbianlv_layout.setOnClickListener(this);
		luxiang_fenbianlv_text = this.findViewById(R.id.luxiang_fenbianlv_text);

		gsensor_text = this.findViewById(R.id.gsensor_text);

		xunhuanluying_layout = this.findViewById(R.id.xunhuanluying_layout);
		xunhuanluying_layout.setOnClickListener(this);

		gsensor_layout=this.findViewById(R.id.gsensor_layout);
		gsensor_layout.setOnClickListener(this);

		xunhuanluying_text = this.findViewById(R.id.xunhuanluying_text);
		
		yidongzence_CheckSwith=this.findViewById(R.id.yidongzence_CheckSwith);
		yidongzence_CheckSwith.setOnCheckedChangeListener(this);

		yinping_CheckSwith = this.findViewById(R.id.yinping_CheckSwith);
		yinping_CheckSwith.setOnCheckedChangeListener(this);

		shuiying_CheckSwith = this.findViewById(R.id.shuiying_CheckSwith);
		shuiying_CheckSwith.setOnCheckedChangeListener(this);

		wdr_switch = this.findViewById(R.id.wdr_CheckSwith);
		wdr_switch.setOnCheckedChangeListener(this);

		versionid_des_text = this.findViewById(R.id.versionid_des_text);
		
		geshihua_layout = this.findViewById(R.id.geshihua_layout);
		geshihua_layout.setOnClickListener(this);
		
		resumeSetting_layout = this.findViewById(R.id.resumeSetting_layout);
		resumeSetting_layout.setOnClickListener(this);

		tf_card_total_text = this.findViewById(R.id.tf_card_total_text);	
		tf_card_free_text = this.findViewById(R.id.tf_card_free_text);
	}

	/**
	 * Moves the title below the status bar by its height on KitKat and later, and routes the left
	 * button through doBackAction with the launch-time isRecord.
	 */
	public void initTitleBar() {

		titleBar = this.findViewById(R.id.title_bar);
		titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
		titleBar.setTitleText(R.string.main_menu_setting);

		titleBar.setBtnLeftImage(R.mipmap.back_cicle);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int statusBarHeight = ScreenUtil.getStatusBarHeight(context);
			titleBar.setTitleTopMaging(statusBarHeight);
		}
		
		titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doBackAction(isRecord);
			}
		});
	}
	
	/**
	 * When the app leaves the foreground, the player screen is finished too. When the screen is
	 * off, this activity also disconnects a JieLi device and leaves without restarting recording.
	 */
	@Override
	protected void onStop() {
		if(Utils.isAppOnForeground(this)==false){
			if(PlayerActivity.instance!=null)
				PlayerActivity.instance.finish();
		}
		PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
		if(!pm.isScreenOn()){
			if(PlayerActivity.instance!=null)
				PlayerActivity.instance.finish();
			if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
				LuJieLiDataCenter.shareInstance().disconnectDevice();
			}
			doBackAction(false);
		}
		// super.onStop runs last so that the checks above still see this activity's state.
		super.onStop();
	}

	/**
	 * The home item goes through doBackAction, yet the event is still passed on to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			doBackAction(isRecord);
			break;
	
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns true for every key code, so no key event reaches the default handling; back and home
	 * both leave through doBackAction.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			doBackAction(isRecord);

			break;
		case KeyEvent.KEYCODE_HOME:
			LuLog.i("Setting", "-----------------------------------------");
			doBackAction(isRecord);

			break;
		
		}
		return true;
	}

	/**
	 * Can run several times in one lifetime (back key, title button, onStop, onActivityResult),
	 * and onDestroy unregisters again. unregisterReceiver throws for a receiver that is no longer
	 * registered, so the empty catch makes the repeat calls harmless.
	 */
	void doBackAction(boolean isrecord) {
		if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
			try {
				unregisterReceiver(mGlobalReceiver);
			} catch (Exception e) {
			}
		}
		// Recording is restarted only when none of the four download managers reports an active
		// download. finish() runs in every case.
		if (isrecord) {
			//这里先判断有没有离线视频下载，如果有，则不下发录像命令
			if(DownloadManager1.isDownloading || DownloadManager2.isDownloading || DownloadManager3.isDownloading || DownloadManager4.isDownloading)
				{}
			else
				new Thread(new openRecordThread()).start();
		}
		finish();
	}

	@Override
	protected void onResume() {
		// Runs on every resume, including the return from a sub-screen, so a value changed there
		// is read back from the device.
		new Thread(new getstatusThread()).start();

		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LuLog.i("dddd","onActivityResult  requestCode="+requestCode+",resultCode="+resultCode);
		// Any other request or result code is ignored; a normal return from a sub-screen relies on
		// the onResume refresh.
		if (requestCode == REQUEST_CODE) {
			if(resultCode == RESULT_CODE || resultCode == RESULT_CODE_2){
				xToast.makeText(context, context.getResources().getString(R.string.disconnect)).show();
				doBackAction(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each sub-screen gets the row's current text under the key "fenbianlv" and is started
		// with REQUEST_CODE.
		LuLog.i("info","SettingOnlcikc:"+v.getId());		
		switch (v.getId()) {
			case R.id.gsensor_layout:
				Intent intent = new Intent(context, DeviceHighSettingGsensor.class);
				Bundle bundle = new Bundle();
				bundle.putString("fenbianlv", gsensor_text.getText().toString());
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_CODE);
				break;
			case R.id.luxiang_fenbianlv_layout:
				Intent intent1 = new Intent(context, DeviceRecordResolution.class);
				Bundle bundle1 = new Bundle();
				bundle1.putString("fenbianlv", luxiang_fenbianlv_text.getText().toString());
				intent1.putExtras(bundle1);
				startActivityForResult(intent1, REQUEST_CODE);
				break;
			case R.id.paizhao_fenbianlv_layout:
				Intent intent2 = new Intent(context, DevicePhotoResolution.class);
				Bundle bundle2 = new Bundle();
				bundle2.putString("fenbianlv", paizhao_fenbianlv_text.getText().toString());
				intent2.putExtras(bundle2);
				startActivityForResult(intent2, REQUEST_CODE);
				break;
			case R.id.xunhuanluying_layout:
				Intent intent3 = new Intent(context, DeviceRecordCycle.class);
				Bundle bundle3 = new Bundle();
				bundle3.putString("fenbianlv", xunhuanluying_text.getText().toString());
				intent3.putExtras(bundle3);
				startActivityForResult(intent3, REQUEST_CODE);
				break;
			case R.id.geshihua_layout:
				// The positive button carries the cancel label and does nothing; the negative
				// button carries the confirm label and starts the format. The loading dialog is
				// shown before the family dispatch, and each family path closes it on its own way
				// back.
				AlertDialog.Builder format_builer = new AlertDialog.Builder(context)
					.setMessage(context.getResources().getString(R.string.cofrim_format))
					.setPositiveButton(context.getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {		
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).setNegativeButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {							
							loadingDialog.showDialog();
							if(Utils.g_deviceType == Utils.LuDeviceType_nvt){
								new Thread(new setStatusThread(HttpUtils.Format)).start();
							}else if(Utils.g_deviceType == Utils.LuDeviceType_hisi){
								new Thread(new hisiFormatThread()).start();
							}else if(Utils.g_deviceType == Utils.LuDeviceType_mstar){
								new Thread(new mstarFormatThread()).start();
							}else if(Utils.g_deviceType == Utils.LuDeviceType_jieli){
								// JieLi sends FORMAT without waiting; completion arrives as a
								// FORMAT broadcast, which posts message 2 and asks for TF_CAP.
								LuJieLiDataCenter.shareInstance().setParamForTopic("FORMAT", null, null);
							}
						}
					});
				format_builer.show();
			break;
			case R.id.resumeSetting_layout:
				// Same button layout as the format dialog, but no loading dialog. nvt resets
				// through setStatusThread, which also re-reads the status; the other three
				// families share hisiResetDefaultThread, which branches on the family itself.
				AlertDialog.Builder resume_builer = new AlertDialog.Builder(context)
					.setMessage(context.getResources().getString(R.string.confirm_reset))
					.setPositiveButton(context.getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {		
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).setNegativeButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(Utils.g_deviceType == Utils.LuDeviceType_nvt){
								new Thread(new setStatusThread(HttpUtils.SetReset)).start();
							}else if(Utils.g_deviceType == Utils.LuDeviceType_hisi || Utils.g_deviceType == Utils.LuDeviceType_mstar || Utils.g_deviceType == Utils.LuDeviceType_jieli){
								new Thread(new hisiResetDefaultThread()).start();
							} 
						}
					});
				resume_builer.show();
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isCheck) {
		// Every event is ignored while initChecked is true, so only user toggles reach the device.
		LuLog.i("info","onCheckedChanged:"+initChecked);
		if(initChecked==false)
			switch (button.getId()) {
			case R.id.shuiying_CheckSwith:
				LuLog.i("info","onCheckedChanged shuiying_CheckSwith");
				if(Utils.g_deviceType == Utils.LuDeviceType_jieli){
					// JieLi takes the watermark as "1" or "0" on the UI thread, and the new state
					// comes back through the VIDEO_DATE broadcast.
					LuJieLiDataCenter.shareInstance().setParamForTopic("VIDEO_DATE", "dat", isCheck ? "1" : "0");
				}else if(isCheck){
					// Every other family goes through setScreenOpenThread, which shows no result
					// toast.
					new Thread(new setScreenOpenThread(HttpUtils.setShuiYingON)).start();
				}else{
					new Thread(new setScreenOpenThread(HttpUtils.setShuiYingOFF)).start();
				}
				break;
			case R.id.wdr_CheckSwith:
				LuLog.i("info","onCheckedChanged wdr_CheckSwith");				
				if(Utils.g_deviceType == Utils.LuDeviceType_nvt){
					if(isCheck)
						new Thread(new setStatusThread(HttpUtils.setWDRON)).start();
					else
						new Thread(new setStatusThread(HttpUtils.setWDROFF)).start();
				}else if(Utils.g_deviceType == Utils.LuDeviceType_hisi || Utils.g_deviceType ==Utils.LuDeviceType_mstar){
					// The worker returns 0 on success. On any other value the switch is flipped
					// back with initChecked raised so the undo sends nothing. For example, turning
					// WDR on and getting -1 leaves the switch off and shows the fail toast.
					loadingDialog.showDialog();
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Stays -1 if neither family matched, which counts as a failure.
							int iRet = -1;
							if (Utils.g_deviceType == Utils.LuDeviceType_hisi)
								iRet = LuHisiDataCenter.setParameter(null, "NORM_REC", "WDR", isCheck ? "ON" : "OFF");
							else if(Utils.g_deviceType == Utils.LuDeviceType_mstar)
								iRet = LuMstarDataCenter.setWDRState(isCheck);
							// The anonymous Runnable can capture only effectively final locals,
							// and iRet is reassigned above, so a final copy is needed.
							final int finalIRet = iRet;
							DeviceSettingActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									loadingDialog.closeDialog();
									if (finalIRet == 0)
										xToast.makeText(context, context.getResources().getString(R.string.tip_setting_success)).show();
									else {
										initChecked = true;
										wdr_switch.setChecked(!wdr_switch.isChecked());
										initChecked = false;
										xToast.makeText(context, context.getResources().getString(R.string.tip_setting_fail)).show();
									}
								}
							});
						}
					}).start();
				}
				break;
			// Only nvt and mstar send motion detection; hisi and JieLi hide this row in onCreate.
			case R.id.yidongzence_CheckSwith:
				LuLog.i("info","onCheckedChanged yidongzence_CheckSwith");
				if(Utils.g_deviceType == Utils.LuDeviceType_nvt){
					if(isCheck)
						new Thread(new setStatusThread(HttpUtils.setMotionDetectionON)).start();
					else
						new Thread(new setStatusThread(HttpUtils.setMotionDetectionOFF)).start();
				}else if(Utils.g_deviceType == Utils.LuDeviceType_mstar){
					// Same shape as the WDR path: show loading, call the mstar setter off the UI
					// thread, then close the dialog and either confirm or undo the switch.
					loadingDialog.showDialog();
					new Thread(new Runnable() {
						@Override
						public void run() {
							int iRet = -1;

							if(Utils.g_deviceType == Utils.LuDeviceType_mstar)
								iRet = LuMstarDataCenter.setMotionState(isCheck);
							final int finalIRet = iRet;
							DeviceSettingActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									loadingDialog.closeDialog();
									if (finalIRet == 0)
										xToast.makeText(context, context.getResources().getString(R.string.tip_setting_success)).show();
									else {
										initChecked = true;
										yidongzence_CheckSwith.setChecked(!yidongzence_CheckSwith.isChecked());
										initChecked = false;
										xToast.makeText(context, context.getResources().getString(R.string.tip_setting_fail)).show();
									}
								}
							});
						}
					}).start();
				}
				break;
			// nvt and mstar send microphone changes; JieLi sends VIDEO_MIC directly, and its
			// answer comes back through the broadcast.
			case R.id.yinping_CheckSwith:
				LuLog.i("info","onCheckedChanged yinping_CheckSwith");

				if(Utils.g_deviceType == Utils.LuDeviceType_nvt){
					if(isCheck)
						new Thread(new setStatusThread(HttpUtils.setYinpingOFF)).start();
					else
						new Thread(new setStatusThread(HttpUtils.setYinpingON)).start();
				}else if(Utils.g_deviceType == Utils.LuDeviceType_jieli){
					LuJieLiDataCenter.shareInstance().setParamForTopic("VIDEO_MIC", "mic", isCheck ? "1" : "0");

				}else if(Utils.g_deviceType == Utils.LuDeviceType_mstar){
					// Mirrors the WDR and motion flows, with openMicroPhone as the device call.
					loadingDialog.showDialog();
					new Thread(new Runnable() {
						@Override
						public void run() {
							int iRet = -1;

							if(Utils.g_deviceType == Utils.LuDeviceType_mstar)
								iRet = LuMstarDataCenter.openMicroPhone(isCheck);
							final int finalIRet = iRet;
							DeviceSettingActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									loadingDialog.closeDialog();
									if (finalIRet == 0)
										xToast.makeText(context, context.getResources().getString(R.string.tip_setting_success)).show();
									else {
										initChecked = true;
										yinping_CheckSwith.setChecked(!yinping_CheckSwith.isChecked());
										initChecked = false;
										xToast.makeText(context, context.getResources().getString(R.string.tip_setting_fail)).show();
									}
								}
							});
						}
					}).start();
				}
				break;
			default:
				break;
			}
	}
	

	/**
	 * Codes 3 and 6 leave the screen. The toast appears only while the app is in the foreground,
	 * but the result 22 with extra "result"="AA" is set and the activity finished in both cases.
	 */
	@Override
	public void doAction(int what) {		
		if(what == 3 || what == 6){
			if(Utils.isAppOnForeground(this))
				xToast.makeText(this, this.getResources().getString(R.string.disconnect)).show();
			Intent intent = new Intent();
			intent.putExtra("result", "AA");
			setResult(22, intent);
			finish();
		}				
	}
	
	@Override
	protected void onDestroy() {
		// A second unregister for JieLi; the empty catch absorbs the exception when doBackAction
		// already removed the receiver.
		super.onDestroy();
		if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
			try {
				unregisterReceiver(mGlobalReceiver);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are added; returning true only reports that the menu was handled.
		return true;
	}
	
	/**
	 * Message codes: 2 and 3 close the loading dialog with a success or fail toast, 4 and 5 write
	 * arg1 as megabytes into the total or free card label, and 6 ends an nvt format.
	 */
	class UIHandler extends Handler {

		public UIHandler() {

		}

		public UIHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			LuLog.d("UIHandler", "handleMessage......" + msg.what);

			super.handleMessage(msg);
			switch (msg.what) {
				case 2:
					loadingDialog.closeDialog();
					xToast.makeText(context, context.getResources().getString(R.string.tip_setting_success)).show();
					break;
				case 3:
					loadingDialog.closeDialog();
					xToast.makeText(context, context.getResources().getString(R.string.tip_setting_fail)).show();
					break;
				case 4:
					int totalcapitailT = msg.arg1;
					tf_card_total_text.setText(String.valueOf(totalcapitailT) + "M");
					break;
				case 5:
					int freeTotlT = msg.arg1;
					tf_card_free_text.setText(String.valueOf(freeTotlT) + "M");
					break;
				case 6:
					// After a format the free label first copies the total label (for example
					// "30516M"), then getFreeCapitailThread reads the real free space and posts
					// message 5 to replace it.
					String totalStr = tf_card_total_text.getText().toString();
					tf_card_free_text.setText(totalStr);
					new Thread(new getFreeCapitailThread()).start();
					loadingDialog.closeDialog();
					xToast.makeText(context, context.getResources().getString(R.string.tip_setting_success)).show();
					break;
			}
		}
	}

	/**
	 * Extends Thread but is always wrapped in new Thread(...), so only its run() matters. Every
	 * device call here blocks, and the views are touched only inside runOnUiThread.
	 */
	class getstatusThread extends Thread {
		@Override
		public void run() {
			if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
				// When g_bNeedEnterPlayback is set, ChangeModeRecord is sent before the status
				// request.
				if (Utils.g_bNeedEnterPlayback)
					HttpUtils.submitGetData(HttpUtils.ChangeModeRecord);
				// Four blocking requests run in a row, and all of them finish before the UI is
				// updated once.
				String xml = HttpUtils.submitGetData(HttpUtils.getStatus);
				LuLog.i("info", xml);
				final Map map = ParseXml.parse(xml);

				String xml_vertion = HttpUtils.submitGetData(HttpUtils.getCurrVersion);
				final String version = new ParseXml().readStringXmlOutString(xml_vertion);

				String xml_totalcapity = HttpUtils.submitGetData(HttpUtils.getTotalCapacity);
				long totalcapability = new ParseXml().readStringXmlOutLong(xml_totalcapity);
				// Bytes become whole mebibytes through two divisions by 1024 and a cast; for
				// example, 31,998,345,216 bytes give 30516, shown as "30516M".
				final int totalcapitailT = (int) (totalcapability / 1024 / 1024);


				String xml_freeCapity = HttpUtils.submitGetData(HttpUtils.getFreeCapacity);
				long ftotal = new ParseXml().readStringXmlOutLong(xml_freeCapity);
				final int freeTotlT = (int) (ftotal / 1024 / 1024);

				DeviceSettingActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Each key is read in its own try, so a missing key (a null unboxed to
						// int) or an index outside a Commend list skips only that row. initChecked
						// stays raised for the whole block so the setChecked calls send nothing.
						initChecked = true;
						try {
							// Keys 2002, 2003, 2011 and 1002 hold indexes into the lists in Commend.
							// Keys 2007, 2004 and 2006 hold switch states, where 0 means off.
							int resolutionSelect = (Integer) map.get(2002);
							String resolutionName = Commend.recordResolutiondatalist.get(resolutionSelect).getName();
							luxiang_fenbianlv_text.setText(resolutionName);
						} catch (Exception e) {
						}
						try {
							int resolutionSelect = (Integer) map.get(2003);
							String cycleName = Commend.cycleRecord.get(resolutionSelect).getName();
							xunhuanluying_text.setText(cycleName);
						} catch (Exception e) {
						}
						try {
							int resolutionSelect = (Integer) map.get(2011);
							String sensitivityName = Commend.HS_Gsensor.get(resolutionSelect).getName();
							gsensor_text.setText(sensitivityName);
						} catch (Exception e) {
						}
						try {
							int resolutionSelect = (Integer) map.get(1002);
							paizhao_fenbianlv_text.setText(Commend.photoResolutiondataList.get(resolutionSelect).getName());
						} catch (Exception e) {
						}
						try {
							int audionState = (Integer) map.get(2007);
							if (audionState == 0) {
								yinping_CheckSwith.setChecked(false);
							} else {
								yinping_CheckSwith.setChecked(true);
							}
						} catch (Exception e) {
						}
						try {
							int wdrState = (Integer) map.get(2004);
							if (wdrState == 0) {
								wdr_switch.setChecked(false);
							} else {
								wdr_switch.setChecked(true);
							}
						} catch (Exception e) {
						}
						try {
							int motionState = (Integer) map.get(2006);
							if (motionState == 0) {
								yidongzence_CheckSwith.setChecked(false);
							} else {
								yidongzence_CheckSwith.setChecked(true);
							}
						} catch (Exception e) {
						}
						initChecked = false;
						versionid_des_text.setText(version);
						tf_card_total_text.setText(String.valueOf(totalcapitailT) + "M");
						tf_card_free_text.setText(String.valueOf(freeTotlT) + "M");
					}
				});
			} else if (Utils.g_deviceType == Utils.LuDeviceType_hisi) {
				// hisi returns the capacities as ready strings, shown without an "M" suffix. The
				// gsensor and loop-time options are rebuilt as LuHisiDeviceParamModel objects in
				// Commend's static fields from the capability string, then pointed at the current
				// value.
				final LuDeviceAttributeModel devinfo = LuHisiDataCenter.getDeviceAttr(null);
				final LuSDInfoModel sdinfo = LuHisiDataCenter.getSdState(null);
				final Boolean wdr = LuHisiDataCenter.getWDRState(null);
				//获取gsensor
				String gsensorCapabilityStr = LuHisiDataCenter.getCommCapability(null, "GSR_SENSITIVITY");
				String gsensorParameterStr = LuHisiDataCenter.getCommParameter(null, "GSR_SENSITIVITY");
				Commend.gsensorModel = new LuHisiDeviceParamModel(gsensorCapabilityStr, "GSR_SENSITIVITY", DeviceSettingActivity.this.context);
				Commend.gsensorModel.setCurrentCapability(gsensorParameterStr);

				String loopCapabilityStr = LuHisiDataCenter.getCapability(null, "NORM_REC", "Rec_Split_Time");
				String loopParameterStr = LuHisiDataCenter.getParameter(null, "NORM_REC", "Rec_Split_Time");
				Commend.cycleModel = new LuHisiDeviceParamModel(loopCapabilityStr, "Rec_Split_Time", DeviceSettingActivity.this.context);
				Commend.cycleModel.setCurrentCapability(loopParameterStr);

				DeviceSettingActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						initChecked = true;
						wdr_switch.setChecked(wdr);
						versionid_des_text.setText(devinfo.firmwareVersion);
						tf_card_total_text.setText(sdinfo.totalCapacity);
						tf_card_free_text.setText(sdinfo.freeCapacity);
						// The label is the model's localCapabilityArr entry at curIndex, which
						// setCurrentCapability selected from the parameter string read above.
						gsensor_text.setText(Commend.gsensorModel.localCapabilityArr.get(Commend.gsensorModel.curIndex));
						xunhuanluying_text.setText(Commend.cycleModel.localCapabilityArr.get(Commend.cycleModel.curIndex));
						initChecked = false;
					}
				});
			} else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
				// mstar returns levels that are used directly as indexes into Commend.HS_Gsensor
				// and Commend.cycleRecord, with no try around them as on the nvt path.
				final LuSDInfoModel sdinfo = LuMstarDataCenter.readSDInfo();
				final String version = LuMstarDataCenter.readDeviceVersionInfo();
				final int movieCycle = LuMstarDataCenter.getCycleRecordLevel();
				final int gsensor = LuMstarDataCenter.getGSensorLevel();
				final boolean bWDR = LuMstarDataCenter.getWDRState();
				final boolean bAudio = LuMstarDataCenter.getMicroPhoneState();
				final boolean bMotion = LuMstarDataCenter.getMotionState();

				DeviceSettingActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						initChecked = true;
						wdr_switch.setChecked(bWDR);
						yidongzence_CheckSwith.setChecked(bMotion);
						yinping_CheckSwith.setChecked(bAudio);
						versionid_des_text.setText(version);
						tf_card_total_text.setText(sdinfo.totalCapacity);
						tf_card_free_text.setText(sdinfo.freeCapacity);
						gsensor_text.setText(Commend.HS_Gsensor.get(gsensor).getName());
						xunhuanluying_text.setText(Commend.cycleRecord.get(movieCycle).getName());
						initChecked = false;
					}
				});
			} else if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
				// JieLi values are not read here; this thread only starts the topic requests, and
				// LuGlobalBroadcastReceiver fills the views as each answer arrives.
				isLoadingJieliParam = true;
				new Thread(new getJieliStatusThread()).start();
			}
		}
	}

	/**
	 * Sends one nvt command URL and posts the outcome to UIHandler: status 0 posts 6 for Format
	 * and 2 for anything else, and any other status posts 3.
	 */
	class setStatusThread extends Thread{
		String url;
		public setStatusThread(String url) {
			this.url=url;
		}
		@Override
		public void run() {
			String xml=HttpUtils.submitGetData(url);
			if(url.equals(HttpUtils.SetReset)){
				// A reset also starts a full status refresh, in parallel with parsing the reset
				// reply.
				new Thread(new getstatusThread()).start();
			}
			int i_status = new ParseXml().readStringXmlOut(xml);
			if (i_status == 0) {
				if(url.equals(HttpUtils.Format))
					handler.sendEmptyMessage(6);
				else
					handler.sendEmptyMessage(2);
			} else
				handler.sendEmptyMessage(3);
		}
	}

	/**
	 * Sends three requests in order, ShutUpScreen, the command, then StartUpScreen, and ignores
	 * all three replies.
	 */
	class setScreenOpenThread extends Thread{
		String url;
		public setScreenOpenThread(String url) {
			this.url=url;
		}
		@Override
		public void run() {
				
			HttpUtils.submitGetData(HttpUtils.ShutUpScreen);
			HttpUtils.submitGetData(url);
			HttpUtils.submitGetData(HttpUtils.StartUpScreen);
			
		}
	}
	
	/**
	 * 启动录像
	 */
	class openRecordThread extends Thread {
		@Override
		public void run() {
			// Sends the start-record command of the current family; the JieLi response callback
			// does nothing.
			if(Utils.g_deviceType == Utils.LuDeviceType_nvt)
				HttpUtils.submitGetData(HttpUtils.RecordStart);
			else if(Utils.g_deviceType == Utils.LuDeviceType_hisi)
				LuHisiDataCenter.startRecord(null, true);
			else if(Utils.g_deviceType == Utils.LuDeviceType_mstar)
				LuMstarDataCenter.startRecord(true);
			else if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
				LuJieLiDataCenter.shareInstance().getDeviceClient().tryToRecordVideo(true, new SendResponse() {
					@Override
					public void onResponse(Integer integer) {

					}
				});
			}
		}
	}

	/**
	 * Re-reads the nvt free capacity, turns bytes into mebibytes as getstatusThread does, and
	 * posts message 5 with the value in arg1.
	 */
	class getFreeCapitailThread extends Thread {
		@Override
		public void run() {
			String xml_freeCapity = HttpUtils.submitGetData(HttpUtils.getFreeCapacity);
			LuLog.i("info", "xml:" + xml_freeCapity);
			long free = new ParseXml().readStringXmlOutLong(xml_freeCapity);
			Message msg = new Message();
			msg.what = 5;
			msg.arg1 = (int) (free / 1024 / 1024);
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Despite its name, handles mstar, hisi and JieLi. The dialog appears once the family's reset
	 * call has returned, and confirming it finishes the activity.
	 */
	class hisiResetDefaultThread extends Thread {
		@Override
		public void run() {
			if(Utils.g_deviceType == Utils.LuDeviceType_mstar)
				LuMstarDataCenter.restoreDefault();
			else if(Utils.g_deviceType == Utils.LuDeviceType_hisi)
				LuHisiDataCenter.restoreFactorySettings(null);
			else if(Utils.g_deviceType == Utils.LuDeviceType_jieli)
				LuJieLiDataCenter.shareInstance().resetDefault();
			
			DeviceSettingActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new AlertDialog.Builder(DeviceSettingActivity.this.context)
						.setMessage(DeviceSettingActivity.this.context.getResources().getString(R.string.global_hisi_resetdefault_succeed))
						.setNegativeButton(DeviceSettingActivity.this.context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).show();
				}
			});
		}
	}
	
	class hisiFormatThread extends Thread{
		@Override
		public void run() {
			// A null result means the format failed; otherwise its capacity strings replace both
			// card labels.
			final LuSDInfoModel sdinfo = LuHisiDataCenter.formatSDCard(null);
			
			DeviceSettingActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					loadingDialog.closeDialog();
					if(sdinfo != null){
						tf_card_total_text.setText(sdinfo.totalCapacity);
						tf_card_free_text.setText(sdinfo.freeCapacity);
						xToast.makeText(context, context.getResources().getString(R.string.tip_setting_success)).show();
					}else
						xToast.makeText(context, context.getResources().getString(R.string.tip_setting_fail)).show();
				}
			});
		}
	}
	class mstarFormatThread extends Thread{
		@Override
		public void run() {
			// SD info is read only after a 0 result, and the UI branch tests the same iRet before
			// it uses sdinfo.
			int iRet = LuMstarDataCenter.formatSDCard();
			final LuSDInfoModel sdinfo = iRet == 0 ? LuMstarDataCenter.readSDInfo() : null;
			
			DeviceSettingActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					loadingDialog.closeDialog();
					if(iRet==0){
						tf_card_total_text.setText(sdinfo.totalCapacity);
						tf_card_free_text.setText(sdinfo.freeCapacity);
						xToast.makeText(context, context.getResources().getString(R.string.tip_setting_success)).show();
					}else
						xToast.makeText(context, context.getResources().getString(R.string.tip_setting_fail)).show();
				}
			});
		}
	}

	//获取杰理设备参数
	class getJieliStatusThread extends Thread {
		@Override
		public void run() {
			// Seven topics are requested without waiting. The receiver handles each topic on its
			// own, so the order in which answers arrive does not matter.
			LuJieLiDataCenter.shareInstance().getParamForTopic("PHOTO_QUALITY");
			LuJieLiDataCenter.shareInstance().getParamForTopic("VIDEO_PARAM");
			LuJieLiDataCenter.shareInstance().getParamForTopic("VIDEO_LOOP");
			LuJieLiDataCenter.shareInstance().getParamForTopic("VIDEO_DATE");
			LuJieLiDataCenter.shareInstance().getParamForTopic("VIDEO_MIC");
			LuJieLiDataCenter.shareInstance().getParamForTopic("GRA_SEN");
			LuJieLiDataCenter.shareInstance().getParamForTopic("TF_CAP");
		}
	}


	/**
	 * Registered in onCreate without a handler, so onReceive runs on the main thread and can
	 * update views directly.
	 */
	public class LuGlobalBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(LuJieLiDataCenter.g_jieliParamBroadcast)) {
				String topic = intent.getStringExtra("topic");
				LuLog.e(TAG, "topic is "+topic);
				LuLog.e(TAG, "param is "+intent.getExtras());
				// Only three width and height pairs are recognised; for example, w="1920" and
				// h="1080" give "1080p", and any other pair clears the label to "".
				if(topic.equals("VIDEO_PARAM")) {
					String w = intent.getStringExtra("w");
					String h = intent.getStringExtra("h");
					String su = "";
					if (w.equals("1280") && h.equals("720")) {
						su = "720p";
					} else if (w.equals("1920") && h.equals("1080")) {
						su = "1080p";
					} else if (w.equals("640") && h.equals("480")) {
						su = "480p";
					}
					luxiang_fenbianlv_text.setText(su);
				}else if(topic.equals("VIDEO_LOOP")) {
					//更新循环录像，将cyc值映射为列表序号
					int pose = 0;
					try{
						int cyc = Integer.valueOf(intent.getStringExtra("cyc"));
						if( cyc == 1){
							pose = 1;
						}else if( cyc  == 3){
							pose = 2;
						}else if(cyc  == 5){
							pose = 3;
						}
					}catch(Exception e){

					}

					for (GraphicItem item: Commend.cycleRecord){

						if(Integer.valueOf(item.getId())== pose) {
							xunhuanluying_text.setText(item.getName());
							break;
						}
					}

				}else if(topic.equals("PHOTO_QUALITY")){
					// Ids are compared as strings with "qua" and there is no break, so the last
					// matching item sets the text.
					for (GraphicItem item: Commend.photoResolutiondataList){
						if(item.getId().equals(intent.getStringExtra("qua")))
							paizhao_fenbianlv_text.setText(item.getName());
					}
				}else if(topic.equals("GRA_SEN")){
					// gra is compared as an integer against each item id, and the first match sets
					// the label.
					int gra = Integer.valueOf(intent.getStringExtra("gra"));

					for (GraphicItem item: Commend.HS_Gsensor){

						if(Integer.valueOf(item.getId())== gra) {
							gsensor_text.setText(item.getName());
							break;
						}
					}
				}else if(topic.equals("VIDEO_MIC")){
					/*
				麦关：mic=0
				麦开：mic=1
				 */
					int mic = Integer.valueOf(intent.getStringExtra("mic"));
					// Raised so that mirroring the microphone state does not send VIDEO_MIC back
					// to the device.
					initChecked = true;
					if( mic == 0){
						yinping_CheckSwith.setChecked(false);
					}else{
						yinping_CheckSwith.setChecked(true);
					}
					initChecked = false;
				}else if(topic.equals("VIDEO_DATE")){
					/*
					水印关：dat = 0
					水印开：dat = 1
				 */
					int dat = Integer.valueOf(intent.getStringExtra("dat"));
					// Raised so that mirroring the watermark state does not send VIDEO_DATE back
					// to the device.
					initChecked = true;
					if( dat == 0){
						shuiying_CheckSwith.setChecked(false);
					}else{
						shuiying_CheckSwith.setChecked(true);
					}
					initChecked = false;

				}else if(topic.equals("FORMAT")){
					//格式化完成，更新卡空间
					handler.sendEmptyMessage(2);
					// Message 2 above closes the loading dialog opened by the format confirm; this
					// request makes the device send TF_CAP, which refreshes both card labels.
					LuJieLiDataCenter.shareInstance().getParamForTopic("TF_CAP");

				}else if(topic.equals("TF_CAP")){
					// The device's strings are shown as they are with "M" appended, with no unit
					// conversion as on the nvt path.
					String left = intent.getStringExtra("left");
					String total = intent.getStringExtra("total");
					tf_card_free_text.setText(left+"M");
					tf_card_total_text.setText(total+"M");
				}
			}
		}
	}


}
