package com.lannotro.dls3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import org.robolectric.RuntimeEnvironment;

import com.android.vending.billing.PlayStoreBillingService;
import com.lannotro.ftt.FTTMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part, as Android and an installed Play Store would do it: connects the billing
 * service and builds MainActivity through create, start, resume and visible.
 */
public class GameHost
{
	public static ActivityController<MainActivity> start()
	{
		ShadowLog.clear();
		FTTMainActivity.ms_bEnterSafeMode = false;
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "PlayStoreBillingService"), new PlayStoreBillingService(app));
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds: work on other threads posts back to it. */
	public static void await(java.util.function.BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out");
			}
			idle();
			Thread.yield();
		}
	}

	/** Clicks the button with that text in the activity's content. */
	public static void click(android.app.Activity activity, String text)
	{
		java.util.ArrayList<android.view.View> found = new java.util.ArrayList<android.view.View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/** True when the engine stand-in logged a call that starts with the given text. */
	public static boolean engineWasTold(String call)
	{
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Engine"))
		{
			if (item.msg.startsWith(call))
			{
				return true;
			}
		}
		return false;
	}
}
