package com.garretro.roadgid.vo;

import android.media.MediaMetadataRetriever;

import com.garretro.roadgid.util.FileUtil;

import java.util.Locale;

/**
 * One file of a date group in the local album, with its selected and shown flags. thumbPath is
 * where the download managers save the file's thumbnail.
 */
public class AlbumItem {
    public String time;
    public String path;
    public String file_name;
    public String thumbPath;
    public String timeLeng;
    public boolean is_select;
    public boolean is_show;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
        // Setting the name also sets thumbPath. Assigning file_name directly would leave thumbPath
        // pointing at another file's thumbnail.
        this.thumbPath = FileUtil.localThumbPathWithFilename(file_name);
    }

    /**
     * The video's length as "mm:ss", read from the file once; empty if it cannot be read.
     */
    public String getTimeLeng() {
        // null means not read yet. A failure stores "", so a file that cannot be read is tried
        // only once.
        if (timeLeng == null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                // With no duration key, parseLong gets null and throws, which lands in the catch
                // below.
                long ms = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                // Minutes do not wrap into hours: 3725000 ms gives "62:05".
                timeLeng = String.format(Locale.US, "%02d:%02d", ms / 60000, ms / 1000 % 60);
            } catch (Exception e) {
                timeLeng = "";
            } finally {
                try {
                    // release has its own try, so a failure while releasing neither escapes nor
                    // changes timeLeng.
                    retriever.release();
                } catch (Exception e) {
                }
            }
        }
        return timeLeng;
    }

    public boolean is_select() {
        return is_select;
    }

    public void setIs_select(boolean is_select) {
        this.is_select = is_select;
    }

    public boolean is_show() {
        return is_show;
    }

    public void setIs_show(boolean is_show) {
        this.is_show = is_show;
    }
}
