/*
 * Checks the analytics wrapper against the stub tracker, whose dispatch logs each queued hit under
 * its class name, so the log lines read back by dispatched are the hits sent. One test checks that
 * hits pass only within a session; the other sends an install referrer broadcast and expects one
 * event for each of two accounts.
 */
package com.syravio.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.syravio.Launcher;
import com.syravio.application.ExorApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ExorGoogleTrackerTest {
	private static List<String> dispatched() {
		return ShadowLog.getLogsForTag("GoogleAnalyticsTracker").stream().map(l_item -> l_item.msg).collect(Collectors.toList());
	}

	@Test
	public void trackerSendsHitsOnlyWithinASession() {
		ExorApplication l_app = Launcher.launch().get();
		ExorGoogleTracker l_tracker = new ExorGoogleTracker();
		l_tracker.trackEvent("game", "start", "level1", 1);
		l_tracker.dispatch();
		l_tracker.stopSession();
		// The stub would log any queued hit, so an empty log shows the wrapper passed on nothing
		// made outside a session.
		assertTrue(dispatched().isEmpty());
		l_tracker.startNewSession("UA-1", l_app);
		l_tracker.setCustomVar(1, "car", "truck", 2);
		l_tracker.trackEvent("game", "start", "level1", 1);
		l_tracker.trackPageView("/menu");
		l_tracker.dispatch();
		l_tracker.stopSession();
		List<String> l_hits = dispatched();
		assertEquals(2, l_hits.size());
		// Custom variables print in TreeMap form, index=name:value:scope.
		assertTrue(l_hits.get(0), l_hits.get(0).contains("account=UA-1 category=game action=start label=level1 value=1 vars={1=car:truck:2}"));
		assertTrue(l_hits.get(1), l_hits.get(1).contains("account=UA-1 page=/menu"));
	}

	@Test
	public void installReferrerReachesBothTrackers() {
		ExorApplication l_app = Launcher.launch().get();
		// The account's name feeds the install string through a name-based UUID of its bytes.
		shadowOf(AccountManager.get(l_app)).addAccount(new Account("player@example.com", "com.google"));
		String l_androidId = Settings.Secure.getString(l_app.getContentResolver(), Settings.Secure.ANDROID_ID);
		String l_install = new ExorGoogleTrackerReceiver().TZInstallStringGen(UUID.nameUUIDFromBytes("player@example.com".getBytes()), l_androidId, 1);
		l_app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=store"));
		// The broadcast reaches the receiver only when the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> l_hits = dispatched();
		assertEquals(2, l_hits.size());
		// Both hits carry the same referrer and the label from the receiver's own generator; only
		// the account differs.
		assertTrue(l_hits.get(0), l_hits.get(0).startsWith("account=UA-00000000-1 category=GooglyticsSample action=utm_source=store label=" + l_install + " value=-1161901314"));
		assertTrue(l_hits.get(1), l_hits.get(1).startsWith("account=UA-00000000-2 category=GooglyticsSample action=utm_source=store label=" + l_install + " value=-1161901314"));
	}
}
