// Stand-in for Google Play services' marker icons: nothing is drawn, so the resource is not read.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	/**
	 * resourceId is ignored here, unlike Play services.
	 */
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}
}
