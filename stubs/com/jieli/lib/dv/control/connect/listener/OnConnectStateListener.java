// Stand-in for the Jieli DV SDK (com.jieli.lib.dv.control), which no registry serves: connection state changes.
package com.jieli.lib.dv.control.connect.listener;

public interface OnConnectStateListener {
    /** See utils.Constants: 0 connected, 2 connecting, 1 connect failed, 3 connection lost. */
    void onStateChanged(Integer state);
}
