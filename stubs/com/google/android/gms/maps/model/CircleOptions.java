// Stand-in for Google Play services' circle options: it keeps the centre; nothing is drawn.
package com.google.android.gms.maps.model;

public final class CircleOptions {

	private LatLng center;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	/**
	 * Dropped here, unlike Play services, which keeps the radius.
	 */
	public CircleOptions radius(double radius) {
		return this;
	}

	public CircleOptions fillColor(int color) {
		return this;
	}

	public CircleOptions strokeColor(int color) {
		return this;
	}

	public LatLng getCenter() {
		return center;
	}
}
