/*
 * Hosts the Unity player in a NativeActivity: full screen, with lifecycle, focus, key and
 * configuration events forwarded to the player. Orientation sensor readings are sorted into four
 * tilt positions, and each change is sent to Unity, but the activity never requests a screen
 * orientation itself. Public Call* methods wrap private helpers for GPS status, location settings,
 * memory use, alerts, media scanning, quitting, restarting and a device-derived ID. The player is
 * created in onCreate, and the lifecycle and key callbacks use it without a null check.
 */
package com.renlalia.princess;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.NativeActivity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.UUID;

public class UnityNativeActivity extends NativeActivity implements
SensorEventListener
{
	private UnityPlayer mUnityPlayer;
	private View playerView;
	private SensorManager sensorManager;
	/**
	 * Last reported position code; it is -1 before any report, so that only changes are sent.
	 */
	int m_nOrientation=-1;
	/**
	 * One-element PID array, filled on the first memory query and reused afterwards.
	 */
	private int[] myPid=null;

	
	// Setup activity layout
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The no-title feature has to be requested before setContentView runs further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		
		// The player must exist before its settings are read for the full-screen flag and GL mode.
		mUnityPlayer = new UnityPlayer(this);
		if (mUnityPlayer.getSettings ().getBoolean ("hide_status_bar", true))
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
		boolean trueColor8888 = false;
		mUnityPlayer.init(glesMode, trueColor8888);
		playerView = mUnityPlayer.getView();
		
		setContentView(playerView);
		playerView.requestFocus();
		
		// The orientation listener is registered in onResume and unregistered in onPause.
		sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
	}
	
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if(event.sensor.getType()==Sensor.TYPE_ORIENTATION){ 
			
	    	int nOri=-1;
 
	    	
	    	float pitch = event.values[SensorManager.DATA_Y]; // pitch 値
	    	float roll = event.values[SensorManager.DATA_Z]; // roll 値
	    	
	    	// Pitch wins over roll and all bounds are exclusive: pitch 100 gives 2 whatever the
	    	// roll, pitch 0 with roll -50 gives 3, and pitch exactly -45 falls through to the roll
	    	// tests.
	    	if( -45 > pitch && -135 < pitch ) // pitch -45 ~ -135 度
	    	{
	    		nOri = 0;
	    	} else if( 45 < pitch && 135 > pitch ) // pitch 45 ~ 135 度
	    	{
	    		nOri = 2;
	    	} else if( 45 < roll ) // roll 45 度 以上
	    	{
	    		nOri = 1;
	    	} else if( -45 > roll ) // roll -45 度 以下
	    	{
	    		nOri = 3;
	    	}

	    	int rotation = getWindowManager().getDefaultDisplay().getRotation();
	    	
	    	// Reports each change to a known position as "code,rotation", for example "1,0";
	    	// unlike a fixed-landscape host, it leaves the screen orientation alone.
	    	if(m_nOrientation!=nOri&&nOri!=-1)
	    	{
	    		m_nOrientation=nOri;
	  			UnityPlayer.UnitySendMessage("KakaoManager", "SensorChanged", Integer.toString(nOri) +","+Integer.toString(rotation));
	    	}
			
		}
	}
	
	// Quit Unity
	@Override protected void onDestroy ()
	{
		super.onDestroy();
		mUnityPlayer.quit();
	}

	// Pause Unity
	@Override protected void onPause()
	{
		super.onPause();
		mUnityPlayer.pause();
		// A finishing activity quits the player here as well as in onDestroy.
		if (isFinishing())
			mUnityPlayer.quit();
		
		if (sensorManager != null) {  
			sensorManager.unregisterListener(this);  
		}  		
	}

	// Resume Unity
	@Override protected void onResume()
	{
		super.onResume();
		mUnityPlayer.resume();
		
		if (sensorManager != null) {  
			// The sensor is looked up on every resume instead of being kept in a field.
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL);  
		}  
	}

	// Pass the configuration change to Unity.
	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Configuration changes go to the player instead of being handled here.
		mUnityPlayer.configurationChanged(newConfig);
	}

	// Notify Unity of the focus change.
	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	// Pass any events not handled by (unfocused) views straight to UnityPlayer
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) { return mUnityPlayer.onKeyDown(keyCode, event); }
	@Override public boolean onKeyUp(int keyCode, KeyEvent event)     { 
		return mUnityPlayer.onKeyUp(keyCode, event); 
	}
	
	
	private void CheckGPS()
	{ 
		try{ 
			// Sends "check" without gps in the allowed-providers setting, "true" with it, and
			// "exception" on any failure, including a null setting.
			String gps = Settings.Secure.getString(this.getContentResolver(),Settings.Secure.LOCATION_PROVIDERS_ALLOWED); 
			if (gps.indexOf("gps", 0)<0)
			{ 
				UnityPlayer.UnitySendMessage("KakaoManager", "GpsCheckService", "check");
			} 
			else
			{ 
				UnityPlayer.UnitySendMessage("KakaoManager", "GpsCheckService", "true");
			} 
		} 
		catch(Exception ex){
			UnityPlayer.UnitySendMessage("KakaoManager", "GpsCheckService", "exception");
		}
	} 
	
	private void GpsSetting()  
	{  
		Intent gpsintent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);  
		startActivity(gpsintent);  
	}
	
	/**
	 * Like AppQuit, but the package's launch intent is scheduled a moment later, so the game comes
	 * back.
	 */
	private void ReStart()
	{
		// FLAG_CANCEL_CURRENT drops any earlier pending restart with the same identity, so only
		// the newest one is kept.
		Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
		// The alarm fires the launch 1000 ms from now; an RTC alarm does not wake a sleeping
		// device, so in that case it fires at the next wake.
		PendingIntent restart = PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		((AlarmManager)getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restart);
		// The process is killed only after the alarm is set, because the system keeps the alarm
		// after this process ends.
		moveTaskToBack(true);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	private void AppQuit()
	{
		moveTaskToBack(true);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	private void GetMemoryInfo()
	{
        ActivityManager mActivityManager;
        mActivityManager=(ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
  
        // The PID search runs only once; without a match, myPid stays {-1} and no memory report is
        // sent.
        if ( myPid==null )
        {
			myPid = new int [1];
	        myPid[0] = -1 ;
	 
	        List<RunningAppProcessInfo> procList = mActivityManager.getRunningAppProcesses();
	        String myPackage = getPackageName();

	        for (RunningAppProcessInfo info : procList){
	            if (info.processName.equals(myPackage)) {
	            	myPid[0] = info.pid ;
	            }
	        }
        }
        
        if(myPid!=null&&myPid[0]!=-1)
        {
        	Debug.MemoryInfo[] dbmis = mActivityManager.getProcessMemoryInfo(myPid);
        	
        	if(dbmis!=null)
        	{ 
        		// Total PSS of this process, in kilobytes, as a decimal string.
        		UnityPlayer.UnitySendMessage("KakaoManager", "MemCheck", Integer.toString(dbmis[0].getTotalPss()));
        	}
        }
	}
	 
	private void GalleryAddPic(String szUrl) {
		// Asks the media scanner to index the file at szUrl.
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	    Uri contentUri = Uri.parse(szUrl);
	    mediaScanIntent.setData(contentUri);
	    this.sendBroadcast(mediaScanIntent);
	}


	public void CallMemoryInfo()
	{
		GetMemoryInfo();
	}
	
	public void CallQuitAlter(String msg)
	{
		CommonUtilities.alert(this, msg);
	}
	
	public void CallResponseAlter(String msg, String response)
	{
		CommonUtilities.alertResponse(this, msg, response);
	}
	public void CallResponseAlterOK(String msg, String response)
	{
		CommonUtilities.alertResponseOk(this, msg, response);
	}
	
	public void CallCheckGps()
	{
		CheckGPS();
	}
	
	public void CallGpsSetting()
	{
		GpsSetting();
	}
	
	public void CallReStart()
	{
		ReStart();
	}
	
	public void CallAppQuit()
	{
		AppQuit();
	}
	
	public void CallGalleryAddPic(String szUrl)
	{
		GalleryAddPic(szUrl);
	}
	
	public int CallCheckGps2()
	{
		// Returns 1 if the providers setting contains gps, 0 otherwise; unlike CheckGPS, nothing
		// is caught.
		String gps = Settings.Secure.getString(this.getContentResolver(),Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
	    int  gpsFlag = gps.indexOf("gps", 0); 
	    return gpsFlag>=0?1:0;		
	}
	
	
	public void launchGooglePlayApp() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=jp.renlalia.princess"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        startActivity(intent);
    }
	
	public String CallUniqueID() {
		// The same ANDROID_ID always hashes to the same name-based UUID.
		String androidId = Settings.Secure.getString(this.getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		
		try {
			// For this one fixed value, the telephony device ID is hashed instead, or "0" is
			// returned when there is none.
			if (!"9774d56d682e549c".equals(androidId)) {
				UUID uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
				return uuid.toString();
			} else {
				final String deviceId = ((TelephonyManager) this.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
				if(deviceId != null) {
					UUID uuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
					return uuid.toString();
				}
				else
				{
					return "0";
				}
			}
		}
		catch(UnsupportedEncodingException e)
		{
			// The checked encoding exception is rethrown as an unchecked one.
			throw new RuntimeException(e);
		}

	}	
}
