package com.renlalia.princess;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.unity3d.player.UnityPlayer;

/**
 * The alerts that Unity asks the activities for; a button's answer goes back to KakaoManager.
 */
public class CommonUtilities {
	/**
	 * One OK button, which quits the game the way AppQuit does.
	 */
	public static void alert(final Activity activity, String msg) {
		// The quit alert: its one button ends the process and sends nothing to Unity.
		new AlertDialog.Builder(activity)
			.setMessage(msg)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The task is moved back first, then the whole process is killed.
					activity.moveTaskToBack(true);
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			})
			.show();
	}

	/**
	 * OK sends "true" and Cancel "false" to the response method.
	 */
	public static void alertResponse(Activity activity, String msg, String response) {
		new AlertDialog.Builder(activity)
			.setMessage(msg)
			.setPositiveButton(android.R.string.ok, answer(response, "true"))
			.setNegativeButton(android.R.string.cancel, answer(response, "false"))
			.show();
	}

	/**
	 * One OK button, which sends "true" to the response method.
	 */
	public static void alertResponseOk(Activity activity, String msg, String response) {
		new AlertDialog.Builder(activity)
			.setMessage(msg)
			.setPositiveButton(android.R.string.ok, answer(response, "true"))
			.show();
	}

	/**
	 * Sends message to the KakaoManager method named by response; for "OnAnswer" and OK, Unity
	 * gets "OnAnswer" with "true".
	 */
	private static DialogInterface.OnClickListener answer(final String response, final String message) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				UnityPlayer.UnitySendMessage("KakaoManager", response, message);
			}
		};
	}
}
