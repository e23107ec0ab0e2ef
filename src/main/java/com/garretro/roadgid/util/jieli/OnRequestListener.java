/*
 * Callbacks for one request's start, result with raw bytes, or failure.
 */
package com.garretro.roadgid.util.jieli;

public interface OnRequestListener<T> {
    void onStart();

    void onCompleted(T response, byte[] data);

    void onFailure(String msg);
}
