// Stand-in for Google Play services' map UI settings: there are no map controls here.
package com.google.android.gms.maps;

public final class UiSettings {

	UiSettings() {
	}

	/**
	 * Does nothing here, unlike Play services, which toggles the button.
	 */
	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
