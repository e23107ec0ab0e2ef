package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' GoogleMap (see MapFragment): it draws nothing, and keeps the polylines
 * and markers added to it and the camera it was last moved or animated to.
 */
public class GoogleMap {
	public final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	public final List<Marker> markers = new ArrayList<Marker>();
	public CameraUpdate camera;

	public void addPolyline(PolylineOptions options) {
		polylines.add(options);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
	}

	public void animateCamera(CameraUpdate update) {
		// Sets the camera at once; Google Maps animates it there over time.
		camera = update;
	}
}
