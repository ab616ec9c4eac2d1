package com.syravio;

import android.content.Intent;

import com.syravio.application.ExorApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The program's start: Robolectric is the Android host, and this launches the activity as the launcher
 * does, printing the activity's log. Run: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	public static ExorApplication launch() {
		Intent l_intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(ExorApplication.class, l_intent).setup().windowFocusChanged(true).get();
	}

	@Test
	public void start() {
		ShadowLog.stream = System.out;
		launch();
	}
}
