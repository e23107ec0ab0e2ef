/*
 * Groups album items under one date string, with flags for selection and visibility that callers
 * read through the getters or the public fields directly.
 */
package com.garretro.roadgid.vo;

import java.util.List;

public class AlbumDate {
    public String date;
    /**
     * Null until set; no getter creates a list.
     */
    public List<AlbumItem> albumItems;
    public boolean is_select;
    public boolean is_show;

    public String getDate() {
        return date;
    }

    public List<AlbumItem> getAlbumItems() {
        return albumItems;
    }

    public boolean is_select() {
        return is_select;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setAlbumItems(List<AlbumItem> albumItems) {
        this.albumItems = albumItems;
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
