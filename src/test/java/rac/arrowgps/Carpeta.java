/*
 * Gives tests the file paths, and UTF-8 reads and writes, for the app's folder under external
 * storage, naming files by string resource id or by plain name.
 */
package rac.arrowgps;

import android.content.Context;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

// The app's folder on the SD card, where its destination, settings and favourite files are.
final class Carpeta {

	private Carpeta() {
	}

	static File fichero(int nombre) throws Exception {
		return fichero(RuntimeEnvironment.getApplication().getString(nombre));
	}

	static File fichero(String nombre) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The folder name from resources is appended to the storage path as text, and mkdirs runs
		// on every call so a write finds its folder even in a fresh test.
		File carpeta = new File(Environment.getExternalStorageDirectory()
				+ context.getString(R.string.Directorio_ficheros));
		carpeta.mkdirs();
		return new File(carpeta, nombre);
	}

	static void escribir(int nombre, String texto) throws Exception {
		// Files.write replaces any earlier content of the file.
		Files.write(fichero(nombre).toPath(), texto.getBytes(StandardCharsets.UTF_8));
	}

	static String leer(int nombre) throws Exception {
		return leer(fichero(nombre));
	}

	static String leer(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
