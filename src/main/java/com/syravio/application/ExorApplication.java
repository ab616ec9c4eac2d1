/*
 * Hosts the game as an activity on top of the native event queue. onCreate starts an asynchronous
 * license check whose callback later sets the license state through onLicense, then sets up the
 * audio, content and save singletons and creates a screen wake lock and a Wi-Fi lock. The query
 * methods report device capability, license status as negative error codes, storage directories
 * and language, and the lock methods toggle each lock only when its held state differs.
 * showErrorDialog passes an error code to the dialog handler, and the locks exist only after
 * onCreate has run, so the lock methods depend on it.
 */
package com.syravio.application;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import com.syravio.content.ExorContentManager;
import com.syravio.save.ExorSaveManager;
import com.syravio.sound.ExorAudioManager;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.nvidia.devtech.NvEventQueueActivity;

import java.io.File;

public class ExorApplication extends NvEventQueueActivity 
{
	// Screen Resolution Settings
	
	static final int ms_minWidth  = 760;
	/**
	 * Minimum surface size in pixels for isScreenSizeSupported; for example 800x480 passes, while
	 * 720x480 fails because 720 < 760.
	 */
	static final int ms_minHeight = 460;
	
	// License Key
	
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	private static final byte[] SALT = new byte[] 
	{
		(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
		(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
		(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
		(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0
	};
	
	// Member Data
	
	private String               m_rootDirectory;
	private String               m_homeDirectory;
	/**
	 * Stays APPLICATION_UNKNOWN_STATE until the license callback reports, and isApplicationChecked
	 * and getApplicationLicense both read it.
	 */
	private ExorApplicationState m_licenseState;
	
	/**
	 * Created in onCreate with no explicit looper, so it handles messages on the thread that ran
	 * onCreate, whichever thread sends them.
	 */
	protected Handler                 m_dialogHandler;
	protected PowerManager.WakeLock   m_wakeLock;
	protected WifiManager.WifiLock    m_wifiLock;
	
	private LicenseCheckerCallback m_licenseCheckerCallback;
	private LicenseChecker         m_licenseChecker;

	// Constructor
	
	public ExorApplication() 
	{
		m_rootDirectory        = null;
		m_homeDirectory        = null;
		m_licenseState         = ExorApplicationState.APPLICATION_UNKNOWN_STATE;
		m_licenseCheckerCallback = null;
		m_licenseChecker       = null;
		m_wakeLock             = null;
		m_wifiLock             = null;
	}
	
	// Life Cycle

	public void onCreate(Bundle savedInstanceState) 
	{
		Log.i("EXOR APPLICATION", "APPLICATION STARTED");

		super.onCreate(savedInstanceState);
		
		m_dialogHandler = new ExorDialogHandler(this);
		
		// Get the ANDROID_ID of the current device
		
		String deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		
		// License Check Feature
		
		m_licenseCheckerCallback = new ExorLicenseCheckerCallback(this);
		
		m_licenseChecker = new LicenseChecker(this, new ServerManagedPolicy(this,
				new AESObfuscator(SALT, getPackageName(), deviceID)),
				BASE64_PUBLIC_KEY);

		// The check runs asynchronously and its result arrives later through onLicense, so the
		// license state is unknown for a while after onCreate returns.
		m_licenseChecker.checkAccess(m_licenseCheckerCallback);

		// Instantiate Audio Manager
		
		ExorAudioManager.getInstance();

		// Instantiate Content Manager

		ExorContentManager.getInstance().setContext(this);
		// The root directory is chosen and cached at this point, so later calls return this same
		// path even if the storage state changes.
		ExorContentManager.getInstance().setDirectory(getRootDirectory());

		// Instantiate Save Manager

		ExorSaveManager.getInstance().initialize(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE));

		// Wake Lock

		m_wakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE))
			.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "ExorApplicationWakeLock");
		
		// Wifi Lock
		
		m_wifiLock = ((WifiManager)getSystemService(Context.WIFI_SERVICE))
			.createWifiLock(WifiManager.WIFI_MODE_FULL, "ExorApplicationWifiLock");

		Log.i("EXOR APPLCIATION", "LANGUAGE:" + getLanguage());
		Log.i("EXOR APPLICATION", "APPLICATION CREATED");
	}
	
	public void onDestroy() 
	{
		super.onDestroy();
		
		// After the license checker is torn down, System.exit ends the whole process, native code
		// included.
		m_licenseChecker.onDestroy();
		
		System.exit(0);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		// Music resumes when the window gains focus and pauses when it loses focus.
		if(hasFocus == true) ExorAudioManager.getInstance().MediaPlayerPlay();
		else                 ExorAudioManager.getInstance().MediaPlayerPause();
	}
	
	// Event Handlers

	public void onLicense(ExorApplicationState state)
	{
		m_licenseState = state;
	}

	// External Interface
	
	public void showErrorDialog(int errorID)
	{
		// ExorDialogHandler reads the code from arg1, shows texts for -1 to -6 and "Unknown
		// Error." for any other value.
		Message message = new Message();
		message.arg1 = errorID;
		m_dialogHandler.sendMessage(message);
	}
	
	// Query Handlers
	
	public int getAndroidVersion()
	{
		int androidVersion = android.os.Build.VERSION.SDK_INT;
		
		System.out.println("Android Version (JAVA SIDE) = " + androidVersion);
		
		return androidVersion;
	}
	
	public int getApplicationLicense()
	{
		// Any grant maps to 0; a denial maps to -4, or to -5 when the reason was retry; unknown or
		// error maps to -6. For example APPLICATION_DENIED_RETRY gives -5, which the dialog shows
		// as license_retry.
		int result = 0;

		switch(m_licenseState) 
		{
		case APPLICATION_GRANTED_LICENSED:
		case APPLICATION_GRANTED_NOTLICENSED:
		case APPLICATION_GRANTED_RETRY:
			result = 0;
			break;
			
		case APPLICATION_DENIED_LICENSED:
		case APPLICATION_DENIED_NOTLICENSED:
			result = -4;
			break;
			
		case APPLICATION_DENIED_RETRY:
			result = -5;
			break;
			
		default:
			result = -6;
			break;
		}

		return result;
	}

	public boolean isApplicationChecked()
	{
		// True once any callback has arrived, including an error.
		return m_licenseState != ExorApplicationState.APPLICATION_UNKNOWN_STATE;
	}

	public boolean isTouchScreenSupported()
	{
		// Needs the distinct multitouch feature, that is, independent tracking of two or more
		// touch points.
		return getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT);
	}

	public boolean isScreenSizeSupported()
	{
		return (getSurfaceWidth() >= ms_minWidth && getSurfaceHeight() >= ms_minHeight);
	}
	
	public boolean isGameControllerSupported()
	{
		// HONEYCOMB_MR1 is API level 12.
		return getAndroidVersion() >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1;		
	}
	
	public String getParameter(String name)
	{
		// Returns null when the launching intent has no extra with that name.
		return getIntent().getStringExtra(name);
	}

	public String getRootDirectory()
	{
		// Computed on the first call only, and the result always ends with "/".
		if(m_rootDirectory == null)
		{
			String state = Environment.getExternalStorageState();
	
			// Shared counts as available here alongside mounted, so external files are chosen in
			// both states and internal storage otherwise, or when there is no external files
			// directory (as while shared over USB).
			if(Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_SHARED.equals(state))
			{
				File external = getExternalFilesDir(null);
				m_rootDirectory = (external != null ? external : getFilesDir()).getAbsolutePath() + "/";
			} 

			else
			{
				m_rootDirectory = getFilesDir().getAbsolutePath() + "/";				
			}
		}
		
		return m_rootDirectory;
	}

	public String getHomeDirectory()
	{
		// Always internal storage, whatever the external storage state.
		if(m_homeDirectory == null)
		{
			m_homeDirectory = getFilesDir().getAbsolutePath() + "/";				
		}		

		return m_homeDirectory;
	}

	public String getLanguage()
	{
		Configuration config = getResources().getConfiguration();
		
		return config.locale.getLanguage();
	}

	// Acquire/Release items
	
	public void acquireWifiLock()
	{
		// By default wake and Wi-Fi locks are reference counted, so each of these methods checks
		// isHeld first to keep acquires and releases paired one to one.
		if(m_wifiLock.isHeld() == false)
		{
			m_wifiLock.acquire();
		}
	}

	public void releaseWifiLock()
	{
		if(m_wifiLock.isHeld() == true)
		{
			m_wifiLock.release();
		}
	}

	public void acquireWakeLock()
	{
		if(m_wakeLock.isHeld() == false)
		{
			m_wakeLock.acquire();
		}
	}

	public void releaseWakeLock()
	{
		if(m_wakeLock.isHeld() == true)
		{
			m_wakeLock.release();
		}
	}
}
