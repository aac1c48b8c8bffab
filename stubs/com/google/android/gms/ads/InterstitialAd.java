// Stand-in for the ads SDK's full-screen ad, which the registries here do not serve: nothing
// is ever loaded, so isLoaded() stays false and show() is never reached.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
