package com.lannotro.dls3;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Test
	public void startTellsTheEngineCreateStartResumeAndScreenSize()
	{
		GameHost.start();

		assertTrue(GameHost.engineWasTold("onCreate()"));
		assertTrue(GameHost.engineWasTold("SetScreenSize("));
		assertTrue(GameHost.engineWasTold("onStart()"));
		assertTrue(GameHost.engineWasTold("appResumed()"));
	}
}
