// Stand-in for the Unity engine's player view (not rebuilt here): a plain solid view that writes each call
// it gets to the log under the tag "Unity", so a run and a test can see what reached the engine.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout
{
	static final String TAG = "Unity";

	public UnityPlayer(Context context)
	{
		super(context);
		setBackgroundColor(Color.rgb(34, 44, 64));
		setFocusable(true);
		Log.i(TAG, "player created");
	}

	public static void UnitySendMessage(String gameObject, String methodName, String message)
	{
		// Only logged here, while Unity's player delivers the message to the named object's method
		// in the scene.
		Log.i(TAG, "UnitySendMessage " + gameObject + " " + methodName + " " + message);
	}

	public void quit()                                    { Log.i(TAG, "quit"); }
	public void pause()                                   { Log.i(TAG, "pause"); }
	public void resume()                                  { Log.i(TAG, "resume"); }
	public void lowMemory()                               { Log.i(TAG, "lowMemory"); }
	public void configurationChanged(Configuration config) { Log.i(TAG, "configurationChanged " + config.orientation); }
	public void windowFocusChanged(boolean hasFocus)      { Log.i(TAG, "windowFocusChanged " + hasFocus); }

	public boolean injectEvent(InputEvent event)
	{
		Log.i(TAG, "injectEvent " + event);
		return true;
	}
}
