// Stand-in for AdMob's start-up call (an ad service, not served here): there is no ad network to reach.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds
{
	public static void initialize(Context context, String applicationCode)
	{
		// Only logs here, while AdMob starts its SDK in this call.
		Log.i("Ads", "MobileAds initialize " + applicationCode);
	}
}
