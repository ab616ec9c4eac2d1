/*
 * Checks that a value saved under a key loads back unchanged and that a key never saved loads as
 * an empty string, after a launch has set up the save manager.
 */
package com.syravio.save;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syravio.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExorSaveManagerTest {
	@Test
	public void savedValuesLoadBackAndMissingKeysLoadEmpty() {
		Launcher.launch();
		ExorSaveManager l_save = ExorSaveManager.getInstance();
		assertTrue(l_save.SaveManagerRequestSave("progress", "level=3"));
		assertEquals("level=3", l_save.SaveManagerRequestLoad("progress"));
		assertEquals("", l_save.SaveManagerRequestLoad("never saved"));
	}
}
