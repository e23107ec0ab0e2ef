/*
 * Pairs a date with the bitmap entries shown for it in a grid, plus a flag that stays false until
 * a caller sets it.
 */
package com.garretro.roadgid.vo;

import java.util.ArrayList;

public class PhotoListViewEntity {
    /**
     * Stays null until setGridviewdatas is called; the getter returns the same list object.
     */
    private ArrayList<BitmapEntity> gridviewdatas;
    private String date;
    private boolean setFlag = false;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<BitmapEntity> getGridviewdatas() {
        return gridviewdatas;
    }

    public void setGridviewdatas(ArrayList<BitmapEntity> gridviewdatas) {
        this.gridviewdatas = gridviewdatas;
    }

    public boolean isSetFlag() {
        return setFlag;
    }

    public void setSetFlag(boolean setFlag) {
        this.setFlag = setFlag;
    }

}
