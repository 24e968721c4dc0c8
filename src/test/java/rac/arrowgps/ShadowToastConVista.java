package rac.arrowgps;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

// The host as a device is for an app that targets below 30: makeText gives the toast a text view,
// which the app's error toasts take with getView().
@Implements(Toast.class)
public class ShadowToastConVista extends ShadowToast {

	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		// The parent's makeText still records the text that getTextOfLatestToast reports; only the
		// view is added.
		Toast toast = ShadowToast.makeText(context, text, duration);
		TextView vista = new TextView(context);
		vista.setText(text);
		toast.setView(vista);
		return toast;
	}
}
