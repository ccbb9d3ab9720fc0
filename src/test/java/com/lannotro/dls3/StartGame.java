package com.lannotro.dls3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game under Robolectric, its host here, and prints what the engine stand-in was told.
 * Left out of the default test run: mvn test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame
{
	@Test
	public void start()
	{
		GameHost.start();
		GameHost.idle();

		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Engine"))
		{
			System.out.println("Engine: " + item.msg);
		}
	}
}
