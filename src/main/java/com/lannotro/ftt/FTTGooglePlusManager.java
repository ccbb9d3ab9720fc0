/*
 * Connects to Google Play Games through one GoogleApiClient and uses it for sign-in, achievements,
 * leaderboards, score lists and one cloud save slot held as a Snapshot. Loads, conflict
 * resolution, saves and deletes run as AsyncTasks. Each blocks on await() in the background and
 * then starts the next step from onPostExecute: a save commits and closes the open snapshot and
 * then reloads it, a save with no open snapshot first loads with force-save, and a delete first
 * resolves any pending conflict. The flags mbLoadingGame, mbSavingGame and mbDeleting are shared
 * between these tasks, so a task refuses to start while another one runs. Downloaded save bytes
 * are written to local files, whose paths are handed to native code through FTTJNI. The full Init
 * and then setProfileFilename have to run before any load or save, because both use the save name
 * and file paths they set.
 */
package com.lannotro.ftt;

import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.Random;

/**
 * Registered as both connection listeners on every client it builds, so onConnected,
 * onConnectionFailed and onConnectionSuspended drive the sign-in flow.
 */
public class FTTGooglePlusManager implements
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener
{
  /**
   * Request code for the sign-in resolution intent; OnActivityResult tells it apart from the three
   * Games UI codes below.
   */
  private static final int RC_SIGN_IN = 0;
  private final int REQUEST_ACHIEVEMENTS = 1001;
  private final int REQUEST_LEADERBOARD = 1002;
  private final int REQUEST_ALL_LEADERBOARDS = 1003;
  protected final String TAG = "GooglePlusManager";

  // We need an Activity in order to have access to the application context for resolving errors
  protected FTTMainActivity mActivity = null;
  /**
   * Stays null on Amazon builds or when the builder throws, and every public entry point checks
   * for null first. onConnectionFailed replaces it with a freshly built client when it retries.
   */
  protected GoogleApiClient mGoogleApiClient = null;
  /**
   * Last connection failure, kept so Login can launch its resolution later without waiting for a
   * new failure.
   */
  protected ConnectionResult mConnectionResult = null;
  /**
   * True while the sign-in resolution UI is showing. onConnectionFailed ignores failures in that
   * time, so a second resolution screen is not stacked on the first.
   */
  private boolean m_bIntentInProgress = false;
  /**
   * Set when sign-in was asked for explicitly. It decides whether a failure opens the resolution
   * UI, and whether a success shows the sign-in toast.
   */
  protected boolean m_bSignInClicked = false;

  private String mProfileFilenameDownloadBase;
  private String mProfileFilenameDownloadConflict;
  private String mProfileFilenameUpload;
  private String mCurrentSaveName;
  /**
   * Snapshot opened by the last load or resolve. SaveGame writes into its contents, and DeleteTask
   * deletes by its metadata. It is nulled after a commit or a delete, because the snapshot is
   * closed by then.
   */
  private Snapshot mSnapshot = null;
  /**
   * Non-null while a conflict is pending. In that case it holds the other side against mSnapshot,
   * and DeleteGame resolves it before deleting.
   */
  private Snapshot mConflictSnapshot = null;
  /**
   * Lets the anonymous Runnable in onConnectionFailed register this manager as listener, where
   * "this" would mean the Runnable.
   */
  private FTTGooglePlusManager mThis;
  /**
   * Result of the last open or resolve; its conflict id is what ResolveConflict and ResolveTask
   * resolve against.
   */
  private Snapshots.OpenSnapshotResult mResolveResult = null;
  private boolean mbDeleting = false;
  /**
   * Set when DeleteGame could not run in safe mode; LoadTask.onPostExecute calls DeleteGame again
   * after the next load finishes.
   */
  private boolean mbForceDelete = false;
  /**
   * Counts INTERNAL_ERROR failures since the last successful connect. With the check count<5, at
   * most four delayed retries run before giving up.
   */
  private int miInternalErrorCount = 0;
  private int m_iIconResID;

  private boolean mbDisplayAchievements = false;
  /**
   * A negative value also counts as pending: onConnected passes it to ShowLeaderboards, which then
   * opens the list of all leaderboards.
   */
  private int miDisplayLeaderboards = 0; // if set to a number >= length of the array then it will not display any

  /**
   * Remembers a load asked for by setProfileFilename while signed out; onConnected runs it and
   * clears it.
   */
  private boolean mbLoadGame = false;
  private boolean mbLoadingGame = false;
  private boolean mbSavingGame = false;
  /**
   * Buffer from the last successful LoadScores. It is released before being replaced, and the Get*
   * accessors below read from it.
   */
  protected LeaderboardScoreBuffer mScores;
  /**
   * Leaderboard index of the last LoadScores, or -1 after a failed or empty result. Its initial
   * value is 0, so HaveOrWaitingForScores returns true before any load.
   */
  protected int miLeaderboardForScores;
  protected boolean mbLeaderboardPublic;

  private boolean mbDisconnectedOnStop = false;

  private String[] m_strLeaderboardIDs = null;
  /**
   * Writes mSnapshot's contents to the base file and mConflictSnapshot's contents to the conflict
   * file, so native code can offer both sides of a conflict. A side with zero bytes is not
   * written, and any file already there is left unchanged. Any exception, including a null
   * snapshot, is caught and returns false after clearing mbLoadingGame.
   */
  private boolean WriteConflictingSnapshots()
  {
    try
    {
      File base_file = new File(this.mProfileFilenameDownloadBase);
      SnapshotContents base_contents = this.mSnapshot.getSnapshotContents();
      byte[] base_bytes = base_contents.readFully();
      int iBaseLen = base_bytes.length;
      if(iBaseLen>0)
      {
        try(FileOutputStream fos = new FileOutputStream(base_file))
        {
          if(!base_file.exists())
          {
            base_file.createNewFile();
          }
          fos.write(base_bytes, 0, iBaseLen);
        }
      }

      File conflict_file = new File(this.mProfileFilenameDownloadConflict);
      SnapshotContents conflict_contents = this.mConflictSnapshot.getSnapshotContents();
      byte[] conflict_bytes = conflict_contents.readFully();
      int iConflictLen = conflict_bytes.length;
      if(iConflictLen>0)
      {
        try(FileOutputStream fos = new FileOutputStream(conflict_file))
        {
          if(!conflict_file.exists())
          {
            conflict_file.createNewFile();
          }
          fos.write(conflict_bytes, 0, iConflictLen);
        }
      }
    }
    catch(Exception e)
    {
      Log.d(TAG, "Exception writing file mProfileFilenameDownloadBase or mProfileFilenameDownloadConflict, error = " + e.toString());
      e.printStackTrace();
      mbLoadingGame = false;
      return false;
    }

    return true;
  }
  private void resolveSignInError()
  {
    // With no stored failure, or one without a resolution, nothing is launched and the client
    // stays disconnected.
    if (mConnectionResult!=null)
    {
      if (mConnectionResult.hasResolution())
      {
        // The Thread is never started: runOnUiThread calls its run(), which runs the inner
        // Runnable on the UI thread, as startIntentSenderForResult needs.
        mActivity.runOnUiThread(new Thread(new Runnable()
        {
          public void run()
          {
            try
            {
              m_bIntentInProgress = true;
              mActivity.startIntentSenderForResult(mConnectionResult.getResolution().getIntentSender(), RC_SIGN_IN, null, 0, 0, 0);
            }
            catch (IntentSender.SendIntentException e)
            {
              // If the resolution intent cannot be sent, the flag is cleared and a plain connect
              // is tried, which leads to onConnected or onConnectionFailed.
              m_bIntentInProgress = false;
              mGoogleApiClient.connect();
            }
          }
        }));
      }
    }
  }

  /**
   * Opens the named snapshot in the background and copies its bytes to local files. It then
   * reports to native code, or saves at once when force-save was asked for, which is how SaveGame
   * gets a snapshot to write into.
   */
  private static class LoadTask extends AsyncTask<Void, Void, String>
  {
    /**
     * Weak reference, so a queued task does not keep the manager alive.
     */
    private WeakReference<FTTGooglePlusManager> managerReference;
    private String msDesc;
    private boolean mbForceSave;
    LoadTask(FTTGooglePlusManager manager, String sDesc, boolean bForceSave)
    {
      managerReference = new WeakReference<>(manager);
      msDesc = sDesc;
      mbForceSave = bForceSave;
    }

    protected String doInBackground(Void... params)
    {
      FTTGooglePlusManager manager = managerReference.get();
      try
      {
        // Clears the mark set by onConnected, so an early exit below does not block saves and
        // deletes; it is set again once the load goes ahead.
        manager.mbLoadingGame = false;
        if(manager.mGoogleApiClient==null || !manager.mGoogleApiClient.isConnected())
        {
          return "Load task early exit";
        }
        // A value of 0 from the device manager is treated as no network, so nothing is opened.
        if(FTTDeviceManager.GetInternetConnectivity()==0)
        {
          return "Load task early exit";
        }
        // Refuses to open while a save or delete task holds the snapshot, so these never
        // interleave.
        if(manager.mbSavingGame || manager.mbDeleting)
        {
          return "Load task early exit";
        }
        manager.mbLoadingGame = true;
        // createIfNotFound is true, so a missing save opens as a new empty snapshot; await()
        // blocks this worker thread until the service replies.
        manager.mResolveResult = Games.Snapshots.open(manager.mGoogleApiClient, manager.mCurrentSaveName, true).await();
        manager.mSnapshot = manager.mResolveResult.getSnapshot();
        // Cleared right after the open, since a force save below starts a SaveTask, and SaveTask
        // refuses to start while mbLoadingGame is set.
        manager.mbLoadingGame = false;
        int iSnapshotStatus = manager.mResolveResult.getStatus().getStatusCode();
        // On conflict, mSnapshot stays the base side and the other version is kept as
        // mConflictSnapshot. Native code is told there is a conflict, with no file path, and can
        // then call ResolveConflict.
        if(iSnapshotStatus==GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT)
        {
          manager.mConflictSnapshot = manager.mResolveResult.getConflictingSnapshot();

          Log.d(manager.TAG, "Loaded snapshot but need to resolve conflict");

          boolean success = manager.WriteConflictingSnapshots();
          if(!success)
          {
            return "Load task early exit";
          }

          FTTJNI.haveLoadedGoogleSavedGame(true, null);
          return "Load task finished";
        }
        // Any other failure is only logged; native code gets no callback for it.
        if(iSnapshotStatus!=GamesStatusCodes.STATUS_OK)
        {
          Log.e(manager.TAG, "Error loading snapshot: " + iSnapshotStatus);
          return "Load task finished";
        }

        Log.d(manager.TAG, "Snapshot open was success");
        manager.mConflictSnapshot = null;
        byte[] bytes = null;
        try
        {
          // Delete any residual conflict file
          File file = new File(manager.mProfileFilenameDownloadConflict);
          if(file.exists())
          {
            file.delete();
          }
          file = new File(manager.mProfileFilenameDownloadBase);
          SnapshotContents contents = manager.mSnapshot.getSnapshotContents();
          bytes = contents.readFully();
          int iLen = bytes.length;
          // A non-empty snapshot replaces the base file, whose path is reported; an empty one
          // deletes the base file and reports a null path instead.
          if(iLen>0)
          {
            try(FileOutputStream fos = new FileOutputStream(file))
            {
              if(!file.exists())
              {
                file.createNewFile();
              }
              fos.write(bytes);
            }

            // Force save runs SaveGame from this worker thread, writing the upload file into the
            // snapshot just opened.
            if(mbForceSave)
            {
              Log.d(manager.TAG, "Loaded snapshot, no conflict, force save");
              manager.SaveGame(msDesc);
            }
            else
            {
              Log.d(manager.TAG, "Loaded snapshot, no conflict");
              FTTJNI.haveLoadedGoogleSavedGame(false, manager.mProfileFilenameDownloadBase);
            }
          }
          else
          {
            try
            {
              file.delete();
            }
            catch(Exception e)
            {
              Log.e(manager.TAG, "Exception deleting cloud save file, error = " + e.toString());
            }
            if(mbForceSave)
            {
              Log.d(manager.TAG, "Loaded snapshot without data, force save");
              manager.SaveGame(msDesc);
            }
            else
            {
              Log.d(manager.TAG, "Loaded snapshot without data");
              FTTJNI.haveLoadedGoogleSavedGame(false, null);
            }
          }
        }
        catch(Exception e)
        {
          Log.e(manager.TAG, "Exception writing file mProfileFilenameDownloadBase, error = " + e.toString());
          e.printStackTrace();
          return "Load task error";
        }
      }
      catch(Exception e)
      {
        Log.e(manager.TAG, "Error loading snapshot, error = " + e.toString());
      }
      return "Load task finished";
    }
    @Override
    protected void onPostExecute(String result)
    {
      super.onPostExecute(result);

      // The manager is fetched through the activity, not the weak reference. A delete held back in
      // safe mode is retried here after every load, whatever its result.
      FTTGooglePlusManager manager = (FTTGooglePlusManager) FTTMainActivity.GetGooglePlusManager();
      if(manager!=null && manager.mbForceDelete)
      {
        manager.DeleteGame();
        manager.mbForceDelete = false;
      }
    }
  }
  /**
   * An empty save name makes this a no-op. sDesc and bForceSave only matter when the load goes on
   * to save.
   */
  public void LoadGame(String sDesc, boolean bForceSave)
  {
    if(this.mCurrentSaveName.length()==0)
    {
      return;
    }

    new LoadTask(this, sDesc, bForceSave).execute();
  }

  /**
   * Resolves the pending conflict by keeping either mSnapshot (base) or mConflictSnapshot.
   * doInBackground only sets one follow-up flag, and onPostExecute acts on it on the UI thread.
   */
  private static class ResolveTask extends AsyncTask<Void, Void, String>
  {
    private WeakReference<FTTGooglePlusManager> managerReference;
    private boolean mbBase;
    private boolean mbManualResolve;
    private String msDesc;
    private boolean mbResolveConflict = false;
    private boolean mbDeleteGame = false;
    private boolean mbSaveGame = false;
    private boolean mbLoadGame = false;
    ResolveTask(FTTGooglePlusManager manager, boolean sbBase, boolean sbManualResolve, String sDesc)
    {
      managerReference = new WeakReference<>(manager);
      mbBase = sbBase;
      mbManualResolve = sbManualResolve;
      msDesc = sDesc;
    }

    @Override
    protected String doInBackground(Void... params)
    {
      FTTGooglePlusManager manager = managerReference.get();
      try
      {
        if(mbBase)
        {
          // Both calls use the conflict id from the last open or resolve result, so mResolveResult
          // has to describe a conflict at this point.
          manager.mResolveResult = Games.Snapshots.resolveConflict(manager.mGoogleApiClient, manager.mResolveResult.getConflictId(), manager.mSnapshot).await();
        }
        else
        {
          manager.mResolveResult = Games.Snapshots.resolveConflict(manager.mGoogleApiClient, manager.mResolveResult.getConflictId(), manager.mConflictSnapshot).await();
        }
        // The resolved snapshot replaces mSnapshot, so a following save or delete works on it.
        manager.mSnapshot = manager.mResolveResult.getSnapshot();
        int iSnapshotStatus = manager.mResolveResult.getStatus().getStatusCode();
        // During a delete, success runs DeleteGame again, now with no conflict pending; a further
        // conflict is resolved again the same way.
        if(manager.mbDeleting)
        {
          if(iSnapshotStatus==GamesStatusCodes.STATUS_OK)
          {
            manager.mConflictSnapshot = null;
            mbDeleteGame = true;
          }
          else if(iSnapshotStatus==GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT)
          {
            manager.mConflictSnapshot = manager.mResolveResult.getConflictingSnapshot();
            mbResolveConflict = true;
          }
          else
          {
            // Any other status ends the delete, so loads and saves can run again.
            manager.mbDeleting = false;
          }
        }
        else if(mbManualResolve)
        {
          if(iSnapshotStatus==GamesStatusCodes.STATUS_OK)
          {
            manager.mConflictSnapshot = null;
            mbSaveGame = true;
          }
          else if(iSnapshotStatus==GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT)
          {
            manager.mConflictSnapshot = manager.mResolveResult.getConflictingSnapshot();
            mbResolveConflict = true;
          }
        }
        else
        {
          // Automatic resolve: success reloads the snapshot, which reports the chosen data to
          // native code; a new conflict is written to files and reported as a conflict again.
          if(iSnapshotStatus==GamesStatusCodes.STATUS_OK)
          {
            // Delete residual conflict file
            try
            {
              File conflict_file = new File(manager.mProfileFilenameDownloadConflict);
              if(conflict_file.exists())
              {
                conflict_file.delete();
              }
            }
            catch(Exception e)
            {
              Log.e(manager.TAG, "Exception deleting file mProfileFilenameDownloadConflict, error = " + e.toString());
              e.printStackTrace();
            }

            // Cloud save will now be loaded again with the newest selection
            mbLoadGame = true;
          }
          else if(iSnapshotStatus==GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT)
          {
            manager.mConflictSnapshot = manager.mResolveResult.getConflictingSnapshot();

            manager.WriteConflictingSnapshots();
            FTTJNI.haveLoadedGoogleSavedGame(true, null);
          }
        }
      }
      catch(Exception e)
      {
        Log.e(manager.TAG, "Error in ResolveTask(), error = " + e.toString());
      }
      return "Resolve task finished";
    }
    @Override
    protected void onPostExecute(String result)
    {
      super.onPostExecute(result);

      FTTGooglePlusManager manager = (FTTGooglePlusManager) FTTMainActivity.GetGooglePlusManager();
      // The flags are checked in this order and only one follow-up runs. For example, a resolve
      // that returns a second conflict starts a new ResolveTask with the same bBase and
      // bManualResolve.
      if(mbResolveConflict)
      {
        manager.ResolveConflict(mbBase, mbManualResolve, msDesc);
        mbResolveConflict = false;
      }
      else if(mbDeleteGame)
      {
        manager.DeleteGame();
        mbDeleteGame = false;
      }
      else if(mbSaveGame)
      {
        manager.SaveGame(msDesc);
        mbSaveGame = false;
      }
      else if(mbLoadGame)
      {
        manager.LoadGame(msDesc, false);
        mbLoadGame = false;
      }
    }
  }
  /**
   * Does nothing while disconnected. With no conflict id left on the last result, nothing is
   * resolved in the cloud: the pending state is cleared, and the choice is acted on at once by
   * saving, or by reporting the base or conflict file to native code.
   */
  public void ResolveConflict(boolean bBase, boolean bManualResolve, final String sDesc)
  {
    if(mGoogleApiClient!=null && mGoogleApiClient.isConnected())
    {
      if(mResolveResult.getConflictId()!=null)
      {
        new ResolveTask(this, bBase, bManualResolve, sDesc).execute();
      }
      else
      {
        this.mConflictSnapshot = null;
        mbDeleting = false;
        if(bManualResolve)
        {
          SaveGame(sDesc);
        }
        else if(bBase)
        {
          FTTJNI.haveLoadedGoogleSavedGame(false, this.mProfileFilenameDownloadBase);
        }
        else
        {
          FTTJNI.haveLoadedGoogleSavedGame(false, this.mProfileFilenameDownloadConflict);
        }
      }
    }
  }

  /**
   * Commits the data SaveGame wrote into mSnapshot. On success it reloads, so a snapshot is open
   * again for the next save.
   */
  private static class SaveTask extends AsyncTask<Void, Void, String>
  {
    private WeakReference<FTTGooglePlusManager> managerReference;
    private SnapshotMetadataChange mMetadataChange;
    private String msDesc;
    private Boolean bLoadGame = false;
    SaveTask(FTTGooglePlusManager manager, SnapshotMetadataChange change, String sDesc)
    {
      managerReference = new WeakReference<>(manager);
      mMetadataChange = change;
      msDesc = sDesc;
    }
    @Override
    protected String doInBackground(Void... params)
    {
      FTTGooglePlusManager manager = managerReference.get();
      if(manager==null)
      {
        return "SaveTask early exit";
      }
      try
      {
        // Needs the snapshot SaveGame wrote into, plus metadata; otherwise nothing is committed.
        if(manager.mGoogleApiClient==null || manager.mSnapshot==null || this.mMetadataChange==null)
        {
          return "SaveTask early exit";
        }
        // Refuses to commit while a load or delete task is using the snapshot.
        if(manager.mbLoadingGame || manager.mbDeleting)
        {
          return "SaveTask early exit";
        }
        manager.mbSavingGame = true;
        Snapshots.CommitSnapshotResult snapshotResult = Games.Snapshots.commitAndClose(manager.mGoogleApiClient, manager.mSnapshot, this.mMetadataChange).await();
        // commitAndClose closes the snapshot, so both references are cleared whatever the outcome.
        // The next SaveGame then finds no snapshot and loads first.
        manager.mSnapshot = null;
        manager.mConflictSnapshot = null;
        manager.mbSavingGame = false;
        com.google.android.gms.common.api.Status snapshotStatus = snapshotResult.getStatus();
        // A failed or conflicting commit starts no reload, so mSnapshot stays null until the next
        // load.
        if(snapshotStatus.isSuccess())
        {
          Log.d(manager.TAG, "Wrote snapshot successfully - "+msDesc);
          bLoadGame = true;
        }
        else
        {
          Log.e(manager.TAG, "Error or conflict writing snapshot");
        }
      }
      catch(Exception e)
      {
        Log.e(manager.TAG, "Error in SaveTask(), error = " + e.toString());
      }
      return "Save task finished";
    }
    @Override
    protected void onPostExecute(String result)
    {
      super.onPostExecute(result);
      FTTGooglePlusManager manager = (FTTGooglePlusManager) FTTMainActivity.GetGooglePlusManager();
      if(manager!=null && bLoadGame)
      {
        manager.LoadGame(msDesc, false);
      }
    }
  }
  /**
   * Reads the whole upload file into memory. A missing or unreadable file stops the save. With no
   * open snapshot, the save turns into a load with force-save, whose LoadTask calls this method
   * again once the snapshot is open.
   */
  public void SaveGame(String sDesc)
  {
    if(mGoogleApiClient==null || !mGoogleApiClient.isConnected())
    {
      return;
    }
    File profile_file = new File(mProfileFilenameUpload);
    // The buffer is sized from the file length, so the file should not change between this call
    // and the read below.
    byte[] profile_data = new byte[(int) profile_file.length()];
    // readFully reads the whole buffer or throws, where read may stop short.
    try(DataInputStream profileFileInputStream = new DataInputStream(new FileInputStream(profile_file))) {
      profileFileInputStream.readFully(profile_data);
    } catch (Exception e) {
      Log.e(TAG, "Error reading from saved file for snapshot, stopping now. error: "+e.toString());
      e.printStackTrace();
      return;
    }
    if(mSnapshot==null)
    {
      Log.d(TAG, "Snapshot not open so cannot save");
      LoadGame(sDesc, true);
      return;
    }
    SnapshotContents contents = mSnapshot.getSnapshotContents();
    if(contents==null)
    {
      return;
    }
    // The bytes are written into the open snapshot on the calling thread; SaveTask only commits
    // them.
    contents.writeBytes(profile_data);

    SnapshotMetadataChange metadataChange;
    // A cover image is set from m_iIconResID only while the snapshot has none, so later saves
    // change just the description.
    if(mSnapshot.getMetadata().getCoverImageUri()==null)
    {
      Resources res = this.mActivity.getResources();
      Bitmap bmSaveImage = BitmapFactory.decodeResource(res, this.m_iIconResID);
      metadataChange = new SnapshotMetadataChange.Builder()
          .setCoverImage(bmSaveImage)
          .setDescription(sDesc)
          .build();
    }
    else
    {
      metadataChange = new SnapshotMetadataChange.Builder()
          .setDescription(sDesc)
          .build();
    }
    new SaveTask(this, metadataChange, sDesc).execute();
  }

  /**
   * Deletes the cloud snapshot behind mSnapshot and then reloads. Because the open creates a
   * missing snapshot, the reload leaves an empty save open.
   */
  private static class DeleteTask extends AsyncTask<Void, Void, String>
  {
    private WeakReference<FTTGooglePlusManager> managerReference;
    private Boolean mbLoadGame = false;
    DeleteTask(FTTGooglePlusManager manager)
    {
      managerReference = new WeakReference<>(manager);
    }

    @Override
    protected String doInBackground(Void... params)
    {
      FTTGooglePlusManager manager = managerReference.get();
      try
      {
        // Refuses to start while a load or save task is running; the delete is then dropped, not
        // queued.
        if(manager.mbLoadingGame || manager.mbSavingGame)
        {
          return "Delete task early exit";
        }
        manager.mbDeleting = true;
        // Needs a non-null mSnapshot, which DeleteGame checks before starting this task.
        Snapshots.DeleteSnapshotResult deletionResult = Games.Snapshots.delete(manager.mGoogleApiClient, manager.mSnapshot.getMetadata()).await();
        if(deletionResult.getStatus().isSuccess())
        {
          Log.d(manager.TAG, "Deleted base Snapshot");
          FTTDeviceManager.SendToastMessage("Deleted base Snapshot", Toast.LENGTH_LONG);
        }
        else
        {
          Log.d(manager.TAG, "Failed to delete base Snapshot");
          FTTDeviceManager.SendToastMessage("Failed to delete base Snapshot", Toast.LENGTH_LONG);
        }
        // The snapshot is dropped and the delete ended whether or not the delete succeeded; either
        // way the reload below runs.
        manager.mSnapshot = null;
        manager.mbDeleting = false;
        mbLoadGame = true;
      }
      catch(Exception e)
      {
        Log.e(manager.TAG, "Error in DeleteTask(), error = "+e.toString());
      }
      return "Delete task finished";
    }
    @Override
    protected void onPostExecute(String result)
    {
      super.onPostExecute(result);

      if(mbLoadGame)
      {
        FTTGooglePlusManager manager = (FTTGooglePlusManager) FTTMainActivity.GetGooglePlusManager();
        if(manager!=null)
        {
          manager.LoadGame(null, false);
        }
      }
    }

  }
  /**
   * A pending conflict must be resolved first. mbDeleting makes ResolveTask call DeleteGame again
   * once it is resolved. While disconnected nothing can be resolved, so the delete is skipped as
   * below. Local base and conflict files are removed before any cloud delete is attempted.
   */
  public void DeleteGame()
  {
    // When disconnected, a pending conflict is not resolved: the code goes on below, removes the
    // local files and skips the cloud delete.
    if(this.mConflictSnapshot!=null && mGoogleApiClient!=null && mGoogleApiClient.isConnected())
    {
      this.mbDeleting = true;
      this.ResolveConflict(true, false, "");
      return;
    }
    // Delete any residual files
    try
    {
      File base_file = new File(this.mProfileFilenameDownloadBase);
      if(base_file.exists())
      {
        base_file.delete();
      }
    }
    catch(Exception e)
    {
      Log.e(this.TAG, "Exception deleting file mProfileFilenameDownloadBase, error = " + e.toString());
      e.printStackTrace();
    }
    try
    {
      File conflict_file = new File(this.mProfileFilenameDownloadConflict);
      if(conflict_file.exists())
      {
        conflict_file.delete();
      }
    }
    catch(Exception e)
    {
      Log.e(this.TAG, "Exception deleting file mProfileFilenameDownloadConflict, error = " + e.toString());
      e.printStackTrace();
    }

    // The cloud delete needs a connected client and no load or save in progress.
    boolean bDoDelete = true;
    if(mGoogleApiClient!=null)
    {
      if(mGoogleApiClient.isConnected())
      {
        if(mbLoadingGame || mbSavingGame)
        {
          bDoDelete = false;
        }
      }
      else
      {
        bDoDelete = false;
      }
    }
    else
    {
      bDoDelete = false;
    }
    if(!bDoDelete)
    {
      this.mbDeleting = false;
      // In safe mode, the skipped delete is remembered and retried after the next load finishes.
      if(FTTMainActivity.ms_bEnterSafeMode)
      {
        this.mbForceDelete = true;
      }
      return;
    }
    // With no snapshot open there is nothing to delete in the cloud, so a load is started, which
    // opens or creates the snapshot.
    if(this.mSnapshot!=null)
    {
      new DeleteTask(this).execute();
    }
    else
    {
      this.mbDeleting = false;
      LoadGame(null, false);
    }

  }

  /**
   * Ignored while signed out; the unlock is not queued for later.
   */
  public void UnlockAchievement(String strAchievementID)
  {
    if(mGoogleApiClient==null)
    {
      return;
    }
    if(!mGoogleApiClient.isConnected())
    {
      return;
    }
    Games.Achievements.unlock(mGoogleApiClient, strAchievementID);
  }
  /**
   * i indexes the leaderboard IDs given to Init and must be in range. Scores sent while signed out
   * are dropped.
   */
  public void SubmitScore(int i, int iScore)
  {
    if(mGoogleApiClient==null)
    {
      return;
    }
    if(!mGoogleApiClient.isConnected())
    {
      return;
    }
    if(m_strLeaderboardIDs==null)
    {
      // Leaderboards not set on app init
      return;
    }
    Games.Leaderboards.submitScore(mGoogleApiClient, m_strLeaderboardIDs[i], iScore);
  }
  /**
   * Returns true only if the UI was opened now. Otherwise the request is remembered and a sign-in
   * starts, and onConnected opens the UI if that sign-in succeeds.
   */
  public boolean ShowAchievements()
  {
    if(mGoogleApiClient!=null && mGoogleApiClient.isConnected())
    {
      mActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), REQUEST_ACHIEVEMENTS);
      return true;
    }
    else
    {
      mbDisplayAchievements = true;
      this.Login();
    }

    return false;
  }
  /**
   * A negative index opens the list of all leaderboards. Without leaderboard IDs nothing is shown
   * or remembered.
   */
  public boolean ShowLeaderboards(int iLeaderboardIndex)
  {
    if(m_strLeaderboardIDs==null)
    {
      return false;
    }
    if(mGoogleApiClient!=null && mGoogleApiClient.isConnected())
    {
      if(iLeaderboardIndex>=0)
      {
        mActivity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, m_strLeaderboardIDs[iLeaderboardIndex]), REQUEST_LEADERBOARD);
      }
      else
      {
        mActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient), REQUEST_ALL_LEADERBOARDS);
      }
      return true;
    }
    else
    {
      this.miDisplayLeaderboards = iLeaderboardIndex;
      this.Login();
    }
    return false;
  }

  /**
   * Only stores the activity; no client is built, so the Google features stay inactive until the
   * full Init runs.
   */
  public void Init(FTTMainActivity activity)
  {
    this.mActivity = activity;
  }
  public boolean LoggedIn()
  {
    if(this.mGoogleApiClient!=null)
    {
      return this.mGoogleApiClient.isConnected();
    }
    return false;
  }
  public boolean LoggingIn()
  {
    if(this.mGoogleApiClient!=null)
    {
      return this.mGoogleApiClient.isConnecting();
    }
    return false;
  }
  /**
   * Marks the sign-in as asked for, so a failure opens the resolution UI. A stored failure that
   * has a resolution is resolved at once, without another connect attempt.
   */
  public void Login()
  {
    if(mGoogleApiClient==null)
    {
      return;
    }
    if(mGoogleApiClient.isConnecting())
    {
      // Already connecting
      m_bSignInClicked = true;
    }
    else if(!mGoogleApiClient.isConnected())
    {
      m_bSignInClicked = true;
      if(mConnectionResult!=null)
      {
        if(mConnectionResult.hasResolution())
        {
          this.resolveSignInError();
        }
        else
        {
          mGoogleApiClient.connect();
        }
      }
      else // mConnectionResult==null
      {
        mGoogleApiClient.connect();
      }
    }
  }
  public void Logout()
  {
    if(mGoogleApiClient==null)
    {
      return;
    }
    if(mGoogleApiClient.isConnected())
    {
      mGoogleApiClient.disconnect();
    }
  }
  /**
   * A cancelled sign-in clears m_bSignInClicked, so the next failure does not reopen the sign-in
   * UI; either way a connect is tried again. If a Games UI reports RESULT_RECONNECT_REQUIRED, the
   * client disconnects and native code is told.
   */
  public void OnActivityResult(int requestCode, int resultCode, Intent data)
  {
    if(requestCode==RC_SIGN_IN)
    {
      if(resultCode!=mActivity.RESULT_OK)
      {
        m_bSignInClicked = false;
      }
      m_bIntentInProgress = false;
      if(mGoogleApiClient!=null && !mGoogleApiClient.isConnecting())
      {
        mGoogleApiClient.connect();
      }
    }
    else if(requestCode==REQUEST_ACHIEVEMENTS || requestCode==REQUEST_LEADERBOARD || requestCode==REQUEST_ALL_LEADERBOARDS)
    {
      if(mGoogleApiClient!=null && mGoogleApiClient.isConnected()  )
      {
        if(resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
        {
          mGoogleApiClient.disconnect();
          FTTJNI.areConnectedToGoogle(false);
        }
      }
    }
  }
  /**
   * On Amazon builds the client stays null, which makes every Google call in this class a no-op.
   * Setting miDisplayLeaderboards to the array length means no leaderboard display is pending.
   */
  protected void Init(FTTMainActivity mainActivity, String[] strArrayOfLeaderboardIDs, String sSaveName, int iIconResID)
  {
    mActivity = mainActivity;
    mThis = this;
    this.miInternalErrorCount = 0;
    if(FTTMainActivity.GetIsAmazon())
    {
      this.mGoogleApiClient = null;
    }
    else
    {
      this.m_iIconResID = iIconResID;
      this.mCurrentSaveName = sSaveName;
      if(strArrayOfLeaderboardIDs!=null)
      {
        m_strLeaderboardIDs = strArrayOfLeaderboardIDs;
        miDisplayLeaderboards = m_strLeaderboardIDs.length;
      }
      else
      {
        m_strLeaderboardIDs = null;
      }
      try
      {
        // Building does not connect. Connections are started by Login, sign-in results,
        // suspension, failure retries and onStart after onStop.
        mGoogleApiClient = new GoogleApiClient.Builder(mainActivity)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(Games.API)
            .addScope(Games.SCOPE_GAMES_LITE)
            .addApi(Drive.API)
            .addScope(Drive.SCOPE_APPFOLDER) // required for App Folder
            .build();
      }
      catch(Exception e)
      {
        Log.d(TAG, "Exception from GoogleApiClient.Builder, error = " + e.toString());
        e.printStackTrace();
        this.mGoogleApiClient = null;
      }
    }
  }
  /**
   * Stores the three file paths and loads at once when signed in; otherwise the load is deferred
   * until onConnected.
   */
  public void setProfileFilename(String sFilenameDownloadBase, String sFilenameDownloadConflict, String sFilenameUpload)
  {
    Log.d(TAG, "setProfileFilename sFilenameDownloadBase = " + sFilenameDownloadBase);
    Log.d(TAG, "setProfileFilename sFilenameDownloadConflict = " + sFilenameDownloadConflict);
    Log.d(TAG, "setProfileFilename sFilenameUpload = " + sFilenameUpload);
    this.mProfileFilenameDownloadBase = sFilenameDownloadBase;
    this.mProfileFilenameDownloadConflict = sFilenameDownloadConflict;
    this.mProfileFilenameUpload = sFilenameUpload;
    if(this.LoggedIn())
    {
      this.LoadGame(null, false);
    }
    else
    {
      this.mbLoadGame = true;
    }
  }
  /**
   * The index and public flag are recorded before the connection checks, so HaveOrWaitingForScores
   * reports true even when no request is sent. The result arrives later through the callback on
   * mScores.
   */
  public void LoadScores(int i, boolean bPublic, int iNumResults)
  {
    // The earlier buffer is released, as is every result that is not kept below.
    if(mScores!=null)
    {
      mScores.release();
    }
    mScores = null;
    miLeaderboardForScores = i;
    mbLeaderboardPublic = bPublic;
    if(mGoogleApiClient==null)
    {
      return;
    }
    if(!mGoogleApiClient.isConnected())
    {
      return;
    }
    if(m_strLeaderboardIDs==null)
    {
      // Leaderboards not set on app init
      return;
    }
    if(bPublic)
    {
      // Loads all-time public scores centred on the player, bypassing cached data. The buffer is
      // kept only when the status is OK and it is non-empty; otherwise it is released and the
      // index set to -1.
      Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient, m_strLeaderboardIDs[i], LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC, iNumResults, true).setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>()
      {
        @Override
        public void onResult(Leaderboards.LoadScoresResult loadScoresResult)
        {
          LeaderboardScoreBuffer scores = loadScoresResult.getScores();
          if(loadScoresResult.getStatus().getStatusCode()==GamesStatusCodes.STATUS_OK && scores.getCount()>0)
          {
            mScores = scores;
          }
          else
          {
            if(scores!=null)
            {
              scores.release();
            }
            miLeaderboardForScores = -1;
            mScores = null;
          }
        }
      });
    }
    else
    {
      // Same as above, but for the social collection.
      Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient, m_strLeaderboardIDs[i], LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, iNumResults, true).setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>()
      {
        @Override
        public void onResult(Leaderboards.LoadScoresResult loadScoresResult)
        {
          LeaderboardScoreBuffer scores = loadScoresResult.getScores();
          if(loadScoresResult.getStatus().getStatusCode()==GamesStatusCodes.STATUS_OK && scores.getCount()>0)
          {
            mScores = scores;
          }
          else
          {
            if(scores!=null)
            {
              scores.release();
            }
            miLeaderboardForScores = -1;
            mScores = null;
          }
        }
      });
    }
  }
  /**
   * True from a LoadScores call until a failed or empty result sets the index to -1.
   */
  public boolean HaveOrWaitingForScores()
  {
    return miLeaderboardForScores>=0;
  }
  public String GetOurID()
  {
    String sID = null;
    if(mGoogleApiClient!=null)
    {
      if(mGoogleApiClient.isConnected())
      {
        Player player = Games.Players.getCurrentPlayer(mGoogleApiClient);
        if(player!=null)
        {
          sID = player.getPlayerId();
        }
      }
    }
    return sID;
  }
  public String GetGamerID()
  {
    String sID = null;
    if(mGoogleApiClient!=null)
    {
      if(mGoogleApiClient.isConnected())
      {
        Player player = Games.Players.getCurrentPlayer(mGoogleApiClient);
        if(player!=null)
        {
          sID = player.getDisplayName();
        }
      }
    }
    return sID;
  }
  /**
   * The accessors return null while no buffer is held or when i is not below the buffer's count.
   */
  public String GetScorePlayerID(int i)
  {
    if(mScores!=null)
    {
      if(mScores.getCount()>i)
      {
        return mScores.get(i).getScoreHolder().getPlayerId();
      }
    }
    return null;
  }
  public String GetScoresRank(int i)
  {
    if(mScores!=null)
    {
      if(mScores.getCount()>i)
      {
        return mScores.get(i).getDisplayRank();
      }
    }
    return null;
  }
  public String GetScoresName(int i, int iMaxChars)
  {
    String sName = null;
    if(mScores!=null)
    {
      if(mScores.getCount()>i)
      {
        sName = mScores.get(i).getScoreHolderDisplayName();
        // For example, "abcdefgh" with iMaxChars 4 becomes "abcd".
        if(sName.length()>iMaxChars)
        {
          sName = sName.substring(0, iMaxChars);
        }
      }
    }
    return sName;
  }
  public String GetScoresValue(int i)
  {
    if(mScores!=null)
    {
      if(mScores.getCount()>i)
      {
        return mScores.get(i).getDisplayScore();
      }
    }
    return null;
  }
  public void RequestStoragePermission()
  {
    // Request code 2 identifies this storage permission request when its result comes back.
    int ACCESS_STORAGE = 2;
    FTTMainActivity.RequestStoragePermission(ACCESS_STORAGE);
  }
  // region Connection Callbacks
  @Override
  public void onConnected(Bundle connectionHint)
  {
    Log.d(this.TAG, "Connected to Google Play Services");
    // Set before anything else, so saves and deletes started during this callback are refused
    // until LoadTask clears it. It is cleared below when no load is pending.
    mbLoadingGame = true;
    this.miInternalErrorCount = 0;
    FTTJNI.areConnectedToGoogle(true);
    // Achievements take precedence: if both displays are pending, leaderboards stay pending until
    // the next successful connect.
    if(mbDisplayAchievements)
    {
      this.ShowAchievements();
      mbDisplayAchievements = false;
    }
    else if(m_strLeaderboardIDs!=null && miDisplayLeaderboards<m_strLeaderboardIDs.length)
    {
      this.ShowLeaderboards(miDisplayLeaderboards);
      miDisplayLeaderboards = m_strLeaderboardIDs.length;
    }
    if(mbLoadGame)
    {
      mbLoadGame = false;
      this.LoadGame(null, false);
    }
    else
    {
      mbLoadingGame = false;
    }

    if(m_bSignInClicked)
    {
      FTTDeviceManager.SendToastMessage("Google Sign-in Complete", Toast.LENGTH_LONG);
      m_bSignInClicked = false;
    }
  }
  @Override
  public void onConnectionFailed(ConnectionResult result)
  {
    Log.d(TAG, "Failed to connect to Google Plus: "+result);
    boolean bDisplayedSignInUI = true;
    // While the sign-in UI is showing, failures are ignored and pending display requests are
    // dropped.
    if(!m_bIntentInProgress)
    {
      mConnectionResult = result;
      if(mConnectionResult.getErrorCode()== ConnectionResult.INTERNAL_ERROR)
      {
        this.miInternalErrorCount++;
        if(this.miInternalErrorCount<5)
        {
          Thread thread = new Thread("Login Thread")
          {
            public void run()
            {
              try
              {
                Random random = new Random();
                long time = random.nextInt(1001);
                // The delay is 2^count seconds plus up to one random second. For example, count 1
                // waits 2000 to 3000 ms and count 4 waits 16000 to 17000 ms. After that, count 5
                // stops retrying.
                time += (1<<miInternalErrorCount)*1000; // increase the delay exponentially
                Thread.sleep(time);
              }
              catch(InterruptedException e)
              {
                Log.e(TAG, "Sleep error: " + e.toString());
              }
              mActivity.runOnUiThread(new Thread(new Runnable()
              {
                public void run()
                {
                  // The retry builds a new client on the UI thread, replacing the failed one, and
                  // then calls Login to connect it.
                  mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                      .addConnectionCallbacks(mThis)
                      .addOnConnectionFailedListener(mThis)
                      .addApi(Games.API)
                      .addScope(Games.SCOPE_GAMES_LITE)
                      .addApi(Drive.API)
                      .addScope(Drive.SCOPE_APPFOLDER) // required for App Folder
                      .build();
                  Login();
                }
              }));
            }
          };
          thread.start();
        }
      }

      // The resolution UI opens only for a sign-in that was asked for; background failures stay
      // silent.
      if(m_bSignInClicked)
      {
        this.resolveSignInError();
      }
      else
      {
        bDisplayedSignInUI = false;
      }
    }
    else
    {
      bDisplayedSignInUI = false;
    }
    // When no sign-in UI was opened, pending achievement and leaderboard displays are cancelled,
    // so a later connect does not pop them up.
    if(!bDisplayedSignInUI)
    {
      mbDisplayAchievements = false;
      if(m_strLeaderboardIDs!=null)
      {
        miDisplayLeaderboards = m_strLeaderboardIDs.length;
      }
    }
  }
  @Override
  public void onConnectionSuspended(int cause)
  {
    // Reconnects straight away after a suspension.
    if(mGoogleApiClient!=null)
    {
      mGoogleApiClient.connect();
    }
  }
  // endregion
  // region OnLifecycleFunctions

  public void onStart()
  {
    if(!FTTMainActivity.GetIsAmazon())
    {
      // Reconnects only if onStop disconnected the client, so a user who signed out stays signed
      // out.
      if(mGoogleApiClient!=null && mbDisconnectedOnStop)
      {
        this.mGoogleApiClient.connect();
        mbDisconnectedOnStop = false;
      }
    }
  }
  public void onStop()
  {
    // Only a connected client is disconnected and flagged, so onStart restores exactly that state.
    if(mGoogleApiClient!=null && mGoogleApiClient.isConnected())
    {
      mGoogleApiClient.disconnect();
      mbDisconnectedOnStop = true;
    }
  }
  // endregion
}
