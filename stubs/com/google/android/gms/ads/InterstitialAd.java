// Stand-in for AdMob's full-screen ad (an ad service, not served here): loadAd makes it loaded; show tells
// its listener that it opened and then closed, and it needs a new loadAd. Each call goes to the log ("Ads").
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd
{
	private String adUnitId;
	private AdListener listener = new AdListener() {};
	private boolean loaded;

	public InterstitialAd(Context context)
	{
	}

	public void setAdUnitId(String adUnitId)       { this.adUnitId = adUnitId; }
	public void setAdListener(AdListener listener) { this.listener = listener; }
	public boolean isLoaded()                      { return loaded; }

	public void loadAd(AdRequest request)
	{
		Log.i("Ads", "InterstitialAd loadAd " + adUnitId);
		loaded = true;
		listener.onAdLoaded();
	}

	public void show()
	{
		Log.i("Ads", "InterstitialAd show " + adUnitId);
		loaded = false;
		listener.onAdOpened();
		// The ad closes at once here, while AdMob's closes only when the user dismisses it.
		listener.onAdClosed();
	}
}
