/*
 * Shows a camera preview with an arrow overlay that points toward a saved target coordinate, along
 * with the distance to it. On resume it reads the target "latitude;longitude" from a file on
 * external storage into two labels, starts GPS updates that write the current position into two
 * other labels, and registers for orientation sensor events. The labels double as shared state:
 * calcular_angulo parses the four coordinate labels to derive the distance and a bearing in
 * grados, and onSensorChanged combines that bearing with the compass azimuth to rotate the arrow.
 * The camera is opened and released by toggling startCamara from the surface callbacks, and the
 * activity finishes itself whenever it pauses.
 */
package rac.arrowgps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class activity_camara extends Activity implements SensorEventListener{

	// Variables Elementos Pantalla
	private TextView lblPosLatitud;
	private TextView lblPosLongitud;
	private TextView lblDistancia;
	private TextView lblGsLatitud;  // Guardada
	private TextView lblGsLongitud; // Guardada
	private ImageView imgFlecha;
	private TextView lblOrientacion;
	private Camera myCamera;
	private SurfaceView camaraSurface;
	private SurfaceHolder surfaceHolder;
	private AdView adView;
	/**
	 * ver_pub gates every AdView call; whenever it is true, publicidad must have run in onCreate,
	 * because onResume, onPause and onDestroy use adView without a null check.
	 */
	private boolean ver_pub = true;

	// Variables normales
	private double distancia = 0; // posición
	private LocationManager locManager;
	private LocationListener locListener;
	/**
	 * difX and difY hold target minus current longitude and latitude in degrees, as last computed
	 * by calcular_angulo.
	 */
	private double difX;
	private double difY;
	/**
	 * grados is the bearing to the target in degrees, in the range -180 to 180 from atan2, and is
	 * added to the azimuth in onSensorChanged.
	 */
	private float grados=0;
	private SensorManager mSensorManager;
	/**
	 * currentDegree is the rotation the previous animation left the arrow at, so the next
	 * animation starts from there instead of jumping from zero.
	 */
	private float currentDegree;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_camara);
		
		imgFlecha = ((ImageView)findViewById(R.id.imgFlechacam));
		
		if (ver_pub)
		{
			 publicidad();
		}
		
		// Para que no se pueda apagar la pantalla
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
	} 
	
    @Override
    protected void onResume() {
    super.onResume();	
	
    // Reset so that the first surfaceCreated after a resume opens the camera; startCamara toggles
    // on this flag rather than being told whether to open or close.
    encendida = false;
    // Encuentra los controles de la cámara
    camaraSurface = (SurfaceView) findViewById(R.id.surf_camera);
    
    // Obtiene el holder y registra el callback de la superficie
    surfaceHolder = camaraSurface.getHolder(); 
    surfaceHolder.addCallback(new SurfaceHolder.Callback() { 
    public void surfaceCreated(SurfaceHolder holder) {
    	// Enciende la cámara
    	startCamara();
    }
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }
    public void surfaceDestroyed(SurfaceHolder holder) {
    	// startCamara alterna el estado: aquí apaga la cámara
    	startCamara();
    }
    }); //End surfaceHolder.addCallback
    
    // Referenciamos los descriptores
    lblPosLatitud = ((TextView)findViewById(R.id.LblPosLatitud));
    lblPosLongitud = ((TextView)findViewById(R.id.LblPosLongitud));
    lblGsLatitud = ((TextView)findViewById(R.id.lblGuardLatitud));
    lblGsLongitud = ((TextView)findViewById(R.id.lblGuardLongitud));
    lblDistancia = ((TextView)findViewById(R.id.lblDistancia));
    lblOrientacion = ((TextView)findViewById(R.id.lblOrientacion));
    
    if (ver_pub)
    {
    	 adView.resume();
    } 
    // Location updates start before the file is read; leer_fichero then fills the saved-target
    // labels, so the explicit calcular_angulo call after it works on the file's coordinates.
    comenzarLocalizacion();
    leer_fichero(getString(R.string.FICHERO));
    calcular_angulo();

    mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);  
    // TYPE_ORIENTATION delivers the azimuth in degrees in values[0]; SENSOR_DELAY_GAME gives
    // frequent events, which onSensorChanged throttles.
    mSensorManager.registerListener(this,mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),SensorManager.SENSOR_DELAY_GAME);

    
    } // on resume
    
	@Override
	protected void onPause() {
		if (ver_pub)
		{
			adView.pause();
		}
		
		// Both listeners were registered in onResume and hold references to this activity, so they
		// are removed here.
		locManager.removeUpdates(locListener);  
		mSensorManager.unregisterListener(this);  		

		// Para terminar cuando le demos a la flecha atrás
		finish();
		
		super.onPause();
	}
	
	/** Called before the activity is destroyed. */
	@Override
	public void onDestroy()	{
		if (ver_pub)
		{
			adView.destroy();
		}
		super.onDestroy();

	}


		
	@Override
	public void onSensorChanged(SensorEvent event) 
	{
		// The last shown azimuth is read back from the orientation label rather than from a field,
		// so that label must hold a parseable float.
		float degree = Float.valueOf(lblOrientacion.getText().toString()); 
		
        // The azimuth is rounded to whole degrees, so after the first update the difference below
        // is a whole number and the 0.4 threshold passes on any change of one degree or more.
        float azimuth_angle = Math.round(event.values[0]);
       
		
		// Un tarro para no ejecutarlo cada vez, solo cuando queremos que realice la acción
		if (Math.abs(azimuth_angle - degree) > 0.4F)
		{	
			lblOrientacion.setText(Float.toString(azimuth_angle));
	
			// The compass azimuth and the target bearing are summed, then wrapped into 0..360.
			// With grados in -180..180 and the azimuth in 0..360, the sum lies in -180..540, so
			// one correction is enough; e.g. azimuth 350 and grados 30 give 380, which becomes 20.
			float angulo = azimuth_angle + grados;
			
			if (angulo < 0)
			{
				angulo = angulo + 360;
			} 
			
	
			if (angulo>360)
			{
				angulo = angulo - 360; 
			}
	
			// Rotates the image around its own centre, from the previous angle to the negated
			// target angle.
			RotateAnimation ra = new RotateAnimation(
					currentDegree, 
					-angulo,
					Animation.RELATIVE_TO_SELF, 0.5f, 
					Animation.RELATIVE_TO_SELF,
					0.5f);
			
			// Define la duracion de la animación
			ra.setDuration(210);
			
			// Keeps the arrow at its end rotation after the animation completes; without this the
			// image would snap back to its unrotated state.
			ra.setFillAfter(true);
			
			// Empieza la animación		
			imgFlecha.startAnimation(ra);
			currentDegree = -angulo;
		}
	}
	  
	/**
	 * Shows the last known GPS fix at once, then requests GPS updates every 5000 ms with no
	 * minimum distance; each update refreshes the labels and recomputes distance and bearing, and
	 * disabling GPS triggers the enable prompt.
	 */
	private void comenzarLocalizacion()
	{
	    //Obtenemos una referencia al LocationManager
	    locManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
	    //Obtenemos la última posición conocida
	    Location loc =
	    locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

	    //Mostramos la última posición conocida
	    mostrarPosicion(loc);

	    //Nos registramos para recibir actualizaciones de la posición
	    locListener = new LocationListener() {
	    public void onLocationChanged(Location location) {
	    	mostrarPosicion(location);
	    }
	    public void onProviderDisabled(String provider){
	    	comprobar_GPS_encendido();
	    }
	    public void onProviderEnabled(String provider){
	    	mostrar_mensaje(getString(R.string.GPS_ON));
	    }
	    public void onStatusChanged(String provider, int status, Bundle extras){}
	    };
	    locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, locListener);
	}

	/**
	 * A null location writes "0" to both labels without recomputing, so the previous distance and
	 * bearing stay on screen.
	 */
	private void mostrarPosicion(Location loc) {

	    if(loc != null)
	    {
	    lblPosLatitud.setText(String.valueOf(loc.getLatitude()));
	    lblPosLongitud.setText(String.valueOf(loc.getLongitude()));
	    calcular_angulo();
	    }
	    else
	    {
	    lblPosLatitud.setText("0");
	    lblPosLongitud.setText("0");
	    }
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
	
	/**
	 * Distance uses a flat approximation on both axes, ignoring that longitude degrees shrink with
	 * latitude. Example: difX = difY = 0.009 gives 1 km on each axis, and sqrt(2) = 1.414...,
	 * which rounds to 1.41 Km.
	 */
	public void calcular_angulo()
	{
		double Latitud = 0;
		double Longitud = 0;
		
		difX = Double.parseDouble(lblGsLongitud.getText().toString()) - Double.parseDouble(lblPosLongitud.getText().toString());
		difY = Double.parseDouble(lblGsLatitud.getText().toString()) - Double.parseDouble(lblPosLatitud.getText().toString());
		
		// Aproximación: 90 grados equivalen a unos 10000 Km
		Longitud = ((difX * 10000) / 90) * ((difX * 10000) / 90);
		Latitud = ((difY * 10000) / 90) * ((difY * 10000) / 90);
		
		distancia = Latitud + Longitud;
		distancia = Math.sqrt(distancia);
		// Multiplying by 100, rounding and dividing back keeps two decimals.
		distancia = Math.round(distancia * Math.pow(10, 2)) / Math.pow(10, 2);
		
		// Muestra la distancia en pantalla
		lblDistancia.setText(distancia + " Km"); // Se mide en Kilómetros
		
		// Calcula el ángulo
		grados = (float)Math.atan2(difY,difX);
		
        // Pasa de radianes a grados
		grados = grados * 57.29578f;
	}
	
	/**
	 * Expects the first line of the file, found under the external storage directory plus the
	 * Directorio_ficheros path, to be "latitude;longitude". Any failure, including a missing file,
	 * an empty file (readLine returns null) or a line without ';', is swallowed and the labels
	 * keep their previous text.
	 */
	public void leer_fichero(String fichero)
	{
		try
		{
			File ruta_sd = new File(Environment.getExternalStorageDirectory() + getString(R.string.Directorio_ficheros));
		    
		    File f = new File(ruta_sd.getAbsolutePath(), fichero);

		    BufferedReader fin = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
		    
	    	String texto = fin.readLine();
	    	lblGsLatitud.setText(texto.split(";")[0]);
	    	lblGsLongitud.setText(texto.split(";")[1]);
		     
		    fin.close();			
		}catch (Exception ex)
		{
			
		}
	}
	
	/**
	 * Builds a banner AdView in code, adds it to the adLayout4 container and assigns the adView
	 * field that the lifecycle methods use.
	 */
	public void publicidad()
	{
		// Create the adView.
	    // -------------------------
		adView = new AdView(this);
		adView.setAdUnitId("YOUR_AD_UNIT_ID_CAMARA");
		adView.setAdSize(AdSize.BANNER);
		 
		// Look up the AdView as a resource and load a request.
	    LinearLayout layout = (LinearLayout)findViewById(R.id.adLayout4);
	    // Se añade el ad view al layout
	    layout.addView(adView);
	    
	    AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	    // Publicidad
	 
	} 
	
	public void mostrar_mensaje(String mensaje)
	{
	    // Toast normal
	    Toast toast1 = Toast.makeText(getApplicationContext(), mensaje, Toast.LENGTH_LONG);
	    toast1.show();
	}
	
	public void mostrar_mensaje_error(String mensaje)
	{
	    // Toast avisos error
	    Toast toast = Toast.makeText(getApplicationContext(),mensaje, Toast.LENGTH_LONG);
	    // The toast's default view is moved into a horizontal layout after a warning icon, so the
	    // message appears beside the icon.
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
	
	/**
	 * Acts only when the GPS provider is disabled: the dialog's positive button opens the system
	 * location settings, and the negative one closes this activity.
	 */
	public void comprobar_GPS_encendido ()
	{
	    if (!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
	    {
		    AlertDialog.Builder alert = new AlertDialog.Builder(this);
		    alert.setMessage(getString(R.string.GPS_PREGUNTA));

		    alert.setPositiveButton(getString(R.string.GPS_SI), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			    Intent act = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			    startActivity(act);
			}
		    });

		    alert.setNegativeButton(getString(R.string.GPS_NO), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			    finish();
			}
		    });

		    alert.show();
    		}
	}	
	
	/**
	 * Toggles the camera. When it is off, this opens the default camera, rotates the preview 90
	 * degrees, attaches it to the surface and starts it; when it is on, this stops and releases
	 * it. Only the IOException from setPreviewDisplay is caught.
	 */
	private void startCamara()
	{
	    try
	    {
	      if(!encendida){
	        
	        myCamera = Camera.open();
	        myCamera.setDisplayOrientation(90);
	        myCamera.setPreviewDisplay(surfaceHolder);
	        myCamera.startPreview();
	        encendida = true;
	        
	      }else{
	        myCamera.stopPreview();
	        myCamera.release();
	        encendida = false;
	      }
	      
	    }
	    catch(IOException e){}
	}
	
	/**
	 * encendida records whether startCamara last opened the camera; it stays in step with the
	 * surface callbacks, which call startCamara once on creation and once on destruction.
	 */
	private boolean encendida;
}
