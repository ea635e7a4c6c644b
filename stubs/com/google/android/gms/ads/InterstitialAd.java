// Stand-in for the ad service's InterstitialAd, whose SDK is not served here. It fetches and draws
// nothing: loadAd leaves an ad loaded at once, and show() uses it up.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest adRequest) {
		// The flag is set at once, with no fetch and no listener call, unlike the SDK, which loads
		// asynchronously.
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		// This only clears the flag; it draws nothing and opens no screen, unlike the SDK.
		loaded = false;
	}
}
