package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' Marker (see com.google.android.gms.maps.MapFragment): where it stands and with which image. */
public class Marker {
	public LatLng position;
	public final BitmapDescriptor icon;
	/**
	 * Both default to 0 here; Google Maps anchors at 0.5, 1.
	 */
	public float anchorU, anchorV;

	public Marker(MarkerOptions options) {
		position = options.position;
		icon = options.icon;
	}

	public void setAnchor(float u, float v) {
		anchorU = u;
		anchorV = v;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}
}
