// Stand-in for AdMob's ad request (an ad service, not served here): built as the caller asks, never sent.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest
{
	public static class Builder
	{
		/**
		 * The arguments are ignored here, while AdMob's builder stores them in the request.
		 */
		public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) { return this; }
		public Builder tagForChildDirectedTreatment(boolean childDirected)          { return this; }
		public AdRequest build()                                                    { return new AdRequest(); }
	}
}
