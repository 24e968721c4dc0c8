// Stand-in for Google Play services' camera move: the point the map's camera goes to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	final LatLng destino;

	CameraUpdate(LatLng destino) {
		this.destino = destino;
	}
}
