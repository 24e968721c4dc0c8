/*
 * Tests the main screen under Robolectric, mostly launching it as the launcher would, with a saved
 * destination of 40.5;-3.5 and fixes fed through the shadowed location service. Its static helpers
 * are also used by the camera, map and favourites tests: they build a fix, read a label, press a
 * dialog button and measure a view's rotation. Most tests change one input, such as a fix, a
 * settings file, a compass reading, a tap, a picked photo or a shared link. They then check
 * labels, saved files, toasts, dialogs and the next started activity.
 */
package rac.arrowgps;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private Application app;
	private LocationManager gps;

	@Before
	public void preparar() throws Exception {
		app = RuntimeEnvironment.getApplication();
		gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Carpeta.escribir(R.string.FICHERO, "40.5;-3.5");
	}

	static Location posicion(double latitud, double longitud) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(latitud);
		loc.setLongitude(longitud);
		// The fix is stamped with the current time.
		loc.setTime(System.currentTimeMillis());
		return loc;
	}

	// As the launcher does: the manifest's launcher intent for the app
	private MainActivity lanzar() {
		// Resolves the launcher intent from the merged manifest and checks that it targets
		// MainActivity before starting the screen with it.
		Intent lanzador = app.getPackageManager().getLaunchIntentForPackage("rac.arrowgps");
		assertEquals(MainActivity.class.getName(), lanzador.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, lanzador).setup().get();
	}

	private void fijar(Location loc) {
		shadowOf(gps).simulateLocation(loc);
		// The shadow hands the fix to listeners through the main looper, so idling is needed
		// before the labels change.
		shadowOf(getMainLooper()).idle();
	}

	static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int imagen(Activity a) {
		// Returns the resource id the arrow's current drawable was loaded from, which tells the
		// arrow styles apart.
		return shadowOf(((ImageView) a.findViewById(R.id.imgFlecha)).getDrawable()).getCreatedFromResId();
	}

	private static void tocar(View v) {
		// A single ACTION_DOWN at 0,0 is all the touch listeners receive.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	// Dialog buttons answer through the main looper
	static void pulsar(AlertDialog dialogo, int boton) {
		dialogo.getButton(boton).performClick();
		shadowOf(getMainLooper()).idle();
	}

	private static Intent siguiente(Activity a) {
		// getNextStartedActivity removes the intent it returns, so each call sees the next one, or
		// null when nothing was started.
		return shadowOf(a).getNextStartedActivity();
	}

	// The angle a rotation animation leaves its view at
	static float giro(View v) {
		Animation animacion = v.getAnimation();
		// The animation needs a view and parent size before a transformation can be read from it.
		animacion.initialize(10, 10, 10, 10);
		animacion.setStartTime(0);
		Transformation t = new Transformation();
		// Reading at 10000 ms, long after the start time of 0, gives the rotation's end state.
		animacion.getTransformation(10000, t);
		float[] m = new float[9];
		t.getMatrix().getValues(m);
		// For a rotation the matrix holds the sine at skew-Y and the cosine at scale-X, so atan2
		// recovers the angle; for -135 degrees both are about -0.707, and atan2 gives -135 again
		// after rounding.
		return Math.round(Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X])));
	}

	@Test
	public void arranqueDesdeElLanzador() throws Exception {
		shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, posicion(40.4, -3.6));
		MainActivity a = lanzar();
		assertEquals("40.5", texto(a, R.id.lblGuardLatitud));
		assertEquals("-3.5", texto(a, R.id.lblGuardLongitud));
		assertEquals("40.4", texto(a, R.id.LblPosLatitud));
		assertEquals("15.71 Km", texto(a, R.id.lblDistancia));
		// With no counter file the first launch writes 1, and no rating dialog appears.
		assertEquals("1", Carpeta.leer(R.string.Fichero_Votacion));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The banner goes in as the first child of adLayout.
		assertTrue(((LinearLayout) a.findViewById(R.id.adLayout)).getChildAt(0) instanceof AdView);
	}

	@Test
	public void cadaCuarentaArranquesPideValorar() throws Exception {
		Carpeta.escribir(R.string.Fichero_Votacion, "39");
		MainActivity a = lanzar();
		// At 39 the launch raises the counter to 40 and asks for a rating; the positive button
		// opens the store page of the pro app.
		assertEquals("40", Carpeta.leer(R.string.Fichero_Votacion));
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.Valorar), shadowOf(dialogo).getMessage());
		pulsar(dialogo, DialogInterface.BUTTON_POSITIVE);
		assertEquals("https://play.google.com/store/apps/details?id=rac.arrowgpspro",
				siguiente(a).getDataString());
	}

	@Test
	public void unaPosicionDelGpsSeMuestraYCaducaSinOtra() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		Location loc = posicion(40.4, -3.6);
		loc.setSpeed(10f);
		loc.setAccuracy(5f);
		fijar(loc);
		assertEquals("40.4", texto(a, R.id.LblPosLatitud));
		assertEquals("-3.6", texto(a, R.id.LblPosLongitud));
		// A speed of 10 m/s shows as 36 km/h (10 × 3.6), and an accuracy of 5 shows as 5 m.
		assertEquals("36 km/h", texto(a, R.id.lblVelocidad));
		assertEquals("5 m", texto(a, R.id.lblPrecision));
		assertEquals("15.71 Km", texto(a, R.id.lblDistancia));

		// The counter ticks each second from the launch
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Two seconds in, the counter reads 1 and the arrow uses flecha3; four seconds later it
		// reads 5 and the arrow has moved to flecha4, with no new fix.
		assertEquals("1", texto(a, R.id.timerValue));
		assertEquals(R.drawable.flecha3, imagen(a));
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("5", texto(a, R.id.timerValue));
		assertEquals(R.drawable.flecha4, imagen(a));

		// Paused, the counter stops; resumed, it counts again from zero
		c.pause();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("5", texto(a, R.id.timerValue));
		c.resume();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("1", texto(a, R.id.timerValue));
	}

	@Test
	public void enMillasLaVelocidadLentaNoSeMuestra() throws Exception {
		// Units file 2 selects miles: the same 15.71 Km becomes 9.76 millas (15.71 × 0.6214), and
		// a speed of 0.5 m/s shows as dashes.
		Carpeta.escribir(R.string.fichero_unidades, "2");
		MainActivity a = lanzar();
		Location loc = posicion(40.4, -3.6);
		loc.setSpeed(0.5f);
		loc.setAccuracy(10f);
		fijar(loc);
		assertEquals("--- mph", texto(a, R.id.lblVelocidad));
		assertEquals("10 yd", texto(a, R.id.lblPrecision));
		assertEquals("9.76 millas", texto(a, R.id.lblDistancia));
	}

	@Test
	public void laBrujulaGiraLaFlechaHaciaElDestino() {
		SensorManager sensores = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor orientacion = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensores).addSensor(orientacion);
		shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, posicion(40.4, -3.6));
		MainActivity a = lanzar();
		shadowOf(sensores).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(orientacion).setValues(new float[] {90.2f, 0f, 0f}).build());
		// A heading of 90.2 is shown as 90, with no decimals.
		assertEquals("90", texto(a, R.id.lblOrientacion));
		// Destination to the north-east (45 degrees) seen heading east
		assertEquals(-135f, giro(a.findViewById(R.id.imgFlecha)), 0f);
		// The compass rose turns by minus the heading, -90.
		assertEquals(-90f, giro(a.findViewById(R.id.imgcardinal)), 0f);
	}

	@Test
	public void guardarAquiHaceDeLaPosicionElDestino() throws Exception {
		shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, posicion(40.4, -3.6));
		MainActivity a = lanzar();
		// Saving copies the current fix into the destination file, so the distance drops to 0.0 Km
		// and a confirmation toast appears.
		a.findViewById(R.id.btnGuardar).performClick();
		assertEquals("40.4", texto(a, R.id.lblGuardLatitud));
		assertEquals("40.4;-3.6", Carpeta.leer(R.string.FICHERO));
		assertEquals("0.0 Km", texto(a, R.id.lblDistancia));
		assertEquals(a.getString(R.string.Guardado_mensaje), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tocarLaFlechaCambiaSuEstiloSoloConGps() {
		MainActivity a = lanzar();
		View flecha = a.findViewById(R.id.imgFlecha);
		tocar(flecha);
		// Without a fix a touch leaves the arrow on flecha4; with one, each touch steps to the
		// next style: flecha, flecha2, flecha3.
		assertEquals(R.drawable.flecha4, imagen(a));
		fijar(posicion(40.4, -3.6));
		tocar(flecha);
		assertEquals(R.drawable.flecha, imagen(a));
		tocar(flecha);
		assertEquals(R.drawable.flecha2, imagen(a));
		tocar(flecha);
		assertEquals(R.drawable.flecha3, imagen(a));
	}

	@Test
	public void anadirFavoritoGuardaElDestinoConSuNombre() throws Exception {
		MainActivity a = lanzar();
		tocar(a.findViewById(R.id.imgFavMas));
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialogo).getView()).setText("casa");
		pulsar(dialogo, DialogInterface.BUTTON_POSITIVE);
		assertEquals("40.5;-3.5", Carpeta.leer(Carpeta.fichero("casa")));
	}

	@Test
	public void botonesAbrenFavoritosYMapa() {
		MainActivity a = lanzar();
		tocar(a.findViewById(R.id.imgFav));
		assertEquals(listarficheros.class.getName(), siguiente(a).getComponent().getClassName());
		// No interstitial loads: the map opens straight away
		a.findViewById(R.id.btnMap).performClick();
		assertEquals(activity_mapas.class.getName(), siguiente(a).getComponent().getClassName());
	}

	@Test
	public void compartirOfreceLosDosEnlaces() {
		shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, posicion(40.4, -3.6));
		MainActivity a = lanzar();
		a.findViewById(R.id.imgCompartir).performClick();
		Intent selector = siguiente(a);
		assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
		// The chooser carries the real send intent in EXTRA_INTENT, and that intent's text holds
		// both links built from the fix 40.4,-3.6.
		Intent envio = selector.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envio.getAction());
		assertEquals("text/plain", envio.getType());
		String enlace = envio.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(enlace, enlace.contains("http://rac.GPSGO/40.4,-3.6"));
		assertTrue(enlace, enlace.contains("http://maps.google.com/maps?saddr=40.4,-3.6"));
	}

	@Test
	public void configuracionGuardaUnidadesEIntervalo() throws Exception {
		// Empty settings files leave the defaults
		Carpeta.escribir(R.string.fichero_unidades, "");
		Carpeta.escribir(R.string.Fichero_Frecuencia_GPS, "");
		shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, posicion(40.4, -3.6));
		MainActivity a = lanzar();
		// Empty settings files still give kilometres.
		assertEquals("15.71 Km", texto(a, R.id.lblDistancia));
		a.findViewById(R.id.imgConfiguracion).performClick();
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.Opcmillas).performClick();
		popup.findViewById(R.id.aceptar_configuracion).performClick();
		// Choosing miles and accepting writes units 2 and redraws the distance at once.
		assertEquals("2", Carpeta.leer(R.string.fichero_unidades));
		assertEquals("9.76 millas", texto(a, R.id.lblDistancia));

		a.findViewById(R.id.imgConfiguracion).performClick();
		popup = shadowOf(app).getLatestPopupWindow().getContentView();
		SeekBar barra = popup.findViewById(R.id.seekBar1);
		assertEquals("2 s", ((TextView) popup.findViewById(R.id.txtSeekbar)).getText().toString());
		barra.setProgress(4);
		// setProgress does not end a drag, so onStopTrackingTouch is called by hand; progress 4 is
		// saved and shown as 5 seconds.
		shadowOf(barra).getOnSeekBarChangeListener().onStopTrackingTouch(barra);
		assertEquals("5", Carpeta.leer(R.string.Fichero_Frecuencia_GPS));
		assertEquals("5 s", ((TextView) popup.findViewById(R.id.txtSeekbar)).getText().toString());

		// Km chosen but not accepted: closing rereads the saved miles
		popup.findViewById(R.id.OpcKm).performClick();
		popup.findViewById(R.id.cerrar_configuracion).performClick();
		assertEquals("9.76 millas", texto(a, R.id.lblDistancia));

		a.findViewById(R.id.imgConfiguracion).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.valorar).performClick();
		// The rate option in the settings popup opens the store page of this app, not of the pro
		// app.
		assertEquals("https://play.google.com/store/apps/details?id=rac.arrowgps", siguiente(a).getDataString());
	}

	@Test
	public void laCamaraSoloSeAbreConGps() {
		MainActivity a = lanzar();
		a.findViewById(R.id.imgCam).performClick();
		assertEquals(a.getString(R.string.GPS_NO_ACTIVO), ShadowToast.getTextOfLatestToast());
		// Without a fix the camera button only shows a toast and starts nothing.
		assertNull(siguiente(a));
		fijar(posicion(40.4, -3.6));
		a.findViewById(R.id.imgCam).performClick();
		assertEquals(activity_camara.class.getName(), siguiente(a).getComponent().getClassName());
	}

	private void elegirFoto(MainActivity a, File foto) {
		a.findViewById(R.id.btnGoPhoto).performClick();
		Intent pedido = siguiente(a);
		// The photo button starts a pick intent, and the test answers it with RESULT_OK and the
		// photo's file URI.
		shadowOf(a).receiveResult(pedido, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(foto)));
	}

	@Test
	public void laPosicionDeUnaFotoEsElDestino() throws Exception {
		File foto = new File(app.getCacheDir(), "foto.jpg");
		// An 8×8 JPEG written by ImageIO has no GPS tags, so the first pick only shows a toast.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", foto);
		MainActivity a = lanzar();
		elegirFoto(a, foto);
		assertEquals(a.getString(R.string.no_localizacion), ShadowToast.getTextOfLatestToast());
		assertNull(siguiente(a));

		ExifInterface exif = new ExifInterface(foto.getPath());
		// 40/1,25/1,0/1 with N is 40°25'0", so 40 + 25/60 = 40.4167; 3/1,42/1,0/1 with W gives -(3
		// + 42/60) = -3.7.
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "40/1,25/1,0/1");
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "3/1,42/1,0/1");
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "W");
		exif.saveAttributes();
		elegirFoto(a, foto);
		String[] destino = Carpeta.leer(R.string.FICHERO).split(";");
		assertEquals(40.4167, Double.parseDouble(destino[0]), 1e-4);
		assertEquals(-3.7, Double.parseDouble(destino[1]), 1e-4);
		// A located photo becomes the destination and opens the map.
		assertEquals(activity_mapas.class.getName(), siguiente(a).getComponent().getClassName());
	}

	@Test
	public void unEnlaceCompartidoEsElDestinoYAbreElMapa() throws Exception {
		Intent enlace = new Intent(Intent.ACTION_VIEW, Uri.parse("http://rac.GPSGO/40.4168,-3.7038"))
				.addCategory(Intent.CATEGORY_BROWSABLE).putExtra("com.android.browser.application_id", "navegador");
		// The manifest must send the link to MainActivity, and this is checked before the screen
		// is built with it.
		assertEquals(MainActivity.class.getName(),
				app.getPackageManager().resolveActivity(enlace, 0).activityInfo.name);
		MainActivity a = Robolectric.buildActivity(MainActivity.class, enlace).setup().get();
		assertEquals("40.4168;-3.7038", Carpeta.leer(R.string.FICHERO));
		assertEquals("40.4168", texto(a, R.id.lblGuardLatitud));
		// Opening through the link saves the linked point as the destination, shows it, and goes
		// on to the map.
		assertEquals(activity_mapas.class.getName(), siguiente(a).getComponent().getClassName());
	}

	@Test
	public void gpsApagadoOfreceAjustesOCierra() {
		MainActivity a = lanzar();
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(getMainLooper()).idle();
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.GPS_PREGUNTA), shadowOf(dialogo).getMessage());
		pulsar(dialogo, DialogInterface.BUTTON_POSITIVE);
		// The positive button opens the location settings.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, siguiente(a).getAction());

		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(getMainLooper()).idle();
		// Turning GPS back on shows a toast and keeps the screen open.
		assertEquals(a.getString(R.string.GPS_ON), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(getMainLooper()).idle();
		// Turning GPS off again brings the dialog back, and its negative button finishes the
		// screen.
		pulsar(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(a.isFinishing());
	}
}
