package com.garretro.roadgid.DisplayManager;

/**
 * One coded video frame for LuDisplayManager: for H.264 ("H264"), one Annex-B access unit, a key frame when it starts
 * with the SPS.
 */
public class LuMediaObject {
    public final byte[] data;
    public final int length;
    public final int width;
    public final int height;
    public final boolean isKeyFrame;

    /**
     * Only the first length bytes of data are decoded. The array is held as given. codec and
     * isVideo are not kept.
     */
    public LuMediaObject(byte[] data, int length, int width, int height, String codec, boolean isVideo, boolean isKeyFrame) {
        this.data = data;
        this.length = length;
        this.width = width;
        this.height = height;
        this.isKeyFrame = isKeyFrame;
    }
}
