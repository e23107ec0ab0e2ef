package com.garretro.roadgid.vo;

/**
 * One option of a settings list: the code sent to the camera, its label and whether it is the
 * selected one.
 */
public class GraphicItem {
    private String id;
    private String name;
    private boolean select;

    public GraphicItem(String id, String name, boolean select) {
        this.id = id;
        this.name = name;
        this.select = select;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelect() {
        return select;
    }

    /**
     * Only the selection can change; id and name are fixed. This class does not keep one item
     * selected per list; callers must.
     */
    public void setSelect(boolean select) {
        this.select = select;
    }
}
