/*
 * Robolectric shadow for Geocoder that answers getFromLocationName from a static map of place
 * names to addresses, which a test fills before it searches.
 */
package rac.arrowgps;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// The host's geocoding service: answers a place name with the addresses a test sets for it.
@Implements(Geocoder.class)
public class ShadowGeocoderPrueba {

	static final Map<String, List<Address>> lugares = new HashMap<String, List<Address>>();

	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) {
		List<Address> direcciones = new ArrayList<Address>();
		if (lugares.containsKey(locationName)) {
			direcciones.addAll(lugares.get(locationName));
		}
		// Unknown names give an empty list; known ones are copied and cut to maxResults, so four
		// entries with a limit of 3 give the first three.
		return direcciones.subList(0, Math.min(maxResults, direcciones.size()));
	}

	@Resetter
	public static void reset() {
		// Robolectric calls this between tests, so names registered in one test do not reach the
		// next.
		lugares.clear();
	}
}
