/*
 * Checks that UnityPlayerActivity puts the engine's player view on screen and forwards lifecycle,
 * input and memory calls to it, by reading the "Unity" log that the UnityPlayer stub writes. The
 * last test follows the ad views through the "Ads" log as the activity is paused, resumed and
 * destroyed.
 */
package com.elritix.poli.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.ComponentCallbacks2;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	/** What reached the engine, with each event cut to its kind and action. */
	private static List<String> engine()
	{
		List<String> calls = new ArrayList<String>();
		// An event is logged by its toString, so "injectEvent KeyEvent { action=ACTION_DOWN,
		// keyCode=KEYCODE_A, …" is cut to "injectEvent KeyEvent ACTION_DOWN"; messages without " {
		// action=" pass through unchanged.
		for (String message : Start.log("Unity"))
			calls.add(message.replaceAll(" \\{ action=(\\w+).*", " $1"));
		return calls;
	}

	@Test
	public void thePlayerIsShownAndGetsTheLifecycleKeysAndTouches()
	{
		ActivityController<UnityPlayerActivity> controller = Start.launch(null);
		UnityPlayerActivity activity = controller.get();
		// The player view is expected as the first child of the content frame.
		assertSame(activity.mUnityPlayer, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		controller.pause().resume().pause().stop().destroy();

		// setup already brings the first resume; stop sends nothing to the engine, and destroy
		// sends quit.
		assertEquals(Arrays.asList("player created", "resume", "injectEvent KeyEvent ACTION_DOWN",
				"injectEvent MotionEvent ACTION_DOWN", "pause", "resume", "pause", "quit"), engine());
	}

	@Test
	public void onlyLowMemoryOrACriticalTrimReachesThePlayer()
	{
		UnityPlayerActivity activity = Start.launch(null).get();
		activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
		activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
		activity.onLowMemory();

		// TRIM_MEMORY_RUNNING_LOW is not forwarded, while TRIM_MEMORY_RUNNING_CRITICAL and
		// onLowMemory each bring one lowMemory.
		assertEquals(Arrays.asList("player created", "resume", "lowMemory", "lowMemory"), engine());
	}

	@Test
	public void theAdViewsItMadeArePausedResumedAndDestroyed()
	{
		ActivityController<UnityPlayerActivity> controller = Start.launch(null);
		controller.get().set_ads_java(UnityPlayerActivity.ADS_BANNER);
		Start.settle();
		controller.pause().resume().pause().stop().destroy();

		List<String> views = new ArrayList<String>();
		// loadAd lines are dropped so that only the lifecycle calls are compared.
		for (String message : Start.log("Ads"))
			if (message.startsWith("AdView") && !message.startsWith("AdView loadAd"))
				views.add(message);
		// Banner mode also builds the exit dialog's ad view, so each lifecycle step reaches both
		// views, the banner first.
		assertEquals(Arrays.asList(
				"AdView pause YOUR_RESCUE_BRAKE_BANNER_UNIT_ID", "AdView pause YOUR_RESCUE_BRAKE_FINISH_UNIT_ID",
				"AdView resume YOUR_RESCUE_BRAKE_BANNER_UNIT_ID", "AdView resume YOUR_RESCUE_BRAKE_FINISH_UNIT_ID",
				"AdView pause YOUR_RESCUE_BRAKE_BANNER_UNIT_ID", "AdView pause YOUR_RESCUE_BRAKE_FINISH_UNIT_ID",
				"AdView destroy YOUR_RESCUE_BRAKE_BANNER_UNIT_ID", "AdView destroy YOUR_RESCUE_BRAKE_FINISH_UNIT_ID"), views);
	}
}
