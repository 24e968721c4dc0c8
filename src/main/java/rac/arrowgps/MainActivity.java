/*
 * Points an arrow from the device's current GPS fix toward a saved target coordinate, and shows
 * the distance, speed, accuracy and compass heading. Fixes from the GPS provider fill the current
 * latitude and longitude labels. calcular_angulo then reads those labels and the saved-target
 * labels to get a distance and a bearing in gradosFlecha. The orientation sensor turns the arrow
 * by the heading plus that bearing. The labels act as the shared state: the target is stored as
 * "lat;lon" in a file under external storage and reloaded in onResume, and small files also hold
 * the units, the update interval and a launch count. onResume starts the location listener, the
 * sensor and a one-second timer, and onPause stops all three.
 */
package rac.arrowgps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class MainActivity extends Activity implements SensorEventListener {

	/**
	 * Bearing to the target in degrees, set by calcular_angulo from atan2, so it lies between -180
	 * and 180; onSensorChanged adds it to the compass heading.
	 */
	private float gradosFlecha = 0f;
	/**
	 * Angle the arrow was last animated to, stored as the negated combined angle; the next
	 * RotateAnimation starts here so the arrow turns on from where it stopped.
	 */
	private float gradosDibujo = 0f;
	/**
	 * Same role as gradosDibujo, but for the compass-rose image, which follows the heading alone.
	 */
	private float gradosbrujula = 0f;
	/**
	 * Distance to the target in km or miles, depending on unidades_medida, rounded to two
	 * decimals.
	 */
	private double distancia;
	/**
	 * Target longitude minus current longitude, in degrees; posicionY is the same for latitude.
	 */
	private double posicionX;
	private double posicionY;
	private Animation image_click;
	/**
	 * Chooses one of three active arrow images (1 to 3) and starts at 3; flecha4 is the image
	 * shown while no fix is active.
	 */
	private int contador_imagen = 3;
	/**
	 * 1 means km and metres; any other value (the settings popup sets 2) means miles and yards.
	 */
	private int unidades_medida = 1;
	/**
	 * Milliseconds between requested GPS updates; the file stores it in seconds, and the timer
	 * treats twice this value as the fix timeout.
	 */
	private int frecuencia_GPS = 2000;
	/**
	 * Request code that onActivityResult matches to pick out the image-picker result.
	 */
	private final int PICKER = 1;

	private TextView lblLatitud;
	private TextView lblLongitud;
	private TextView lblGuardLatitud;
	private TextView lblGuardLongitud;
	private TextView lblOrientacion;
	private TextView txtSeekbar;
	private TextView lblVelocidad;
	private TextView lblPrecision;
	private TextView lblDistancia;
	private TextView timerValue;

	private Button btnGuardar;
	private Button btnmaps;
	private Button btnGoPhoto;

	private ImageView imagen_fav;
	private ImageView imagen_fav_mas;
	private ImageView flecha;
	private ImageView imagen_cam;
	private ImageView imgCompartir;
	private ImageView imgConfiguracion;
	private ImageView imgcardinal;

	private LocationManager locManager;
	private LocationListener locListener;

	private SensorManager mSensorManager;

	private InterstitialAd interstitial;
	private AdView adView;

	/**
	 * Reset on every fix, so the timer counts seconds since the last fix.
	 */
	private long startTime = 0L;
	private int secs;
	private Handler customHandler = new Handler();
	long timeInMilliseconds = 0L;
	long timeSwapBuff = 0L;
	long updatedTime = 0L;

	/**
	 * Set by the first fix in onLocationChanged and cleared by the timer; the arrow-tap and camera
	 * actions only work while it is true.
	 */
	private boolean GPS_activo = false;
	/**
	 * adView and interstitial are only created when this is true, so every ad call elsewhere
	 * checks it first.
	 */
	private boolean publi = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		btnGuardar = (Button) findViewById(R.id.btnGuardar);
		btnmaps = (Button) findViewById(R.id.btnMap);
		btnGoPhoto = (Button) findViewById(R.id.btnGoPhoto);
		flecha = (ImageView) findViewById(R.id.imgFlecha);
		imagen_fav = (ImageView) findViewById(R.id.imgFav);
		imagen_fav_mas = (ImageView) findViewById(R.id.imgFavMas);
		imgcardinal = (ImageView) findViewById(R.id.imgcardinal);
		imagen_cam = (ImageView) findViewById(R.id.imgCam);
		imgCompartir = (ImageView) findViewById(R.id.imgCompartir);
		imgConfiguracion = (ImageView) findViewById(R.id.imgConfiguracion);
		lblGuardLatitud = (TextView) findViewById(R.id.lblGuardLatitud);
		lblGuardLongitud = (TextView) findViewById(R.id.lblGuardLongitud);
		lblVelocidad = (TextView) findViewById(R.id.lblVelocidad);
		lblPrecision = (TextView) findViewById(R.id.lblPrecision);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// cambiar_fuentes also looks up lblLatitud, lblLongitud, lblDistancia and lblOrientacion,
		// and it styles the buttons found above, so it must run after those lookups and before
		// anything reads those labels.
		cambiar_fuentes(getString(R.string.Fuente));

		// Runs once per onCreate, so the launch counter grows once per activity creation.
		mostrar_votacion();

		if (publi == true) {
			publicidad();
		}

		// Extras are present when the activity was opened from a shared link; the coordinate in it
		// becomes the new target.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			try {
				// Shared link has the form http://host/lat,lon
				Uri data = getIntent().getData();
				String mapas = data.toString();
				String[] partes = mapas.split("/");
				String parte = partes[3];
				String partes_mapas[] = parte.split(",");
				String Longitud_Activity = partes_mapas[1];
				String Latitud_Activity = partes_mapas[0];
				mostrar_mensaje(getString(R.string.Guardado_mensaje));
				lblGuardLatitud.setText(Latitud_Activity);
				lblGuardLongitud.setText(Longitud_Activity);
				// false writes the saved-target labels, so the link's coordinate becomes the
				// stored target before the map screen opens.
				escribir_fichero(getString(R.string.FICHERO), false);
				cambiar_Actividad(activity_mapas.class);
			} catch (Exception e) {

			}
		}
	}


	@Override
	protected void onResume() {

		super.onResume();
		// Settings are read first because comenzarLocalizacion uses frecuencia_GPS and
		// calcular_angulo uses unidades_medida.
		leer_fichero_unidades();
		leer_fichero_frecuencia();

		timerValue = (TextView) findViewById(R.id.timerValue);
		// The seconds counter starts again from zero on every resume.
		startTime = SystemClock.uptimeMillis();
		customHandler.postDelayed(updateTimerThread, 0L);

		// Loaded before the listeners below, which use it on each tap.
		image_click = AnimationUtils.loadAnimation(this, R.anim.image_click);

		// The inactive arrow shows until the timer sees GPS_activo set by a fix.
		flecha.setImageResource(R.drawable.flecha4);

		if (publi == true) {
			adView.resume();
			// A fresh interstitial is requested on each resume.
			publicidad_inster();
		}

		comenzarLocalizacion();

		// The stored target must be in the labels before calcular_angulo reads them.
		leer_fichero(getString(R.string.FICHERO));

		calcular_angulo();

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mSensorManager.registerListener(this, mSensorManager
				.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_GAME);

		// Taps cycle the arrow image 1, 2, 3, 1 only while a fix is active: from 3 a tap makes 4,
		// which resets to 1 and shows flecha. Returning true consumes the touch.
		flecha.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (GPS_activo) {
						contador_imagen = contador_imagen + 1;
					}
					if (contador_imagen > 3 && GPS_activo) {
						contador_imagen = 1;
					}
					if (contador_imagen == 1 && GPS_activo) {
						flecha.setImageResource(R.drawable.flecha);
					}
					if (contador_imagen == 2 && GPS_activo) {
						flecha.setImageResource(R.drawable.flecha2);
					}
					if (contador_imagen == 3 && GPS_activo) {
						flecha.setImageResource(R.drawable.flecha3);
					}
				}
				return true;
			}
		});

		imagen_fav.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.startAnimation(image_click);
					cambiar_Actividad(listarficheros.class);
				}
				return true;
			}
		});

		imagen_fav_mas.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.startAnimation(image_click);
					mas_favoritos();
				}
				return true;
			}
		});

		imagen_cam.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (GPS_activo == true) {
					v.startAnimation(image_click);
					cambiar_Actividad(activity_camara.class);
				} else {
					mostrar_mensaje(getString(R.string.GPS_NO_ACTIVO));
				}
			}
		});

		imgCompartir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.startAnimation(image_click);
				// Builds two links from the current-position labels: the app's own lat,lon form,
				// which onCreate can parse, and a maps query.
				String uri = "GPS GO: \n http://rac.GPSGO/"
						+ lblLatitud.getText().toString() + ","
						+ lblLongitud.getText().toString() + "\n";
				uri = uri
						+ "MAPS: \n http://maps.google.com/maps?saddr="
						+ lblLatitud.getText().toString()
						+ ","
						+ lblLongitud.getText().toString();
				Intent sharingIntent = new Intent(
						android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				String ShareSub = getString(R.string.mi_localizacion) + "\n";
				sharingIntent.putExtra(
						android.content.Intent.EXTRA_SUBJECT, ShareSub);
				sharingIntent
						.putExtra(android.content.Intent.EXTRA_TEXT, uri);
				startActivity(Intent.createChooser(sharingIntent,
						getString(R.string.elegir_app)));
			}
		});

		imgConfiguracion.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.startAnimation(image_click);
				mostrar_configuracion();
			}
		});

		btnGuardar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.startAnimation(image_click);
				// Copies the current position into the target, so the next calcular_angulo gives a
				// distance of 0.
				lblGuardLatitud.setText(lblLatitud.getText());
				lblGuardLongitud.setText(lblLongitud.getText());
				mostrar_mensaje(getString(R.string.Guardado_mensaje));
				calcular_angulo();
				// true writes the current-position labels, which now match the target labels just
				// copied.
				escribir_fichero(getString(R.string.FICHERO), true);
			}
		});

		btnmaps.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.startAnimation(image_click);
				if (publi == true
						&& interstitial.isLoaded() == true) {
					interstitial.show();
					publicidad_inster();
				}
				cambiar_Actividad(activity_mapas.class);
			}
		});

		btnGoPhoto.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				arg0.startAnimation(image_click);

				Intent pickIntent = new Intent();
				pickIntent.setType("image/*");
				pickIntent.setAction(Intent.ACTION_GET_CONTENT);
				// The chosen image comes back in onActivityResult with the PICKER code.
				startActivityForResult(Intent.createChooser(pickIntent,
						"Select Picture"), PICKER);
			}
		});
	}

	protected void onPause() {
		// Leaving the screen also shows a loaded interstitial.
		if (publi == true) {
			if (interstitial.isLoaded() == true) {
				interstitial.show();
			}
			adView.pause();
		}

		// Stops the timer, the location updates and the sensor that onResume started; the location
		// objects are nulled and comenzarLocalizacion creates new ones on the next resume.
		customHandler.removeCallbacks(updateTimerThread);
		locManager.removeUpdates(locListener);
		mSensorManager.unregisterListener(this);
		locListener = null;
		locManager = null;
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (publi == true) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// values[0] of the orientation sensor is the azimuth in degrees, measured clockwise from
		// north.
		float grados_actual = Math.round(event.values[0]);
		// The value is rounded, so its text always ends in ".0"; "90.0" is shown as "90".
		lblOrientacion.setText(Float.toString(grados_actual).replace(".0", ""));
		// Adds the bearing and wraps into range: heading 350 with bearing 45 gives 395, which
		// becomes 35; heading 10 with bearing -90 gives -80, which becomes 280.
		grados_actual = grados_actual + gradosFlecha;
		if (grados_actual < 0) {
			grados_actual = grados_actual + 360;
		}
		if (grados_actual > 360) {
			grados_actual = grados_actual - 360;
		}
		// The rotation goes to the negated angle, about the image centre, starting from the last
		// drawn angle.
		RotateAnimation ra = new RotateAnimation(gradosDibujo, -grados_actual,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		ra.setDuration(210);
		// fillAfter keeps the image at its end angle after the animation, so the next event starts
		// from there.
		ra.setFillAfter(true);
		flecha.startAnimation(ra);
		gradosDibujo = -grados_actual;
		// The compass rose turns by the heading alone, with no bearing added.
		float gradosbruj = Math.round(event.values[0]);
		RotateAnimation rabruj = new RotateAnimation(gradosbrujula, -gradosbruj,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rabruj.setDuration(210);
		rabruj.setFillAfter(true);
		imgcardinal.startAnimation(rabruj);
		gradosbrujula = -gradosbruj;

	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		String imgPath;
		ExifInterface exif;

		if (resultCode == Activity.RESULT_OK && requestCode == PICKER)
		{

			Uri pickedUri = data.getData();

			// Asks the media provider for the file path of the picked image; if no cursor comes
			// back, the URI's own path is used.
			String[] medData = { MediaStore.Images.Media.DATA };
			Cursor picCursor = getContentResolver().query(pickedUri, medData, null, null, null);

			if (picCursor != null)
			{
				int index = picCursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				picCursor.moveToFirst();
				imgPath = picCursor.getString(index);
			}
			else
			{
				imgPath = pickedUri.getPath();
			}
			if (pickedUri != null)
			{
				try
				{
					exif = new ExifInterface(imgPath);
					// getLatLong fills the array only when the image has GPS tags, so an array
					// left at its zero start values means the image had no location.
					float[] latlong = new float[2];
					exif.getLatLong(latlong);
					
					if (latlong[0] == 0 && latlong[1] ==0)
					{
						mostrar_mensaje(getString(R.string.no_localizacion));
					}
					else
					{
						lblGuardLatitud.setText(latlong[0] + "");
						lblGuardLongitud.setText(latlong[1] + "");
						// The photo's coordinate is saved as the target, the bearing is
						// recomputed, and the map screen opens.
						escribir_fichero(getString(R.string.FICHERO), false);
						calcular_angulo();
						cambiar_Actividad(activity_mapas.class);
	
					}
				}
				catch (IOException ioex)
				{
				}

			}

		}
		super.onActivityResult(requestCode, resultCode, data);

	}
	
	

	private void comenzarLocalizacion() {
		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// The last known GPS position fills the labels at once; mostrarPosicion writes "0" when
		// there is none, so calcular_angulo can still parse them.
		Location loc = locManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		mostrarPosicion(loc);

		locListener = new LocationListener() {
			public void onLocationChanged(Location location) {
				mostrarPosicion(location);
				// m/s to km/h
				Float velocidad = (location.getSpeed()) * 3600 / 1000;
				Float precision = location.getAccuracy();
				if (unidades_medida == 1) {
					// Speeds below 2 km/h are shown as "---".
					if (velocidad >= 2) {
						lblVelocidad.setText(velocidad.intValue() + ""
								+ getString(R.string.kmhora));
					} else {
						lblVelocidad.setText("---"
								+ getString(R.string.kmhora));
					}
					lblPrecision.setText(precision.intValue() + ""
							+ getString(R.string.metros));
				} else {
					if (velocidad >= 2) {
						// km/h to mph: 18 km/h times 0.6214 gives 11.19, shown as "11".
						velocidad = velocidad * 0.6214f;
						lblVelocidad.setText(velocidad.intValue() + ""
								+ getString(R.string.millashora));
					} else {
						lblVelocidad.setText("---"
								+ getString(R.string.millashora));
					}
					// Metres to yards: an accuracy of 10 m gives 10.936, shown as "10".
					precision = precision * 1.0936f;
					lblPrecision.setText(precision.intValue() + ""
							+ getString(R.string.yardas));
				}
				// Restarting the timer base and setting the flag keep the arrow in its active
				// image.
				startTime = SystemClock.uptimeMillis();
				GPS_activo = true;
			}

			public void onProviderDisabled(String provider) {
				// Shows the enable-GPS dialog if the provider is really off.
				comprobar_GPS_encendido();
			}

			public void onProviderEnabled(String provider) {
				mostrar_mensaje(getString(R.string.GPS_ON));
			}

			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}
		};

		// Asks for updates no more often than frecuencia_GPS, with no minimum distance; a changed
		// interval only takes effect the next time this runs.
		locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				frecuencia_GPS, 0, locListener);
	}

	/**
	 * Writes the fix into the current-position labels and recomputes distance and bearing; a null
	 * location shows "0" for both labels.
	 */
	private void mostrarPosicion(Location loc) {
		if (loc != null) {
			lblLatitud.setText(String.valueOf(loc.getLatitude()));
			lblLongitud.setText(String.valueOf(loc.getLongitude()));
			calcular_angulo();
		} else {
			lblLatitud.setText("0");
			lblLongitud.setText("0");
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}


	/**
	 * All four labels must hold numeric text, or parseDouble throws. Degrees become km on a flat
	 * scale. Example: a target 1 degree north gives posicionY 1, so 10000/90 gives 111.11 km, and
	 * atan2(1, 0) gives 90 degrees.
	 */
	public void calcular_angulo() {
		posicionX = Double.parseDouble(lblGuardLongitud.getText().toString())
				- Double.parseDouble(lblLongitud.getText().toString());
		posicionY = Double.parseDouble(lblGuardLatitud.getText().toString())
				- Double.parseDouble(lblLatitud.getText().toString());
		// Flat approximation: 90 degrees correspond to 10000 km
		distancia = posicionX * 10000 / 90 * (posicionX * 10000 / 90)
				+ posicionY * 10000 / 90 * (posicionY * 10000 / 90);
		distancia = Math.sqrt(distancia);
		// Rounds to two decimals: multiply by 100, round, then divide.
		distancia = Math.round(distancia * Math.pow(10, 2)) / Math.pow(10, 2);
		if (unidades_medida == 1) {
			lblDistancia.setText(distancia + getString(R.string.km)); 
		} else {
			// 111.11 km times 0.6214 gives 69.04 miles.
			distancia = distancia * 0.6214;
			distancia = Math.round(distancia * Math.pow(10, 2))
					/ Math.pow(10, 2);
			lblDistancia.setText(distancia + getString(R.string.millas)); 
		}
		// atan2 takes the latitude difference as y and the longitude difference as x, so the angle
		// is measured from east, counter-clockwise.
		gradosFlecha = (float) Math.atan2(posicionY, posicionX);
		// Radians to degrees
		gradosFlecha = gradosFlecha * 57.29578f;
	}

	/**
	 * Overwrites the named file in the app directory with "lat;lon": the current position when
	 * sentido is true, the saved target when false. Write errors are ignored.
	 */
	public void escribir_fichero(String fichero, boolean sentido) {
		File ruta_sd = new File(Environment.getExternalStorageDirectory()
				+ getString(R.string.Directorio_ficheros));
		if (!ruta_sd.exists()) {
			ruta_sd.mkdirs();
		}
		File f = new File(ruta_sd.getAbsolutePath(), fichero);
		OutputStreamWriter fout;
		try {
			fout = new OutputStreamWriter(new FileOutputStream(f));
			if (sentido == true) {
				fout.write(lblLatitud.getText().toString() + ";"
						+ lblLongitud.getText().toString()); 
			} else {
				fout.write(lblGuardLatitud.getText().toString() + ";"
						+ lblGuardLongitud.getText().toString()); 
			}
			fout.close();
		} catch (Exception ex) {
		}
	}

	/**
	 * Reads the first line as "lat;lon" into the target labels; if the file is missing or badly
	 * formed, the labels keep their text.
	 */
	public void leer_fichero(String fichero) {
		try {
			File ruta_sd = new File(Environment.getExternalStorageDirectory()
					+ getString(R.string.Directorio_ficheros));
			File f = new File(ruta_sd.getAbsolutePath(), fichero);
			BufferedReader fin = new BufferedReader(new InputStreamReader(
					new FileInputStream(f)));
			String texto = fin.readLine();
			lblGuardLatitud.setText(texto.split(";")[0]);
			lblGuardLongitud.setText(texto.split(";")[1]);
			fin.close();
		} catch (Exception ex) {
		}
	}

	/**
	 * Builds a banner ad at run time and adds it to the adLayout container.
	 */
	public void publicidad() {
		adView = new AdView(this);
		adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		adView.setAdSize(AdSize.BANNER);
		LinearLayout layout = (LinearLayout) findViewById(R.id.adLayout);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

	}

	public void mostrar_mensaje(String mensaje) {
		Toast toast1 = Toast.makeText(getApplicationContext(), mensaje,
				Toast.LENGTH_LONG);
		toast1.show();
	}

	/**
	 * Puts a warning icon to the left of the default toast view.
	 */
	public void mostrar_mensaje_error(String mensaje) {
		Toast toast = Toast.makeText(getApplicationContext(), mensaje,
				Toast.LENGTH_LONG);
		View toastView = toast.getView();
		LinearLayout lay = new LinearLayout(getApplicationContext());
		lay.setOrientation(LinearLayout.HORIZONTAL);
		ImageView view = new ImageView(getApplicationContext());
		view.setImageResource(R.drawable.warning);
		lay.addView(view);
		lay.addView(toastView);
		toast.setView(lay);
		toast.show();
	}

	public void cambiar_Actividad(Class<?> actividad) {
		Intent act = new Intent(this, actividad);
		startActivity(act);
	}

	public void publicidad_inster() {
		// Each call replaces the previous interstitial with a newly loaded one.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		AdRequest adRequest2 = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest2);
	}

	/**
	 * If GPS is off, asks the user: yes opens the system location settings, and no closes this
	 * activity.
	 */
	public void comprobar_GPS_encendido() {
		if (!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage(getString(R.string.GPS_PREGUNTA)); 
			alert.setPositiveButton(getString(R.string.GPS_SI),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							Intent act = new Intent(
									android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(act);
						}
					});
			alert.setNegativeButton(getString(R.string.GPS_NO),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							finish();
						}
					});
			alert.show();
		}
	}

	public void mas_favoritos() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(getString(R.string.favorito_mas));
		final EditText input = new EditText(this);
		alert.setView(input);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString();
				// The entered text is used as a file name, and the current target is written into
				// it in the same directory as the main target file.
				escribir_fichero(value, false);
			}
		});
		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		alert.show();

	}

	private void cambiar_fuentes(String fuente) {
		// These four labels are looked up only here, not in onCreate.
		lblLatitud = (TextView) findViewById(R.id.LblPosLatitud);
		lblLongitud = (TextView) findViewById(R.id.LblPosLongitud);
		lblDistancia = (TextView) findViewById(R.id.lblDistancia);
		lblOrientacion = (TextView) findViewById(R.id.lblOrientacion);

		TextView etqLatitud = (TextView) findViewById(R.id.etqPosicionLatitud);
		TextView etqLongitud = (TextView) findViewById(R.id.etqPosicionLongitud);
		TextView etqGuardLatitud = (TextView) findViewById(R.id.etqPosicionobjetivoLatitud);
		TextView etqGuardLongitud = (TextView) findViewById(R.id.etqPosicionobjetivoLongitud);
		TextView etqDistancia = (TextView) findViewById(R.id.etqDistancia);
		TextView etqGuardGrados = (TextView) findViewById(R.id.etqGuardGrados);
		TextView etqVelocidad = (TextView) findViewById(R.id.etqVelocidad);
		TextView etqPrecision = (TextView) findViewById(R.id.etqPrecision);

		// Loads the typeface from the asset path named by the string resource.
		Typeface miNuevaFuente = Typeface.createFromAsset(getAssets(), fuente);

		lblLatitud.setTypeface(miNuevaFuente);
		lblLongitud.setTypeface(miNuevaFuente);
		lblGuardLatitud.setTypeface(miNuevaFuente);
		lblGuardLongitud.setTypeface(miNuevaFuente);
		lblDistancia.setTypeface(miNuevaFuente);
		lblOrientacion.setTypeface(miNuevaFuente);

		etqLatitud.setTypeface(miNuevaFuente);
		etqLongitud.setTypeface(miNuevaFuente);
		etqGuardLatitud.setTypeface(miNuevaFuente);
		etqGuardLongitud.setTypeface(miNuevaFuente);
		etqDistancia.setTypeface(miNuevaFuente);
		etqGuardGrados.setTypeface(miNuevaFuente);
		btnGuardar.setTypeface(miNuevaFuente);
		btnmaps.setTypeface(miNuevaFuente);
		btnGoPhoto.setTypeface(miNuevaFuente);
		etqVelocidad.setTypeface(miNuevaFuente);
		lblVelocidad.setTypeface(miNuevaFuente);
		etqPrecision.setTypeface(miNuevaFuente);
		lblPrecision.setTypeface(miNuevaFuente);
	}

	// Counts app launches and asks for a rating every 40 launches
	private void mostrar_votacion() {
		// The count starts at 1 when no file exists; a read or parse failure also leaves 1, which
		// is then written back.
		int veces = 1;
		File ruta_sd = new File(Environment.getExternalStorageDirectory()
				+ getString(R.string.Directorio_ficheros));
		File f = new File(ruta_sd.getAbsolutePath(),
				getString(R.string.Fichero_Votacion));
		OutputStreamWriter fout;
		BufferedReader fin;
		if (!ruta_sd.exists()) {
			ruta_sd.mkdirs();
		}
		try {
			if (f.exists()) {
				fin = new BufferedReader(new InputStreamReader(
						new FileInputStream(f)));
				String texto = fin.readLine();
				veces = Integer.parseInt(texto);
				fin.close();
				// The count stops growing at 5000, which is a multiple of 40, so once it reaches
				// the cap every launch asks for a rating.
				if (veces < 5000) {
					veces++;
				}
			}
		} catch (Exception ex) {

		}

		try {
			fout = new OutputStreamWriter(new FileOutputStream(f));
			fout.write(Integer.toString(veces));
			fout.close();
		} catch (Exception ex) {

		}

		// Asks for a rating on the 40th, 80th and later multiples of 40.
		if (veces % 40 == 0) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage(getString(R.string.Valorar)); 
			alert.setPositiveButton(getString(R.string.GPS_SI),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							Intent intent = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("https://play.google.com/store/apps/details?id=rac.arrowgpspro"));
							startActivity(intent);
						}
					});
			alert.setNegativeButton(getString(R.string.GPS_NO),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
			alert.show();
		}
	}

	private void mostrar_configuracion() {
		LinearLayout viewGroup = (LinearLayout) findViewById(R.id.configuracion);
		LayoutInflater layoutInflater = (LayoutInflater) MainActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.configuracion, viewGroup);
		final PopupWindow popup = new PopupWindow(this);
		popup.setContentView(layout);
		popup.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		popup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		popup.setFocusable(true);

		final Button close = (Button) layout
				.findViewById(R.id.cerrar_configuracion);
		final Button update = (Button) layout
				.findViewById(R.id.aceptar_configuracion);
		final Button valorar = (Button) layout.findViewById(R.id.valorar);
		final TextView lblUnidaddes = (TextView) layout
				.findViewById(R.id.lblUnidades);
		final TextView lblSlider = (TextView) layout.findViewById(R.id.lblSlider);
		txtSeekbar = (TextView) layout.findViewById(R.id.txtSeekbar);
		RadioButton OpcKm = (RadioButton) layout.findViewById(R.id.OpcKm);
		RadioButton Opcmillas = (RadioButton) layout
				.findViewById(R.id.Opcmillas);
		RadioGroup rg = (RadioGroup) layout.findViewById(R.id.GrupoUnidades);
		SeekBar seekBar = (SeekBar) layout.findViewById(R.id.seekBar1);

		// The radio group shows the unit in memory, which the popup can change before it is saved.
		rg.clearCheck();
		if (unidades_medida == 1) {
			rg.check(R.id.OpcKm);
		} else {
			rg.check(R.id.Opcmillas);
		}

		Typeface miNuevaFuente = Typeface.createFromAsset(getAssets(),
				getString(R.string.Fuente));

		close.setTypeface(miNuevaFuente);
		update.setTypeface(miNuevaFuente);
		valorar.setTypeface(miNuevaFuente);
		OpcKm.setTypeface(miNuevaFuente);
		Opcmillas.setTypeface(miNuevaFuente);
		lblUnidaddes.setTypeface(miNuevaFuente);
		lblSlider.setTypeface(miNuevaFuente);
		txtSeekbar.setTypeface(miNuevaFuente);

		popup.showAtLocation(layout, Gravity.CENTER, 0, 0);

		View.OnClickListener list = new View.OnClickListener() {

			public void onClick(View v) {

				switch (v.getId()) {
				// A radio choice changes unidades_medida at once, but only in memory; update
				// writes it to the file, and close re-reads the files, which drops an unsaved
				// choice.
				case R.id.OpcKm:
					unidades_medida = 1;
					break;
				case R.id.Opcmillas:
					unidades_medida = 2;
					break;
				}
			}
		};

		OpcKm.setOnClickListener(list);
		Opcmillas.setOnClickListener(list);

		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				leer_fichero_unidades();
				leer_fichero_frecuencia();
				calcular_angulo();
				popup.dismiss();
			}
		});

		update.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mostrar_mensaje(getString(R.string.conf_actuliz));
				escribir_ficheros_configuracion(unidades_medida,
						getString(R.string.fichero_unidades));
				calcular_angulo();
				popup.dismiss();
			}
		});

		valorar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=rac.arrowgps"));
				startActivity(intent);

			}
		});

		// The seek bar is zero-based: an interval of 2 s is shown at progress 1.
		txtSeekbar.setText(frecuencia_GPS / 1000 + " " + "s");
		seekBar.setProgress((frecuencia_GPS / 1000) - 1);
		seekBar.setProgressDrawable(getResources().getDrawable(
				R.drawable.progress_bar));

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			// Seconds to store, kept one above the bar position; it holds 1 until the bar moves.
			int progress = 1;

			@Override
			public void onProgressChanged(SeekBar seekBar, int progresValue,
					boolean fromUser) {
				progress = progresValue + 1;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Bar position 4 is saved as 5 s, and leer_fichero_frecuencia turns that into 5000
				// ms; the location request picks it up on the next resume.
				escribir_ficheros_configuracion(progress,
						getString(R.string.Fichero_Frecuencia_GPS));
				txtSeekbar.setText(progress + " " + "s");
				leer_fichero_frecuencia();
			}
		});
	}

	/**
	 * Overwrites the file with the integer as decimal text; write errors are ignored.
	 */
	private void escribir_ficheros_configuracion(Integer opcion, String fichero) {
		File ruta_sd = new File(Environment.getExternalStorageDirectory()
				+ getString(R.string.Directorio_ficheros));
		File f = new File(ruta_sd.getAbsolutePath(), fichero);
		OutputStreamWriter fout;
		if (!ruta_sd.exists()) {
			ruta_sd.mkdirs();
		}
		try {
			fout = new OutputStreamWriter(new FileOutputStream(f));
			fout.write(Integer.toString(opcion));
			fout.close();
		} catch (Exception ex) {

		}
	}

	/**
	 * A missing file resets the unit to 1; a file that cannot be parsed leaves the current value.
	 */
	private void leer_fichero_unidades() {
		File ruta_sd = new File(Environment.getExternalStorageDirectory()
				+ getString(R.string.Directorio_ficheros));
		File f = new File(ruta_sd.getAbsolutePath(),
				getString(R.string.fichero_unidades));
		BufferedReader fin;
		String texto = "";
		if (!ruta_sd.exists()) {
			ruta_sd.mkdirs();
		}
		if (f.exists()) {
			try {
				fin = new BufferedReader(new InputStreamReader(
						new FileInputStream(f)));
				texto = fin.readLine();
				fin.close();
				unidades_medida = Integer.parseInt(texto);
			} catch (Exception ex) {

			}
		} else {
			unidades_medida = 1;
		}
	}

	/**
	 * The file holds seconds and is turned into milliseconds; a missing file resets it to 2000,
	 * and an unparsable one leaves the current value.
	 */
	private void leer_fichero_frecuencia() {
		File ruta_sd = new File(Environment.getExternalStorageDirectory()
				+ getString(R.string.Directorio_ficheros));
		File f = new File(ruta_sd.getAbsolutePath(),
				getString(R.string.Fichero_Frecuencia_GPS));
		BufferedReader fin;
		String texto = "";
		if (!ruta_sd.exists()) {
			ruta_sd.mkdirs();
		}
		if (f.exists()) {
			try {
				fin = new BufferedReader(new InputStreamReader(
						new FileInputStream(f)));
				texto = fin.readLine();
				fin.close();
				frecuencia_GPS = Integer.parseInt(texto) * 1000;
			} catch (Exception ex) {

			}
		} else {
			frecuencia_GPS = 2000;
		}
	}

	// Seconds since the last GPS fix; the arrow turns to the inactive image
	// when no fix arrives within twice the update interval
	private Runnable updateTimerThread = new Runnable() {

		public void run() {
			// Elapsed time since startTime, plus timeSwapBuff.
			timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
			updatedTime = timeSwapBuff + timeInMilliseconds;

			secs = (int) (updatedTime / 1000);
			timerValue.setText("" + secs);
			// Schedules itself again every second until onPause removes it.
			customHandler.postDelayed(this, 1000);
			// With frecuencia_GPS at 2000 the limit is 4 s, so at 5 s with no new fix the arrow
			// changes to flecha4 and the flag is cleared.
			if (secs > ((frecuencia_GPS / 1000) * 2) && GPS_activo) {
				flecha.setImageResource(R.drawable.flecha4);
				GPS_activo = false;
			}
			// While fixes keep coming, the chosen image is applied again on each tick; this is
			// what replaces the inactive image set in onResume once a fix arrives.
			if (secs <= ((frecuencia_GPS / 1000) * 2) && GPS_activo) {
				if (contador_imagen == 1) {
					flecha.setImageResource(R.drawable.flecha);
				}
				if (contador_imagen == 2) {
					flecha.setImageResource(R.drawable.flecha2);
				}
				if (contador_imagen == 3) {
					flecha.setImageResource(R.drawable.flecha3);
				}
			}
		}

	};
}
