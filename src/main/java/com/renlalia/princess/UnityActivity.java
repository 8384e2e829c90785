/*
 * Hosts a Unity player as the full content view of a landscape activity and forwards lifecycle,
 * focus and key events to it. The orientation sensor is registered in onResume and unregistered in
 * onPause. Its readings are sorted into four tilt positions, and each change is sent to Unity
 * through UnitySendMessage. Public Call* methods wrap private helpers for GPS status, location
 * settings, memory use, alerts, media scanning, quitting and a device-derived ID, and they answer
 * through messages or return values. mUnityPlayer is created in onCreate, and the lifecycle and
 * key callbacks use it without a null check.
 */
package com.renlalia.princess;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.UUID;

public class UnityActivity extends Activity implements
SensorEventListener
{
	private UnityPlayer mUnityPlayer;
	private View playerView;
	private SensorManager sensorManager;
	private Sensor mySensor;
	/**
	 * Last reported position code; it is -1 before the first report, so that only changes are
	 * sent.
	 */
	int m_nOrientation=-1;
	/**
	 * One-element PID array for getProcessMemoryInfo, filled on the first memory query and reused
	 * afterwards.
	 */
	private int[] myPid=null;
	
	
	// Setup activity layout
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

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
		
		sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		// Looked up once here; onResume registers it and onPause unregisters it.
		mySensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		
		// Starts in fixed landscape; onSensorChanged may later switch it to reverse landscape.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if(event.sensor.getType()==Sensor.TYPE_ORIENTATION){ 
			
	    	// Pitch is tested before roll and all bounds are exclusive: pitch -90 gives 0 whatever
	    	// the roll, pitch 10 with roll 60 gives 1, pitch 10 with roll -60 gives 3, and pitch
	    	// 10 with roll 0 stays -1 and is ignored.
	    	int nOri=-1;
 
	    	
	    	float pitch = event.values[SensorManager.DATA_Y]; // pitch 値
	    	float roll = event.values[SensorManager.DATA_Z]; // roll 値
	    	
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

	    	// Display rotation constant, sent together with the position code.
	    	int rotation = getWindowManager().getDefaultDisplay().getRotation();
	    	
	    	// Reports only a change to a known position, as "code,rotation"; for example, position
	    	// 3 on a display at rotation 2 sends "3,2".
	    	if(m_nOrientation!=nOri&&nOri!=-1)
	    	{
	    		Log.i("Mgame", "onSensorChanged: orientation:" + nOri);
	    		m_nOrientation=nOri;
	  			UnityPlayer.UnitySendMessage("KakaoManager", "SensorChanged", Integer.toString(nOri) +","+Integer.toString(rotation));
	  			
	  			// Only the roll positions change the requested orientation; pitch positions 0 and
	  			// 2 are reported but leave the screen as it is.
	  			if(m_nOrientation==1) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
	    		if(m_nOrientation==3) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);	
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
		
		// No sensor callbacks arrive while the activity is paused; onResume registers the listener
		// again.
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
			sensorManager.registerListener(this, mySensor, SensorManager.SENSOR_DELAY_NORMAL);  
		}  
	}

	// Keep the screen in sensor-driven landscape.
	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Any configuration change replaces the fixed orientation with sensor-driven landscape,
		// which allows either landscape direction.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

	// Notify Unity of the focus change.
	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	// Pass any events not handled by (unfocused) views straight to UnityPlayer
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) { return mUnityPlayer.onKeyDown(keyCode, event); }
	@Override public boolean onKeyUp(int keyCode, KeyEvent event)     { return mUnityPlayer.onKeyUp(keyCode, event); }
	
	private void CheckGPS()
	{ 
		try{ 
			// Sends "check" when the allowed-providers setting lacks the substring gps, "true"
			// when it contains it, and "exception" if reading or searching fails, including when
			// the setting is null.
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
	
	private void AppQuit()
	{
		// Moves the task to the back, then kills this process outright.
		moveTaskToBack(true);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	private void GetMemoryInfo()
	{
        ActivityManager mActivityManager;
        mActivityManager=(ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
  
        // The PID search runs only once; a later matching entry overwrites an earlier one, and if
        // nothing matches, myPid stays {-1} and no memory report is ever sent.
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
        		// Sends the total PSS of this process, in kilobytes, as a decimal string.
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
		// Same test as CheckGPS but returned directly: 1 if the setting contains gps, 0 otherwise,
		// with nothing caught.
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
		// Hashing with UUID.nameUUIDFromBytes gives the same name-based UUID on every call for the
		// same ANDROID_ID.
		String androidId = Settings.Secure.getString(this.getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		
		try {
			// When the ID equals this fixed value, the telephony device ID is hashed instead; with
			// no device ID the result is "0".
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
