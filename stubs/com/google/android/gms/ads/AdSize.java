// Stand-in for AdMob's ad sizes (an ad service, not served here). A smart banner is as wide as the screen
// and 32, 50 or 90 dp high by the screen's height; a fixed size is its dp times the screen's density.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize
{
	private static final int FULL = -1;
	private static final int AUTO = -2;

	public static final AdSize SMART_BANNER = new AdSize(FULL, AUTO);
	public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

	private final int width;
	private final int height;

	/**
	 * This constructor is package-private here, while AdMob's AdSize(int, int) is public.
	 */
	AdSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	public int getWidthInPixels(Context context)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return width == FULL ? metrics.widthPixels : Math.round(width * metrics.density);
	}

	public int getHeightInPixels(Context context)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int dp = height;
		if (height == AUTO) {
			float screenDp = metrics.heightPixels / metrics.density;
			dp = screenDp <= 400 ? 32 : screenDp <= 720 ? 50 : 90;
		}
		return Math.round(dp * metrics.density);
	}
}
