/*
 * Tests the map screen with map classes whose GoogleMap keeps its markers, polylines, circles,
 * last camera target and click listener in fields the tests read. Each test starts with a saved
 * destination of 40.5;-3.5 and with AsyncTask work run inline. One helper adds a last GPS fix,
 * another types a place and presses find. ShadowGeocoderPrueba answers each search from the
 * addresses a test registers.
 */
package rac.arrowgps;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ActivityMapasTest {

	private Application app;

	@Before
	public void preparar() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Carpeta.escribir(R.string.FICHERO, "40.5;-3.5");
		// AsyncTask background work then runs on the calling thread, so a search's result is ready
		// once the main looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private void conPosicion() {
		LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, MainActivityTest.posicion(40.4, -3.6));
	}

	/**
	 * Reads the map behind the fragment with id map, which is where the assertions look.
	 */
	private static GoogleMap mapa(activity_mapas a) {
		return ((MapFragment) a.getFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/**
	 * Builds a geocoder answer with two address lines, a country and coordinates; the marker title
	 * the tests expect joins the first line and the country, as in "Puerta del Sol, España".
	 */
	private static Address direccion(String linea, double latitud, double longitud) {
		Address direccion = new Address(Locale.getDefault());
		direccion.setAddressLine(0, linea);
		direccion.setAddressLine(1, "28013 Madrid");
		direccion.setCountryName("España");
		direccion.setLatitude(latitud);
		direccion.setLongitude(longitud);
		return direccion;
	}

	private static void buscar(activity_mapas a, String lugar) {
		((EditText) a.findViewById(R.id.et_location)).setText(lugar);
		a.findViewById(R.id.btn_find).performClick();
		// Idling runs the search's result handling, which is posted back to the main looper.
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void abrirMuestraDestinoLineaYCirculos() {
		conPosicion();
		activity_mapas a = Robolectric.buildActivity(activity_mapas.class).setup().get();
		GoogleMap mapa = mapa(a);
		// The first marker is the destination and the first polyline runs from it (40.5) to the
		// fix (40.4); two circles are drawn and the camera centres on the fix.
		Marker destino = mapa.marcadores.get(0);
		assertEquals(40.5, destino.getPosition().latitude, 0);
		assertEquals(-3.5, destino.getPosition().longitude, 0);
		assertEquals(a.getString(R.string.etiqueta), destino.getTitle());
		List<LatLng> linea = mapa.poligonos.get(0).getPoints();
		assertEquals(40.5, linea.get(0).latitude, 0);
		assertEquals(40.4, linea.get(1).latitude, 0);
		assertEquals(2, mapa.circulos.size());
		assertEquals(40.4, mapa.destinoCamara.latitude, 0);
	}

	@Test
	public void sinPosicionDiceQueElGpsNoEstaActivo() {
		activity_mapas a = Robolectric.buildActivity(activity_mapas.class).setup().get();
		// With no fix the screen toasts that GPS is off, and it shows just the destination marker
		// with no circles.
		assertEquals(a.getString(R.string.GPS_NO_ACTIVO), ShadowToast.getTextOfLatestToast());
		assertEquals(1, mapa(a).marcadores.size());
		assertTrue(mapa(a).circulos.isEmpty());
	}

	@Test
	public void tocarElMapaCambiaElDestino() throws Exception {
		conPosicion();
		activity_mapas a = Robolectric.buildActivity(activity_mapas.class).setup().get();
		GoogleMap mapa = mapa(a);
		mapa.onMapClickListener.onMapClick(new LatLng(40.123456789123, -3.987654321987));
		// The tapped point is saved rounded to eight decimals: 40.123456789123 becomes 40.12345679
		// and -3.987654321987 becomes -3.98765432.
		assertEquals("40.12345679;-3.98765432", Carpeta.leer(R.string.FICHERO));
		// The old markers are removed, leaving one titled Destino, and the second circle moves to
		// the new point.
		assertEquals(1, mapa.marcadores.size());
		assertEquals(a.getString(R.string.Destino), mapa.marcadores.get(0).getTitle());
		assertEquals(2, mapa.circulos.size());
		assertEquals(40.12345679, mapa.circulos.get(1).getCenter().latitude, 0);
	}

	@Test
	public void buscarPoneHastaTresMarcadores() {
		// Four matches are registered but three markers are expected, and the camera goes to the
		// first.
		ShadowGeocoderPrueba.lugares.put("Sol", Arrays.asList(
				direccion("Puerta del Sol", 40.4169, -3.7035),
				direccion("Calle del Sol", 40.1, -3.1),
				direccion("Plaza del Sol", 40.2, -3.2),
				direccion("Camino del Sol", 40.3, -3.3)));
		activity_mapas a = Robolectric.buildActivity(activity_mapas.class).setup().get();
		buscar(a, "Sol");
		GoogleMap mapa = mapa(a);
		assertEquals(3, mapa.marcadores.size());
		assertEquals("Puerta del Sol, España", mapa.marcadores.get(0).getTitle());
		assertEquals(40.4169, mapa.destinoCamara.latitude, 0);
	}

	@Test
	public void buscarSinResultadoSinRedOVacio() {
		activity_mapas a = Robolectric.buildActivity(activity_mapas.class).setup().get();
		// Clears the no-GPS toast the screen shows when it opens without a fix, so the empty
		// search can be checked to show none.
		ShadowToast.reset();
		buscar(a, "");
		assertNull(ShadowToast.getLatestToast());

		buscar(a, "Ninguna parte");
		assertEquals(a.getString(R.string.no_encontrado), ShadowToast.getTextOfLatestToast());
		assertTrue(mapa(a).marcadores.isEmpty());

		ConnectivityManager red = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the search reports the connection error.
		shadowOf(red).setActiveNetworkInfo(null);
		buscar(a, "Sol");
		assertEquals(a.getString(R.string.Error_conexion), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void atrasCierraElMapa() {
		activity_mapas a = Robolectric.buildActivity(activity_mapas.class).setup().get();
		a.findViewById(R.id.btnAtras).performClick();
		// The back button finishes the screen.
		assertTrue(a.isFinishing());
	}
}
