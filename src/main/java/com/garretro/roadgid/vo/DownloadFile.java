/*
 * Holds the state of one file download as public fields, with cancellation starting as false.
 */
package com.garretro.roadgid.vo;

public class DownloadFile {
    public String filepath;
    public int downloadSize;
    public int downloadState;
    public int totalSize;
    public boolean isCanceled = false;
    public String filename;
    public String timecode;
    public String time;
    public int downloadID;
    public String localname;
}
