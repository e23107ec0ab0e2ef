/*
 * Describes one file on the device's SD card, built either from a JSON record or from a path plus
 * an attribute map, and carries UI state such as selection, download progress and thumbnail
 * bitmap. Name-based helpers classify files as video or image by suffix and derive local preview
 * and GPS-track paths. compareTo orders entities newest first, using the formatted time when both
 * have one and the leading characters of the name otherwise.
 */
package com.garretro.roadgid.vo;

import android.graphics.Bitmap;

import com.garretro.roadgid.util.FileUtil;
import com.garretro.roadgid.util.Utils;
import com.garretro.roadgid.util.hisi.LuHisiDataCenter;
import com.garretro.roadgid.util.jieli.OnRequestListener;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SDCardFileEntity implements Comparable<SDCardFileEntity> {
    private String name;
    private String path;
    private String size;
    private String timecode;
    private String time;
    private String type;
    private String attr;
    private Bitmap bitmap;
    private boolean isSelect = false;
    private boolean isVideo = false;
    private int downProgress = 0;
    private int downloadStatus = 0;
    private int id;
    private String localname;
    private boolean selectMode = false;

    private int attributesState = 0;

    private Map<String, String> hisiAttr;
    private String filesizeStr = null;
    private String thumbURL = null;
    public OnRequestListener<SDCardFileEntity> listener;

    public SDCardFileEntity(JSONObject jobj) throws JSONException {
        // The keys f, t and s are required: getString throws JSONException if any is missing,
        // while y is optional.
        String path = jobj.getString("f");
        setPath(path);
        // The name is the text after the last slash; a path without a slash becomes its own name,
        // since lastIndexOf returns -1.
        String name = path.substring(path.lastIndexOf("/") + 1);
        setName(name);
        String time = jobj.getString("t");
        try {
            // On a parse failure time and timecode stay null and the entity is still built, so
            // compareTo falls back to names.
            Date date = new SimpleDateFormat("yyyyMMddHHmmss").parse(time);
            setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
            // timecode holds epoch milliseconds as a decimal string.
            setTimecode(String.valueOf(date.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        setSize(jobj.getString("s"));
        if (jobj.has("y")) {
            // A missing y sets the attribute to "1".
            setAttr(jobj.getString("y"));
        } else {
            setAttr("1");
        }
    }

    public SDCardFileEntity() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSize() {
        // A null size reads as "0", so getFilesizeStr still parses a number.
        if (size != null) {
            return size;
        } else {
            return "0";
        }
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getTimecode() {
        return timecode;
    }

    public void setTimecode(String timecode) {
        this.timecode = timecode;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAttr() {
        return attr;
    }

    public void setAttr(String attr) {
        this.attr = attr;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }


    public int getDownProgress() {
        return downProgress;
    }

    public void setDownProgress(int downProgress) {
        this.downProgress = downProgress;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLocalname() {
        return localname;
    }

    public void setLocalname(String localname) {
        this.localname = localname;
    }

    @Override
    public String toString() {
        return getName() + "-" + getAttr() + "-" + getPath() + "-" + getSize() + "-"
                + getType();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void initHisiFile(String path) {
        // split drops trailing empty strings, so a path ending in a slash takes the segment before
        // it as the name.
        String[] parts = path.split("/");
        setName(parts[parts.length - 1]);
        setPath(path);
        thumbURL = LuHisiDataCenter.getThumbUrlFromFileName(this.path);
    }

    public static boolean isVideoFile(String path) {
        // Only the suffix is checked, and only all-upper or all-lower case matches, so "clip.Mp4"
        // is neither video nor image.
        return (path.endsWith("MOV") || path.endsWith("mov") || path.endsWith("MP4")
                || path.endsWith("mp4") || path.endsWith("avi") || path.endsWith("AVI")
                || path.endsWith("TS") || path.endsWith("ts"));
    }

    public static boolean isImageFile(String path) {
        return (path.endsWith("JPG") || path.endsWith("jpg")
                || path.endsWith("PNG") || path.endsWith("png")
                || path.endsWith("JPEG") || path.endsWith("jpeg"));
    }

    public boolean isVideo() {
        // Both checks use the name, not the path.
        return isVideoFile(getName());
    }

    public boolean isImage() {
        return isImageFile(getName());
    }

    public String getPreviewPath() {
        return FileUtil.THUMB_FILE_PATH + getName();
    }

    public int getAttributesState() {
        return attributesState;
    }

    public void setAttributesState(int attributesState) {
        this.attributesState = attributesState;
    }

    public void setHisiAttr(Map<String, String> m) {
        // The keys size and create feed getSize and getTime; a missing size key leaves size null,
        // which is read later as "0".
        setSize(m.get("size"));
        setTime(m.get("create"));
        hisiAttr = m;
    }

    public Map<String, String> getHisiAttr() {
        return hisiAttr;
    }

    public String getFilesizeStr() {
        // Bytes become megabytes rounded to two places: size "1572864" gives 1.5 and "1.5Mb"; a
        // non-numeric size throws NumberFormatException.
        float num = Float.valueOf(getSize()) / 1024 / 1024;
        return String.valueOf(Math.round(num * 100f) / 100f) + "Mb";
    }

    public void setFilesizeStr(String filesizeStr) {
        this.filesizeStr = filesizeStr;
    }

    public String getThumbURL() {
        return thumbURL;
    }

    public void setThumbURL(String thumbURL) {
        this.thumbURL = thumbURL;
    }

    public static boolean supportGPS(String filename) {

       
        // For any OEM other than these two the method answers true without touching the file
        // system.
        if (Utils.g_current_oem != Utils.g_oem_webvision
                && Utils.g_current_oem != Utils.g_oem_roadgid) {
            return true;
        }
        // The base name runs up to the first dot, so "clip.MP4" checks clip.txt under
        // GPS_FILE_PATH; a name with no dot makes substring throw.
        String name = filename.substring(0, filename.indexOf("."));
        File f = new File(FileUtil.GPS_FILE_PATH + name + ".txt");
        return f.exists();
    }

    @Override
    public int compareTo(SDCardFileEntity another) {
        if (another.time != null && time != null) {
            // The arguments are reversed so later times sort first; the yyyy-MM-dd HH:mm:ss form
            // set by the JSON constructor compares lexically in time order.
            return another.time.compareTo(time);
        } else {
            try {
                // The fallback compares the first 17 characters of each name, again reversed; a
                // shorter or null name throws, and the pair is treated as equal.
                String targetTime = another.getName().substring(0, 17);
                String time = getName().substring(0, 17);

                return targetTime.compareTo(time);
            } catch (Exception e) {
                return 0;
            }

        }
    }

}
