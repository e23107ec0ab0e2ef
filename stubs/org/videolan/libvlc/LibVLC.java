// Stand-in for libVLC's LibVLC (org.videolan.libvlc): the real player is native code that cannot load here. Players
// made from it keep their media, time and events but draw nothing, so the options change nothing.
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC {
    public LibVLC(Context context, List<String> options) {
    }

    public void release() {
    }
}
