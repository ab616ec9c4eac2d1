package com.syravio.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syravio.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExorApplicationTest {
	@Test
	public void startChecksTheLicenceWhichIsRefused() {
		ExorApplication l_app = Launcher.launch().get();
		assertTrue(l_app.isApplicationChecked());
		assertEquals(-4, l_app.getApplicationLicense());
	}
}
