// Stand-in for the Jieli DV SDK (com.jieli.lib.dv.control), which no registry serves: the thumbnail stream has ended.
package com.jieli.lib.dv.control.player;

public interface OnCompletedListener {
    void onCompleted();
}
