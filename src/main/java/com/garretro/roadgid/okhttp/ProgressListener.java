/*
 * Callback contract that receives a progress count, its total, and whether the work is done.
 */
package com.garretro.roadgid.okhttp;

public interface ProgressListener {
    void onProgress(long progress, long total, boolean done);
}
