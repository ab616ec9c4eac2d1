/*
 * Broadcast receiver that, for each intent it receives, builds an install-report string and sends
 * it as one analytics event to each of two tracker IDs. The event action is the intent's referrer
 * extra. The label is the string from TZInstallStringGen, which combines a hash of a Google
 * account name, the secure Android ID and the version code of a fixed package. Each send opens its
 * own tracker session, dispatches the event and stops the session.
 */
package com.syravio.google;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.UUID;

public class ExorGoogleTrackerReceiver extends BroadcastReceiver {

	static String ms_appUA = "UA-00000000-1";
	static String ms_tegrazoneUA = "UA-00000000-2";

	public String TZInstallStringGen(UUID uid, String android_id_secure, int appVersion) {
		String l_vstr = "Version: " + Integer.toString(2);
		String l_uidstr = " | UID: " + uid.toString();
		String l_androidIdSecurestr = " | DeviceId:" + android_id_secure;
		String l_appVerstr = " | AppVersion: " + appVersion;
		String l_tmpMD5 = l_vstr + l_uidstr + l_androidIdSecurestr + l_appVerstr + " | ";
		// Appends a name-based (MD5) UUID of the whole preceding text, so the string carries a
		// digest of its own fields.
		String l_md5str = UUID.nameUUIDFromBytes(l_tmpMD5.getBytes()).toString();
		return l_tmpMD5 + l_md5str;
	}

	private void sendToAnalytics(Context context, String UA, String category, String action, String label, int value) {
		GoogleAnalyticsTracker l_tracker = GoogleAnalyticsTracker.getInstance();
		l_tracker.startNewSession(UA, context);	
		l_tracker.trackEvent(category, action, label, value);
		l_tracker.dispatch();
		l_tracker.stopSession();
	}

	@Override
	public void onReceive(Context context, Intent i_intent) {

		//
		// Get referrer       
		//
		String l_referrer = "";
		if (i_intent.getStringExtra("referrer") != null) {
			l_referrer = i_intent.getStringExtra("referrer"); 
		}

		// Stays -1 when the package is not installed or its info cannot be read.
		int l_versionCode = -1;
		
		//
		// get package version info
		//
		try {
			PackageInfo l_info = context.getPackageManager().getPackageInfo("com.syravio.ZombieDriver", PackageManager.GET_META_DATA);
			l_versionCode = l_info.versionCode;
		} catch (Exception e) {
			l_versionCode = -1;
		} 


		Log.i("TRACKER", "called onReceive with referrer!");
		Log.i("TRACKER", "    " + ((l_referrer == null) ? "no referrer" : l_referrer));

		//
		// get account UID
		//
		UUID l_uid = new UUID(0, 0);        
		AccountManager l_accountManager = AccountManager.get(context); 
		Account[] l_accounts = l_accountManager.getAccounts();
		// If several Google accounts exist, the last one listed sets the UID; if there are none,
		// the initial UUID is kept.
		for (Account l_account : l_accounts) {
			String l_accountType = l_account.type; 
			if (l_accountType.equals("com.google")) {
				l_uid = UUID.nameUUIDFromBytes(l_account.name.getBytes()); 
			}
		}

		//
		// add android id secure
		//
		String l_androidIdSecure = android.provider.Settings.Secure.getString(context.getContentResolver(), 
				android.provider.Settings.Secure.ANDROID_ID);

		String l_GAstring = TZInstallStringGen(l_uid, l_androidIdSecure, l_versionCode);


		// Both sends share one try block, so if the first one throws, the second is skipped and
		// only the exception is logged.
		try {
			//
			// send event to analytics
			//
			sendToAnalytics(context, ms_appUA, "GooglyticsSample", l_referrer, l_GAstring, -1161901314);
			sendToAnalytics(context, ms_tegrazoneUA, "GooglyticsSample", l_referrer, l_GAstring, -1161901314);
		} catch (Exception e) {
			Log.i("TRACKER", "Exception occurred in ExorGoogleTrackerReceiver.onReceive");
			Log.i("TRACKER", e.toString());
		}


	}
}
