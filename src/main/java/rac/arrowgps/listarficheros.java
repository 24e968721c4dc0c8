/*
 * Shows the files of the app's folder on external storage, leaving out four settings files, and
 * lets the user pick one or delete one. A tap reads a "latitude;longitude" line from the chosen
 * file into the two coordinate fields, then writes them into the file named by R.string.FICHERO
 * and closes the activity. A long tap asks for confirmation, deletes the file and rebuilds the
 * list. The coordinate fields carry values from the read to the write, so the read must run first.
 */
package rac.arrowgps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class listarficheros extends Activity {
    
    private ListView lista;
    private TextView LblFavoritos;    
    /**
     * Holds bare file names in the same order as the adapter rows, so a click position indexes it
     * directly; ListDir clears and refills it.
     */
    private List<String> fileList = new ArrayList<String>();
    
    //Sirve para leer y escribir en fichero
    private double Latitud;
	/**
	 * Filled by leer_fichero_favoritos and only meaningful after it returns true.
	 */
	private double Longitud;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listarficheros);
        lista = (ListView)findViewById(R.id.listScreen);        
        LblFavoritos = (TextView)findViewById(R.id.LblFavoritos); 
        
        Typeface miNuevaFuente = Typeface.createFromAsset(getAssets(), getString(R.string.Fuente)); 
        
        LblFavoritos.setTypeface(miNuevaFuente);
        //Si no existe el directorio lo genera
        File directorio;
		// The resource is appended by plain concatenation with no separator added, so its value
		// must begin with its own separator.
		directorio=new File(Environment.getExternalStorageDirectory()+getString(R.string.Directorio_ficheros));
		if (!directorio.exists())
    	{
			directorio.mkdirs();
    	}
        // The list is filled before the listeners are attached, and both listeners index fileList.
        ListDir(directorio);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Los directorios se ignoran; un fichero se copia al fichero de destino
						File file = new File(fileList.get(position));
			   
						if (file.isDirectory()) {
						}
						else
						{
							// Only when the read succeeds are the destination file overwritten and
							// the activity closed; otherwise the tap does nothing and the screen
							// stays open.
							if (leer_fichero_favoritos(file.getName())) {
							escribir_fichero_favoritos(getString(R.string.FICHERO));
							mostrar_mensaje_favoritos(getString(R.string.Guardado_mensaje)+": "+file.getName());
							finish();
							}
						}
					
			   }
			});
        
        //Sirve para borrar los ficheros, con click largo
        lista.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
     	   public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
     		           File file = new File(fileList.get(pos));
     				   Alerta_Borrado(file.getName());
     				   return true;
     	   }
     	});
	}
	
	//Listado del directorio
	private void ListDir(File f)
	{

		// listFiles returns null when the path is not a readable directory, which leaves the list
		// empty rather than failing.
		File[] files=f.listFiles();
		fileList.clear();
		if (files != null) {
		// Elimina los ficheros que no queremos en el listado 
        for (File file : files){
        	// These are the destination file and other settings files, so they can never be chosen
        	// as a source or deleted from this screen.
        	if ( file.getName().equals(getString(R.string.FICHERO)) ||
        			file.getName().equals(getString(R.string.Fichero_Votacion)) || 
        			file.getName().equals(getString(R.string.Fichero_Frecuencia_GPS)) || 
        			file.getName().equals(getString(R.string.fichero_unidades)))
        		{
        		//No se hace nada
        		}
        	else
        	{
        		fileList.add(file.getName());
        	}
     }                
		}
	
	// A new adapter is built on every call, which is how the list redraws after a deletion.
	ArrayAdapter<String> directoryList = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, fileList);
				
	lista.setAdapter(directoryList);

   }
	
	//Lee la información del fichero
	public boolean leer_fichero_favoritos(String fichero){
		String texto;
		try {
			File ruta_sd = new File(Environment.getExternalStorageDirectory()+getString(R.string.Directorio_ficheros));
			File f = new File(ruta_sd.getAbsolutePath(),fichero);
			BufferedReader fin = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
			// Only the first line is used, for example "40.4;-3.7" gives 40.4 and -3.7; an empty
			// file (null line), a line with no ";" or a non-number all throw and yield false,
			// though Latitud may already hold the new value if only Longitud fails.
			texto = fin.readLine();
			Latitud= Double.parseDouble(texto.split(";")[0]);
			Longitud = Double.parseDouble(texto.split(";")[1]);
			fin.close();
			return true;
		} catch (Exception ex) {
			return false;
		}
	}
	
	//Guarda las coordenadas en el fichero indicado
	public void escribir_fichero_favoritos(String fichero) {
			File ruta_sd = new File(Environment.getExternalStorageDirectory()+getString(R.string.Directorio_ficheros));
			//Si no existe el directorio lo genera
	    	if (!ruta_sd.exists())
	    	{
	    		ruta_sd.mkdirs();
	    	}
			// FileOutputStream replaces any existing content; the line is written with no newline
			// in the same "lat;lon" form that leer_fichero_favoritos parses.
			File f = new File(ruta_sd.getAbsolutePath(),fichero);
			try {
				OutputStreamWriter fout=new OutputStreamWriter(new FileOutputStream(f));
				fout.write(Latitud+";"+Longitud);
				fout.close();
			} catch (Exception ex) {
			}
	}
	
	public void mostrar_mensaje_favoritos(String mensaje)
	{
		//Mostramos un mensaje
		Context context = getApplicationContext();
		CharSequence text = mensaje;
		int duration = Toast.LENGTH_SHORT;	
		Toast toast1 = Toast.makeText(context, text, duration);
		toast1.show();
	}
	
	//Alerta para borrar ficheros
	public void Alerta_Borrado(String Elemento_borrado)
	 {
	 		AlertDialog.Builder alert = new AlertDialog.Builder(this);
	 		File ruta_sd = new File(Environment.getExternalStorageDirectory()+getString(R.string.Directorio_ficheros));
	 		// Declared final so the confirm listener can still reach it after this method has
	 		// returned.
	 		final File f = new File(ruta_sd.getAbsolutePath(),Elemento_borrado);
	         
	         alert.setMessage(getString(R.string.Borrar_usuario)+Elemento_borrado+getString(R.string.Interrogacion));
	         alert.setPositiveButton(getString(R.string.GPS_SI), new DialogInterface.OnClickListener() {
	        	 public void onClick(DialogInterface dialog, int whichButton) {
	        		 File directorio;
	        		 //Listamos el directorio sin el fichero
	        		 directorio=new File(Environment.getExternalStorageDirectory()+getString(R.string.Directorio_ficheros));
	        		 // The folder is listed again from disk afterwards, so the rows reflect
	        		 // whatever files remain.
	        		 f.delete();
	        		 mostrar_mensaje_favoritos("Borrado correcto");  
	        		 ListDir(directorio);
	        	 }
	         });
	         // Cancelling only closes the dialog; no file or list state changes.
	         alert.setNegativeButton(getString(R.string.GPS_NO), new DialogInterface.OnClickListener() {
	        	 public void onClick(DialogInterface dialog, int whichButton) {
	        		 // Canceled.
	        	 }
	         });
	         alert.show();
	 	}
	}
