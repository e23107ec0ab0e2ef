/*
 * Represents one selectable device setting as three index-aligned lists: raw values, the device's
 * label for each value, and a display label for each, plus a current index into them. Static
 * factories build fixed tables, some with literal labels and some with labels from Android string
 * resources, and each goes through the constructor. The constructor normalizes the setting name
 * through identifyDict and derives display text through two translation maps. Callers then move
 * the selection with setCurValue and read it back as a raw value, a display label or an on/off
 * flag. The three lookup maps are static, created lazily on first use, and shared by every
 * instance.
 */
package com.garretro.roadgid.wifidevice;

import android.content.Context;

import com.garretro.roadgid.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The three lists stay the same length only when callers pass value and label lists of equal size;
 * each index-based getter bounds-checks against its own list.
 */
public class LuRTSPParamModel {
	
	/**
	 * Static context set by initContext and shared by every instance; the constructor passes it to
	 * the three lookup-map accessors.
	 */
	private static Context m_ctx;
	/**
	 * Command number supplied by the factory, for example 2002 for the video-size table or a
	 * LuWiFiDataCenter constant for the alert tables; this class only stores it.
	 */
	public int cmd;
	/**
	 * Holds the canonical identifier after the constructor's identifyDict lookup: "Resolution"
	 * becomes "MOVIE_SIZE", while a name that is not a key is kept as given.
	 */
	public String name;
	/**
	 * Display name read from nameLocalizableDict under the canonical name, falling back to the
	 * canonical name itself when the map has no entry.
	 */
	public String nameDescrib;
	//支持的可选参数集合
	public List<String> paramValueArr;
	/**
	 * Device label for the entry of paramValueArr at the same index; the constructor keeps the
	 * list object it was given, so later changes by the caller show through here.
	 */
	public List<String> paramDevDescribArr;
	/**
	 * Display label per index, built by the constructor from localizableDict with the device label
	 * as fallback, so it has the same size and order as paramDevDescribArr.
	 */
	public List<String> paramLocalDescribArr;
	
	/**
	 * Starts at 0, so a fresh model reports its first entry until setCurValue finds a match; a new
	 * localVideoResModel reads back "0" and "1080P".
	 */
	public int curIndex = 0;//当前参数对应索引
	private String curValue = "";//当前参数值
	private String curDescrib = "";//当前参数描述
	
	/**
	 * True only for two-entry tables labelled ON/OFF or 1/0; the record-audio table qualifies,
	 * while the two-entry NTSC/PAL table does not.
	 */
	public boolean isSwitch = false;
	/**
	 * Canonical identifiers for camera settings; identifyDict maps alternative names onto these
	 * strings, and the local* factories pass them directly as names.
	 */
	public static String g_rtsp_identify_movie_dateimprint 	= "MOVIE_DATEIMPRINT";					// 视频日期
	public static String g_rtsp_identify_movie_size 		= "MOVIE_SIZE";							// 视频尺寸
	public static String g_rtsp_identify_photo_size 		= "PHOTO_SIZE";							//图片尺寸
	public static String g_rtsp_identify_movie_cycle_rec 	= "MOVIE_CYCLIC_REC";					// 循环录像
	public static String g_rtsp_identify_movie_wdr 			= "MOVIE_WDR";							// 宽动态
	public static String g_rtsp_identify_exposure 			= "EV";									// 曝光补偿
	public static String g_rtsp_identify_record_audio 		= "MOVIE_AUDIO";							// 录音
	public static String g_rtsp_identify_language 			= "LANGUAGE";								// 语言
	public static String g_rtsp_identify_tvmode 			= "TV_MODE";								// TV模式
	public static String g_rtsp_identify_frequency 			= "FREQUENCY";								// 频率
	public static String g_rtsp_identify_screen_saver 		= "SCREEN_SAVER";						// 屏保
	public static String g_rtsp_identify_auto_poweroff 		= "AUTO_POWER_OFF";							// 自动关机
	public static String g_rtsp_identify_adas 				= "ADAS";									//  adas
	public static String g_rtsp_identify_gsensor 			= "GSENSOR";							// g-sensor
	public static String g_rtsp_identify_motion_detect 		= "MOVIE_MOTION_DET";					// 运动检测
	public static String g_rtsp_identify_motion_level 		= "Motion Level";						// 运动灵敏度
	public static String g_rtsp_identify_motion_time 		= "Motion Time";						// 录制时长
	public static String g_rtsp_identify_timelapse 			= "Parking Record";						// 停车录制
	public static String g_rtsp_identify_parking 			= "PARK_GUARD";							// 停车监控
	
	
	/**
	 * Maps alternative setting names to identifiers; identifyDict fills it once on its first call.
	 */
	private static Map<String, String> g_identifyDict = null;
	/**
	 * Value-label translation table read by the constructor; localizableDict creates it empty, so
	 * labels change only for entries a caller puts into the returned map.
	 */
	private static Map<String, String> g_localizableDict = null;
	/**
	 * Name translation table, likewise created empty by nameLocalizableDict and read only to set
	 * nameDescrib.
	 */
	private static Map<String, String> g_nameLocalizableDict = null;
	/**
	 * Identifiers for the settings built by the wifi* factories; none is a key of identifyDict, so
	 * they pass through the constructor unchanged.
	 */
	public static String g_wifi_icon_level		 		= "g_wifi_icon_level";				//智能提醒图标等级
	public static String g_wifi_over_speed		 	    = "g_wifi_over_speed";				//限速
	public static String g_wifi_over_speed_tip			= "g_wifi_over_speed_tip";			//超速报警
	public static String g_wifi_cat_but_line			= "g_wifi_cat_but_line";			//公交车道
	public static String g_wifi_cat_red_light			= "g_wifi_cat_red_light";			//电子警察
	public static String g_wifi_cat_camera10			= "g_wifi_cat_camera10";			//流动摄像头
	public static String g_wifi_cat_mobile_camera		= "g_wifi_cat_mobile_camera";		//固定摄像头
	public static String g_wifi_auto_mute				= "g_wifi_auto_mute";				//自动静音					    
	public static String g_wifi_kban_in_city			= "g_wifi_kban_in_city";			//KBAN图标(市内)
	public static String g_wifi_auto_highway			= "g_wifi_auto_highway";			//高速巡航
	public static String g_wifi_gps_speed_limit	   		= "g_wifi_gps_speed_limit";	   		//GPS限速提示
	public static String g_wifi_radar_speed_limit 		= "g_wifi_radar_speed_limit";		//电子眼限速提示
	public static String g_wifi_osl						= "g_wifi_osl";						//超限报警
	
	/**
	 * Order matters: the name is normalized first because the nameLocalizableDict lookup is keyed
	 * by the canonical name. devDescribArr must not be null since its size is read; paramValArr is
	 * stored without checks.
	 */
	public LuRTSPParamModel(int cmd, String aName, List<String> paramValArr, List<String> devDescribArr) {
		this.cmd = cmd;
		this.name = aName;
		this.nameDescrib = "";
		this.curIndex = 0;
		this.curValue = "";
		this.curDescrib = "";
		this.isSwitch = false;
		
		// Example: aName "Looprecording" is a key, so name becomes "MOVIE_CYCLIC_REC"; aName
		// "MOVIE_CYCLIC_REC" is not a key and stays as passed.
		if (identifyDict(m_ctx).containsKey(aName)) {
			this.name = identifyDict(m_ctx).get(aName);
		} else {
			this.name = aName;
		}
		
		if (nameLocalizableDict(m_ctx).containsKey(this.name)) {
			this.nameDescrib = nameLocalizableDict(m_ctx).get(this.name);
		} else {
			this.nameDescrib = this.name;
		}
		
		this.paramValueArr = paramValArr;
		this.paramDevDescribArr = devDescribArr;
		// Both branches require exactly two labels, so a four-entry table containing OFF is not a
		// switch; ["OFF","ON"] and ["0","1"] qualify in either order.
		this.isSwitch = (devDescribArr.size() == 2 && 
						(((devDescribArr.contains("ON") && devDescribArr.contains("OFF")) || 
						(devDescribArr.contains("1") && devDescribArr.contains("0")))));
		//翻译为本地参数名称
		Map<String, String> localizableDict = LuRTSPParamModel.localizableDict(m_ctx);
		// Each missing translation falls back to the device label, keeping exactly one display
		// label per index; a key mapped to null also falls back, because get returns null either
		// way.
		List<String> localDescribArr = new ArrayList<String>();
		for (int i = 0; i < devDescribArr.size(); i++) {
			String localDescrib = localizableDict.get(devDescribArr.get(i));
			if (localDescrib == null) {
				localDescrib = devDescribArr.get(i);
			}
			localDescribArr.add(localDescrib);
		}
		this.paramLocalDescribArr = localDescribArr;
	}
	
	/**
	 * Stores the context that the constructor hands to the map accessors; a later call replaces it
	 * for every model built afterward.
	 */
	public static void initContext(Context ctx) {
		m_ctx = ctx;
	}
	
	/**
	 * Returns the first position of value, or 0 when it is absent, so a miss looks the same as a
	 * match at index 0; with values "0".."3", both "0" and "9" give 0.
	 */
	public int indexForValue(String value) {
		int result = 0;
		if (paramValueArr.contains(value)) {
			result = paramValueArr.indexOf(value);
		}
		return result;
	}
	
	/**
	 * Returns "" for any index outside paramValueArr, negatives included, instead of throwing.
	 */
	public String valueForIndex(int index) {
		String result = "";
		if (index >= 0 && index < paramValueArr.size()) {
			result = paramValueArr.get(index);
		}
		return result;
	}
	
	/**
	 * Applies the same bounds rule as valueForIndex to the display list; an out-of-range index
	 * gives "".
	 */
	public String localValueForIndex(int index) {
		String result = "";
		if (index >= 0 && index < paramLocalDescribArr.size()) {
			result = paramLocalDescribArr.get(index);
		}
		return result;
	}
	
	/**
	 * A null or unknown value leaves curIndex unchanged; a duplicate value resolves to its first
	 * position. In the over-speed table, setCurValue("6") sets curIndex 3, whose label is "60"
	 * followed by the global_kmh string.
	 */
	public void setCurValue(String value) {
		if (value != null && paramValueArr.contains(value)) {
			curIndex = paramValueArr.indexOf(value);
		}
	}
	
	/**
	 * Derived from curIndex on each call, so it reflects the last successful setCurValue.
	 */
	public String getCurValue() {
		return valueForIndex(curIndex);
	}
	
	/**
	 * Returns the display label at curIndex, for example "+0.0" for the exposure table after
	 * setCurValue("6").
	 */
	public String getCurDescrib() {
		return localValueForIndex(curIndex);
	}
	
	/**
	 * Tests the device label at curIndex, not the raw value: the result is true only for "ON" or
	 * "1". In the record-audio table, setCurValue("1") selects "ON" and gives true. For the
	 * resource-labelled tables the result depends on that resource text.
	 */
	public boolean isPoweron() {
		boolean result = false;
		if (curIndex >= 0 && curIndex < paramDevDescribArr.size()) {
			String str = paramDevDescribArr.get(curIndex);
			result = (str.equals("ON") || str.equals("1"));
		}
		return result;
	}
	
	// 参数注册表
	public static Map<String, String> identifyDict(Context ctx) {
	    if (g_identifyDict == null) {
	        g_identifyDict = new HashMap<String, String>();
	        g_identifyDict.put("WDR",           g_rtsp_identify_movie_wdr);
	        g_identifyDict.put("Photo Size",    g_rtsp_identify_photo_size);
	        g_identifyDict.put("Resolution",    g_rtsp_identify_movie_size);
	        g_identifyDict.put("Looprecording", g_rtsp_identify_movie_cycle_rec);
	        g_identifyDict.put("Exposure",      g_rtsp_identify_exposure);
	        g_identifyDict.put("Motion Detection", g_rtsp_identify_motion_detect);
	        g_identifyDict.put("Record Audio",  g_rtsp_identify_record_audio);
	        g_identifyDict.put("Date Stamp",    g_rtsp_identify_movie_dateimprint);
	        g_identifyDict.put("Gsensor",       g_rtsp_identify_gsensor);
	        g_identifyDict.put("Language",      g_rtsp_identify_language);
	        g_identifyDict.put("TV Mode",       g_rtsp_identify_tvmode);
	        g_identifyDict.put("Frequency",     g_rtsp_identify_frequency);
	        g_identifyDict.put("Parking Monitor",g_rtsp_identify_parking);
	        g_identifyDict.put("Parking Record",g_rtsp_identify_timelapse);
	    }
	    return g_identifyDict;
	}
	
	// 字符串描述替换表
	public static Map<String, String> localizableDict(Context ctx) {
		if (g_localizableDict == null) {
			g_localizableDict = new HashMap<String, String>();
        }
		return g_localizableDict;
	}
	
	// 名称字符串描述替换表
	public static Map<String, String> nameLocalizableDict(Context ctx) {
		if (g_nameLocalizableDict == null) {
			g_nameLocalizableDict = new HashMap<String, String>();
		}
		return g_nameLocalizableDict;
	}
	
	/**
	 * Photo-size table: raw values "0" to "7", each paired with a size label, under cmd 1002; the
	 * name is already canonical, so identifyDict leaves it as is.
	 */
	public static LuRTSPParamModel localPhotoResModel(int mode) {
		List<String> paramValArr = new ArrayList<String>();
		List<String> devDescribArr = new ArrayList<String>();
		paramValArr.add("0");	devDescribArr.add("12M");
		paramValArr.add("1");	devDescribArr.add("10M");
		paramValArr.add("2");	devDescribArr.add("8M");
		paramValArr.add("3");	devDescribArr.add("5M");
		paramValArr.add("4");	devDescribArr.add("3M");
		paramValArr.add("5");	devDescribArr.add("2MHD");
		paramValArr.add("6");	devDescribArr.add("VGA");
		paramValArr.add("7");	devDescribArr.add("1M");
		return new LuRTSPParamModel(1002, g_rtsp_identify_photo_size, paramValArr, devDescribArr);
	}
	
	/**
	 * Video-size table with three entries under cmd 2002; three labels keep isSwitch false.
	 */
	public static LuRTSPParamModel localVideoResModel(int mode) {
		List<String> paramValArr = new ArrayList<String>();
		List<String> devDescribArr = new ArrayList<String>();
		paramValArr.add("0");	devDescribArr.add("1080P");
		paramValArr.add("1");	devDescribArr.add("720P");
		paramValArr.add("2");	devDescribArr.add("WVGA");
		return new LuRTSPParamModel(2002, g_rtsp_identify_movie_size, paramValArr, devDescribArr);
	}
	
	/**
	 * Loop-recording table, cmd 2003: "0" is OFF and "1".."3" carry the 1MIN, 3MIN and 5MIN
	 * labels; with four entries it is not a switch despite the OFF label.
	 */
	public static LuRTSPParamModel localCycleRecordModel(int mode) {
		List<String> paramValArr = new ArrayList<String>();
		List<String> devDescribArr = new ArrayList<String>();
		paramValArr.add("0");	devDescribArr.add("OFF");
		paramValArr.add("1");	devDescribArr.add("1MIN");
		paramValArr.add("2");	devDescribArr.add("3MIN");
		paramValArr.add("3");	devDescribArr.add("5MIN");
		return new LuRTSPParamModel(2003, g_rtsp_identify_movie_cycle_rec, paramValArr, devDescribArr);
	}
	
	/**
	 * Two entries labelled OFF/ON, so isSwitch is true and isPoweron follows the selection; cmd
	 * 2007.
	 */
	public static LuRTSPParamModel localRecordAudioModel(int mode) {
		List<String> paramValArr = new ArrayList<String>();
		List<String> devDescribArr = new ArrayList<String>();
		paramValArr.add("0");	devDescribArr.add("OFF");
		paramValArr.add("1");	devDescribArr.add("ON");
		return new LuRTSPParamModel(2007, g_rtsp_identify_record_audio, paramValArr, devDescribArr);
	}
	
	/**
	 * Same OFF/ON switch shape as the record-audio table, under cmd 2008.
	 */
	public static LuRTSPParamModel localMovieTimestampModel(int mode) {
		List<String> paramValArr = new ArrayList<String>();
		List<String> devDescribArr = new ArrayList<String>();
		paramValArr.add("0");	devDescribArr.add("OFF");
		paramValArr.add("1");	devDescribArr.add("ON");
		return new LuRTSPParamModel(2008, g_rtsp_identify_movie_dateimprint, paramValArr, devDescribArr);
	}
	
	/**
	 * Thirteen exposure steps run from "+2.0" at value "0" down to "-2.0" at value "12", with
	 * "+0.0" at value "6"; cmd 2005.
	 */
	public static LuRTSPParamModel localExposureModel(int mode) {
		List<String> paramValArr = new ArrayList<String>();
		List<String> devDescribArr = new ArrayList<String>();
		paramValArr.add("0");	devDescribArr.add("+2.0");
		paramValArr.add("1");	devDescribArr.add("+5/3");
		paramValArr.add("2");	devDescribArr.add("+4/3");
		paramValArr.add("3");	devDescribArr.add("+1.0");
		paramValArr.add("4");	devDescribArr.add("+2/3");
		paramValArr.add("5");	devDescribArr.add("+1/3");
		paramValArr.add("6");	devDescribArr.add("+0.0");
		paramValArr.add("7");	devDescribArr.add("-1/3");
		paramValArr.add("8");	devDescribArr.add("-2/3");
		paramValArr.add("9");	devDescribArr.add("-1.0");
		paramValArr.add("10");	devDescribArr.add("-4/3");
		paramValArr.add("11");	devDescribArr.add("-5/3");
		paramValArr.add("12");	devDescribArr.add("-2.0");
		return new LuRTSPParamModel(2005, g_rtsp_identify_exposure, paramValArr, devDescribArr);
	}
	
	/**
	 * OFF/ON switch under cmd 2004.
	 */
	public static LuRTSPParamModel localWDRModel(int mode) {
		List<String> paramValArr = new ArrayList<String>();
		List<String> devDescribArr = new ArrayList<String>();
		paramValArr.add("0");	devDescribArr.add("OFF");
		paramValArr.add("1");	devDescribArr.add("ON");
		return new LuRTSPParamModel(2004, g_rtsp_identify_movie_wdr, paramValArr, devDescribArr);
	}
	/**
	 * Two entries, but labelled NTSC/PAL, so isSwitch stays false and isPoweron is false for both;
	 * cmd 3009.
	 */
	public static LuRTSPParamModel localTVModel(int mode) {
		List<String> paramValArr = new ArrayList<String>();
		List<String> devDescribArr = new ArrayList<String>();
		paramValArr.add("0");	devDescribArr.add("NTSC");
		paramValArr.add("1");	devDescribArr.add("PAL");
		return new LuRTSPParamModel(3009, g_rtsp_identify_tvmode, paramValArr, devDescribArr);
	}
	
	/**
	 * 50HZ/60HZ pair, likewise not a switch; cmd 3037.
	 */
	public static LuRTSPParamModel localFrequencyModel(int mode) {
		List<String> paramValArr = new ArrayList<String>();
		List<String> devDescribArr = new ArrayList<String>();
		paramValArr.add("0");	devDescribArr.add("50HZ");
		paramValArr.add("1");	devDescribArr.add("60HZ");
		return new LuRTSPParamModel(3037, g_rtsp_identify_frequency, paramValArr, devDescribArr);
	}
	
	/**
	 * OFF plus three levels under cmd 3038; isPoweron is false at every level, since none is
	 * labelled ON or 1.
	 */
	public static LuRTSPParamModel localParkingModel(int mode) {
		List<String> paramValArr = new ArrayList<String>();
		List<String> devDescribArr = new ArrayList<String>();
		paramValArr.add("0");	devDescribArr.add("OFF");
		paramValArr.add("1");	devDescribArr.add("LOW");
		paramValArr.add("2");	devDescribArr.add("MIDDLE");
		paramValArr.add("3");	devDescribArr.add("HIGH");
		return new LuRTSPParamModel(3038, g_rtsp_identify_parking, paramValArr, devDescribArr);
	}
	
	/**
	 * Same four-entry OFF/LOW/MIDDLE/HIGH shape as the parking table, under cmd 2011.
	 */
	public static LuRTSPParamModel localGSensorModel(int mode) {
		List<String> paramValArr = new ArrayList<String>();
		List<String> devDescribArr = new ArrayList<String>();
		paramValArr.add("0");	devDescribArr.add("OFF");
		paramValArr.add("1");	devDescribArr.add("LOW");
		paramValArr.add("2");	devDescribArr.add("MIDDLE");
		paramValArr.add("3");	devDescribArr.add("HIGH");
		return new LuRTSPParamModel(2011, g_rtsp_identify_gsensor, paramValArr, devDescribArr);
	}

	// WiFi icon level
	public static LuRTSPParamModel wifiIconLevelModel(Context ctx) {
		List<String> paramValArr = new ArrayList<String>();
		List<String> devDescribArr = new ArrayList<String>();
		paramValArr.add("1");   devDescribArr.add("1");
		paramValArr.add("2");   devDescribArr.add("2");
		paramValArr.add("3");   devDescribArr.add("3");
		paramValArr.add("4");   devDescribArr.add("4");
		paramValArr.add("5");   devDescribArr.add("5");
		paramValArr.add("6");   devDescribArr.add("6");
		paramValArr.add("7");   devDescribArr.add("7");
		paramValArr.add("8");   devDescribArr.add("8");
		paramValArr.add("9");   devDescribArr.add("9");

		return new LuRTSPParamModel(LuWiFiDataCenter.g_get_menu_icon_level, g_wifi_icon_level, paramValArr, devDescribArr);
	}
	//高速巡航模式设置
	public static LuRTSPParamModel wifiAutoHighwayModel(Context ctx) {
		List<String> paramValArr = new ArrayList<String>();
		List<String> devDescribArr = new ArrayList<String>();
		
		paramValArr.add("4");           devDescribArr.add("40" + ctx.getString(R.string.global_kmh));
		paramValArr.add("5");           devDescribArr.add("50" + ctx.getString(R.string.global_kmh));
		paramValArr.add("6");           devDescribArr.add("60" + ctx.getString(R.string.global_kmh));
		paramValArr.add("7");           devDescribArr.add("70" + ctx.getString(R.string.global_kmh));
		paramValArr.add("8");           devDescribArr.add("80" + ctx.getString(R.string.global_kmh));
		paramValArr.add("9");           devDescribArr.add("90" + ctx.getString(R.string.global_kmh));
		paramValArr.add("10");          devDescribArr.add("100" + ctx.getString(R.string.global_kmh));
		paramValArr.add("11");          devDescribArr.add("110" + ctx.getString(R.string.global_kmh));
		paramValArr.add("12");          devDescribArr.add("120" + ctx.getString(R.string.global_kmh));
	

		return new LuRTSPParamModel(LuWiFiDataCenter.g_get_menu_auto_highway, g_wifi_auto_highway, paramValArr, devDescribArr);
	}

	//KBAN图标(市内)开关
	public static LuRTSPParamModel wifiKbanInCityModel(Context ctx) {
		List<String> paramValArr = new ArrayList<String>();
		List<String> devDescribArr = new ArrayList<String>();
		paramValArr.add("0");           devDescribArr.add(ctx.getString(R.string.dev_setting_level_close));		
		paramValArr.add("1");           devDescribArr.add(ctx.getString(R.string.dev_setting_level_open));	

		return new LuRTSPParamModel(LuWiFiDataCenter.g_get_menu_kban_in_city, g_wifi_kban_in_city, paramValArr, devDescribArr);
	}
	
	//电子眼限速提示
	public static LuRTSPParamModel wifiRadarSpeedLimitModel(Context ctx) {
		List<String> paramValArr = new ArrayList<String>();
		List<String> devDescribArr = new ArrayList<String>();
		paramValArr.add("0");           devDescribArr.add(ctx.getString(R.string.dev_setting_level_close));		
		paramValArr.add("1");           devDescribArr.add("10" + ctx.getString(R.string.global_kmh));
		paramValArr.add("2");           devDescribArr.add("20" + ctx.getString(R.string.global_kmh));
		paramValArr.add("3");           devDescribArr.add("30" + ctx.getString(R.string.global_kmh));
		paramValArr.add("4");           devDescribArr.add("40" + ctx.getString(R.string.global_kmh));
		paramValArr.add("5");           devDescribArr.add("50" + ctx.getString(R.string.global_kmh));
		paramValArr.add("6");           devDescribArr.add("60" + ctx.getString(R.string.global_kmh));
		paramValArr.add("7");           devDescribArr.add("70" + ctx.getString(R.string.global_kmh));
		paramValArr.add("8");           devDescribArr.add("80" + ctx.getString(R.string.global_kmh));
		paramValArr.add("9");           devDescribArr.add("90" + ctx.getString(R.string.global_kmh));
		paramValArr.add("10");          devDescribArr.add("100" + ctx.getString(R.string.global_kmh));
		paramValArr.add("11");          devDescribArr.add("110" + ctx.getString(R.string.global_kmh));
		paramValArr.add("12");          devDescribArr.add("120" + ctx.getString(R.string.global_kmh));
		
		return new LuRTSPParamModel(LuWiFiDataCenter.g_get_menu_radar_speed_limit, g_wifi_radar_speed_limit, paramValArr, devDescribArr);
	}
	
	//GPS限速提示
	public static LuRTSPParamModel wifiGPSSpeedLimitModel(Context ctx) {
		List<String> paramValArr = new ArrayList<String>();
		List<String> devDescribArr = new ArrayList<String>();
		paramValArr.add("0");           devDescribArr.add(ctx.getString(R.string.dev_setting_level_close));		
		paramValArr.add("1");           devDescribArr.add("10" + ctx.getString(R.string.global_kmh));
		paramValArr.add("2");           devDescribArr.add("20" + ctx.getString(R.string.global_kmh));
		paramValArr.add("3");           devDescribArr.add("30" + ctx.getString(R.string.global_kmh));
		paramValArr.add("4");           devDescribArr.add("40" + ctx.getString(R.string.global_kmh));
		paramValArr.add("5");           devDescribArr.add("50" + ctx.getString(R.string.global_kmh));
		paramValArr.add("6");           devDescribArr.add("60" + ctx.getString(R.string.global_kmh));
		paramValArr.add("7");           devDescribArr.add("70" + ctx.getString(R.string.global_kmh));
		paramValArr.add("8");           devDescribArr.add("80" + ctx.getString(R.string.global_kmh));
		paramValArr.add("9");           devDescribArr.add("90" + ctx.getString(R.string.global_kmh));
		paramValArr.add("10");          devDescribArr.add("100" + ctx.getString(R.string.global_kmh));
		paramValArr.add("11");          devDescribArr.add("110" + ctx.getString(R.string.global_kmh));
		paramValArr.add("12");          devDescribArr.add("120" + ctx.getString(R.string.global_kmh));
		
		return new LuRTSPParamModel(LuWiFiDataCenter.g_get_menu_gps_speed_limit, g_wifi_gps_speed_limit, paramValArr, devDescribArr);
	}
	
	//超限报警
	public static LuRTSPParamModel wifiOSLModel(Context ctx) {
		List<String> paramValArr = new ArrayList<String>();
		List<String> devDescribArr = new ArrayList<String>();
		paramValArr.add("0");           devDescribArr.add(ctx.getString(R.string.dev_setting_level_close));		
		paramValArr.add("5");           devDescribArr.add("5" + ctx.getString(R.string.global_kmh));
		paramValArr.add("10");          devDescribArr.add("10" + ctx.getString(R.string.global_kmh));
		paramValArr.add("15");          devDescribArr.add("15" + ctx.getString(R.string.global_kmh));
		paramValArr.add("20");          devDescribArr.add("20" + ctx.getString(R.string.global_kmh));
			
		return new LuRTSPParamModel(LuWiFiDataCenter.g_get_menu_osl, g_wifi_osl, paramValArr, devDescribArr);
	}
	
	//OVER_SPEED限速
	public static LuRTSPParamModel wifiOverSpeedModel(Context ctx) {
		List<String> paramValArr = new ArrayList<String>();
		List<String> devDescribArr = new ArrayList<String>();
		paramValArr.add("0");           devDescribArr.add(ctx.getString(R.string.dev_setting_level_close));
		paramValArr.add("4");           devDescribArr.add("40" + ctx.getString(R.string.global_kmh));
		paramValArr.add("5");           devDescribArr.add("50" + ctx.getString(R.string.global_kmh));
		paramValArr.add("6");           devDescribArr.add("60" + ctx.getString(R.string.global_kmh));
		paramValArr.add("7");           devDescribArr.add("70" + ctx.getString(R.string.global_kmh));
		paramValArr.add("8");           devDescribArr.add("80" + ctx.getString(R.string.global_kmh));
		paramValArr.add("9");           devDescribArr.add("90" + ctx.getString(R.string.global_kmh));
		paramValArr.add("10");          devDescribArr.add("100" + ctx.getString(R.string.global_kmh));
		paramValArr.add("11");          devDescribArr.add("110" + ctx.getString(R.string.global_kmh));
		paramValArr.add("12");          devDescribArr.add("120" + ctx.getString(R.string.global_kmh));
		paramValArr.add("13");          devDescribArr.add("130" + ctx.getString(R.string.global_kmh));
		paramValArr.add("14");          devDescribArr.add("140" + ctx.getString(R.string.global_kmh));
		paramValArr.add("15");          devDescribArr.add("150" + ctx.getString(R.string.global_kmh));
		paramValArr.add("16");          devDescribArr.add("160" + ctx.getString(R.string.global_kmh));
		paramValArr.add("17");          devDescribArr.add("170" + ctx.getString(R.string.global_kmh));
		paramValArr.add("18");          devDescribArr.add("180" + ctx.getString(R.string.global_kmh));
		paramValArr.add("19");          devDescribArr.add("190" + ctx.getString(R.string.global_kmh));
		paramValArr.add("20");          devDescribArr.add("200" + ctx.getString(R.string.global_kmh));	
			
		return new LuRTSPParamModel(LuWiFiDataCenter.g_get_menu_over_speed, g_wifi_over_speed, paramValArr, devDescribArr);
	}
	
	//OVER_SPEED报警
	public static LuRTSPParamModel wifiOverSpeedTipModel(Context ctx) {
		List<String> paramValArr = new ArrayList<String>();
		List<String> devDescribArr = new ArrayList<String>();
		paramValArr.add("0");           devDescribArr.add(ctx.getString(R.string.dev_setting_level_close));
		paramValArr.add("1");           devDescribArr.add(ctx.getString(R.string.dev_setting_level_open));	
			
		return new LuRTSPParamModel(LuWiFiDataCenter.g_get_menu_over_speed_tip, g_wifi_over_speed_tip, paramValArr, devDescribArr);
	}		
	
	// 公交车道
	public static LuRTSPParamModel wifiCatBusLineModel(Context ctx) {
		List<String> paramValArr = new ArrayList<String>();
		List<String> devDescribArr = new ArrayList<String>();
		paramValArr.add("0");           devDescribArr.add(ctx.getString(R.string.dev_setting_level_close));
		paramValArr.add("1");           devDescribArr.add(ctx.getString(R.string.dev_setting_level_open));
		
		return new LuRTSPParamModel(LuWiFiDataCenter.g_get_menu_cat_but_line, g_wifi_cat_but_line, paramValArr, devDescribArr);
	}
	
	// 电子警察
	public static LuRTSPParamModel wifiCatRedLightModel(Context ctx) {
		List<String> paramValArr = new ArrayList<String>();
		List<String> devDescribArr = new ArrayList<String>();
		paramValArr.add("0");           devDescribArr.add(ctx.getString(R.string.dev_setting_level_close));
		paramValArr.add("1");           devDescribArr.add(ctx.getString(R.string.dev_setting_level_open));
		
		return new LuRTSPParamModel(LuWiFiDataCenter.g_get_menu_cat_red_light, g_wifi_cat_red_light, paramValArr, devDescribArr);
	}
	
	// 流动摄像头
	public static LuRTSPParamModel wifiCatCamera10Model(Context ctx) {
		List<String> paramValArr = new ArrayList<String>();
		List<String> devDescribArr = new ArrayList<String>();
		paramValArr.add("0");           devDescribArr.add(ctx.getString(R.string.dev_setting_level_close));
		paramValArr.add("1");           devDescribArr.add(ctx.getString(R.string.dev_setting_level_open));
		
		return new LuRTSPParamModel(LuWiFiDataCenter.g_get_menu_cat_camera10, g_wifi_cat_camera10, paramValArr, devDescribArr);
	}
	
	// 固定摄像头
	public static LuRTSPParamModel wifiCatMobileCameraModel(Context ctx) {
		List<String> paramValArr = new ArrayList<String>();
		List<String> devDescribArr = new ArrayList<String>();
		paramValArr.add("0");           devDescribArr.add(ctx.getString(R.string.dev_setting_level_close));
		paramValArr.add("1");           devDescribArr.add(ctx.getString(R.string.dev_setting_level_open));
		
		return new LuRTSPParamModel(LuWiFiDataCenter.g_get_menu_cat_mobile_camera, g_wifi_cat_mobile_camera, paramValArr, devDescribArr);
	}
	
	// 自动静音
	public static LuRTSPParamModel wifiAutoMuteModel(Context ctx) {
		List<String> paramValArr = new ArrayList<String>();
		List<String> devDescribArr = new ArrayList<String>();
		paramValArr.add("0");           devDescribArr.add(ctx.getString(R.string.dev_setting_level_close));
		paramValArr.add("1");           devDescribArr.add(ctx.getString(R.string.dev_setting_level_open));
		
		return new LuRTSPParamModel(LuWiFiDataCenter.g_get_menu_auto_mute, g_wifi_auto_mute, paramValArr, devDescribArr);
	}
}
