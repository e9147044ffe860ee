/*
 * Checks where UnityPlayerActivity's link and device-info entry points send the user, by taking
 * the intents it started from the Robolectric shadow. JUnit builds a fresh instance for each test,
 * so each test gets its own activity, launched with no store. opened settles first, so intents
 * started from queued work are already there.
 */
package com.elritix.poli.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LinksTest
{
	private final UnityPlayerActivity activity = Start.launch(null).get();
	private final ShadowActivity shadow = shadowOf(activity);

	/** The address the activity opened last, after what it queued has run. */
	private String opened()
	{
		Start.settle();
		// getNextStartedActivity removes the intent it returns, so each call sees the next intent
		// started.
		return shadow.getNextStartedActivity().getDataString();
	}

	@Test
	public void updateAndReviewOpenThisAppsStorePage()
	{
		activity.update_app_java();
		assertEquals("market://details?id=com.elritix.poli.lite", opened());
		activity.move_review_java();
		assertEquals("market://details?id=com.elritix.poli.lite", opened());
	}

	@Test
	public void anInstalledAppIsLaunchedElseItsStorePageOpens()
	{
		// 1 marks an installed package and -1 a package that is not installed.
		assertEquals(1, activity.get_is_install_java("com.elritix.poli.lite"));
		assertEquals(-1, activity.get_is_install_java("com.example.missing"));

		activity.move_app_java("com.elritix.poli.lite");
		Start.settle();
		// The app's own package is installed, so its launch intent opens UnityPlayerActivity
		// itself.
		assertEquals(UnityPlayerActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		activity.move_app_java("com.example.missing");
		assertEquals("market://details?id=com.example.missing", opened());
	}

	@Test
	public void theCompanyPageSearchesThePublisher()
	{
		activity.move_company_java("Elritix");
		assertEquals("market://search?q=pub:Elritix", opened());
	}

	@Test
	public void youtubeOpensInItsAppElseOnTheWeb()
	{
		activity.move_youtube_channel_java("UC123");
		Start.settle();
		Intent inApp = shadow.getNextStartedActivity();
		assertEquals("com.google.android.youtube", inApp.getPackage());
		assertEquals("https://www.youtube.com/channel/UC123", inApp.getDataString());

		// a device without the YouTube app: only a browser takes the address
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "org.example.browser";
		browser.activityInfo.name = "Browser";
		String video = "https://www.youtube.com/watch?v=v42";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(video)), browser);
		activity.move_youtube_video_java("v42");
		Start.settle();
		Intent onWeb = shadow.getNextStartedActivity();
		assertNull(onWeb.getPackage());
		assertEquals(video, onWeb.getDataString());
	}

	@Test
	public void webAddressesAndDeviceFacts()
	{
		activity.move_web_java("https://example.org/page");
		assertEquals("https://example.org/page", opened());
		// Robolectric's default locale is en-US, which gives US.
		assertEquals("US", activity.get_country_java());
		// get_version_code_java reports the device's SDK level, not the app's version.
		assertEquals(Build.VERSION.SDK_INT, activity.get_version_code_java());
	}

	@Test
	@Config(qualifiers = "fr-rFR")
	public void theCountryIsTheLocalesCountry()
	{
		assertEquals("FR", activity.get_country_java());
	}
}
