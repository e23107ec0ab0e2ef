package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Google Maps' PolylineOptions (see com.google.android.gms.maps.MapFragment). */
public class PolylineOptions {
	private final List<LatLng> points = new ArrayList<LatLng>();
	/**
	 * Unlike Google Maps' black, 10-pixel default, both start at 0.
	 */
	public int color;
	public float width;

	public PolylineOptions add(LatLng point) {
		points.add(point);
		return this;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions width(float width) {
		this.width = width;
		return this;
	}
}
