/*
 * Robolectric tests for device queries and outward actions. They cover locale, battery, time,
 * connectivity, installed apps and toasts; the clipboard, file masks, renames and the settings
 * store; and the intents for web pages, documents, mail, follow links, the home screen and the
 * storage permission. Each test sets up host state through Robolectric shadows, calls the static
 * FTT helpers or MainActivity methods, and asserts on the result or on the next started activity.
 * The fr-rFR qualifier on the first test drives its country, currency and language answers.
 */
package com.lannotro.dls3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;

import androidx.core.content.FileProvider;

import com.lannotro.ftt.FTTClipboardMngr;
import com.lannotro.ftt.FTTDeviceManager;
import com.lannotro.ftt.FTTFileManager;
import com.lannotro.ftt.FTTKCStorage;
import com.lannotro.ftt.FTTMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DeviceServicesTest
{
	@Test
	@Config(qualifiers = "fr-rFR")
	public void deviceInformationAndServices()
	{
		// The sticky battery broadcast is sent before start with level 45 on a scale of 100, so
		// the battery level reads 45 / 100 = 0.45.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
		ActivityController<MainActivity> controller = GameHost.start();
		MainActivity a = controller.get();

		assertEquals("FR", FTTDeviceManager.GetCountryCode());
		assertEquals("EUR", FTTDeviceManager.GetCurrencyCode());
		assertEquals("fr", FTTDeviceManager.GetLanguage());
		// Under this locale the method returns language and country joined by an underscore.
		assertEquals("fr_FR", FTTDeviceManager.GetDefaultLanguageISO3());
		assertEquals(0.45f, FTTDeviceManager.GetDeviceBatteryLevel(), 0.001);
		// No insets are set, so all four safe-area values are zero.
		assertArrayEquals(new int[4], FTTDeviceManager.GetSafeAreaInsets());

		// The time helpers are compared with GMT and local calendars built here.
		Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		assertEquals(gmt.get(Calendar.YEAR), FTTDeviceManager.GetGMTYear());
		assertEquals(gmt.get(Calendar.MONTH), FTTDeviceManager.GetGMTMonth());
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), FTTDeviceManager.GetLocalDay());
		// The offset uses the raw zone offset, which ignores daylight saving, and integer division
		// truncates toward zero. A zone at -3:30 gives -12600000 / 3600000 = -3.
		assertEquals(TimeZone.getDefault().getRawOffset() / 3600000, FTTDeviceManager.GetTimezoneHourOffset());

		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected mobile network with subtype 13 must give connectivity 2 and type 14.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 13, true, NetworkInfo.State.CONNECTED));
		assertEquals(2, FTTDeviceManager.GetInternetConnectivity());
		assertEquals(14, FTTDeviceManager.GetInternetConnectivityType());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Wi-Fi gives 1 for both connectivity and type, and no active network gives connectivity
		// 0.
		assertEquals(1, FTTDeviceManager.GetInternetConnectivity());
		assertEquals(1, FTTDeviceManager.GetInternetConnectivityType());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(0, FTTDeviceManager.GetInternetConnectivity());

		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		// A bare PackageInfo installed in the shadow package manager is enough for IsAppInstalled
		// to find the package.
		shadowOf(a.getPackageManager()).installPackage(facebook);
		assertTrue(FTTDeviceManager.IsAppInstalled("com.facebook.katana"));
		assertFalse(FTTDeviceManager.IsAppInstalled("com.example.none"));
		assertTrue(FTTDeviceManager.GetDeviceInformationString().contains(FTTDeviceManager.GetModel()));

		// The window gets focus, and idle runs the posted toast, before the latest toast text is
		// read.
		controller.windowFocusChanged(true);
		FTTDeviceManager.SendToastMessage("Saved", 0);
		GameHost.idle();
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clipboardFilesAndSettings() throws Exception
	{
		MainActivity a = GameHost.start().get();
		FTTClipboardMngr.setText("team code 42");
		assertTrue(FTTClipboardMngr.haveText());
		assertEquals("team code 42", FTTClipboardMngr.getText());

		File dir = FTTFileManager.getFilesDir(a.getApplication());
		// The names test the mask rules. Text before the star must match the start of a name, and
		// text after it must match the end. A mask without a star matches only that exact name.
		for (String name : new String[] { "save1.bin", "save22.bin", "xsave3.bin", "other.bin", "a.tmp", "b.tmp", "a.tmp.bak", "keep.txt", "r1.rep", "r2.rep", "tmp_1.dat", "tmp_2.dat" })
		{
			new FileOutputStream(new File(dir, name)).close();
		}
		// The mask save*.bin removes save1.bin and save22.bin but keeps xsave3.bin, because that
		// name does not start with save.
		FTTFileManager.DeleteFilesWithMask("save*.bin");
		assertFalse(new File(dir, "save1.bin").exists() || new File(dir, "save22.bin").exists());
		assertTrue(new File(dir, "xsave3.bin").exists() && new File(dir, "other.bin").exists());
		// The mask *.tmp keeps a.tmp.bak, because that name does not end in .tmp.
		FTTFileManager.DeleteFilesWithMask("*.tmp");
		assertFalse(new File(dir, "a.tmp").exists() || new File(dir, "b.tmp").exists());
		assertTrue(new File(dir, "a.tmp.bak").exists());
		FTTFileManager.DeleteFilesWithMask("tmp_*");
		assertFalse(new File(dir, "tmp_1.dat").exists() || new File(dir, "tmp_2.dat").exists());
		FTTFileManager.DeleteFilesWithMask("other.bin");
		assertFalse(new File(dir, "other.bin").exists());
		assertTrue(new File(dir, "keep.txt").exists());
		// A null mask deletes nothing.
		FTTFileManager.DeleteFilesWithMask(null);
		assertTrue(new File(dir, "keep.txt").exists());

		// Only the two .rep files are counted, and the call with 0 returns a name that ends in
		// .rep.
		assertEquals(2, FTTFileManager.GetFilesWithExtension(".rep"));
		assertTrue(FTTFileManager.GetFileNameWithExtension(".rep", 0).endsWith(".rep"));
		FTTFileManager.RenameFile("keep.txt", "kept.txt");
		assertTrue(new File(dir, "kept.txt").exists() && !new File(dir, "keep.txt").exists());

		assertFalse(FTTKCStorage.SettingExisits("volume"));
		FTTKCStorage.SaveSetting("volume", "7");
		assertTrue(FTTKCStorage.SettingExisits("volume"));
		assertEquals("7", FTTKCStorage.LoadSetting("volume"));
		// After the store name is switched, the same key loads as an empty string. The name is set
		// back to MySettings so that later code sees the first store again.
		FTTKCStorage.SetSettingName("OtherSettings");
		assertEquals("", FTTKCStorage.LoadSetting("volume"));
		FTTKCStorage.SetSettingName("MySettings");
	}

	@Test
	public void outwardIntents() throws Exception
	{
		// Clears FileProvider's static cache of path strategies through reflection, so this test's
		// provider lookup is built against the current application's directories.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		MainActivity a = GameHost.start().get();

		a.OpenWebpage("https://example.com/news", false);
		// With no activity able to handle the view intent, OpenWebpage starts nothing.
		assertNull(shadowOf(a).getNextStartedActivity());
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/news"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(view, browser);
		a.OpenWebpage("https://example.com/news", false);
		// Once a browser is registered for the view intent, the intent is started. Passing true
		// wraps it in a chooser instead.
		assertEquals("https://example.com/news", shadowOf(a).getNextStartedActivity().getDataString());
		a.OpenWebpage("https://example.com/news", true);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());

		File dir = FTTFileManager.getFilesDir(a.getApplication());
		new FileOutputStream(new File(dir, "manual.pdf")).close();
		// The file is shared as a content URI from the named provider authority, and read
		// permission is the only flag on the intent.
		FTTMainActivity.OpenDocsFile("manual.pdf", "com.lannotro.dls3.licensefileprovider");
		Intent docs = shadowOf(a).getNextStartedActivity();
		assertEquals("content", docs.getData().getScheme());
		assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, docs.getFlags());

		a.EmailAttachment("Shot", "Look", "missing.png");
		// A missing attachment starts nothing. Once the file exists, a send intent is started.
		assertNull(shadowOf(a).getNextStartedActivity());
		new FileOutputStream(new File(dir, "shot.png")).close();
		a.EmailAttachment("Shot", "Look", "shot.png");
		assertEquals(Intent.ACTION_SEND, shadowOf(a).getNextStartedActivity().getAction());

		FTTMainActivity.TwitterFollow("1234");
		assertEquals("https://twitter.com/intent/follow?user_id=1234", shadowOf(a).getNextStartedActivity().getDataString());
		FTTMainActivity.TerminateApp();
		// TerminateApp starts the home screen. EnterPlayGamesApp starts nothing in this
		// environment.
		assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		FTTMainActivity.EnterPlayGamesApp();
		assertNull(shadowOf(a).getNextStartedActivity());

		FTTMainActivity.RequestStoragePermission(1);
		GameHost.idle();
		ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
		FTTMainActivity.RequestStoragePermission(1);
		GameHost.idle();
		// The second call must not ask again: the last recorded request is still the same object.
		assertSame(request, shadowOf(a).getLastRequestedPermission());
	}
}
