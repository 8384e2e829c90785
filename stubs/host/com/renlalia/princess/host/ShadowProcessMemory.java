package com.renlalia.princess.host;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Host stand-in for ActivityManager.getProcessMemoryInfo, which Robolectric answers with null: one
 * Debug.MemoryInfo per pid asked, its PSS (in kB) taken from the running JVM's memory. The rest
 * of ActivityManager keeps Robolectric's own behaviour.
 */
@Implements(ActivityManager.class)
public class ShadowProcessMemory extends ShadowActivityManager {
	@Implementation
	protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
		Runtime runtime = Runtime.getRuntime();
		Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
		for (int i = 0; i < pids.length; i++) {
			infos[i] = new Debug.MemoryInfo();
			// Same JVM heap figure for every pid, unlike Android's per-process PSS.
			infos[i].dalvikPss = (int) ((runtime.totalMemory() - runtime.freeMemory()) / 1024);
		}
		return infos;
	}
}
