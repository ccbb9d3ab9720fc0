/*
 * Drives SafeModeActivity through its question-then-Confirm buttons. setUp seeds empty game files
 * in FTTFileManager's files folder, and each answer is checked through the result text, the files
 * on disk or the Engine log. Sending a profile needs storage permission, after which it zips
 * profile.dat into an attachment and opens a chooser. Cancel and a missing permission are expected
 * to leave everything as it was.
 */
package com.lannotro.dls3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.lannotro.ftt.FTTFileManager;
import com.lannotro.ftt.FTTGraphicsOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class SafeModeTest
{
	SafeModeActivity mActivity;
	File mFiles;

	@Before
	public void setUp() throws Exception
	{
		// FileProvider caches its roots statically, while each test has new folders.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		// The cache field is private and static, so access must be opened before it can be read
		// with a null instance.
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();

		mActivity = Robolectric.buildActivity(SafeModeActivity.class).setup().get();
		// Game files live in FTTFileManager's folder, which may differ from the activity's files
		// dir that holds GraphicsOptions.bin.
		mFiles = FTTFileManager.getFilesDir(mActivity.getApplication());
		mFiles.mkdirs();
		// Empty files are enough: the actions only delete them or zip them.
		for (String name : new String[] { "currentmatch.dat", "profile.dat", "a.rep", "b.rep" })
		{
			new FileOutputStream(new File(mFiles, name)).close();
		}
	}

	/**
	 * Every action needs its question and then Confirm; returns the text the activity shows as the
	 * result.
	 */
	String answer(String question)
	{
		GameHost.click(mActivity, question);
		GameHost.click(mActivity, "Confirm");
		return ((TextView) mActivity.findViewById(R.id.textResult)).getText().toString();
	}

	@Test
	public void eachQuestionWithConfirmDoesItsAction() throws Exception
	{
		assertEquals("Saved Match Deleted", answer("Delete saved match"));
		assertFalse(new File(mFiles, "currentmatch.dat").exists());

		assertEquals("Replays Deleted", answer("Delete replays"));
		assertFalse(new File(mFiles, "a.rep").exists() || new File(mFiles, "b.rep").exists());

		answer("Reset custom data");
		assertTrue(GameHost.engineWasTold("SafeModeResetCustomData()"));
		answer("Reset profile");
		assertTrue(GameHost.engineWasTold("SafeModeResetProfile()"));

		// Writes a graphics options file so the reset can be seen both clearing the FPS value and
		// deleting the file.
		FTTGraphicsOptions.ApplySettings(1, 0, 0);
		answer("Reset graphics options");
		assertEquals(0, FTTGraphicsOptions.GetGraphicsOption(FTTGraphicsOptions.GRAPHICS_OPTION_FPS, FTTGraphicsOptions.VARIANT_USER));
		assertFalse(new File(mActivity.getFilesDir(), "GraphicsOptions.bin").exists());

		// The permission is granted before sending, and the send then yields a chooser and a zip
		// that holds profile.dat.
		shadowOf(mActivity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertEquals("Profile send attempted", answer("Send profile"));
		Intent chooser = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		try (ZipFile zip = new ZipFile(new File(mFiles, "Attachments/profile_data.dat")))
		{
			assertTrue(zip.getEntry("profile.dat") != null);
		}

		answer("Exit safe mode");
		assertTrue(GameHost.engineWasTold("SafeModeSetNotInSafeMode()"));
		assertTrue(GameHost.engineWasTold("SafeModeExitSafeMode()"));
		// Leaving safe mode tells the engine twice and finishes the activity.
		assertTrue(mActivity.isFinishing());
	}

	@Test
	public void cancelDoesNothingAndSendingWithoutPermissionSendsNothing()
	{
		// Cancel in place of Confirm leaves the file in place and the result text empty.
		GameHost.click(mActivity, "Delete saved match");
		GameHost.click(mActivity, "Cancel");
		assertTrue(new File(mFiles, "currentmatch.dat").exists());
		assertTrue(((TextView) mActivity.findViewById(R.id.textResult)).getText().toString().isEmpty());

		// Without the storage permission no attachment is written.
		answer("Send profile");
		assertFalse(new File(mFiles, "Attachments/profile_data.dat").exists());
	}
}
