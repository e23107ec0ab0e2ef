package com.google.android.gms.maps;

/** Stand-in for Google Maps' OnMapReadyCallback (see MapFragment). */
public interface OnMapReadyCallback {
	void onMapReady(GoogleMap map);
}
