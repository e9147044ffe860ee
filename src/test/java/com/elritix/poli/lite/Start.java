/*
 * Drives UnityPlayerActivity under Robolectric, both for the tests, which use launch, settle, log
 * and sent, and from main as a console run that does the engine scripts' part. main runs the run
 * method through JUnit. run launches the activity against UnpaidStore, then for each input line
 * calls a method or clicks a view, settles, and prints the intents the activity started. Any
 * effect is read only after settle, because the work may be waiting on other threads or on the
 * main looper.
 */
package com.elritix.poli.lite;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import com.android.vending.billing.UnpaidStore;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/**
 * The start: runs UnityPlayerActivity under Robolectric as a device with the store would, and does the engine
 * scripts' part. Each line of standard input is a public method of the activity and its arguments
 * ("set_ads_java 0"), or "click <id name>" for a view of the app's layouts. Its one argument is Robolectric
 * qualifiers ("fr-rFR-h800dp"). The tests launch the activity through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	public static void main(String[] args)
	{
		// Robolectric loads this class again for the run: the qualifiers cross over as a system property
		if (args.length > 0)
			System.setProperty("start.qualifiers", args[0]);
		Result result = new JUnitCore().run(Request.method(Start.class, "run"));
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		// Exit code 1 reports any failure, including an exception thrown out of run.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Launches the activity with this binder answering its billing intent (null: no store on the device). */
	static ActivityController<UnityPlayerActivity> launch(IBinder store)
	{
		// Robolectric answers bindService for this intent with the given binder, so each test
		// chooses which store the activity finds.
		Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				billing, new ComponentName("com.android.vending", "InAppBillingService"), store);
		ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		settle();
		return controller;
	}

	/** Waits for the threads the activity started, then runs what the main looper has queued. */
	static void settle()
	{
		// Thread-N is the default name of an unnamed thread; every such thread is joined, so one
		// that never ends would block here.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().matches("Thread-\\d+")) {
				try {
					thread.join();
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		// The looper is idled last, so anything those threads posted to it also runs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The messages written to the log under this tag, in order. */
	static List<String> log(String tag)
	{
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	/** What was sent to Unity for this method, each as its scene and text. */
	static List<String> sent(String method)
	{
		List<String> sent = new ArrayList<String>();
		// For "UnitySendMessage MainScene android_to_unity_inapp success", the method matches with
		// spaces around it; the prefix is cut and " android_to_unity_inapp" removed, leaving
		// "MainScene success".
		for (String message : log("Unity"))
			if (message.startsWith("UnitySendMessage ") && message.contains(" " + method + " "))
				sent.add(message.substring("UnitySendMessage ".length()).replace(" " + method, ""));
		return sent;
	}

	@Test
	public void run() throws Exception
	{
		String qualifiers = System.getProperty("start.qualifiers");
		if (qualifiers != null)
			RuntimeEnvironment.setQualifiers(qualifiers);
		// Every log line, including the stubs' lines, is printed as it is written.
		ShadowLog.stream = System.out;
		ActivityController<UnityPlayerActivity> controller = launch(new UnpaidStore(RuntimeEnvironment.getApplication()));
		UnityPlayerActivity activity = controller.get();
		ShadowActivity shadow = shadowOf(activity);
		// getLastIntentSenderRequest keeps returning the same request, so this remembers the last
		// request printed to avoid printing it again.
		ShadowActivity.IntentSenderRequest shown = null;

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; ) {
			String[] words = line.trim().split("\\s+");
			if (words[0].isEmpty())
				continue;
			try {
				if (!words[0].equals("click")) {
					call(activity, words);
				} else {
					View view = activity.findViewById(activity.getResources().getIdentifier(words[1], "id", activity.getPackageName()));
					if (view == null)
						System.out.println("! no view " + words[1] + " on the screen");
					else
						view.performClick();
				}
			} catch (Exception e) {
				// A failing command is printed and the loop continues, whether it is a non-number
				// for an int or click with no name; an exception thrown inside the method arrives
				// wrapped in InvocationTargetException.
				System.out.println("! " + e);
			}
			settle();
			// A killed process ends the run at once, skipping the pause, stop and destroy below.
			if (ShadowProcess.wasKilled(Process.myPid())) {
				System.out.println("the process was killed");
				return;
			}
			// Each started intent is taken off the queue as it is printed, so none is printed
			// twice.
			for (Intent started; (started = shadow.getNextStartedActivity()) != null; )
				System.out.println("started: " + describe(started));
			ShadowActivity.IntentSenderRequest request = shadow.getLastIntentSenderRequest();
			if (request != null && request != shown) {
				shown = request;
				System.out.println("started through an intent sender, for result " + request.requestCode);
			}
		}
		controller.pause().stop().destroy();
	}

	private static void call(UnityPlayerActivity activity, String[] words) throws Exception
	{
		// getMethods also lists the public methods the activity inherits; the first method with
		// the right name and argument count is called.
		for (Method method : UnityPlayerActivity.class.getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (!method.getName().equals(words[0]) || types.length != words.length - 1)
				continue;
			Object[] args = new Object[types.length];
			for (int i = 0; i < types.length; i++) {
				String word = words[i + 1];
				// An int word goes through Integer.valueOf, which throws on a non-number; a
				// boolean goes through Boolean.valueOf, so anything but "true" in any case is
				// false; any other parameter gets the string itself.
				args[i] = types[i] == int.class ? Integer.valueOf(word) : types[i] == boolean.class ? Boolean.valueOf(word) : word;
			}
			Object result = method.invoke(activity, args);
			if (method.getReturnType() != void.class)
				System.out.println("= " + result);
			return;
		}
		System.out.println("! no public method " + words[0] + " with " + (words.length - 1) + " arguments");
	}

	private static String describe(Intent intent)
	{
		String text = intent.getAction();
		if (intent.getData() != null)
			text += " " + intent.getDataString();
		if (intent.getComponent() != null)
			text += " " + intent.getComponent().flattenToShortString();
		if (intent.getPackage() != null)
			text += " package " + intent.getPackage();
		// The sku extra is set on UnpaidStore's buy intent, so a purchase shows which item was
		// asked for.
		if (intent.hasExtra("sku"))
			text += " sku " + intent.getStringExtra("sku");
		return text;
	}
}
