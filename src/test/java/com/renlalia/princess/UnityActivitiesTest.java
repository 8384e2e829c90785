/*
 * Drives UnityActivity and UnityNativeActivity under Robolectric and checks the same behaviour in
 * both: lifecycle calls reaching the player, orientation reports, GPS checks, intents, killing and
 * restarting the process, memory reports, gallery broadcasts, alerts and the unique ID. engineLog
 * reads what the player logs under its tag. sent keeps only the lines addressed to the manager
 * object, with that prefix removed. Before each test the device gets one orientation sensor.
 */
package com.renlalia.princess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;

/**
 * Drives both activities as Unity would, and reads what the engine stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityActivitiesTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * A shadow orientation sensor, so the activities can register for it and tilt can feed it
	 * events.
	 */
	private final Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
	/**
	 * An ANDROID_ID value that the test expects CallUniqueID to pass over, falling back to the
	 * telephony device ID.
	 */
	private final String rejectedAndroidId = "9774d56d682e549c";

	@Before
	public void deviceHasAnOrientationSensor() {
		shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(orientation);
	}

	private static List<String> engineLog() {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG))
			lines.add(item.msg);
		return lines;
	}

	private static List<String> sent() {
		List<String> messages = new ArrayList<String>();
		for (String line : engineLog())
			if (line.startsWith("UnitySendMessage KakaoManager "))
				messages.add(line.substring("UnitySendMessage KakaoManager ".length()));
		return messages;
	}

	/**
	 * Orientation values are azimuth, pitch and roll in that order; azimuth stays 0.
	 */
	private void tilt(float pitch, float roll) {
		shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
			SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[] {0, pitch, roll}).build());
	}

	/**
	 * Runs one activity through setup, window focus, a Back press, a portrait configuration
	 * change, finish and teardown. On the way it checks that the window is fullscreen and that the
	 * player holds focus, then returns everything the player logged.
	 */
	private static List<String> lifecycle(ActivityController<? extends Activity> controller) {
		Activity activity = controller.setup().get();
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(activity.getWindow().getDecorView().findFocus() instanceof UnityPlayer);
		activity.onWindowFocusChanged(true);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Configuration portrait = new Configuration(activity.getResources().getConfiguration());
		portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
		controller.configurationChange(portrait);
		activity.finish();
		controller.pause().stop().destroy();
		return engineLog();
	}

	@Test
	public void startAndLifecycleReachThePlayer() {
		ActivityController<UnityActivity> unity = Robolectric.buildActivity(UnityActivity.class);
		// The Back key arrives as keycode 4 on down and up. UnityActivity does not pass the
		// configuration change on, and quit is logged twice.
		assertEquals(Arrays.asList("init 1 false", "resume", "windowFocusChanged true", "onKeyDown 4", "onKeyUp 4", "pause", "quit", "quit"),
			lifecycle(unity));
		// After this run UnityActivity requests SENSOR_LANDSCAPE, whereas right after setup it
		// requests LANDSCAPE, as the next test checks.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, unity.get().getRequestedOrientation());

		// The log is cleared so the second activity's run is compared on its own.
		ShadowLog.clear();
		// UnityNativeActivity also passes on the configuration change, where 1 is
		// Configuration.ORIENTATION_PORTRAIT.
		assertEquals(Arrays.asList("init 1 false", "resume", "windowFocusChanged true", "onKeyDown 4", "onKeyUp 4", "configurationChanged 1", "pause", "quit", "quit"),
			lifecycle(Robolectric.buildActivity(UnityNativeActivity.class)));
	}

	@Test
	public void orientationChangesAreReported() {
		ActivityController<UnityActivity> controller = Robolectric.buildActivity(UnityActivity.class).setup();
		UnityActivity unity = controller.get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, unity.getRequestedOrientation());
		// A roll of -60 turns UnityActivity to reverse landscape and sends 3, and a roll of 60
		// brings landscape back and sends 1.
		tilt(0, -60);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, unity.getRequestedOrientation());
		tilt(0, 60);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, unity.getRequestedOrientation());
		assertEquals(Arrays.asList("SensorChanged 3,0", "SensorChanged 1,0"), sent());

		// If the paused activity were still listening, the next tilt would log a second message,
		// so a single message shows that pausing stopped its reports.
		controller.pause();
		ShadowLog.clear();
		Robolectric.buildActivity(UnityNativeActivity.class).setup();
		tilt(0, -60);
		assertEquals(Arrays.asList("SensorChanged 3,0"), sent());
	}

	@Test
	public void orientationRulesPitchBeforeRollAndChangesOnly() {
		Robolectric.buildActivity(UnityNativeActivity.class).setup();
		tilt(-90, 60);   // pitch wins: 0
		tilt(-100, 0);   // 0 again: not sent
		tilt(100, -60);  // pitch wins: 2
		tilt(-45, 0);    // no clear tilt: not sent
		tilt(135, 45);   // no clear tilt: not sent
		// A roll of 46 reports 1 where 45 above did not, and with pitch 135 not counting, a roll
		// of -46 reports 3.
		tilt(0, 46);
		tilt(135, -46);
		assertEquals(Arrays.asList("SensorChanged 0,0", "SensorChanged 2,0", "SensorChanged 1,0", "SensorChanged 3,0"), sent());
	}

	@Test
	public void gpsChecks() {
		UnityActivity unity = Robolectric.buildActivity(UnityActivity.class).setup().get();
		UnityNativeActivity nativeActivity = Robolectric.buildActivity(UnityNativeActivity.class).setup().get();
		// With the default providers, the check sends true and CallCheckGps2 returns 1.
		unity.CallCheckGps();
		nativeActivity.CallCheckGps();
		assertEquals(1, unity.CallCheckGps2());
		assertEquals(1, nativeActivity.CallCheckGps2());

		// When only the network provider is allowed, the check sends check and CallCheckGps2
		// returns 0.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "network");
		unity.CallCheckGps();
		nativeActivity.CallCheckGps();
		assertEquals(0, unity.CallCheckGps2());
		assertEquals(0, nativeActivity.CallCheckGps2());

		// A null provider setting makes the check send exception.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, null);
		unity.CallCheckGps();
		nativeActivity.CallCheckGps();
		assertEquals(Arrays.asList("GpsCheckService true", "GpsCheckService true", "GpsCheckService check", "GpsCheckService check",
			"GpsCheckService exception", "GpsCheckService exception"), sent());
	}

	@Test
	public void gpsSettingAndStorePageOpen() {
		UnityActivity unity = Robolectric.buildActivity(UnityActivity.class).setup().get();
		UnityNativeActivity nativeActivity = Robolectric.buildActivity(UnityNativeActivity.class).setup().get();
		unity.CallGpsSetting();
		// CallGpsSetting opens the location source settings screen.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(unity).getNextStartedActivity().getAction());
		nativeActivity.CallGpsSetting();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(nativeActivity).getNextStartedActivity().getAction());

		unity.launchGooglePlayApp();
		// The store call opens a market details URI for the app's package.
		assertEquals(Uri.parse("market://details?id=jp.renlalia.princess"), shadowOf(unity).getNextStartedActivity().getData());
		nativeActivity.launchGooglePlayApp();
		assertEquals(Uri.parse("market://details?id=jp.renlalia.princess"), shadowOf(nativeActivity).getNextStartedActivity().getData());
	}

	@Test
	public void appQuitKillsTheProcess() {
		Robolectric.buildActivity(UnityActivity.class).setup().get().CallAppQuit();
		// ShadowProcess records the kill instead of ending the test JVM, and clearing the record
		// lets the second activity be checked on its own.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		ShadowProcess.clearKilledProcesses();
		Robolectric.buildActivity(UnityNativeActivity.class).setup().get().CallAppQuit();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void restartSchedulesTheLauncherThenKillsTheProcess() {
		// Restart kills the process and leaves an alarm scheduled whose pending intent relaunches
		// UnityActivity.
		Robolectric.buildActivity(UnityNativeActivity.class).setup().get().CallReStart();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		Intent relaunch = shadowOf(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(UnityActivity.class.getName(), relaunch.getComponent().getClassName());
	}

	@Test
	public void memoryInfoSendsTheTotalPss() {
		Robolectric.buildActivity(UnityActivity.class).setup().get().CallMemoryInfo();
		Robolectric.buildActivity(UnityNativeActivity.class).setup().get().CallMemoryInfo();
		// Each activity sends one MemCheck message, and each value is a positive whole number with
		// no leading zero.
		assertEquals(2, sent().size());
		for (String message : sent())
			assertTrue(message, message.matches("MemCheck [1-9][0-9]*"));
	}

	@Test
	public void galleryAddPicBroadcastsTheUri() {
		Robolectric.buildActivity(UnityActivity.class).setup().get().CallGalleryAddPic("file:///sdcard/DCIM/a.png");
		Robolectric.buildActivity(UnityNativeActivity.class).setup().get().CallGalleryAddPic("file:///sdcard/DCIM/b.png");
		// Broadcasts are read in the order they were sent: each call gives one media-scan intent
		// carrying its file URI.
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(0).getAction());
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(1).getAction());
		assertEquals(Uri.parse("file:///sdcard/DCIM/a.png"), broadcasts.get(0).getData());
		assertEquals(Uri.parse("file:///sdcard/DCIM/b.png"), broadcasts.get(1).getData());
	}

	/**
	 * Idles the main looper so the dialog is shown, clicks a button on the newest dialog, then
	 * idles again so the click's work runs.
	 */
	private static void click(int button) {
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void alertsAnswerUnity() {
		UnityActivity unity = Robolectric.buildActivity(UnityActivity.class).setup().get();
		UnityNativeActivity nativeActivity = Robolectric.buildActivity(UnityNativeActivity.class).setup().get();
		// Positive sends true and negative sends false to the named method, and the OK-only alert
		// sends true.
		unity.CallResponseAlter("Sure?", "OnAnswer");
		click(AlertDialog.BUTTON_POSITIVE);
		nativeActivity.CallResponseAlter("Sure?", "OnAnswer");
		click(AlertDialog.BUTTON_NEGATIVE);
		unity.CallResponseAlterOK("Done", "OnOk");
		click(AlertDialog.BUTTON_POSITIVE);
		nativeActivity.CallResponseAlterOK("Done", "OnOk");
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("OnAnswer true", "OnAnswer false", "OnOk true", "OnOk true"), sent());

		// The quit alert's OK kills the process for either activity.
		unity.CallQuitAlter("Quit?");
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		ShadowProcess.clearKilledProcesses();
		nativeActivity.CallQuitAlter("Quit?");
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void uniqueIdComesFromAndroidIdThenDeviceId() throws Exception {
		UnityActivity unity = Robolectric.buildActivity(UnityActivity.class).setup().get();
		UnityNativeActivity nativeActivity = Robolectric.buildActivity(UnityNativeActivity.class).setup().get();
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "3f1c0a2b9e8d7c65");
		// The expected ID is the name-based UUID of the ANDROID_ID's UTF-8 bytes.
		String fromAndroidId = UUID.nameUUIDFromBytes("3f1c0a2b9e8d7c65".getBytes("utf8")).toString();
		assertEquals(fromAndroidId, unity.CallUniqueID());
		assertEquals(fromAndroidId, nativeActivity.CallUniqueID());

		// With the passed-over ANDROID_ID, the TelephonyManager device ID is turned into a UUID
		// the same way.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, rejectedAndroidId);
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		String fromDeviceId = UUID.nameUUIDFromBytes("356938035643809".getBytes("utf8")).toString();
		assertEquals(fromDeviceId, unity.CallUniqueID());
		assertEquals(fromDeviceId, nativeActivity.CallUniqueID());

		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		// With neither ID usable, both activities return the text 0.
		assertEquals("0", unity.CallUniqueID());
		assertEquals("0", nativeActivity.CallUniqueID());
	}
}
