/*
 * Drives the camera screen under Robolectric. One test seeds a saved destination, a last GPS fix
 * and an orientation sensor, then walks the screen through its surface callbacks, a compass
 * reading and a pause. The other turns GPS off and answers the dialog that follows. Both share the
 * application context and its location service, and use MainActivityTest's helpers to build fixes,
 * read labels, press dialog buttons and measure the arrow's rotation.
 */
package rac.arrowgps;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ActivityCamaraTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

	@Test
	public void laCamaraMuestraPosicionDistanciaYFlecha() throws Exception {
		Carpeta.escribir(R.string.FICHERO, "40.5;-3.5");
		shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, MainActivityTest.posicion(40.4, -3.6));
		SensorManager sensores = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The sensor is added before the screen is built, so it is already there when the screen
		// starts.
		Sensor orientacion = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensores).addSensor(orientacion);
		ActivityController<activity_camara> controlador = Robolectric.buildActivity(activity_camara.class).setup();
		activity_camara a = controlador.get();
		assertEquals("40.4", MainActivityTest.texto(a, R.id.LblPosLatitud));
		// Destination 40.5;-3.5 and fix 40.4;-3.6 are the same pair the main screen test uses, so
		// the same 15.71 Km is expected.
		assertEquals("15.71 Km", MainActivityTest.texto(a, R.id.lblDistancia));

		SurfaceView superficie = a.findViewById(R.id.surf_camera);
		// Robolectric's fake surface holder only collects callbacks and does not fire them, so the
		// test takes the screen's registered callback and calls it by hand.
		SurfaceHolder.Callback callback = shadowOf(superficie).getFakeSurfaceHolder().getCallbacks().iterator().next();
		callback.surfaceCreated(superficie.getHolder());
		// The camera object is reached by reflection through the screen's private field myCamera.
		ShadowCamera camara = shadowOf((Camera) ReflectionHelpers.getField(a, "myCamera"));
		// Once the surface exists the preview must be running, with a display orientation of 90.
		assertTrue(camara.isPreviewing());
		assertEquals(90, camara.getDisplayOrientation());

		shadowOf(sensores).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(orientacion).setValues(new float[] {90f, 0f, 0f}).build());
		// This screen prints the heading with one decimal, 90.0, where the main screen shows 90.
		assertEquals("90.0", MainActivityTest.texto(a, R.id.lblOrientacion));
		// Heading 90 with the destination to the north-east leaves the arrow at -135 degrees, as
		// on the main screen.
		assertEquals(-135f, MainActivityTest.giro(a.findViewById(R.id.imgFlechacam)), 0f);

		callback.surfaceDestroyed(superficie.getHolder());
		// Destroying the surface must release the camera.
		assertTrue(camara.isReleased());
		controlador.pause();
		// A pause on its own finishes the screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void gpsApagadoOfreceAjustesOCierra() {
		activity_camara a = Robolectric.buildActivity(activity_camara.class).setup().get();
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// The provider change reaches the screen through the main looper, so it is idled before
		// the dialog is looked up.
		shadowOf(getMainLooper()).idle();
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.GPS_PREGUNTA), shadowOf(dialogo).getMessage());
		assertFalse(a.isFinishing());
		// The negative button closes the screen instead of opening the settings.
		MainActivityTest.pulsar(dialogo, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(a.isFinishing());
	}
}
