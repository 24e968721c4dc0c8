// Stand-in for Google Play services' interstitial ad: there is no ad network here, no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest adRequest) {
	}

	public boolean isLoaded() {
		// Never loads, unlike the real ad.
		return false;
	}

	public void show() {
	}
}
