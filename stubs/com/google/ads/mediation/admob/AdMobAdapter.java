// Stand-in for AdMob's mediation adapter (an ad service, not served here): only the class that names the
// network extras of an ad request.
package com.google.ads.mediation.admob;

public class AdMobAdapter
{
}
