package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' BitmapDescriptor (see com.google.android.gms.maps.MapFragment): the image's resource id. */
public class BitmapDescriptor {
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
