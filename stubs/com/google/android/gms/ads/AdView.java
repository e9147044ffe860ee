// Stand-in for AdMob's banner view (an ad service, not served here): a plain solid placeholder of its ad
// size. loadAd makes it loaded at once and tells its listener; each call is written to the log ("Ads").
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

public class AdView extends View
{
	private String adUnitId;
	private AdSize adSize;
	private AdListener listener = new AdListener() {};

	public AdView(Context context)
	{
		super(context);
		setBackgroundColor(Color.rgb(240, 200, 40));
	}

	public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }
	public void setAdSize(AdSize adSize)     { this.adSize = adSize; }
	public AdSize getAdSize()                { return adSize; }
	public void setAdListener(AdListener listener) { this.listener = listener; }

	public void loadAd(AdRequest request)
	{
		Log.i("Ads", "AdView loadAd " + adUnitId);
		// Called at once on the caller's thread, while AdMob loads over the network and calls back
		// later.
		listener.onAdLoaded();
	}

	public void pause()   { Log.i("Ads", "AdView pause " + adUnitId); }
	public void resume()  { Log.i("Ads", "AdView resume " + adUnitId); }
	public void destroy() { Log.i("Ads", "AdView destroy " + adUnitId); }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(adSize.getWidthInPixels(getContext()), adSize.getHeightInPixels(getContext()));
	}
}
