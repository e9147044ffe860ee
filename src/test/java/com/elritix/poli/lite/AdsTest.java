/*
 * Checks which ads UnityPlayerActivity builds in each ads mode and how they behave, launching it
 * through Start with no billing store. After each entry point the test calls Start.settle, so
 * queued work has run before fields like _adView, interstitial and _finishLayout are read. The ad
 * classes are logging stubs, so the messages sent to Unity and the "Ads" log show what happened.
 */
package com.elritix.poli.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
	/**
	 * Gives a fresh activity switched to the given ads mode and settled, so the views that mode
	 * creates exist before the caller inspects them.
	 */
	private static UnityPlayerActivity withAds(int type)
	{
		UnityPlayerActivity activity = Start.launch(null).get();
		activity.set_ads_java(type);
		Start.settle();
		return activity;
	}

	/**
	 * A non-null field means that ad was made: _adView is the banner, interstitial is the
	 * full-screen ad, and _finishLayout is the exit dialog.
	 */
	private static void assertMakes(int type, boolean banner, boolean interstitial, boolean exitDialog)
	{
		UnityPlayerActivity activity = withAds(type);
		assertEquals(banner, activity._adView != null);
		assertEquals(interstitial, activity.interstitial != null);
		assertEquals(exitDialog, activity._finishLayout != null);
	}

	@Test
	public void eachAdTypeMakesItsAds()
	{
		// Every mode except ADS_NO keeps the exit dialog, and each single-ad mode drops only the
		// other kind of ad.
		assertMakes(UnityPlayerActivity.ADS_ALL, true, true, true);
		assertMakes(UnityPlayerActivity.ADS_INTERSTITIAL, false, true, true);
		assertMakes(UnityPlayerActivity.ADS_BANNER, true, false, true);
		assertMakes(UnityPlayerActivity.ADS_NO, false, false, false);
	}

	@Test
	public void theBannerStartsHiddenAtTheBottomAndShowsOrHides()
	{
		UnityPlayerActivity activity = Start.launch(null).get();
		assertEquals(0, activity.get_banner_rest_height_java());
		activity.show_banner_ads_java(true); // no banner yet: nothing happens
		activity.set_ads_java(UnityPlayerActivity.ADS_BANNER);
		Start.settle();

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity._adView.getLayoutParams();
		// The banner is pinned to the parent's bottom edge and stays INVISIBLE until
		// show_banner_ads_java(true) is called.
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(View.INVISIBLE, activity._adView.getVisibility());
		activity.show_banner_ads_java(true);
		Start.settle();
		assertEquals(View.VISIBLE, activity._adView.getVisibility());
		activity.setBannerVisible(0);
		Start.settle();
		assertEquals(View.INVISIBLE, activity._adView.getVisibility());
		// The AdSize stub gives 470 / density 1 = 470dp, which is at most 720, so the banner is
		// 50dp, times density 1 = 50 px.
		assertEquals(50, activity.get_banner_rest_height_java()); // a smart banner on a 470dp screen at mdpi
	}

	@Test
	public void fullAdsShowTheInterstitialBetweenStartAndFinish()
	{
		UnityPlayerActivity activity = withAds(UnityPlayerActivity.ADS_ALL);
		activity.show_full_ads_java();
		Start.settle();
		// The stub's show clears loaded, so true here means the activity asked for a new load
		// after the ad closed.
		assertTrue(activity.interstitial.isLoaded()); // loaded again for the next time
		activity.showFullAds(0);
		Start.settle();

		// Both showings, from show_full_ads_java and from showFullAds(0), are expected to send
		// start then finish, because the stub's show opens and closes the ad in one call.
		assertEquals(Arrays.asList("GameScene start", "GameScene finish", "GameScene start", "GameScene finish"), Start.sent("android_to_unity_ads"));
		assertTrue(Start.log("Ads").contains("InterstitialAd show YOUR_RESCUE_BRAKE_INTERSTITIAL_UNIT_ID"));
	}

	@Test
	public void fullAdsWithNoInterstitialJustFinish()
	{
		// Banner mode has no interstitial to show, so the only message is finish, with no start
		// before it.
		withAds(UnityPlayerActivity.ADS_BANNER).showFullAds(0);
		Start.settle();

		assertEquals(Arrays.asList("GameScene finish"), Start.sent("android_to_unity_ads"));
	}

	@Test
	public void theExitDialogShowsItsAdAndNoClosesItYesEndsTheProcess()
	{
		UnityPlayerActivity activity = withAds(UnityPlayerActivity.ADS_ALL);
		activity.show_finish_ads_java(true);
		Start.settle();
		assertEquals(View.VISIBLE, activity._finishLayout.getVisibility());
		// The exit dialog's ad view is expected inside the finish_ads container of the
		// normal-height layout.
		assertSame(activity._finishAdView.getParent(), activity.findViewById(R.id.finish_ads));

		activity.findViewById(R.id.finish_no).performClick();
		Start.settle();
		assertEquals(View.INVISIBLE, activity._finishLayout.getVisibility());
		assertEquals(Arrays.asList("MainScene close"), Start.sent("android_to_unity_ads"));
		// No only hides the dialog and tells MainScene close, and the process stays alive.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		activity.findViewById(R.id.finish_yes).performClick();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/**
	 * At 800dp high the exit dialog uses its big layout, whose ad container and no button carry
	 * the _big ids.
	 */
	@Test
	@Config(qualifiers = "h800dp")
	public void aTallScreenGetsTheBigExitDialog()
	{
		UnityPlayerActivity activity = withAds(UnityPlayerActivity.ADS_INTERSTITIAL);
		activity.show_finish_ads_java(true);
		Start.settle();
		assertSame(activity._finishAdView.getParent(), activity.findViewById(R.id.finish_ads_big));

		activity.findViewById(R.id.finish_no_big).performClick();
		Start.settle();
		assertEquals(View.INVISIBLE, activity._finishLayout.getVisibility());
	}
}
