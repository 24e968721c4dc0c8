// Stand-in for Google Play services' map: it renders nothing. It keeps what the app adds (markers, circles,
// polygons) until clear(), the camera target, and the listeners it is handed, so that they can be read back.
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public final List<Marker> marcadores = new ArrayList<Marker>();
	public final List<CircleOptions> circulos = new ArrayList<CircleOptions>();
	public final List<PolygonOptions> poligonos = new ArrayList<PolygonOptions>();
	public LatLng destinoCamara;
	public OnMapClickListener onMapClickListener;
	public OnMyLocationChangeListener onMyLocationChangeListener;
	private final UiSettings uiSettings = new UiSettings();

	GoogleMap() {
	}

	/**
	 * Empty, unlike Play services, which turns on the my-location layer.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		marcadores.add(marker);
		return marker;
	}

	/**
	 * Returns nothing here; Play services returns a Circle, and addPolygon a Polygon.
	 */
	public void addCircle(CircleOptions options) {
		circulos.add(options);
	}

	public void addPolygon(PolygonOptions options) {
		poligonos.add(options);
	}

	public void moveCamera(CameraUpdate update) {
		destinoCamara = update.destino;
	}

	/**
	 * Sets the target at once, like moveCamera; Play services animates over time.
	 */
	public void animateCamera(CameraUpdate update) {
		destinoCamara = update.destino;
	}

	public void clear() {
		marcadores.clear();
		circulos.clear();
		poligonos.clear();
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		onMyLocationChangeListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}
}
