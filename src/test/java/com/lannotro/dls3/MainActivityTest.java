/*
 * Checks that the activity lifecycle reaches the engine, read back from the Engine log.
 */
package com.lannotro.dls3;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Test
	public void startTellsTheEngineCreateStartResumeAndScreenSize()
	{
		ActivityController<MainActivity> controller = GameHost.start();

		assertTrue(GameHost.engineWasTold("onCreate()"));
		assertTrue(GameHost.engineWasTold("SetScreenSize("));
		assertTrue(GameHost.engineWasTold("onStart()"));
		assertTrue(GameHost.engineWasTold("appResumed()"));

		// Tearing down is expected to log the pause, schedule notifications and then log the
		// destroy.
		controller.pause().stop().destroy();
		assertTrue(GameHost.engineWasTold("appPaused()"));
		assertTrue(GameHost.engineWasTold("AddRepeatAndTimeNotifications()"));
		assertTrue(GameHost.engineWasTold("appDestroyed()"));
	}
}
