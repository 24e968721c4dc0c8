/*
 * Lets the user view and change the saved target on a Google map. On create it reads the target
 * "latitude;longitude" from the same external-storage file into two fields, puts a marker there,
 * and draws a line and accuracy circles between the target and the last known GPS fix. Tapping the
 * map replaces the target, rewrites the file and redraws. When a network is connected, the search
 * button geocodes the typed text on a background task and drops markers for up to three matches.
 * Latitud_fichero and Longitud_fichero are the state shared by reading, writing and drawing.
 */
package rac.arrowgps;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;

public class activity_mapas extends Activity {
	// LatLng object to specify the latitude and the longitude
    LatLng latLng;
 
    // Creating MarkerOptions
    MarkerOptions markerOptions;

	private EditText etLocation;
	private GoogleMap mapa;
	/**
	 * These fields hold the saved target; both stay 0 if the file cannot be read, so the marker
	 * and line then use 0,0.
	 */
	private double Latitud_fichero;
	private double Longitud_fichero;
	private Location pos_Actual;
	private AdView adView_mapas;
	/**
	 * mover_camara lets only the first my-location callback move the camera and redraw.
	 */
	private boolean mover_camara = true;
	private boolean publi = true; 
	/**
	 * camara_update makes Pintar_circulo_linea zoom to the current position only on its first call
	 * that finds a fix.
	 */
	private boolean camara_update = false;
	
	// Método principal (OnCreate) -------------------------------
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapas);

        mapa = ((MapFragment) getFragmentManager().findFragmentById(
				R.id.map)).getMap();

		// Both the my-location layer and its button are turned off; Pintar_circulo_linea takes the
		// position from LocationManager instead.
		mapa.setMyLocationEnabled(false);

		mapa.getUiSettings().setMyLocationButtonEnabled(false);

		// The file is read before the marker is added, so the marker lands on the saved
		// coordinates.
		leer_fichero_mapas(getString(R.string.FICHERO));

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Marker marker = mapa.addMarker(new MarkerOptions()
			.position(new LatLng(Latitud_fichero, Longitud_fichero))
			.title(getString(R.string.etiqueta))
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.go)));

		marker.showInfoWindow();
		
		// Pinta el circulo y la linea.
		Pintar_circulo_linea();
		
		// After the first callback mover_camara stays false, so later fixes neither move the
		// camera nor redraw.
		mapa.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener(){
			@Override
			public void onMyLocationChange(Location pos) {
				
				if (mover_camara)
				{
					CameraUpdate cam = CameraUpdateFactory.newLatLng(
							new LatLng(pos.getLatitude(), pos.getLongitude()));

					mapa.animateCamera(cam);
					// Pinta el circulo y la linea.
					Pintar_circulo_linea();
					mover_camara = false;
				}
			}
		});
		
		mapa.setOnMapClickListener(new GoogleMap.OnMapClickListener(){

			@Override
			public void onMapClick(LatLng point) {
				esconder_teclado();
				mostrar_mensaje_mapas(getString(R.string.Guardado_mensaje));
				
				// Clearing removes the old marker, line and circles before the new target is
				// drawn, so only one set remains.
				mapa.clear();
				
				Marker marker = mapa.addMarker(new MarkerOptions()
				.position(new LatLng(point.latitude, point.longitude))
				// Título
				.title(getString(R.string.Destino))
				// Icono
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.go)
						)

				);
				marker.showInfoWindow();
				// The tapped point is rounded to eight decimals before saving; e.g. 40.123456789
				// gives round(4012345678.9) = 4012345679, and dividing by 10^8 gives 40.12345679.
				Latitud_fichero = Math.round(point.latitude * Math.pow(10, 8))/ Math.pow(10, 8);
				Longitud_fichero = Math.round(point.longitude * Math.pow(10, 8))/ Math.pow(10, 8);
				// Overwrites the file that activity_camara also reads through leer_fichero, so
				// that screen picks up the new target the next time it loads.
				escribir_fichero_mapas(getString(R.string.FICHERO));
				
				Pintar_circulo_linea();
			}
			
		});
		
		if (publi)
		{
			publicidad_mapas();
		}
    }

    @Override
    protected void onResume() {
    super.onResume();
    
    if (publi)
	{
		adView_mapas.resume();
	}
    
    // Views are looked up and listeners set again on every resume; setting a listener replaces the
    // previous one.
    etLocation = (EditText) findViewById(R.id.et_location);
    Button btn_find = (Button) findViewById(R.id.btn_find);
    Button btnAtras = (Button) findViewById(R.id.btnAtras);
    
	// The font is loaded from the asset path held in the Fuente string.
	Typeface miNuevaFuente=Typeface.createFromAsset(getAssets(),getString(R.string.Fuente));
	btn_find.setTypeface(miNuevaFuente);
	btnAtras.setTypeface(miNuevaFuente);
	etLocation.setTypeface(miNuevaFuente); 
    
	// Defining button click event listener for the find button
	View.OnClickListener findClickListener = new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		
		// The search runs only when isOnline reports a connected network and the box is non-empty;
		// when offline, only an error is shown and the keyboard hidden.
		if (isOnline() == true)
		{
			// Getting user input location
			String location = etLocation.getText().toString();
			
			if(location!=null && !location.equals("")){
				
				esconder_teclado();
				// Geocoding runs off the UI thread, and its results are applied in onPostExecute.
				new GeocoderTask().execute(location);
			}
		} else {
			mostrar_mensaje_error_mapas(getString(R.string.Error_conexion));
			esconder_teclado();
			}
		}
	
	};

	// Setting button click event listener for the find button
	btn_find.setOnClickListener(findClickListener);
	
	// Defining button click event listener for the back button
	View.OnClickListener atrasListener = new View.OnClickListener() {
	
		@Override
		public void onClick(View v) {
		
			finish();
			}	
	};
	btnAtras.setOnClickListener(atrasListener);
    } // Fin resume 
    
	@Override
	protected void onPause() {
		if (publi)
		{
			adView_mapas.pause();
		}
		super.onPause();
	}
	
	/** Called before the activity is destroyed. */
	@Override
	public void onDestroy()	{
		if (publi)
		{
			adView_mapas.destroy();
		}
		super.onDestroy();

	}
	
	/**
	 * Uses the same path and format as activity_camara: the first line is "latitude;longitude".
	 * Any failure, including a missing or empty file, is swallowed and leaves both fields
	 * unchanged.
	 */
	public void leer_fichero_mapas(String fichero)
	{
		try
		{
			File ruta_sd = new File(Environment.getExternalStorageDirectory() + getString(R.string.Directorio_ficheros));
		    
		    File f = new File(ruta_sd.getAbsolutePath(), fichero);
		    BufferedReader fin = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
		    
	    	String texto = fin.readLine();
	    	Latitud_fichero  = Double.parseDouble(texto.split(";")[0]);
	    	Longitud_fichero = Double.parseDouble(texto.split(";")[1]);
		     
		    fin.close();			
		}catch (Exception ex)
		{
		}
		
	}
	
	/**
	 * Creates the directory if it is missing, then writes "latitude;longitude" with no line break,
	 * replacing the file's contents; write errors are swallowed.
	 */
	public void escribir_fichero_mapas(String fichero)
	{
	    File ruta_sd = new File(Environment.getExternalStorageDirectory() + getString(R.string.Directorio_ficheros));
	    
	    if (!ruta_sd.exists()) 
	    {		// Si no existe la ruta
	    	ruta_sd.mkdirs();
	    }
	    File f = new File(ruta_sd.getAbsolutePath(), fichero);
	    
	    try
	    {
	    	OutputStreamWriter fout = 
		               new OutputStreamWriter(
		            		   new FileOutputStream(f));
		    
		    fout.write(String.valueOf(Latitud_fichero) + ";" + String.valueOf(Longitud_fichero));
		    
		    fout.close();
	    }catch (Exception ex)
	    {}
	}
	
	/**
	 * Builds a banner AdView and adds it to adLayout2; onCreate calls this when publi is set,
	 * before onResume uses adView_mapas.
	 */
	public void publicidad_mapas()
	{
		// Create the adView.
	    // -------------------------
		adView_mapas = new AdView(this);
		adView_mapas.setAdUnitId("YOUR_AD_UNIT_ID_MAPAS");
		adView_mapas.setAdSize(AdSize.BANNER);
		 
		// Look up the AdView as a resource and load a request.
	    LinearLayout layout2 = (LinearLayout)findViewById(R.id.adLayout2);
	    // Se añade el ad view al layout
	    layout2.addView(adView_mapas);
	    
	    AdRequest adRequest = new AdRequest.Builder().build();
		adView_mapas.loadAd(adRequest);
	    // Publicidad
	 
	} 
	 
	public void mostrar_mensaje_mapas(String mensaje)
	{
		// Toast normal
	    Toast toast1 = Toast.makeText(getApplicationContext(), mensaje, Toast.LENGTH_LONG);
	    toast1.show();
	}
	
	/**
	 * Hides the soft keyboard only when some view has focus, because the window token comes from
	 * the focused view.
	 */
	private void esconder_teclado()
	{
		if(this.getCurrentFocus()!=null){
			InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE); 
			inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
		}
	}
	
	/**
	 * The toast's default view is placed after a warning icon in a horizontal layout.
	 */
	private void mostrar_mensaje_error_mapas(String mensaje)
	{
	    // Toast avisos error
	    Toast toast = Toast.makeText(getApplicationContext(),mensaje, Toast.LENGTH_LONG);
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
     * Returns true only when there is an active network and it reports being connected; a null
     * NetworkInfo means there is no active network.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }
	
    // An AsyncTask class for accessing the GeoCoding Web Service
 	private class GeocoderTask extends AsyncTask<String, Void, List<Address>>{
 
 		@Override
 		protected List<Address> doInBackground(String... locationName) {
 			// Creating an instance of Geocoder class
 			Geocoder geocoder = new Geocoder(getBaseContext());
 			List<Address> addresses = null;
 
 			try {
 				// Getting a maximum of 3 Address that matches the input text
 				addresses = geocoder.getFromLocationName(locationName[0], 3);
 			} catch (IOException e) {
 			}
 			return addresses;
 		}
 
 		@Override
 		protected void onPostExecute(List<Address> addresses) {
 
 			if(addresses==null || addresses.size()==0){
 				mostrar_mensaje_error_mapas(getString(R.string.no_encontrado));
 			}
 			
 			// Borra los marker existentes
			mapa.clear();
			
			if (addresses == null) {
				return;
			}

 			// Adding Markers on Google Map for each matching address
 			for(int i=0;i<addresses.size();i++){
 				
 				Address address = addresses.get(i);
 				
 				// Creating an instance of LatLng, to display in Google Map
 				latLng = new LatLng(address.getLatitude(), address.getLongitude());
 				
 				// The title uses the first address line only when the address has more than one
 				// line (max index above 0), otherwise an empty string, followed by the country
 				// name.
 				String addressText = String.format("%s, %s",
 						address.getMaxAddressLineIndex() > 0 ? address.getAddressLine(0) : "",
 						address.getCountryName());
 	
 				markerOptions = new MarkerOptions();
 				
 				markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.go));
 				
 				markerOptions.position(latLng);
 				markerOptions.title(addressText);
 				
 				Marker marker = mapa.addMarker(markerOptions);
 				marker.showInfoWindow();
 				
 				
 				// Only the first match moves the camera; the others just get markers.
 				if(i==0){
 					// Locate the first location
 					mapa.animateCamera(CameraUpdateFactory.newLatLng(latLng));
 				}
 			}
 		}
 	}
 	
	/**
	 * Uses the last known GPS fix, not the map's location. It adds shapes on top of whatever the
	 * map already holds; only the map click handler clears before calling it.
	 */
	private void Pintar_circulo_linea()
	{
		LocationManager locManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
	    //Obtenemos la última posición conocida
	    pos_Actual =
	    locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	    
		if (pos_Actual != null )
			
		{
			if (! camara_update)
			{
		    	
	            mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(pos_Actual.getLatitude(), pos_Actual.getLongitude()), 15));
	            camara_update = true;
			}
			
			// A polygon of just two points draws a single blue segment from the target to the
			// current position.
			PolygonOptions rectOptions = new PolygonOptions()
			.add(	new LatLng(Latitud_fichero, Longitud_fichero),
					new LatLng(pos_Actual.getLatitude(), pos_Actual.getLongitude())
					)
			.strokeColor(Color.BLUE);
			
			mapa.addPolygon(rectOptions);
			
	        // The fix's accuracy in metres becomes the radius of both circles, so the target
	        // circle shows the same uncertainty as the current fix.
	        Float precision = pos_Actual.getAccuracy();
	        
	        CircleOptions circleOptions = new CircleOptions()
		        .center(new LatLng(pos_Actual.getLatitude(), pos_Actual.getLongitude()))   //set center
		        .radius(precision)   //set radius in meters
		        .fillColor(Color.parseColor("#63616140"))
		        .strokeColor(Color.BLUE); //border color
	        
	        mapa.addCircle(circleOptions);

	        // Para pintar el circulo cerca del objetivo
	        
	        circleOptions = new CircleOptions()
	        .center(new LatLng(Latitud_fichero, Longitud_fichero))   //set center
	        .radius(precision)   //set radius in meters
	        .fillColor(Color.parseColor("#9acd3240"))

	        .strokeColor(Color.BLUE); //border color
	        
			mapa.addCircle(circleOptions);			
			
		} else
		{
			// With no last known fix, nothing is drawn and an error toast is shown.
			mostrar_mensaje_error_mapas(getString(R.string.GPS_NO_ACTIVO));
		}			
	}
}
