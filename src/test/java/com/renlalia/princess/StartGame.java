/*
 * Launches the app the way the launcher does: it resolves the launch intent for the app's own
 * package and takes that activity through create, start, resume and visible. It then prints the
 * lines the engine logged, and passes when the first child of the content view is a focused
 * UnityPlayer.
 */
package com.renlalia.princess;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game as the launcher does, under Robolectric, and prints what the engine received.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void launcherActivityShowsThePlayer() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class is looked up by name, so whichever activity the manifest marks as launcher is
		// the one started.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		
		Activity activity = Robolectric.buildActivity(launcher, launch).create().start().resume().visible().get();
		System.out.println("Started " + launch.getComponent().flattenToShortString());
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG))
			System.out.println("  engine: " + item.msg);
		
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(((UnityPlayer) content.getChildAt(0)).isFocused());
	}
}
