package com.syravio;

import android.content.Intent;

import com.syravio.application.ExorApplication;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The program's start: Robolectric is the Android host, and this launches the activity as the launcher
 * does, printing the activity's log. Run: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	/**
	 * setup() takes the activity through create, start and resume and makes it visible. Focus is
	 * then given, so tests begin from a focused window.
	 */
	public static ActivityController<ExorApplication> launch() {
		Intent l_intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(ExorApplication.class, l_intent).setup().windowFocusChanged(true);
	}

	/** Clears a singleton's static field, as a new process finds it. */
	public static void clear(Class<?> i_type, String i_field, Object i_value) throws Exception {
		// getDeclaredField finds only fields declared on that class itself, not inherited ones.
		Field l_field = i_type.getDeclaredField(i_field);
		l_field.setAccessible(true);
		l_field.set(null, i_value);
	}

	@Test
	public void start() {
		// Log output goes to the console so a run shows the activity's messages.
		ShadowLog.stream = System.out;
		launch();
	}
}
