/*
 * Tests the favourites list. Before each test the folder holds the destination, the rating
 * counter, the GPS interval, the units and one favourite named casa, and each test picks or
 * deletes that favourite through the list.
 */
package rac.arrowgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ListarFicherosTest {

	@Before
	public void preparar() throws Exception {
		Carpeta.escribir(R.string.FICHERO, "40.5;-3.5");
		Carpeta.escribir(R.string.Fichero_Votacion, "3");
		Carpeta.escribir(R.string.Fichero_Frecuencia_GPS, "2");
		Carpeta.escribir(R.string.fichero_unidades, "1");
		Files.write(Carpeta.fichero("casa").toPath(), "40.4168;-3.7038".getBytes());
	}

	private static ListView lista(listarficheros a) {
		return (ListView) a.findViewById(R.id.listScreen);
	}

	@Test
	public void elegirUnFavoritoLoHaceDestino() throws Exception {
		// The main screen is started first so that, once the list closes, it can be resumed to
		// show the new destination.
		ActivityController<MainActivity> principal = Robolectric.buildActivity(MainActivity.class).setup();
		listarficheros a = Robolectric.buildActivity(listarficheros.class).setup().get();
		ListView lista = lista(a);
		// Of the five files only casa is listed, so the app's own files are kept out of the list.
		assertEquals(1, lista.getCount());
		assertEquals("casa", lista.getItemAtPosition(0));

		// An empty favourite changes nothing and says nothing
		Files.write(Carpeta.fichero("casa").toPath(), new byte[0]);
		shadowOf(lista).performItemClick(0);
		assertEquals("40.5;-3.5", Carpeta.leer(R.string.FICHERO));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		Files.write(Carpeta.fichero("casa").toPath(), "40.4168;-3.7038".getBytes());
		shadowOf(lista).performItemClick(0);
		assertEquals("40.4168;-3.7038", Carpeta.leer(R.string.FICHERO));
		assertEquals(a.getString(R.string.Guardado_mensaje) + ": casa", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		// Pausing and resuming the main screen makes it show the destination just chosen, 40.4168.
		principal.pause().resume();
		assertEquals("40.4168", MainActivityTest.texto(principal.get(), R.id.lblGuardLatitud));
	}

	@Test
	public void unaPulsacionLargaBorraSiSeConfirma() throws Exception {
		listarficheros a = Robolectric.buildActivity(listarficheros.class).setup().get();
		ListView lista = lista(a);
		// The long press is fired through the listener directly, with a null view at position 0.
		lista.getOnItemLongClickListener().onItemLongClick(lista, null, 0, 0);
		MainActivityTest.pulsar(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		// Answering no keeps the file.
		assertTrue(Carpeta.fichero("casa").exists());

		lista.getOnItemLongClickListener().onItemLongClick(lista, null, 0, 0);
		// The question is the Borrar_usuario text, then the name, then a question mark.
		assertEquals(a.getString(R.string.Borrar_usuario) + "casa?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		MainActivityTest.pulsar(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// Confirming deletes the file and empties the list.
		assertFalse(Carpeta.fichero("casa").exists());
		assertEquals(0, lista.getCount());
	}
}
