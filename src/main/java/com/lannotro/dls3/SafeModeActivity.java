/*
 * Presents a recovery screen where each question handler records a pending action in meAction and
 * swaps to a confirmation layout. Confirm then switches back to the main layout, runs that action
 * and reports the outcome in textResult. onCreate loads the native library, zeroes the boot
 * counter, flags the native side as in safe mode, and stores the instance in the static mThis that
 * SendProfile relies on. The file actions work on fixed file names under FTTFileManager's files
 * directory, while the custom data and profile resets are handed to FTTJNI.
 */
package com.lannotro.dls3;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lannotro.ftt.FTTBootManager;
import com.lannotro.ftt.FTTDeviceManager;
import com.lannotro.ftt.FTTFileManager;
import com.lannotro.ftt.FTTGraphicsOptions;
import com.lannotro.ftt.FTTJNI;
import com.lannotro.ftt.FTTSafeModeActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipOutputStream;

public class SafeModeActivity extends FTTSafeModeActivity
{
	/**
	 * Set only in onCreate. SendProfile reaches the application and WriteToZip through it, so an
	 * instance must have been created first.
	 */
	private static SafeModeActivity mThis;

	// Constants
	private static final String LOG_TAG = "SafeMode";

	// Enum
	enum EACTION
	{
		ACTION_NONE,
		ACTION_SEND_PROFILE,
		ACTION_DELETE_SAVE_MATCH,
		ACTION_DELETE_REPLAYS,
		ACTION_RESET_CUSTOM_DATA,
		ACTION_RESET_PROFILE,
		ACTION_RESET_GFX_OPT,
		ACTION_EXIT_SAFEMODE
	}

	/**
	 * Holds the action chosen by the last question handler. ACTION_NONE, set in onCreate, matches
	 * no case in Confirm, which then only restores the layout.
	 */
	private EACTION meAction;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Loaded before super.onCreate and the FTTJNI calls below, so their native methods are
		// available.
		MainActivity.LoadLibrary();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.safe_mode);

		meAction = EACTION.ACTION_NONE;

		// Reset the boot number, to make sure it doesn't enter safe mode again
		FTTBootManager.SetBootNumber(0);

		// Paired with SafeModeSetNotInSafeMode, which Confirm calls only for ACTION_EXIT_SAFEMODE.
		FTTJNI.SafeModeSetInSafeMode();

		mThis = this;
	}

	/**
	 * Returns to the main layout, but meAction keeps its value until another question handler
	 * replaces it.
	 */
	public void Cancel(View _View)
	{
		setContentView(R.layout.safe_mode);
	}

	public void Confirm(View _View)
	{
		// The result view is looked up only after this switch, because the question handlers left
		// the confirmation layout on screen.
		setContentView(R.layout.safe_mode);

		TextView textView = findViewById(R.id.textResult);
		switch (meAction)
		{
			case ACTION_SEND_PROFILE:
				// Uses the base class's three-argument check without requesting permission. When
				// it fails, nothing is sent and no result text is set here.
				if (CheckStoragePermission(false, R.layout.safe_mode, R.id.textResult))
				{
					SendProfile();
					textView.setText("Profile send attempted");
				}
				break;
			case ACTION_DELETE_SAVE_MATCH:
				DeleteSaveMatch();
				textView.setText("Saved Match Deleted");
				break;
			case ACTION_DELETE_REPLAYS:
				DeleteSavedReplays();
				textView.setText("Replays Deleted");
				break;
			case ACTION_RESET_CUSTOM_DATA:
				ResetCustomData();
				textView.setText("Custom Data Reset");
				break;
			case ACTION_RESET_PROFILE:
				ResetProfile();
				textView.setText("Profile Reset");
				break;
			case ACTION_RESET_GFX_OPT:
				FTTGraphicsOptions.DeleteFile();
				textView.setText("Graphics options reset");
				break;
			case ACTION_EXIT_SAFEMODE:
				FTTJNI.SafeModeSetNotInSafeMode();
				ExitSafeMode();
				textView.setText("Exited safe mode. Now restarting DLS");
				break;
		}
	}

	public void DeleteReplaysQuestion(View _View)
	{
		meAction = EACTION.ACTION_DELETE_REPLAYS;
		setContentView(R.layout.safe_mode_confirm);

		TextView textView = findViewById(R.id.confirmText);
		textView.setText("Are you sure you want to delete your replays?");
	}

	public void DeleteSaveMatchQuestion(View _View)
	{
		meAction = EACTION.ACTION_DELETE_SAVE_MATCH;
		setContentView(R.layout.safe_mode_confirm);

		TextView textView = findViewById(R.id.confirmText);
		textView.setText("Are you sure you want to delete your save match?");
	}

	public void ExitSafeModeQuestion(View _View)
	{
		meAction = EACTION.ACTION_EXIT_SAFEMODE;
		setContentView(R.layout.safe_mode_confirm);

		TextView textView = findViewById(R.id.confirmText);
		// This is the only question handler that tolerates a missing confirmText view.
		if (textView != null)
		{
			textView.setText("Are you sure you want to exit safe mode?");
		}
	}

	public void ResetCustomDataQuestion(View _View)
	{
		meAction = EACTION.ACTION_RESET_CUSTOM_DATA;
		setContentView(R.layout.safe_mode_confirm);

		TextView textView = findViewById(R.id.confirmText);
		textView.setText("Are you sure you want to reset your custom data?");
	}

	public void ResetProfileQuestion(View _View)
	{
		meAction = EACTION.ACTION_RESET_PROFILE;
		setContentView(R.layout.safe_mode_confirm);

		TextView textView = findViewById(R.id.confirmText);
		textView.setText("Are you sure you want to reset your profile? This will also reset your season, dream team and transfers.");
	}

	public void ResetGfxOptQuestion(View _View)
	{
		meAction = EACTION.ACTION_RESET_GFX_OPT;
		setContentView(R.layout.safe_mode_confirm);

		TextView textView = findViewById(R.id.confirmText);
		textView.setText("Are you sure you want to reset the graphics options?");
	}

	public void DeleteSaveMatch()
	{
		File baseDir = FTTFileManager.getFilesDir(getApplication());
		if (baseDir == null)
		{
			return;
		}

		File CurrentMatchFile = new File(baseDir.toString() + "/currentmatch.dat");
		if (CurrentMatchFile.exists())
			CurrentMatchFile.delete();
	}

	public void DeleteSavedReplays()
	{
		File baseDir = FTTFileManager.getFilesDir(getApplication());
		if (baseDir == null)
		{
			return;
		}

		// FTTFileManager is initialised with this activity before its .rep listing is queried.
		FTTFileManager.Initialise(this);

		int i;
		// Walks the indices from count-1 down to 0. With 3 replays it asks for the names at 2, 1
		// and 0, and deletes each file that exists.
		for (i = FTTFileManager.GetFilesWithExtension(".rep") - 1; i >= 0; i--)
		{
			String filename = FTTFileManager.GetFileNameWithExtension(".rep", i);

			File ReplayFile = new File(baseDir.toString() + "/" + filename);
			if(ReplayFile.exists())
				ReplayFile.delete();
		}
	}

	public void ResetCustomData()
	{
		FTTJNI.SafeModeResetCustomData();
	}

	public void ResetProfile()
	{
		File baseDir = FTTFileManager.getFilesDir(getApplication());
		// Without a files directory nothing is reset, including the native profile reset below.
		if (baseDir == null) {
			return;
		}

		// Delete any saved match (else after the reset it will still try to continue it)
		File CurrentMatchFile = new File(baseDir.toString() + "/currentmatch.dat");
		if (CurrentMatchFile.exists())
			CurrentMatchFile.delete();

		// Replays are removed along with the match before the native profile reset runs.
		DeleteSavedReplays();

		FTTJNI.SafeModeResetProfile();
	}

	public void SendProfileQuestion(View _View)
	{
		meAction = EACTION.ACTION_SEND_PROFILE;
		setContentView(R.layout.safe_mode_confirm);

		TextView textView = findViewById(R.id.confirmText);
		textView.setText("Are you sure you want to send us your profile data?");
	}

	@Override
	public void SendProfile()
	{
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"profiledata@support.example"});
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "DLS Android Profile Data");
		emailIntent.putExtra(Intent.EXTRA_TEXT, FTTDeviceManager.GetDeviceInformationString());

		// Goes through mThis rather than this, so it depends on onCreate having stored an
		// instance.
		File baseDir = FTTFileManager.getFilesDir(mThis.getApplication());

		// The Attachments folder under the files directory is created on demand.
		String sDirectoryStr = baseDir + "/Attachments/";
		File AttachmentDir = new File(sDirectoryStr);
		if (!AttachmentDir.exists())
		{
			AttachmentDir.mkdirs();
		}

		// Create a zip file
		File zipFile = new File(sDirectoryStr, "profile_data.dat");
		// Overwrites any earlier profile_data.dat. The zip is closed on every path, also when a
		// profile file can't be read or written.
		try (ZipOutputStream zipOutFile = new ZipOutputStream(new FileOutputStream(zipFile.toString())))
		{
			// Each of the four files is added under its own name only if it exists, so the archive
			// holds anywhere from zero to four entries.
			String filesDirStr = baseDir.toString();

			File ProfileFile = new File(filesDirStr + "/profile.dat");
			if (ProfileFile.exists())
			{
				FileInputStream ProfileStream = new FileInputStream(ProfileFile.toString());
				mThis.WriteToZip(zipOutFile, ProfileStream, "profile.dat");
			}

			File TransferFile = new File(filesDirStr + "/dls_config.dat");
			if (TransferFile.exists())
			{
				FileInputStream TransferStream = new FileInputStream(TransferFile.toString());
				mThis.WriteToZip(zipOutFile, TransferStream,  "dls_config.dat");
			}

			File CustomDataFile = new File(filesDirStr + "/customdata.dat");
			if (CustomDataFile.exists())
			{
				FileInputStream CustomDataStream = new FileInputStream(CustomDataFile.toString());
				mThis.WriteToZip(zipOutFile, CustomDataStream, "customdata.dat");
			}

			File CurrentMatchFile = new File(filesDirStr + "/currentmatch.dat");

			if (CurrentMatchFile.exists())
			{
				FileInputStream CurrentMatchStream = new FileInputStream(CurrentMatchFile.toString());
				mThis.WriteToZip(zipOutFile, CurrentMatchStream, "currentmatch.dat");
			}

			// Closed before the URI is shared, so the archive is complete when the receiving app
			// reads it.
			zipOutFile.close();

			// Replaces the earlier message/rfc822 type once the archive has been written.
			emailIntent.setType("application/zip");
			// The zip is shared through a FileProvider whose authority is the package name
			// followed by .licensefileprovider.
			String authority = getApplicationContext().getPackageName() + ".licensefileprovider";
			emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), authority, zipFile));

			// mCopiedFile is inherited and now points at the archive.
			mCopiedFile = zipFile;

			Intent createChooser = Intent.createChooser(emailIntent, null);
			mThis.startActivity(createChooser);
		}
		catch (Exception e)
		{
			// Any failure, from opening the zip stream to resolving the FileProvider URI, ends
			// here and is shown as a long toast with the exception text.
			e.printStackTrace();
			FTTDeviceManager.SendToastMessage("Unable to send email" + e.toString(), Toast.LENGTH_LONG);
		}
	}

	public boolean CheckStoragePermission(boolean bRequestIfDenied)
	{
		// This overload fixes the layout and result view to the main safe_mode screen's ids.
		return super.CheckStoragePermission(bRequestIfDenied, R.layout.safe_mode, R.id.textResult);
	}

}
