/*
 * Checks UnityPlayerActivity's purchase of no_ads against stub billing stores: UnpaidStore owns
 * nothing, OwnedStore reports no_ads as owned, and launch(null) gives no store. Ownership is read
 * through get_is_purchase_java, the "is_purchase" flag in the "pref" preferences, and the messages
 * sent to MainScene.
 */
package com.elritix.poli.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.UnpaidStore;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreTest
{
	/**
	 * A minimal purchase record with only the product id and the token.
	 */
	static final String PURCHASE = "{\"productId\":\"no_ads\",\"purchaseToken\":\"token\"}";

	/** The test's own store, in which "no_ads" is owned. */
	static class OwnedStore extends UnpaidStore
	{
		OwnedStore()
		{
			super(RuntimeEnvironment.getApplication());
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
		{
			Bundle answer = super.getPurchases(apiVersion, packageName, type, continuationToken);
			// Replaces the empty list the parent put in and keeps its RESPONSE_CODE of 0.
			answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(Arrays.asList(PURCHASE)));
			return answer;
		}
	}

	private static boolean saved()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE).getBoolean("is_purchase", false);
	}

	@Test
	public void anOwnedPurchaseIsRestoredOnConnectAndSurvivesARestart()
	{
		// Launching a second activity with no store shows that the flag is read back from
		// preferences, which outlive the first activity within a test.
		Start.launch(new OwnedStore()).pause().stop().destroy();
		assertTrue(saved());

		assertEquals(1, Start.launch(null).get().get_is_purchase_java());
	}

	@Test
	public void inappStartsTheStoresBuyScreenWhenNothingIsOwned()
	{
		UnityPlayerActivity activity = Start.launch(new UnpaidStore(RuntimeEnvironment.getApplication())).get();
		activity.inapp_java();
		Start.settle();

		// 1001 is the request code the buy screen is started with, and nothing is sent to Unity
		// while that screen is open.
		assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		assertEquals(0, activity.get_is_purchase_java());
		assertEquals(Arrays.asList(), Start.sent("android_to_unity_inapp"));
	}

	@Test
	public void inappAnswersAlreadyWhenOwnedAndFailWithNoStore()
	{
		Start.launch(new OwnedStore()).get().inapp_java();
		Start.settle();
		Start.launch(null).get().inapp_java();
		Start.settle();

		assertEquals(Arrays.asList("MainScene already", "MainScene fail"), Start.sent("android_to_unity_inapp"));
	}

	@Test
	public void onlyAnOkResultWithPurchaseDataIsSaved()
	{
		UnityPlayerActivity activity = Start.launch(new UnpaidStore(RuntimeEnvironment.getApplication())).get();
		// A cancel, and an OK result whose data is not JSON, each send fail and leave the flag
		// unset.
		activity.onActivityResult(1001, Activity.RESULT_CANCELED, null);
		activity.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "not json"));
		assertEquals(0, activity.get_is_purchase_java());

		activity.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", PURCHASE));

		assertEquals(Arrays.asList("MainScene fail", "MainScene fail", "MainScene success"), Start.sent("android_to_unity_inapp"));
		assertEquals(1, activity.get_is_purchase_java());
		assertTrue(saved());
	}
}
