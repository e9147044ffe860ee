/*
 * Hosts the Unity player as the app's only screen and exposes public methods that the game code
 * calls to open store, web and video links, run a one-time "no_ads" purchase through the Play
 * billing service, and show banner, interstitial and exit-confirmation ads. Most calls store their
 * argument in a field and post a message code to the handler, so the real work runs on the main
 * thread in handleMessage. Results travel back to the game through UnitySendMessage on the
 * "MainScene" and "GameScene" objects. initInfo must run first, since it picks the ad unit ids,
 * loads the saved purchase flag and binds the billing service.
 */
package com.elritix.poli.lite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.vending.billing.IInAppBillingService;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityPlayerActivity extends Activity
{
	/**
	 * Created in onCreate before anything else and used by every lifecycle and input callback, so
	 * it is never null once onCreate has returned.
	 */
	protected UnityPlayer mUnityPlayer;

	/**
	 * Static and set only by the service connection: null until the billing service connects and
	 * again after it disconnects, so billing code must check it before use.
	 */
	static IInAppBillingService mService;
	private ServiceConnection mServiceConn;

	/**
	 * Filled by initInfo from the GAME switch; set_ads_java and the handler's ad cases read them,
	 * so they must not run before initInfo.
	 */
	private String ADMOB_ID;
	private String ADMOB_BANNER;
	private String ADMOB_INTERSTITIAL;
	private String ADMOB_FINISH;

	/**
	 * Arguments handed from the public move_* methods to the handler; if two calls are queued
	 * before the handler runs, both messages use the last value written.
	 */
	String _company_name;
	String _youtube_key;
	String _package_name;
	String _web_url;
	String _country;
	/**
	 * Pixel height of the smart banner, set when the banner is built and 0 until then.
	 */
	int _rest_height;


	/**
	 * Message codes for the handler; each code has its own case, and MSG_PURCHASE_NO_ADS1 and
	 * MSG_SET_PURCHASE share one.
	 */
	private final int MSG_UPDATE_APP = 2000;
	private final int MSG_MOVE_APP = 2001;

	private final int MSG_MOVE_COMPANY = 2002;
	private final int MSG_MOVE_YOUTUBE_CHANNEL = 3000;

	private final int MSG_MOVE_YOUTUBE_VIDEO = 3001;
	private final int MSG_MOVE_WEB = 4000;

	private final int MSG_ADS_MAKE_BANNER = 5001;
	private final int MSG_ADS_SHOW_BANNER = 5002;
	private final int MSG_ADS_HIDE_BANNER = 5003;
	private final int MSG_ADS_MAKE_INTERSTITIAL = 5100;
	private final int MSG_ADS_SHOW_INTERSTITIAL = 5101;
	private final int MSG_ADS_MAKE_FINISH = 5200;
	private final int MSG_ADS_SHOW_FINISH = 5201;
	private final int MSG_ADS_HIDE_FINISH = 5202;

	private final int MSG_PURCHASE_NO_ADS1 = 6000;
	private final int MSG_PURCHASE_NO_ADS2 = 6001;
	private final int MSG_SET_PURCHASE = 6002;
	private final int MSG_FINISH_FULL_ADS = 7000;

	int _version_code;

	/**
	 * Set when a full-screen ad is requested and cleared by finishFullAds, so Unity gets exactly
	 * one "finish" per request even if several ad callbacks fire.
	 */
	boolean isShowFullAds;

	public static final int PURCHASE_FAIL = -1;
	public static final int PURCHASE_SUCCESS = 1;
	public static final int PURCHASE_SUCCESS_ALREADY = 0;

	/**
	 * Values for set_ads_java's type: which of banner and interstitial to build; ADS_NO builds
	 * nothing at all.
	 */
	public static final int ADS_ALL = 0;
	public static final int ADS_INTERSTITIAL = 1;
	public static final int ADS_BANNER = 2;
	public static final int ADS_NO = -1;
	int _adsType;

	AdView _adView = null;
	InterstitialAd interstitial = null;
	RelativeLayout _finishLayout = null;
	AdView _finishAdView = null;
	int _os_version;
	/**
	 * Cached purchase flag, read from preferences in initInfo and set to true after a purchase or
	 * a successful owned-items check; the shown code only ever stores true.
	 */
	boolean _is_purchase;

	/**
	 * Must run after the UnityPlayer exists, because it reads resources, preferences and binds the
	 * billing service whose callback posts to the handler.
	 */
	void initInfo()
	{
		// The fixed GAME value picks which set of ad unit ids the switch assigns.
		GAME game = GAME.RESCUE_BRAKE;
		switch(game)
		{
			case RESCUE:
				ADMOB_ID = "YOUR_RESCUE_ADMOB_APP_ID";
				ADMOB_BANNER = "YOUR_RESCUE_BANNER_UNIT_ID";
				ADMOB_INTERSTITIAL = "YOUR_RESCUE_INTERSTITIAL_UNIT_ID";
				ADMOB_FINISH = "YOUR_RESCUE_FINISH_UNIT_ID";
				break;
			case JOB:
				ADMOB_ID = "YOUR_JOB_ADMOB_APP_ID";
				ADMOB_BANNER = "YOUR_JOB_BANNER_UNIT_ID";
				ADMOB_INTERSTITIAL = "YOUR_JOB_INTERSTITIAL_UNIT_ID";
				ADMOB_FINISH = "YOUR_JOB_FINISH_UNIT_ID";
				break;
			case REPAIR:
				ADMOB_ID = "YOUR_REPAIR_ADMOB_APP_ID";
				ADMOB_BANNER = "YOUR_REPAIR_BANNER_UNIT_ID";
				ADMOB_INTERSTITIAL = "YOUR_REPAIR_INTERSTITIAL_UNIT_ID";
				ADMOB_FINISH = "YOUR_REPAIR_FINISH_UNIT_ID";
				break;
			case ENGLISH:
				ADMOB_ID = "YOUR_ENGLISH_ADMOB_APP_ID";
				ADMOB_BANNER = "YOUR_ENGLISH_BANNER_UNIT_ID";
				ADMOB_INTERSTITIAL = "YOUR_ENGLISH_INTERSTITIAL_UNIT_ID";
				ADMOB_FINISH = "YOUR_ENGLISH_FINISH_UNIT_ID";
				break;
			case HABIT:
				ADMOB_ID = "YOUR_HABIT_ADMOB_APP_ID";
				ADMOB_BANNER = "YOUR_HABIT_BANNER_UNIT_ID";
				ADMOB_INTERSTITIAL = "YOUR_HABIT_INTERSTITIAL_UNIT_ID";
				ADMOB_FINISH = "YOUR_HABIT_FINISH_UNIT_ID";
				break;
			case COLOR:
				ADMOB_ID = "YOUR_COLOR_ADMOB_APP_ID";
				ADMOB_BANNER = "YOUR_COLOR_BANNER_UNIT_ID";
				ADMOB_INTERSTITIAL = "YOUR_COLOR_INTERSTITIAL_UNIT_ID";
				ADMOB_FINISH = "YOUR_COLOR_FINISH_UNIT_ID";
				break;
			case RESCUE_CONCRETE:
				ADMOB_ID = "YOUR_RESCUE_CONCRETE_ADMOB_APP_ID";
				ADMOB_BANNER = "YOUR_RESCUE_CONCRETE_BANNER_UNIT_ID";
				ADMOB_INTERSTITIAL = "YOUR_RESCUE_CONCRETE_INTERSTITIAL_UNIT_ID";
				ADMOB_FINISH = "YOUR_RESCUE_CONCRETE_FINISH_UNIT_ID";
				break;
			case RESCUE_WELL:
				ADMOB_ID = "YOUR_RESCUE_WELL_ADMOB_APP_ID";
				ADMOB_BANNER = "YOUR_RESCUE_WELL_BANNER_UNIT_ID";
				ADMOB_INTERSTITIAL = "YOUR_RESCUE_WELL_INTERSTITIAL_UNIT_ID";
				ADMOB_FINISH = "YOUR_RESCUE_WELL_FINISH_UNIT_ID";
				break;
			case RESCUE_BRAKE:
				ADMOB_ID = "YOUR_RESCUE_BRAKE_ADMOB_APP_ID";
				ADMOB_BANNER = "YOUR_RESCUE_BRAKE_BANNER_UNIT_ID";
				ADMOB_INTERSTITIAL = "YOUR_RESCUE_BRAKE_INTERSTITIAL_UNIT_ID";
				ADMOB_FINISH = "YOUR_RESCUE_BRAKE_FINISH_UNIT_ID";
				break;
			case HABIT_FUEL:
				ADMOB_ID = "YOUR_HABIT_FUEL_ADMOB_APP_ID";
				ADMOB_BANNER = "YOUR_HABIT_FUEL_BANNER_UNIT_ID";
				ADMOB_INTERSTITIAL = "YOUR_HABIT_FUEL_INTERSTITIAL_UNIT_ID";
				ADMOB_FINISH = "YOUR_HABIT_FUEL_FINISH_UNIT_ID";
				break;
			case HABIT_SLEEP:
				ADMOB_ID = "YOUR_HABIT_SLEEP_ADMOB_APP_ID";
				ADMOB_BANNER = "YOUR_HABIT_SLEEP_BANNER_UNIT_ID";
				ADMOB_INTERSTITIAL = "YOUR_HABIT_SLEEP_INTERSTITIAL_UNIT_ID";
				ADMOB_FINISH = "YOUR_HABIT_SLEEP_FINISH_UNIT_ID";
				break;
			case HABIT_CARWASH:
				ADMOB_ID = "YOUR_HABIT_CARWASH_ADMOB_APP_ID";
				ADMOB_BANNER = "YOUR_HABIT_CARWASH_BANNER_UNIT_ID";
				ADMOB_INTERSTITIAL = "YOUR_HABIT_CARWASH_INTERSTITIAL_UNIT_ID";
				ADMOB_FINISH = "YOUR_HABIT_CARWASH_FINISH_UNIT_ID";
				break;
			case ENGLISH_MONSTER:
				ADMOB_ID = "YOUR_ENGLISH_MONSTER_ADMOB_APP_ID";
				ADMOB_BANNER = "YOUR_ENGLISH_MONSTER_BANNER_UNIT_ID";
				ADMOB_INTERSTITIAL = "YOUR_ENGLISH_MONSTER_INTERSTITIAL_UNIT_ID";
				ADMOB_FINISH = "YOUR_ENGLISH_MONSTER_FINISH_UNIT_ID";
				break;
			case ENGLISH_SPACE:
				ADMOB_ID = "YOUR_ENGLISH_SPACE_ADMOB_APP_ID";
				ADMOB_BANNER = "YOUR_ENGLISH_SPACE_BANNER_UNIT_ID";
				ADMOB_INTERSTITIAL = "YOUR_ENGLISH_SPACE_INTERSTITIAL_UNIT_ID";
				ADMOB_FINISH = "YOUR_ENGLISH_SPACE_FINISH_UNIT_ID";
				break;
			case ENGLISH_DIVING:
				ADMOB_ID = "YOUR_ENGLISH_DIVING_ADMOB_APP_ID";
				ADMOB_BANNER = "YOUR_ENGLISH_DIVING_BANNER_UNIT_ID";
				ADMOB_INTERSTITIAL = "YOUR_ENGLISH_DIVING_INTERSTITIAL_UNIT_ID";
				ADMOB_FINISH = "YOUR_ENGLISH_DIVING_FINISH_UNIT_ID";
				break;

		}

		// The country code is read once here and returned unchanged by get_country_java.
		_country = getApplicationContext().getResources().getConfiguration().locale.getCountry();

		_version_code = 8;
		_os_version = Build.VERSION.SDK_INT;

		// The saved flag is used until the billing service connects and set_purchase refreshes it.
		SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
		_is_purchase =  pref.getBoolean("is_purchase", false);
		Log.d("test123", "000 === " + _is_purchase);

		// On connect it stores the service interface and posts MSG_SET_PURCHASE, so the
		// owned-items check runs on the main thread; on disconnect mService goes back to null.
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
				System.out.println("onServiceDisconnected");
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				System.out.println("onServiceConnected");
				mService = IInAppBillingService.Stub.asInterface(service);
				Log.d("test123", "set_purchase 111");
				set_purchase();
			}
		};

		// An explicit package is set on the intent so the bind targets the Play Store app's
		// billing service.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		// Must come before super.onCreate and setContentView, because the platform refuses window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		getWindow().setFormat(PixelFormat.RGBX_8888);

		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();


		// Called after setContentView so the Unity view is already in place when the ad and
		// billing setup starts.
		initInfo();

	}

	@Override protected void onNewIntent(Intent intent)
	{
		setIntent(intent);
	}

	/**
	 * The Unity player quits first, then both ad views are destroyed if they were ever built.
	 */
	@Override protected void onDestroy()
	{
		mUnityPlayer.quit();
		super.onDestroy();

		// The ad views exist only after set_ads_java has posted their make messages, hence the
		// null checks here and in onPause and onResume.
		if(_adView != null)
			_adView.destroy();
		if(_finishAdView != null)
			_finishAdView.destroy();
	}

	@Override protected void onPause()
	{
		if(_adView != null)
			_adView.pause();
		if(_finishAdView != null)
			_finishAdView.pause();
		super.onPause();
		mUnityPlayer.pause();
	}

	@Override protected void onResume()
	{
		if(_adView != null)
			_adView.resume();
		if(_finishAdView != null)
			_finishAdView.resume();

		super.onResume();
		mUnityPlayer.resume();
	}

	@Override public void onLowMemory()
	{
		super.onLowMemory();
		mUnityPlayer.lowMemory();
	}

	/**
	 * Only the critical trim level is forwarded to Unity; lower trim levels are left to the
	 * platform.
	 */
	@Override public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
		if (level == TRIM_MEMORY_RUNNING_CRITICAL)
			mUnityPlayer.lowMemory();
	}

	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	/**
	 * ACTION_MULTIPLE events never reach onKeyDown or onKeyUp, so they go to Unity here; all other
	 * key events take the normal dispatch path.
	 */
	@Override public boolean dispatchKeyEvent(KeyEvent event)
	{
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);

		return super.dispatchKeyEvent(event);
	}

	// Pass any events not handled by (unfocused) views straight to UnityPlayer
	@Override public boolean onKeyUp(int keyCode, KeyEvent event)     { return mUnityPlayer.injectEvent(event); }
	@Override public boolean onKeyDown(int keyCode, KeyEvent event)   { return mUnityPlayer.injectEvent(event); }
	@Override public boolean onTouchEvent(MotionEvent event)          { return mUnityPlayer.injectEvent(event); }
	@Override public boolean onGenericMotionEvent(MotionEvent event)  { return mUnityPlayer.injectEvent(event); }

	/**
	 * Handles the result of the buy flow started with request code 1001; on success the purchase
	 * is saved to preferences and the cache before Unity is told "success".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1001) {
			if(resultCode == RESULT_OK)
			{
				try
				{
					// If data is null or lacks a purchaseToken, the exception is caught and Unity
					// gets "fail" instead of "success", and nothing is saved.
					String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
					JSONObject purchase = new JSONObject(purchaseData);
					Bundle bundle = new Bundle();
					bundle.putString("receipt", purchase.toString());
					bundle.putString("purchaseToken", purchase.getString("purchaseToken"));

					SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.putBoolean("is_purchase", true);
					editor.commit();

					_is_purchase = true;

					UnityPlayer.UnitySendMessage("MainScene", "android_to_unity_inapp", "success");
				}catch (Exception e)
				{
					e.printStackTrace();
					UnityPlayer.UnitySendMessage("MainScene", "android_to_unity_inapp", "fail");
				}
			}
			else
			{
				UnityPlayer.UnitySendMessage("MainScene", "android_to_unity_inapp", "fail");
			}
		}
	}

	/**
	 * Opens this app's own store page through the handler.
	 */
	public void update_app_java()
	{
		handler.sendEmptyMessage(MSG_UPDATE_APP);
	}

	/**
	 * Returns 1 if the package is installed and -1 if the package manager does not know it; runs
	 * on the calling thread with no handler hop.
	 */
	public int get_is_install_java(String app_name)
	{
		PackageManager pm = getPackageManager();
		try {
			pm.getApplicationInfo(app_name, PackageManager.GET_META_DATA);
			return 1;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * The handler launches the package if it is installed, otherwise it opens its store page.
	 */
	public void move_app_java(String package_name)
	{
		_package_name = package_name;

		handler.sendEmptyMessage(MSG_MOVE_APP);
	}

	public void move_company_java(String company_name)
	{
		_company_name = company_name;

		handler.sendEmptyMessage(MSG_MOVE_COMPANY);
	}

	/**
	 * The key is placed in a channel URL by the handler, which tries the YouTube app first and
	 * falls back to any viewer.
	 */
	public void move_youtube_channel_java(String key)
	{
		Log.d("unity_android", "move_youtube_channel_java === " + key);
		_youtube_key = key;

		handler.sendEmptyMessage(MSG_MOVE_YOUTUBE_CHANNEL);
	}

	public void move_youtube_video_java(String key)
	{
		_youtube_key = key;

		handler.sendEmptyMessage(MSG_MOVE_YOUTUBE_VIDEO);
	}

	public void move_web_java(String url)
	{
		_web_url = url;

		handler.sendEmptyMessage(MSG_MOVE_WEB);
	}

	public String get_country_java()
	{
		return _country;
	}

	/**
	 * Unlike the other link methods this starts the activity directly on the calling thread
	 * instead of going through the handler.
	 */
	public void move_review_java()
	{
		String strGoogle_play = "market://details?id=" + getPackageName();
		Uri uri = Uri.parse(strGoogle_play);
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	/**
	 * Returns the SDK level recorded in initInfo.
	 */
	public int get_version_code_java()
	{
		return _os_version;
	}

	/**
	 * Posts the owned-items check without reporting anything to Unity; it only refreshes
	 * _is_purchase and the saved flag.
	 */
	void set_purchase()
	{
		handler.sendEmptyMessage(MSG_SET_PURCHASE);
	}

	/**
	 * Returns 1 or 0 from the cached flag, which can still be the saved value if the billing check
	 * has not finished.
	 */
	public int get_is_purchase_java()
	{
		Log.d("test123", "666 === " + _is_purchase);

		return _is_purchase ? 1 : 0;
	}

	/**
	 * Starts the purchase chain: the shared billing case checks owned items and either answers
	 * "already" or posts MSG_PURCHASE_NO_ADS2 to begin the buy flow.
	 */
	public void inapp_java()
	{
		handler.sendEmptyMessage(MSG_PURCHASE_NO_ADS1);
	}

	/**
	 * The index argument is ignored; it behaves the same as show_full_ads_java.
	 */
	public void showFullAds(int index)
	{
		isShowFullAds = true;

		// With no interstitial built, finishFullAds runs at once and Unity gets "finish" without
		// any ad being shown.
		if (interstitial == null)
			finishFullAds();
		else {
			// The background thread only posts the message; the show itself still runs on the
			// handler's main thread.
			new Thread() {
				public void run() {
					handler.sendEmptyMessage(MSG_ADS_SHOW_INTERSTITIAL);
				}
			}.start();
		}
	}

	/**
	 * Index 1 shows the banner and any other value hides it; nothing happens before the banner has
	 * been built.
	 */
	public void setBannerVisible(int index)
	{
		if(_adView == null)
			return;

		if(index == 1)
			handler.sendEmptyMessage(MSG_ADS_SHOW_BANNER);
		else
			handler.sendEmptyMessage(MSG_ADS_HIDE_BANNER);
	}

	/**
	 * Does nothing unless a full-screen show is pending; otherwise it starts loading the next
	 * interstitial, clears the pending flag and posts the "finish" message to Unity.
	 */
	private void finishFullAds()
	{
		Log.d("unity_android", "finishFullAds 111");
		if(isShowFullAds)
		{
			Log.d("unity_android", "finishFullAds 222");
			// The next ad is requested right away so a later show call can find it already loaded;
			// the families extra and child-directed tag match every other request here.
			if(interstitial != null)
			{
				Bundle extras = new Bundle();
				extras.putBoolean("is_designed_for_families", true);


				AdRequest adRequest = new AdRequest.Builder()
						.addNetworkExtrasBundle(AdMobAdapter.class, extras)
						.tagForChildDirectedTreatment(true)
						.build();

				interstitial.loadAd(adRequest);
			}
			Log.d("unity_android", "finishFullAds 333");
			isShowFullAds = false;

			handler.sendEmptyMessage(MSG_FINISH_FULL_ADS);
		}
	}

	/**
	 * Returns the system navigation bar height only on devices with no permanent menu key, no back
	 * key and no phone radio; in every other case it returns 0, and 0 also when the dimension
	 * resource is missing.
	 */
	@SuppressLint("NewApi")
	int getNavigationBarHeight(Context context) {
		boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
		boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

		if((!hasMenuKey) && (!hasBackKey))
		{
			if(((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				Resources resources = mUnityPlayer.getContext().getResources();

				int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");

				return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
			}
		}

		return 0;
	}

	/**
	 * Rounds half up, so at density 2.75, 250 dp gives 250 * 2.75 + 0.5 = 688.0, which is 688 px.
	 */
	public int dpToPx(int dp) {
		float density = getResources().getDisplayMetrics().density;
		return (int)(dp * density + 0.5F);
	}

	/**
	 * Reports 0 if called before MSG_ADS_MAKE_BANNER has run.
	 */
	public int get_banner_rest_height_java()
	{
		Log.d("unity_android", "get_banner_rest_height_java === " + _rest_height);
		return _rest_height;
	}


	/**
	 * With ADS_NO nothing is initialised and no ad views are made; otherwise the SDK is
	 * initialised with ADMOB_ID, the banner and interstitial are built as the type allows, and the
	 * exit ad is always built.
	 */
	public void set_ads_java(int type)
	{
		Log.d("unity_android", "set_ads_jni === " + type);
		_adsType = type;

		if (_adsType != ADS_NO)
		{
			MobileAds.initialize(this, ADMOB_ID);

			if (_adsType == ADS_ALL || _adsType == ADS_BANNER) {
				new Thread() {
					public void run() {
						handler.sendEmptyMessage(MSG_ADS_MAKE_BANNER);
					}
				}.start();
			}

			if (_adsType == ADS_ALL || _adsType == ADS_INTERSTITIAL) {
				new Thread() {
					public void run() {
						handler.sendEmptyMessage(MSG_ADS_MAKE_INTERSTITIAL);
					}
				}.start();
			}

			// The exit layout is built for every type except ADS_NO, so show_finish_ads_java works
			// only after this call.
			new Thread() {
				public void run() {
					handler.sendEmptyMessage(MSG_ADS_MAKE_FINISH);
				}
			}.start();
		}
	}

	/**
	 * Sets the pending flag first, so the "finish" sent by finishFullAds (at once, or after the ad
	 * closes) is not skipped.
	 */
	public void show_full_ads_java()
	{
		isShowFullAds = true;

		if (interstitial == null)
			finishFullAds();
		else {
			new Thread() {
				public void run() {
					handler.sendEmptyMessage(MSG_ADS_SHOW_INTERSTITIAL);
				}
			}.start();
		}
	}

	/**
	 * Like setBannerVisible but takes a boolean; it is ignored until the banner exists.
	 */
	public void show_banner_ads_java(boolean visible)
	{
		if(_adView == null)
			return;

		if(visible)
			handler.sendEmptyMessage(MSG_ADS_SHOW_BANNER);
		else
			handler.sendEmptyMessage(MSG_ADS_HIDE_BANNER);
	}

	/**
	 * Relies on MSG_ADS_MAKE_FINISH having run, because _finishLayout stays null until then.
	 */
	public void show_finish_ads_java(boolean visible)
	{
		Log.d("unity_android", "show_finish_ads_java === " + visible);

		if(visible)
			handler.sendEmptyMessage(MSG_ADS_SHOW_FINISH);
		else
			handler.sendEmptyMessage(MSG_ADS_HIDE_FINISH);
	}

	/**
	 * Created while the activity is being constructed on the main thread, so every posted message
	 * runs there no matter which thread called the public method.
	 */
	final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
				case MSG_UPDATE_APP: {
					String strGoogle_play = "market://details?id=" + getPackageName();
					Uri uri = Uri.parse(strGoogle_play);
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
				break;

				// getApplicationInfo throws for a package that is not installed, which selects the
				// store-page branch below.
				case MSG_MOVE_APP: {
					PackageManager pm = getPackageManager();

					try {
						pm.getApplicationInfo(_package_name, PackageManager.GET_META_DATA);
						Intent launchIntent = getPackageManager().getLaunchIntentForPackage(_package_name);
						startActivity(launchIntent);
					} catch (PackageManager.NameNotFoundException e) {
						// Not installed: open its store page instead
						e.printStackTrace();
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + _package_name)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
					}
				}
				break;

				// Opens the store search for the publisher name passed to move_company_java.
				case MSG_MOVE_COMPANY:
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + _company_name)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					break;

				// Starting an intent aimed at the YouTube package throws when that app is absent,
				// so the catch repeats the same URL without a package and lets any viewer handle
				// it.
				case MSG_MOVE_YOUTUBE_CHANNEL: {
					Intent appIntent = new Intent(Intent.ACTION_VIEW);

					appIntent.setPackage("com.google.android.youtube");
					appIntent.setData(Uri.parse("https://www.youtube.com/channel/" + _youtube_key));

					try {
						startActivity(appIntent);
					}
					catch (Exception e)
					{
						Intent webIntent = new Intent(Intent.ACTION_VIEW);
						webIntent.setData(Uri.parse("https://www.youtube.com/channel/" + _youtube_key));

						startActivity(webIntent);
					}
				}
				break;

				case MSG_MOVE_YOUTUBE_VIDEO: {
					Intent appIntent = new Intent(Intent.ACTION_VIEW);

					appIntent.setPackage("com.google.android.youtube");
					appIntent.setData(Uri.parse("https://www.youtube.com/watch?v=" + _youtube_key));

					try {
						startActivity(appIntent);
					}
					catch (Exception e)
					{
						Intent webIntent = new Intent(Intent.ACTION_VIEW);
						webIntent.setData(Uri.parse("https://www.youtube.com/watch?v=" + _youtube_key));

						startActivity(webIntent);
					}
				}
				break;

				// The URL is parsed as given, with no scheme or null check.
				case MSG_MOVE_WEB:
				{
					Intent webIntent = new Intent(Intent.ACTION_VIEW);

					webIntent.setData(Uri.parse(_web_url));

					startActivity(webIntent);
				}
				break;

				// Shared check of owned in-app items: MSG_SET_PURCHASE only updates state, while
				// MSG_PURCHASE_NO_ADS1 also reports or moves on to the buy flow.
				case MSG_PURCHASE_NO_ADS1:
				case MSG_SET_PURCHASE:
				{
					boolean is_purchased = false;
					String continuationToken = null;
					// When the service is not bound, is_purchased stays false, so the no-ads path
					// goes on to MSG_PURCHASE_NO_ADS2.
					if (mService != null) {
						try {
							// Billing API version 3; a null continuation token asks for the first
							// page of owned items.
							Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);

							boolean isEnd = false;

							do {
								if (ownedItems.getInt("RESPONSE_CODE") == 0) {
									ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
									continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");

									// Any owned in-app item counts as the purchase here, whatever
									// its product id, as long as its data parses as JSON.
									if (ownedSkus.size() > 0) {
										String purchaseData = ownedSkus.get(0);
										// Only checks that the purchase data is valid JSON
										new JSONObject(purchaseData);

										is_purchased = true;
										isEnd = true;


										SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = pref.edit();
										editor.putBoolean("is_purchase", true);
										editor.commit();

										Log.d("test123", "set_purchase 222 === " + pref.getBoolean("is_purchase", false));

										_is_purchase = true;

										Log.d("test123", "set_purchase 333 === " + _is_purchase);
									}
								}

								// Fetches the next page only while nothing has been found and the
								// service returned a continuation token; a RemoteException or bad
								// JSON ends the scan with is_purchased false.
								if (isEnd == false && continuationToken != null) {
									ownedItems = mService.getPurchases(3, getPackageName(), "inapp", continuationToken);
								} else {
									break;
								}
							} while (true);
						} catch (RemoteException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// Only the purchase request reports to Unity; a refresh after connect stays
					// silent.
					if (msg.what == MSG_PURCHASE_NO_ADS1) {
						if (is_purchased) {
							UnityPlayer.UnitySendMessage("MainScene", "android_to_unity_inapp", "already");
						} else {
							handler.sendEmptyMessage(MSG_PURCHASE_NO_ADS2);
						}
					}
				}
				break;

				// Runs the buy flow for "no_ads"; any exception, including a null mService, sends
				// "fail" to Unity.
				case MSG_PURCHASE_NO_ADS2:
				{
					try
					{
						Bundle querySkus = new Bundle();
						ArrayList<String> skus = new ArrayList<String>();

						skus.add("no_ads");

						querySkus.putStringArrayList("ITEM_ID_LIST", skus);

						// If the details query does not return code 0, nothing further happens and
						// Unity gets no message.
						Bundle skuDetails = mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
						if (skuDetails.getInt("RESPONSE_CODE") == 0)
						{
							boolean is_purchased = false;
							String continuationToken = null;
							Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);

							// Pages through owned items until one with productId "no_ads" is found
							// or no continuation token remains.
							do {
								if (ownedItems.getInt("RESPONSE_CODE") == 0) {
									ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
									continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");

									for (int i = 0; i < ownedSkus.size(); ++i) {
										String purchaseData = ownedSkus.get(i);
										JSONObject json = new JSONObject(purchaseData);

										String productId = json.getString("productId");

										if (productId.equals("no_ads")) {
											is_purchased = true;
											break;
										}
									}
								}

								if (is_purchased == false && continuationToken != null) {
									ownedItems = mService.getPurchases(3, getPackageName(), "inapp", continuationToken);
								} else {
									break;
								}
							} while (true);

							// The buy intent is started with request code 1001, which
							// onActivityResult matches to finish the purchase.
							Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), "no_ads", "inapp", "inapp");
							PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");


							startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
						}
					}catch (Exception e)
					{
						e.printStackTrace();

						UnityPlayer.UnitySendMessage("MainScene", "android_to_unity_inapp", "fail");
					}
				}
				break;

				// Builds a full-screen transparent layer above the Unity view, places the banner
				// at its bottom centre, and starts loading it hidden.
				case MSG_ADS_MAKE_BANNER:
				{
					RelativeLayout _MainLayout = new RelativeLayout(UnityPlayerActivity.this);
					// addContentView stacks the layer over the Unity view instead of replacing it,
					// so the game stays visible behind the banner.
					UnityPlayerActivity.this.addContentView(_MainLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					_MainLayout.bringToFront();

					_MainLayout.setBackgroundColor(Color.TRANSPARENT);

					_adView = new AdView(mUnityPlayer.getContext());

					_adView.setAdUnitId(ADMOB_BANNER);
					_adView.setAdSize(AdSize.SMART_BANNER);

					// The height is read from the ad size before loading, so it is known even
					// before any ad arrives; get_banner_rest_height_java returns it.
					_rest_height = _adView.getAdSize().getHeightInPixels(UnityPlayerActivity.this);

					Log.d("unity_android", "_rest_height === " + _rest_height);

					_adView.setAdListener(new AdListener() {
						@Override
						public void onAdClosed() {
							super.onAdClosed();
						}

						@Override
						public void onAdFailedToLoad(int errorCode) {
							super.onAdFailedToLoad(errorCode);
							Log.d("unity_android", "banner 222 === " + errorCode);
						}

						@Override
						public void onAdLeftApplication() {
							super.onAdLeftApplication();
						}

						@Override
						public void onAdOpened() {
							super.onAdOpened();
						}

						@Override
						public void onAdLoaded() {
							super.onAdLoaded();
							Log.d("unity_android", "banner 111");
						}
					});


					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					params.addRule(RelativeLayout.CENTER_HORIZONTAL);

					_MainLayout.addView(_adView, params);

					Bundle extras = new Bundle();
					extras.putBoolean("is_designed_for_families", true);

					AdRequest adRequest = new AdRequest.Builder()
							.addNetworkExtrasBundle(AdMobAdapter.class, extras)
							.tagForChildDirectedTreatment(true)
							.build();
					_adView.loadAd(adRequest);
					// The banner keeps loading while invisible; MSG_ADS_SHOW_BANNER reveals it.
					_adView.setVisibility(View.INVISIBLE);
				}
				break;

				case MSG_ADS_SHOW_BANNER:
					_adView.setVisibility(View.VISIBLE);
					break;

				case MSG_ADS_HIDE_BANNER:
					_adView.setVisibility(View.INVISIBLE);
					break;

				// The application context is used for the interstitial, and the first ad load
				// starts as soon as it is built.
				case MSG_ADS_MAKE_INTERSTITIAL:
				{
					interstitial = new InterstitialAd(getApplicationContext());
					interstitial.setAdUnitId(ADMOB_INTERSTITIAL);
					Bundle extras = new Bundle();
					extras.putBoolean("is_designed_for_families", true);


					AdRequest adRequest = new AdRequest.Builder()
							.addNetworkExtrasBundle(AdMobAdapter.class, extras)
							.tagForChildDirectedTreatment(true)
							.build();

					interstitial.loadAd(adRequest);

					// Both closing and failing to load go to finishFullAds, which does nothing
					// unless a show is pending, so a failed first load stays silent.
					interstitial.setAdListener(new AdListener() {
						@Override
						public void onAdClosed() {
							super.onAdClosed();

							finishFullAds();
						}

						@Override
						public void onAdFailedToLoad(int errorCode) {
							super.onAdFailedToLoad(errorCode);

							finishFullAds();

							Log.d("unity_android", "interstitial onAdFailedToLoad");
						}

						@Override
						public void onAdLeftApplication() {
							super.onAdLeftApplication();
						}

						@Override
						public void onAdOpened() {
							super.onAdOpened();
						}

						@Override
						public void onAdLoaded() {
							super.onAdLoaded();

							Log.d("unity_android", "interstitial onAdLoaded");
						}
					});
				}
				break;

				// Unity always gets "start" first, then "finish" either at once when no ad is
				// ready or after the shown ad is closed.
				case MSG_ADS_SHOW_INTERSTITIAL:
				{
					UnityPlayer.UnitySendMessage("GameScene", "android_to_unity_ads", "start");
					if (interstitial == null)
					{
						finishFullAds();
					} else if (interstitial.isLoaded()) {
						interstitial.show();
					}
					else
					{
						finishFullAds();
					}
				}
				break;

				// Builds the exit-confirmation overlay inside the Unity view with two buttons and
				// a medium-rectangle ad, hidden until MSG_ADS_SHOW_FINISH.
				case MSG_ADS_MAKE_FINISH:
				{
					DisplayMetrics metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metrics);

					// For example at density 3, 250 dp is 750 px and twice that is 1500 px, so a
					// 1920 px tall screen gets the big layout and a 1280 px one the normal layout.
					int height = metrics.heightPixels;

					int layout_id = R.layout.finish_layout;
					boolean is_big_layout = false;

					// Use the big layout when two 250dp ads fit into the screen height
					if (dpToPx(250) * 2 <= height) {
						is_big_layout = true;
						layout_id = R.layout.finish_layout_big;
					}

					LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// The layout is inflated with no parent, so full-screen layout params are set
					// by hand before it is added.
					_finishLayout = (RelativeLayout) inflater.inflate(layout_id, null);

					_finishLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					_finishLayout.setVisibility(View.INVISIBLE);

					mUnityPlayer.addView(_finishLayout);

					int btn_yes_id = R.id.finish_yes;
					int btn_no_id = R.id.finish_no;

					// The big layout uses its own button and ad container ids, so the ids must
					// follow the same is_big_layout choice as the layout.
					if (is_big_layout)
					{
						btn_yes_id = R.id.finish_yes_big;
						btn_no_id = R.id.finish_no_big;
					}

					Button btn_yes = _finishLayout.findViewById(btn_yes_id);
					Button btn_no = _finishLayout.findViewById(btn_no_id);

					// "Yes" ends the process at once, with no lifecycle callbacks.
					btn_yes.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					});
					// "No" hides the overlay through the handler and tells Unity "close".
					btn_no.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							handler.sendEmptyMessage(MSG_ADS_HIDE_FINISH);
							UnityPlayer.UnitySendMessage("MainScene", "android_to_unity_ads", "close");
						}
					});


					_finishAdView = new AdView(mUnityPlayer.getContext());

					_finishAdView.setAdUnitId(ADMOB_FINISH);
					_finishAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);

					_finishAdView.setAdListener(new AdListener() {
						@Override
						public void onAdClosed() {
							super.onAdClosed();
						}

						@Override
						public void onAdFailedToLoad(int errorCode) {
							super.onAdFailedToLoad(errorCode);
							Log.d("unity_android", "finish onAdFailedToLoad === " + errorCode);
						}

						@Override
						public void onAdLeftApplication() {
							super.onAdLeftApplication();
						}

						@Override
						public void onAdOpened() {
							super.onAdOpened();
							Log.d("unity_android", "finish onAdOpened");
						}

						@Override
						public void onAdLoaded() {
							super.onAdLoaded();
							Log.d("unity_android", "finish onAdLoaded");
						}
					});

					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);

					// The ad goes into whichever container belongs to the inflated layout.
					if (is_big_layout)
					{
						((RelativeLayout) _finishLayout.findViewById(R.id.finish_ads_big)).addView(_finishAdView, params);
					}
					else
					{
						((RelativeLayout) _finishLayout.findViewById(R.id.finish_ads)).addView(_finishAdView, params);
					}

					Bundle extras = new Bundle();
					extras.putBoolean("is_designed_for_families", true);

					AdRequest adRequest = new AdRequest.Builder()
							.addNetworkExtrasBundle(AdMobAdapter.class, extras)
							.tagForChildDirectedTreatment(true)
							.build();
					_finishAdView.loadAd(adRequest);
				}
				break;

				// bringToFront places the overlay above the other children of the Unity view.
				case MSG_ADS_SHOW_FINISH:
					_finishLayout.setVisibility(View.VISIBLE);
					_finishLayout.bringToFront();
					break;

				case MSG_ADS_HIDE_FINISH:
					_finishLayout.setVisibility(View.INVISIBLE);
					break;

				case MSG_FINISH_FULL_ADS:
					UnityPlayer.UnitySendMessage("GameScene", "android_to_unity_ads", "finish");
					break;
			}
		}
	};
	
	/**
	 * Selects which block of ad unit ids initInfo assigns; every value has its own case in that
	 * switch.
	 */
	enum GAME
	{
		RESCUE,
		JOB,
		REPAIR,
		ENGLISH,
		HABIT,
		COLOR,
		RESCUE_CONCRETE,
		RESCUE_WELL,
		RESCUE_BRAKE,
		HABIT_FUEL,
		HABIT_SLEEP,
		HABIT_CARWASH,
		ENGLISH_MONSTER,
		ENGLISH_SPACE,
		ENGLISH_DIVING
	}
}
