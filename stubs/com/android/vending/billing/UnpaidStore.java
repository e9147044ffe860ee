// Stand-in for the Play Store's billing service (a billing service, not served here). It answers unpaid:
// nothing is ever owned, sku details come back for the ids asked, and a buy asks for the store's buy screen,
// which is not here to complete it.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UnpaidStore extends IInAppBillingService.Stub
{
	private final Context context;

	public UnpaidStore(Context context)
	{
		this.context = context;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			try {
				// Each entry here holds only productId and type, while the store's own details
				// also carry price, title and description.
				details.add(new JSONObject().put("productId", sku).put("type", type).toString());
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}
		Bundle answer = ok();
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		Intent buyScreen = new Intent("com.android.vending.billing.PURCHASE")
				.setPackage("com.android.vending")
				.putExtra("packageName", packageName)
				.putExtra("sku", sku)
				.putExtra("type", type);
		Bundle answer = ok();
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buyScreen, PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		Bundle answer = ok();
		// Only the data list is returned; the store's answer also has INAPP_PURCHASE_ITEM_LIST and
		// INAPP_DATA_SIGNATURE_LIST.
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		return answer;
	}

	private static Bundle ok()
	{
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		return answer;
	}
}
