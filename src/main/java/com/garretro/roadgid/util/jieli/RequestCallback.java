/*
 * Callback asked to issue a request, or told that it failed.
 */
package com.garretro.roadgid.util.jieli;

public interface RequestCallback<T> {
    boolean onRequest(T request);

    void onFailure(T request);
}
