/*
 * Launches the activity through Launcher under Robolectric and checks licence answers turned into
 * codes, device capability queries, which directory serves as root and home for each storage
 * state, that wake and Wi-Fi locks do not stack, and the error dialog's text for each code. Each
 * test works on a freshly launched activity, and qualifiers or storage state are set before the
 * launch they should affect.
 */
package com.syravio.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.vending.licensing.Policy;
import com.syravio.Launcher;
import com.syravio.ZombieDriver.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExorApplicationTest {
	@Test
	public void startChecksTheLicenceWhichIsRefused() {
		// Launching alone runs the licence check, and in this host it finishes refused, stored as
		// -4.
		ExorApplication l_app = Launcher.launch().get();
		assertTrue(l_app.isApplicationChecked());
		assertEquals(-4, l_app.getApplicationLicense());
	}

	@Test
	public void licenceAnswersMapToCodes() {
		ExorApplication l_app = Launcher.launch().get();
		ExorLicenseCheckerCallback l_callback = new ExorLicenseCheckerCallback(l_app);
		int[] l_reasons = { Policy.LICENSED, Policy.NOT_LICENSED, Policy.RETRY };
		// Each reason goes first to allow, which gives 0 for all three, then to dontAllow, where
		// RETRY gives -5 and the other two give -4.
		int[] l_denied = { -4, -4, -5 };
		for (int i = 0; i < l_reasons.length; i++) {
			l_callback.allow(l_reasons[i]);
			assertEquals(0, l_app.getApplicationLicense());
			l_callback.dontAllow(l_reasons[i]);
			assertEquals(l_denied[i], l_app.getApplicationLicense());
		}
		// An application error marks the check done with -6; a reason outside the policy
		// constants, here 99, then clears the done flag again, in allow and in dontAllow alike.
		l_callback.applicationError(1);
		assertTrue(l_app.isApplicationChecked());
		assertEquals(-6, l_app.getApplicationLicense());
		l_callback.allow(99);
		assertFalse(l_app.isApplicationChecked());
		l_callback.dontAllow(99);
		assertFalse(l_app.isApplicationChecked());
	}

	@Test
	public void deviceChecks() {
		ExorApplication l_app = Launcher.launch().get();
		assertFalse(l_app.isScreenSizeSupported());
		// Touch support follows the distinct multitouch feature, toggled here on the shadowed
		// package manager.
		shadowOf(l_app.getPackageManager()).setSystemFeature("android.hardware.touchscreen.multitouch.distinct", false);
		assertFalse(l_app.isTouchScreenSupported());
		shadowOf(l_app.getPackageManager()).setSystemFeature("android.hardware.touchscreen.multitouch.distinct", true);
		assertTrue(l_app.isTouchScreenSupported());
		assertEquals(35, l_app.getAndroidVersion());
		assertTrue(l_app.isGameControllerSupported());
		// getParameter reads the intent's extras, so an extra added after launch is still found.
		l_app.getIntent().putExtra("level", "3");
		assertEquals("3", l_app.getParameter("level"));

		// The new qualifiers, 800 by 480 dp landscape in French, only reach an activity launched
		// after them, hence the second launch; the default configuration fails the screen size
		// check above.
		RuntimeEnvironment.setQualifiers("fr-w800dp-h480dp-land-mdpi");
		l_app = Launcher.launch().get();
		assertTrue(l_app.isScreenSizeSupported());
		assertEquals("fr", l_app.getLanguage());
	}

	@Test
	public void rootDirectoryIsExternalWhenMountedOrSharedElseInternal() {
		String[] l_states = { Environment.MEDIA_MOUNTED, Environment.MEDIA_SHARED, Environment.MEDIA_UNMOUNTED };
		for (String l_state : l_states) {
			ShadowEnvironment.setExternalStorageState(l_state);
			ExorApplication l_app = Launcher.launch().get();
			String l_internal = l_app.getFilesDir().getAbsolutePath() + "/";
			// Mounted and shared storage put the root on the external files directory, unmounted
			// falls back to internal; the home directory is internal in all three, each path
			// ending in a slash.
			String l_external = l_state.equals(Environment.MEDIA_UNMOUNTED) ? l_internal : l_app.getExternalFilesDir(null).getAbsolutePath() + "/";
			assertEquals(l_external, l_app.getRootDirectory());
			assertEquals(l_internal, l_app.getHomeDirectory());
		}
	}

	/** The platform while external storage is shared over USB: there is no external files directory. */
	@Implements(className = ShadowContextImpl.CLASS_NAME)
	public static class ShadowSharedStorage extends ShadowContextImpl {
		/**
		 * Makes the external files directory lookup give null even while storage reports shared.
		 */
		@Implementation
		@Override
		protected File getExternalFilesDir(String i_type) {
			return null;
		}
	}

	@Test
	@Config(shadows = ShadowSharedStorage.class)
	public void rootDirectoryIsInternalWhileStorageIsSharedWithoutExternalFiles() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_SHARED);
		ExorApplication l_app = Launcher.launch().get();
		// With storage shared but no external directory, the root falls back to the internal files
		// directory.
		assertEquals(l_app.getFilesDir().getAbsolutePath() + "/", l_app.getRootDirectory());
	}

	@Test
	public void locksAreNeverStacked() {
		ExorApplication l_app = Launcher.launch().get();
		// Two acquires followed by one release leave each lock free, so a second acquire adds no
		// count; the extra releases below then must not fail on a lock that is not held.
		l_app.acquireWakeLock();
		l_app.acquireWakeLock();
		l_app.acquireWifiLock();
		l_app.acquireWifiLock();
		assertTrue(l_app.m_wakeLock.isHeld() && l_app.m_wifiLock.isHeld());
		l_app.releaseWakeLock();
		l_app.releaseWifiLock();
		assertFalse(l_app.m_wakeLock.isHeld() || l_app.m_wifiLock.isHeld());
		l_app.releaseWakeLock();
		l_app.releaseWifiLock();
	}

	@Test
	public void errorDialogShowsTheTextForEachCode() {
		ExorApplication l_app = Launcher.launch().get();
		int[] l_texts = { R.string.device_hardware_error, R.string.screen_size_error, R.string.touch_screen_error,
				R.string.license_disallow, R.string.license_retry, R.string.license_error };
		// Codes -1 to -6 pick their text at index -code-1, so -4 gives index 3, license_disallow;
		// the last round stands for any unknown code, sent as 42, which gives the fixed text
		// Unknown Error.
		for (int l_code = -1; l_code >= -7; l_code--) {
			l_app.showErrorDialog(l_code == -7 ? 42 : l_code);
			// Idling the looper lets any posted work that shows the dialog run before the latest
			// dialog is read.
			shadowOf(Looper.getMainLooper()).idle();
			Dialog l_dialog = ShadowDialog.getLatestDialog();
			assertTrue(l_dialog.isShowing());
			String l_text = l_code == -7 ? "Unknown Error." : l_app.getString(l_texts[-l_code - 1]);
			assertEquals(l_text, ((TextView) l_dialog.findViewById(R.id.text)).getText().toString());
			assertEquals(l_app.getString(R.string.app_name_thd), shadowOf(l_dialog).getTitle().toString());
			assertNotNull(((ImageView) l_dialog.findViewById(R.id.image)).getDrawable());
			assertTrue(l_dialog.findViewById(R.id.dialogButtonOK).hasOnClickListeners());
			l_dialog.dismiss();
		}
	}
}
