// Stand-in for libVLC's Media (org.videolan.libvlc): what a player plays. The stand-in decodes nothing, so the
// decoder and caching options change nothing.
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    final Uri uri;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
    }

    public void addOption(String option) {
    }

    public void release() {
    }
}
