/*
 * Shows the dash-cam device settings as a grouped list: parameters read over Wi-Fi, a reset entry,
 * and firmware and app version rows. The cell-id string constants tie everything together, keying
 * the parameter models in mParamMap, the titles in mTitleMap and the LuSettingItem rows the
 * adapter shows. The adapter calls back createHolder and updateHolder to fill rows, and a tap on a
 * parameter row opens LuOptionSetActivity, whose willChangeOption callback sends the chosen value
 * through the LuWiFiDataCenter singleton. The first onResume registers this activity as that
 * singleton's listener and requests all values; didLoadAllParam stores them and rebuilds the list,
 * and onDestroy detaches the listener.
 */
package com.garretro.roadgid.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.garretro.roadgid.R;
import com.garretro.roadgid.adapter.lusetting.LuGeneralItemViewHolde;
import com.garretro.roadgid.adapter.lusetting.LuSettingAdapter;
import com.garretro.roadgid.adapter.lusetting.LuSettingItem;
import com.garretro.roadgid.util.LuLog;
import com.garretro.roadgid.util.ScreenUtil;
import com.garretro.roadgid.util.Utils;
import com.garretro.roadgid.view.TitleBarView;
import com.garretro.roadgid.view.xToast;
import com.garretro.roadgid.wifidevice.LuRTSPParamModel;
import com.garretro.roadgid.wifidevice.LuWiFiDataCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LuRootSettingActivity extends BaseActivity implements LuSettingAdapter.LuSettingAdapterCallback, LuOptionSetActivity.LuOptionSetActivityCallback, LuWiFiDataCenter.LuWiFiDataCenterListener
{
    /**
     * Cell ids, each used as a key in both maps and as the id of its list row. updateHolder and
     * itemClickedAction compare ids with ==, which matches only because rows are built from these
     * same field references.
     */
    private final String  g_icon_level_cell       = "g_icon_level_cell";
    private final String  g_auto_highway_cell     = "g_auto_highway_cell";
    private final String  g_kban_in_city_cell     = "g_kban_in_city_cell";
    private final String  g_radar_speed_limit_cell= "g_radar_speed_limit_cell";
    private final String  g_gps_speed_limit_cell  = "g_gps_speed_limit_cell";
    private final String  g_osl_cell              = "g_osl_cell";
    private final String  g_over_speed_cell       = "g_over_speed_cell";
    private final String  g_over_speed_tip_cell   = "g_over_speed_tip_cell";
    private final String  g_cat_bus_line_cell     = "g_cat_bus_line_cell";
    private final String  g_cat_red_light_cell    = "g_cat_red_light_cell";
    private final String  g_cat_camera10_cell     = "g_cat_camera10_cell";
    private final String  g_cat_mobile_camera_cell= "g_cat_mobile_camera_cell";
    private final String  g_auto_mute_cell        = "g_auto_mute_cell";
    private final String  g_reset_cell            = "g_reset_cell";
    private final String  g_firmware_version_cell = "g_firmware_version_cell";
    private final String  g_app_version_cell      = "g_app_version_cell";
    /**
     * Id shared by every separator row; it has no title and no parameter model.
     */
    private final String  g_general_split_cell    = "g_general_split_cell";

    private Context m_context = null;
    private String TAG = "LuRootSettingActivity";
    private TitleBarView titleBar;
    private LuSettingAdapter mListAdapter = null;
    private ListView mListView = null;
    /**
     * Row order here fixes the positions the adapter, updateHolder and itemClickedAction use, so
     * it is rebuilt as a whole by reloadData.
     */
    private List<LuSettingItem> mDataList = new ArrayList<LuSettingItem>();
    private Map<String,String> mTitleMap = new HashMap<>();
    /**
     * Holds only the thirteen device parameters; reset and the two version cells are absent, so
     * lookups for them return null.
     */
    private Map<String,LuRTSPParamModel> mParamMap= new HashMap<>();
    /**
     * Lets the first onResume fetch device values while later resumes just redraw rows.
     */
    private boolean mIsFirstAppear = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.translucentStatusBar(this, true);
        setContentView(R.layout.activity_lu_root_setting);
        m_context = this;

        // Each model holds one parameter's command, its option values and descriptions, and the
        // current index that willChangeOption and didLoadAllParam update.
        mParamMap.put(g_icon_level_cell,    LuRTSPParamModel.wifiIconLevelModel(this));
        mParamMap.put(g_auto_highway_cell,  LuRTSPParamModel.wifiAutoHighwayModel(m_context));
        mParamMap.put(g_kban_in_city_cell,  LuRTSPParamModel.wifiKbanInCityModel(m_context));
        mParamMap.put(g_radar_speed_limit_cell,LuRTSPParamModel.wifiRadarSpeedLimitModel(m_context));
        mParamMap.put(g_gps_speed_limit_cell,LuRTSPParamModel.wifiGPSSpeedLimitModel(m_context));
        mParamMap.put(g_osl_cell,           LuRTSPParamModel.wifiOSLModel(m_context));
        mParamMap.put(g_over_speed_cell,    LuRTSPParamModel.wifiOverSpeedModel(m_context));
        mParamMap.put(g_over_speed_tip_cell,LuRTSPParamModel.wifiOverSpeedTipModel(m_context));
        mParamMap.put(g_cat_bus_line_cell,  LuRTSPParamModel.wifiCatBusLineModel(m_context));
        mParamMap.put(g_cat_red_light_cell, LuRTSPParamModel.wifiCatRedLightModel(m_context));
        mParamMap.put(g_cat_camera10_cell,  LuRTSPParamModel.wifiCatCamera10Model(m_context));
        mParamMap.put(g_cat_mobile_camera_cell,LuRTSPParamModel.wifiCatMobileCameraModel(m_context));
        mParamMap.put(g_auto_mute_cell,     LuRTSPParamModel.wifiAutoMuteModel(m_context));

        // setupSubviews needs mParamMap filled first, because reloadData there ends in adapter
        // callbacks that read the models.
        initTitleBar();
        setupSubviews();
    }


    public void initTitleBar(){
        titleBar = this.findViewById(R.id.title_bar);
        titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
        titleBar.setTitleText(R.string.main_menu_setting);
        titleBar.setBtnLeftImage(R.mipmap.back_cicle);
        // 全面屏手机状态栏修复  
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = ScreenUtil.getStatusBarHeight(m_context);
            titleBar.setTitleTopMaging(statusBarHeight);
        }

        titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LuRootSettingActivity.this.finish();
            }
        });
    }



    @Override
    protected void onResume() {
        super.onResume();
        // The first resume asks the device for values and redraws when they arrive; later ones,
        // such as returning from the option screen, redraw straight from the models, which
        // willChangeOption already updated.
        if( mIsFirstAppear ){
            mIsFirstAppear = false;
            loadDeviceInfo();
        }else{
            reloadData();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the data center's listener so a late response is not delivered to this destroyed
        // activity.
        LuWiFiDataCenter.getInstance().setInterface(null);
    }


    public void setupSubviews(){
        mListView = findViewById(R.id.listview);
        mListAdapter = new LuSettingAdapter(m_context);
        // The adapter calls createHolder and updateHolder on this activity for each row it builds
        // or reuses.
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClickedAction( position );
            }
        });
        ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // 按系统窗口底部偏移调整列表下边距
                int bottomInset = insets.getSystemWindowInsetBottom();
                int topInset =insets.getSystemWindowInsetTop();
                int leftInset =insets.getSystemWindowInsetLeft();
                int rightInset =insets.getSystemWindowInsetRight();

                LuLog.d("MainMenu", "WindowInsets - 底部偏移: " + bottomInset +
                        ", 顶部偏移: " + topInset);
                // The cast needs the list's parent in the layout to be a LinearLayout. The bottom
                // margin equals the bottom system inset, so the last rows are not hidden behind
                // the navigation bar.
                LinearLayout.LayoutParams luLayoutParams = (LinearLayout.LayoutParams)mListView.getLayoutParams();
                luLayoutParams.setMargins(0,0,0, bottomInset );
                mListView.setLayoutParams( luLayoutParams );

                return insets;
            }
        });

        // Titles must be loaded before reloadData, because updateHolder reads them while drawing
        // rows.
        initTitleMap();
        reloadData();
    }


    /**
     * Builds 19 rows: three separators of celltype 5 that frame the groups, the 13 parameters,
     * then reset, firmware version and app version. The last row of each group passes false so it
     * draws no bottom line.
     */
    public void reloadData(){
        mDataList.clear();
        mDataList.add(new LuSettingItem( 5,g_general_split_cell,false ));
        mDataList.add(new LuSettingItem( 0,g_icon_level_cell,true ));
        mDataList.add(new LuSettingItem( 0,g_auto_highway_cell,true ));
        mDataList.add(new LuSettingItem( 0,g_kban_in_city_cell,true ));
        mDataList.add(new LuSettingItem( 0,g_radar_speed_limit_cell,true ));
        mDataList.add(new LuSettingItem( 0,g_gps_speed_limit_cell,true ));
        mDataList.add(new LuSettingItem( 0,g_osl_cell,true ));
        mDataList.add(new LuSettingItem( 0,g_over_speed_cell,true ));
        mDataList.add(new LuSettingItem( 0,g_over_speed_tip_cell,true ));
        mDataList.add(new LuSettingItem( 0,g_cat_bus_line_cell,true ));
        mDataList.add(new LuSettingItem( 0,g_cat_red_light_cell,true ));
        mDataList.add(new LuSettingItem( 0,g_cat_camera10_cell,true ));
        mDataList.add(new LuSettingItem( 0,g_cat_mobile_camera_cell,true ));
        mDataList.add(new LuSettingItem( 0,g_auto_mute_cell,false ));

        mDataList.add(new LuSettingItem( 5,g_general_split_cell,false ));
        mDataList.add(new LuSettingItem( 0,g_reset_cell,true ));

        mDataList.add(new LuSettingItem( 0,g_firmware_version_cell,true ));
        mDataList.add(new LuSettingItem( 0,g_app_version_cell,false ));

        mDataList.add(new LuSettingItem( 5,g_general_split_cell,false ));
        // Hands the rebuilt list to the adapter, which redraws through createHolder and
        // updateHolder.
        mListAdapter.setDataList(mDataList);
    }

    public void initTitleMap(){
        mTitleMap.put(g_icon_level_cell,getString(R.string.lu_device_setting_icon_level));
        mTitleMap.put(g_auto_highway_cell,getString(R.string.lu_device_setting_auto_highway));
        mTitleMap.put(g_kban_in_city_cell,getString(R.string.lu_device_setting_kban_in_city));
        mTitleMap.put(g_radar_speed_limit_cell,getString(R.string.lu_device_setting_radar_speed_limit));
        mTitleMap.put(g_gps_speed_limit_cell,getString(R.string.lu_device_setting_gps_speed_limit));
        mTitleMap.put(g_osl_cell,getString(R.string.lu_device_setting_osl));

        mTitleMap.put(g_over_speed_cell,getString(R.string.lu_device_setting_over_speed));
        mTitleMap.put(g_over_speed_tip_cell,getString(R.string.lu_device_setting_over_speed_tip));
        mTitleMap.put(g_cat_bus_line_cell,getString(R.string.lu_device_setting_cat_bus_line));
        mTitleMap.put(g_cat_red_light_cell,getString(R.string.lu_device_setting_cat_red_light));
        mTitleMap.put(g_cat_camera10_cell,getString(R.string.lu_device_setting_cat_camera10));
        mTitleMap.put(g_cat_mobile_camera_cell,getString(R.string.lu_device_setting_cat_mobile_camera));

        mTitleMap.put(g_auto_mute_cell,getString(R.string.lu_device_setting_auto_mute));
        mTitleMap.put(g_reset_cell,getString(R.string.resumeSetting));
        mTitleMap.put(g_firmware_version_cell,getString(R.string.versionID));
        mTitleMap.put(g_app_version_cell,getString(R.string.dev_setting_app_version));

    }

    public void loadDeviceInfo(){
        // Register before requesting, because the values come back through didLoadAllParam on this
        // listener.
        LuWiFiDataCenter.getInstance().setInterface( this );
        LuWiFiDataCenter.getInstance().getMenuValues();
    }

    /**
     * Called by LuOptionSetActivity when the user picks an option. The chosen index is turned into
     * the device value and sent with the model's command; the value string must be a decimal
     * integer, or Integer.valueOf throws. Only the low 8 bits are sent, so "40" goes out as byte
     * 40 while 200 would become -56. curIndex is then stored so the next redraw shows the new
     * choice.
     */
    @Override
    public boolean willChangeOption(int curIndex, String cellId) {
        LuRTSPParamModel paramModel = mParamMap.get(cellId);
        int curParamValue = Integer.valueOf(paramModel.valueForIndex( curIndex ));
        LuWiFiDataCenter.getInstance().setMenuParam((short)paramModel.cmd,(byte)curParamValue);
        paramModel.curIndex = curIndex;
        return false;
    }

    @Override
    public Object createHolder(int position, View convertView) {
        if( mDataList.get(position).celltype == 0 ){
            return new LuGeneralItemViewHolde(convertView);
        }
        return null;
    }

    @Override
    public void updateHolder(int position, Object holdObj) {
        if( holdObj == null ){
            return;
        }

        LuSettingItem      itemAtIndex = mDataList.get(position);
        if( itemAtIndex == null ){
            return;
        }

        LuGeneralItemViewHolde luGeneralItemViewHolde = (LuGeneralItemViewHolde)holdObj;
        // Rows are reused, so the detail text is cleared first; otherwise a row with no model,
        // such as reset, would keep the text of the row it was reused from.
        luGeneralItemViewHolde.detailTextView.setText("");
        luGeneralItemViewHolde.showBottomLine( itemAtIndex.bHasBottomLine );
        luGeneralItemViewHolde.titleTextView.setText(mTitleMap.get(itemAtIndex.cellid));

        if( itemAtIndex.cellid == g_firmware_version_cell ){
            // The firmware version is whatever the data center stored in strVersion, so it can be
            // empty before the device has answered.
            luGeneralItemViewHolde.detailTextView.setText(LuWiFiDataCenter.getInstance().strVersion);
        }else if( itemAtIndex.cellid == g_app_version_cell ){
            String versionName = Utils.getVersionName(this);
            luGeneralItemViewHolde.detailTextView.setText(versionName);
        }else{
            // Parameter rows show the description of the model's current value; reset falls
            // through here, finds no model, and keeps the empty detail.
            LuRTSPParamModel paramModel = mParamMap.get(itemAtIndex.cellid);
            if (paramModel != null) {
                luGeneralItemViewHolde.detailTextView.setText(paramModel.getCurDescrib());
            }
        }
    }


    public void itemClickedAction( int position ){
        LuSettingItem itemAtIndex = mDataList.get(position);
        if (itemAtIndex == null){
            return;
        }
        // Reset asks for confirmation; the "cancel" listener is empty, so that button just closes
        // the dialog.
        if( itemAtIndex.cellid == g_reset_cell ){
            new AlertDialog.Builder(m_context)
                    .setMessage(m_context.getResources().getString(R.string.confirm_reset))
                    .setPositiveButton(m_context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setNegativeButton(m_context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // resetDefault's boolean picks the toast. On success the values are
                            // requested again, and the reply comes back through didLoadAllParam to
                            // redraw the rows.
                            if( LuWiFiDataCenter.getInstance().resetDefault() ) {
                                LuWiFiDataCenter.getInstance().getMenuValues();
                                xToast.makeText(m_context, m_context.getResources().getString(R.string.tip_setting_success)).show();
                            }else{
                                xToast.makeText(m_context, m_context.getResources().getString(R.string.tip_setting_fail)).show();
                            }
                        }
                    }).show();
        }else{
            LuRTSPParamModel paramModel = mParamMap.get(itemAtIndex.cellid);
            // Version rows have no model, so tapping them does nothing.
            if (paramModel != null) {
                Bundle bundle = new Bundle();
                bundle.putString("title", mTitleMap.get(itemAtIndex.cellid));
                bundle.putInt("index", paramModel.curIndex);
                bundle.putString("identify", itemAtIndex.cellid);
                // The cast requires paramLocalDescribArr to be an ArrayList at runtime; any other
                // List type throws ClassCastException here.
                bundle.putStringArrayList("dataArr", (ArrayList<String>) paramModel.paramLocalDescribArr);

                Intent intent = new Intent();
                // Registers this activity as the option screen's callback so that the user's
                // choice comes back through willChangeOption.
                LuOptionSetActivity.setInterface(this);
                intent.setClass(this, LuOptionSetActivity.class);
                // With CLEAR_TOP and SINGLE_TOP, an option screen already in the task is brought
                // to the top and reused rather than stacked again.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtras(bundle);
                // The result constant is passed as the request code.
                startActivityForResult(intent, LuOptionSetActivity.LuOptionSetActivityOKResult);
            }
        }
    }

    @Override
    public void didLoadAllParam(Map<String, Integer> responseList) {
        mParamMap.get(g_icon_level_cell).setCurValue(responseList.get(LuRTSPParamModel.g_wifi_icon_level).toString());
        mParamMap.get(g_auto_highway_cell).setCurValue(responseList.get(LuRTSPParamModel.g_wifi_auto_highway).toString());
        mParamMap.get(g_kban_in_city_cell).setCurValue(responseList.get(LuRTSPParamModel.g_wifi_kban_in_city).toString());
        mParamMap.get(g_radar_speed_limit_cell).setCurValue(responseList.get(LuRTSPParamModel.g_wifi_radar_speed_limit).toString());
        mParamMap.get(g_gps_speed_limit_cell).setCurValue(responseList.get(LuRTSPParamModel.g_wifi_gps_speed_limit).toString());
        mParamMap.get(g_osl_cell).setCurValue(responseList.get(LuRTSPParamModel.g_wifi_osl).toString());
        mParamMap.get(g_over_speed_cell).setCurValue(responseList.get(LuRTSPParamModel.g_wifi_over_speed).toString());
        mParamMap.get(g_over_speed_tip_cell).setCurValue(responseList.get(LuRTSPParamModel.g_wifi_over_speed_tip).toString());
        mParamMap.get(g_cat_bus_line_cell).setCurValue(responseList.get(LuRTSPParamModel.g_wifi_cat_but_line).toString());
        mParamMap.get(g_cat_red_light_cell).setCurValue(responseList.get(LuRTSPParamModel.g_wifi_cat_red_light).toString());
        mParamMap.get(g_cat_camera10_cell).setCurValue(responseList.get(LuRTSPParamModel.g_wifi_cat_camera10).toString());
        mParamMap.get(g_cat_mobile_camera_cell).setCurValue(responseList.get(LuRTSPParamModel.g_wifi_cat_mobile_camera).toString());
        mParamMap.get(g_auto_mute_cell).setCurValue(responseList.get(LuRTSPParamModel.g_wifi_auto_mute).toString());

        // reloadData changes the adapter and its views, so it is posted to the UI thread instead
        // of running on the thread that delivered the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reloadData();
            }
        });

    }

    /**
     * This screen ignores firmware upload events; these three callbacks are empty and exist to
     * satisfy the listener interface.
     */
    @Override
    public void wifiFirmwareUploadSucceed() {

    }

    @Override
    public void wifiFirmwareUploadFailed(String aErrorMsg) {

    }

    @Override
    public void wifiFirmwareUploadProgress(long fileSize, long fileOffset, boolean forceCancel) {

    }
}
