/*
 * Robolectric tests for analytics events, install attribution, purchase validation, local
 * notifications and the advertising id. Analytics delivery is checked by reading the files under
 * the cache directory's firehose_delivered folder, where each file is one record and files are
 * grouped by stream name. Delivery happens off the main thread, so the tests poll with
 * GameHost.await until the expected count or value appears. Each test starts a fresh GameHost and
 * gets its managers from the FTTMainActivity or FTTGlobalApplication statics.
 */
package com.lannotro.dls3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.lannotro.ftt.FTTAdjustTracker;
import com.lannotro.ftt.FTTAnalyticsManager;
import com.lannotro.ftt.FTTDeviceManager;
import com.lannotro.ftt.FTTGlobalApplication;
import com.lannotro.ftt.FTTMainActivity;
import com.lannotro.ftt.FTTRootUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsNotificationsTest
{
	/**
	 * Returns the content of every delivered file for a stream, decoded as UTF-8. When the folder
	 * does not exist yet, listFiles returns null and the loop guard turns that into an empty list,
	 * so callers can poll before the first delivery.
	 */
	static List<String> delivered(MainActivity a, String stream)
	{
		List<String> records = new ArrayList<String>();
		File[] files = new File(a.getCacheDir(), "firehose_delivered/" + stream).listFiles();
		for (int i = 0; files != null && i < files.length; i++)
		{
			try
			{
				records.add(new String(Files.readAllBytes(files[i].toPath()), "UTF-8"));
			}
			catch (java.io.IOException e)
			{
				// A read error fails the test at once instead of quietly lowering the record
				// count.
				throw new AssertionError(e);
			}
		}
		return records;
	}

	static FTTAnalyticsManager initAnalytics()
	{
		FTTAnalyticsManager analytics = (FTTAnalyticsManager) FTTMainActivity.GetAnalyticsManager();
		// Uses the stream dls-stream, which the delivered() calls below read back. The other
		// arguments are fixed strings.
		analytics.Init("gaid", "dls-stream", "app-token", "passed", "failed", "unknown", "not-verified", "video", true);
		return analytics;
	}

	@Test
	public void attributionBecomesAnInstallSourceEventAndReachesTheEngine() throws Exception
	{
		MainActivity a = GameHost.start().get();
		initAnalytics();
		// Attribution is expected twice: as an InstallSourceCB call to the engine with source
		// Organic, and as the first record on the stream.
		GameHost.await(() -> GameHost.engineWasTold("InstallSourceCB(\"Organic\", \"\")"));
		GameHost.await(() -> !delivered(a, "dls-stream").isEmpty());

		JSONObject event = new JSONObject(delivered(a, "dls-stream").get(0));
		assertEquals("INSTALL_SOURCE", event.getString("event_type"));
		// Not installed from the store; the host's build counts as rooted where it carries test keys or su.
		String suffix = FTTRootUtil.DeviceRooted() ? "_jb" : "_ns";
		// The package name in the event carries a suffix chosen by the root check, so the expected
		// value is computed with the same FTTRootUtil call the app makes.
		assertEquals("com.lannotro.dls3" + suffix, event.getJSONObject("application").getString("package_name"));
		assertEquals("Organic", event.getJSONObject("attributes").getString("event_attribute0"));
		// The user id is sent as a number inside the metrics object and is compared with zero
		// tolerance.
		assertEquals(1001.0, event.getJSONObject("metrics").getDouble("user_id"), 0);
		assertEquals(android.os.Build.MODEL, event.getJSONObject("device").getString("model"));
		assertTrue(event.getJSONObject("device").getJSONObject("locale").has("country"));
	}

	@Test
	public void sameEventIsRefusedUntilASubmit() throws Exception
	{
		MainActivity a = GameHost.start().get();
		FTTAnalyticsManager analytics = initAnalytics();
		// The install-source record from initialisation is already the first file, so the counts
		// in this test start at 1.
		GameHost.await(() -> delivered(a, "dls-stream").size() == 1);

		analytics.LogKinesisEvent("match_started");
		analytics.LogKinesisEvent("match_started");
		// Two identical match_started events in a row give only one new record, so the count is 2,
		// not 3.
		GameHost.await(() -> delivered(a, "dls-stream").size() == 2);
		// Draining the looper lets the pending submit run. After that the same event name is
		// accepted again and the count reaches 3.
		GameHost.idle();
		analytics.LogKinesisEvent("match_started");
		GameHost.await(() -> delivered(a, "dls-stream").size() == 3);
	}

	@Test
	public void validatePurchaseWithAdjustOffTellsTheEngineItFailed()
	{
		GameHost.start();
		FTTAdjustTracker tracker = (FTTAdjustTracker) FTTGlobalApplication.GetAdjustTracker();
		tracker.EnableAdjust(false);
		tracker.ValidatePurchase("coins_small");
		// With Adjust disabled, the failure must reach the engine at once, with no idle in
		// between.
		assertTrue(GameHost.engineWasTold("AdjustVerificationFailed()"));
	}

	@Test
	public void timedNotificationIsScheduledShownAndCancelled()
	{
		MainActivity a = GameHost.start().get();
		PushNotifications push = (PushNotifications) FTTMainActivity.GetPushNotifications();
		GameHost.await(() -> push.GetDevicePushToken() != null);
		// The token is stored before the first-launch flag is committed on the same background thread.
		GameHost.await(() -> !a.getPreferences(Context.MODE_PRIVATE).getBoolean(a.getString(R.string.first_launch), true));
		assertTrue(push.HavePermissions());

		// The call with 3600 as its first argument returns 0. The alarm is only expected after the
		// activity stops, which leaves exactly one scheduled alarm.
		assertEquals(0, push.AddTimedNotification(3600, "Your team is ready", 0, 1, false));
		a.onStop();
		AlarmManager alarms = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

		PendingIntent alarm = shadowOf(alarms).getNextScheduledAlarm().operation;
		// The alarm's saved intent is handed straight to NotificationReceiver, as if the alarm had
		// fired. The notification it posts must use the app's channel id, and that channel must
		// exist.
		new NotificationReceiver().onReceive(a, shadowOf(alarm).getSavedIntent());
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(a.getString(R.string.notification_channel_id), shown.getChannelId());
		assertNotNull(nm.getNotificationChannel(shown.getChannelId()));

		// Resuming clears every scheduled alarm.
		a.onResume();
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

		Intent launch = shadowOf(shown.contentIntent).getSavedIntent();
		// Launching MainActivity with the notification's content intent must tell the engine which
		// notification opened the app.
		Robolectric.buildActivity(MainActivity.class, launch).create();
		assertTrue(GameHost.engineWasTold("NotificationAppLaunchedCB(\"0\", \"\", \"\")"));

		push.OpenSettings();
		assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
	}

	@Test
	public void advertisingIdReachesDeviceManagerAndAnalytics()
	{
		// sGAID is static and survives from earlier tests, so it is reset first. The await then
		// proves that start fetched the id again.
		FTTDeviceManager.sGAID = null;
		GameHost.start();
		GameHost.await(() -> FTTDeviceManager.sGAID != null);
		String id = RuntimeEnvironment.getApplication().getSharedPreferences("advertising_id", Context.MODE_PRIVATE).getString("id", null);
		// The id saved in the advertising_id preferences must match both the static field and the
		// analytics manager's private field.
		assertEquals(id, FTTDeviceManager.sGAID);
		assertEquals(id, ReflectionHelpers.getField(FTTMainActivity.GetAnalyticsManager(), "m_sDeviceAdvertisingID"));
	}
}
