package com.garretro.roadgid.vo;

/**
 * One file of an nvt listing as SaxDocument reads it.
 */
public class FileInfo {
    public String name;
    public String path;
    public String size;
    public String time;

    /**
     * size and time are stored as the text given, not parsed.
     */
    public FileInfo(String name, String path, String size, String time) {
        this.name = name;
        this.path = path;
        this.size = size;
        this.time = time;
    }
}
