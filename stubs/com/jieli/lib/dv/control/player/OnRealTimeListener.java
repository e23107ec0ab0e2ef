// Stand-in for the Jieli DV SDK (com.jieli.lib.dv.control), which no registry serves: the live stream's callbacks.
package com.jieli.lib.dv.control.player;

public interface OnRealTimeListener {
    /** 1 when the stream is connected, 0 when it ended. */
    void onStateChanged(int state);

    void onError(int errorId, String msg);

    /** type 3 is an H.264 access unit (Annex-B). */
    void onVideo(int type, int code, byte[] data, long sequence, long timestamp);
}
