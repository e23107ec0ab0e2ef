/*
 * Holds the device-setting option tables as static lists of GraphicItem, each built from a string
 * code, a display label and false. init fills the photo, video, loop-recording, HS_Gsensor and
 * language lists. initlevel2 fills HS_TVtype, HS_Frequency, the HS_StopCarlook lists and
 * HS_Exposure, and initJL refills the photo, video, loop and HS_Gsensor lists with a different
 * set. Every method clears and refills the same list objects, so any holder of a list sees the new
 * contents, and the method run last decides what the shared lists hold.
 */
package com.garretro.roadgid.util;

import android.content.Context;

import com.garretro.roadgid.R;
import com.garretro.roadgid.util.hisi.LuHisiDeviceParamModel;
import com.garretro.roadgid.util.jieli.LuJieLiDataCenter;
import com.garretro.roadgid.vo.GraphicItem;
import com.exception.CrashApplication;

import java.util.ArrayList;
import java.util.List;

public class Commend {
    /**
     * Codes are list positions as strings, "0" to "7" after init and "0" to "2" after initJL; "0"
     * means 12M in one case and 1M in the other, so a code only has meaning together with the
     * method that built the list.
     */
    public static List<GraphicItem> photoResolutiondataList = new ArrayList<GraphicItem>();  //image
    public static List<GraphicItem> recordResolutiondatalist = new ArrayList<GraphicItem>(); //videoSize
    public static List<GraphicItem> cycleRecord = new ArrayList<GraphicItem>(); //record
    public static List<GraphicItem> Language = new ArrayList<GraphicItem>();      //language

    public static List<GraphicItem> Language_cn = new ArrayList<>();      //简体中文
    public static List<GraphicItem> Language_tw = new ArrayList<>();      //繁体中文

    public static List<GraphicItem> HS_TVtype = new ArrayList<GraphicItem>();        //TV Stander
    public static List<GraphicItem> HS_Frequency = new ArrayList<GraphicItem>();       //Freqnce
    public static List<GraphicItem> HS_StopCarlook = new ArrayList<GraphicItem>();       //StopCarlook

    public static List<GraphicItem> HS_StopCarlook_cn = new ArrayList<>();       //简体中文 StopCarlook
    public static List<GraphicItem> HS_StopCarlook_tw = new ArrayList<>();       //繁体中文 StopCarlook

    public static List<GraphicItem> HS_Gsensor = new ArrayList<GraphicItem>();       //GSensor
    public static List<GraphicItem> HS_Exposure = new ArrayList<GraphicItem>();     //exposure

    /**
     * No method in this class writes this list or the flags and models below.
     */
    public static ArrayList<String> deleteFileList = new ArrayList<String>();


    public static boolean fresh_Local_Image = false;
    public static boolean fresh_Local_Video = false;
    public static boolean fresh_Local_Locked = false;

    public static LuHisiDeviceParamModel gsensorModel = null;
    public static LuHisiDeviceParamModel cycleModel = null;



    /**
     * Clears only the lists it refills; HS_TVtype, HS_Frequency, the HS_StopCarlook lists and
     * HS_Exposure are untouched, so initlevel2 must also run to fill them.
     */
    public static void init(Context context) {
        photoResolutiondataList.clear();
        recordResolutiondatalist.clear();
        cycleRecord.clear();
        Language.clear();
        Language_cn.clear();
        Language_tw.clear();
        HS_Gsensor.clear();

        photoResolutiondataList.add(new GraphicItem("0", "12M", false));
        photoResolutiondataList.add(new GraphicItem("1", "10M", false));
        photoResolutiondataList.add(new GraphicItem("2", "8M", false));
        photoResolutiondataList.add(new GraphicItem("3", "5M", false));
        photoResolutiondataList.add(new GraphicItem("4", "3M", false));
        photoResolutiondataList.add(new GraphicItem("5", "2MHD", false));
        photoResolutiondataList.add(new GraphicItem("6", "VGA", false));
        photoResolutiondataList.add(new GraphicItem("7", "1M", false));

        recordResolutiondatalist.add(new GraphicItem("0", "1080P", false));
        recordResolutiondatalist.add(new GraphicItem("1", "720P", false));


        // The loop-recording choices depend on Utils.g_current_oem, and in one branch on
        // g_deviceType. The axper branch gets 1, 2, 3 and 5 minutes as codes "0" to "3"; the last
        // branch gets 1, 3 and 5 as "0" to "2", so code "1" means 2 minutes in one branch and 3 in
        // the other.
        if (Utils.g_current_oem == Utils.g_oem_axper) {
            cycleRecord.add(new GraphicItem("0", context.getResources().getString(R.string.global_minute_1), false));
            cycleRecord.add(new GraphicItem("1", context.getResources().getString(R.string.global_minute_2), false));
            cycleRecord.add(new GraphicItem("2", context.getResources().getString(R.string.global_minute_3), false));
            cycleRecord.add(new GraphicItem("3", context.getResources().getString(R.string.global_minute_5), false));
        } else {
            if (Utils.g_current_oem == Utils.g_oem_trendvision || Utils.g_current_oem == Utils.g_oem_prology) {
                cycleRecord.add(new GraphicItem("0", context.getResources().getString(R.string.global_minute_1), false));
                cycleRecord.add(new GraphicItem("1", context.getResources().getString(R.string.global_minute_2), false));
                cycleRecord.add(new GraphicItem("2", context.getResources().getString(R.string.global_minute_3), false));
            }else if (Utils.g_current_oem == Utils.g_oem_carcam || (Utils.g_current_oem == Utils.g_oem_roadgid && Utils.g_deviceType == Utils.LuDeviceType_nvt)){
                cycleRecord.add(new GraphicItem("0", context.getResources().getString(R.string.global_minute_1), false));
                cycleRecord.add(new GraphicItem("1", context.getResources().getString(R.string.global_minute_2), false));
                cycleRecord.add(new GraphicItem("2", context.getResources().getString(R.string.global_minute_3), false));
            }else {
                cycleRecord.add(new GraphicItem("0", context.getResources().getString(R.string.global_minute_1), false));
                cycleRecord.add(new GraphicItem("1", context.getResources().getString(R.string.global_minute_3), false));
                cycleRecord.add(new GraphicItem("2", context.getResources().getString(R.string.global_minute_5), false));
            }
        }

        // HS_Gsensor levels run close, low, medium, high with codes "0" to "3"; initJL rebuilds
        // the same four entries.
        HS_Gsensor.add(new GraphicItem("0", context.getResources().getString(R.string.dev_setting_level_close), false));
        HS_Gsensor.add(new GraphicItem("1", context.getResources().getString(R.string.dev_setting_level_low), false));
        HS_Gsensor.add(new GraphicItem("2", context.getResources().getString(R.string.dev_setting_level_medium), false));
        HS_Gsensor.add(new GraphicItem("3", context.getResources().getString(R.string.dev_setting_level_high), false));
        // Language codes are "6", "7" and "0", not list positions. The three language lists share
        // codes and order and differ only in labels, so an index or code picks the same language
        // in each.
        Language.add(new GraphicItem("6", "简体中文", false));
        Language.add(new GraphicItem("7", "繁体中文", false));
        Language.add(new GraphicItem("0", "English", false));


        Language_cn.add(new GraphicItem("6", "简体中文", false));
        Language_cn.add(new GraphicItem("7", "繁体中文", false));
        Language_cn.add(new GraphicItem("0", "英语", false));



        Language_tw.add(new GraphicItem("6", "簡體中文", false));
        Language_tw.add(new GraphicItem("7", "繁體中文", false));
        Language_tw.add(new GraphicItem("0", "英語", false));

    }

    /**
     * Touches only its own lists, so it leaves the lists that init or initJL built as they are.
     */
    public static void initlevel2() {
        HS_TVtype.clear();
        HS_Frequency.clear();
        HS_StopCarlook.clear();

        HS_StopCarlook_cn.clear();
        HS_StopCarlook_tw.clear();

        HS_Exposure.clear();


        HS_TVtype.add(new GraphicItem("0", "NTSC", false));
        HS_TVtype.add(new GraphicItem("1", "PAL", false));
        HS_Frequency.add(new GraphicItem("0", "50HZ", false));
        HS_Frequency.add(new GraphicItem("1", "60HZ", false));


        // HS_StopCarlook codes start at "1", so code is position plus one: "Medium" is at index 2
        // with code "3". The _cn and _tw lists keep the same codes and order.
        HS_StopCarlook.add(new GraphicItem("1", "OFF", false));
        HS_StopCarlook.add(new GraphicItem("2", "LOW", false));
        HS_StopCarlook.add(new GraphicItem("3", "Medium", false));
        HS_StopCarlook.add(new GraphicItem("4", "HIGH", false));

        HS_StopCarlook_cn.add(new GraphicItem("1", "关闭", false));
        HS_StopCarlook_cn.add(new GraphicItem("2", "低", false));
        HS_StopCarlook_cn.add(new GraphicItem("3", "中", false));
        HS_StopCarlook_cn.add(new GraphicItem("4", "高", false));


        HS_StopCarlook_tw.add(new GraphicItem("1", "關閉", false));
        HS_StopCarlook_tw.add(new GraphicItem("2", "低", false));
        HS_StopCarlook_tw.add(new GraphicItem("3", "中", false));
        HS_StopCarlook_tw.add(new GraphicItem("4", "高", false));


        // Codes 0 to 12 step from +2.0 down to -2.0 in thirds, so code k is (6 - k)/3: code 6 is
        // +0.0, code 9 is -1.0.
        HS_Exposure.add(new GraphicItem("0", "+2.0", false));
        HS_Exposure.add(new GraphicItem("1", "+5/3", false));
        HS_Exposure.add(new GraphicItem("2", "+4/3", false));
        HS_Exposure.add(new GraphicItem("3", "+1.0", false));
        HS_Exposure.add(new GraphicItem("4", "+2/3", false));
        HS_Exposure.add(new GraphicItem("5", "+1/3", false));
        HS_Exposure.add(new GraphicItem("6", "+0.0", false));
        HS_Exposure.add(new GraphicItem("7", "-1/3", false));
        HS_Exposure.add(new GraphicItem("8", "-2/3", false));
        HS_Exposure.add(new GraphicItem("9", "-1.0", false));
        HS_Exposure.add(new GraphicItem("10", "-4/3", false));
        HS_Exposure.add(new GraphicItem("11", "-5/3", false));
        HS_Exposure.add(new GraphicItem("12", "-2.0", false));

    }

    /**
     * Reads labels through CrashApplication.g_application, so it needs no Context but does need
     * that field set. It also empties HS_StopCarlook without refilling it, so that list stays
     * empty until initlevel2 runs again, and it leaves the language lists alone.
     */
    public static void initJL() {
        photoResolutiondataList.clear();
        recordResolutiondatalist.clear();
        cycleRecord.clear();
        HS_Gsensor.clear();
        HS_StopCarlook.clear();

        // Three photo sizes with codes "0" to "2" replace the eight entries that init adds.
        photoResolutiondataList.add(new GraphicItem("0", "1M", false));
        photoResolutiondataList.add(new GraphicItem("1", "2M", false));
        photoResolutiondataList.add(new GraphicItem("2", "3M", false));

        // Video resolutions come from LuJieLiDataCenter in its list order and are coded by index;
        // an empty source leaves recordResolutiondatalist empty.
        ArrayList<String> videoResList = LuJieLiDataCenter.shareInstance().videoResList;
        if (videoResList.size() > 0) {
            for (int i = 0; i < videoResList.size(); i++) {
                recordResolutiondatalist.add(new GraphicItem("" + i, videoResList.get(i), false));
            }
        }

        // Here code "0" is the close label and minutes start at "1", so the same code names a
        // different interval than after init.
        cycleRecord.add(new GraphicItem("0", CrashApplication.g_application.getString(R.string.dev_setting_level_close), false));
        cycleRecord.add(new GraphicItem("1", CrashApplication.g_application.getString(R.string.global_minute_1), false));
        cycleRecord.add(new GraphicItem("2", CrashApplication.g_application.getString(R.string.global_minute_3), false));
        cycleRecord.add(new GraphicItem("3", CrashApplication.g_application.getString(R.string.global_minute_5), false));

        HS_Gsensor.add(new GraphicItem("0", CrashApplication.g_application.getString(R.string.dev_setting_level_close), false));
        HS_Gsensor.add(new GraphicItem("1", CrashApplication.g_application.getString(R.string.dev_setting_level_low), false));
        HS_Gsensor.add(new GraphicItem("2", CrashApplication.g_application.getString(R.string.dev_setting_level_medium), false));
        HS_Gsensor.add(new GraphicItem("3", CrashApplication.g_application.getString(R.string.dev_setting_level_high), false));

    }

}
