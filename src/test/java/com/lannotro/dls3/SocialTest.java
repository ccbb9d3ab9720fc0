/*
 * Exercises the game's social layer under Robolectric: Facebook login, friends, friend scores,
 * posting and app-event logging, then Play Games sign-in, leaderboards and saved games, including
 * conflicts and deletes. Each test starts the game through GameHost and fetches a manager from
 * FTTMainActivity. It then waits with GameHost.await until GameHost.engineWasTold finds a given
 * call text, because results arrive through posted callbacks, not return values. The asserted
 * strings are matched exactly, so a change in the engine message format breaks these tests.
 */
package com.lannotro.dls3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.games.Games;
import com.lannotro.ftt.FTTAnalyticsManager;
import com.lannotro.ftt.FTTFacebookManager;
import com.lannotro.ftt.FTTMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SocialTest
{
	/**
	 * Shared setup that returns the Facebook manager once the connection has been reported; the
	 * prefix match accepts any argument, so each test checks the outcome itself.
	 */
	static FTTFacebookManager loggedIn()
	{
		GameHost.start();
		FTTFacebookManager facebook = (FTTFacebookManager) FTTMainActivity.GetFacebookManager();
		facebook.Login();
		GameHost.await(() -> GameHost.engineWasTold("areConnectedToFacebook("));
		return facebook;
	}

	@Test
	public void facebookLoginLoadsFriendsAndPictureThenLogsOut()
	{
		FTTFacebookManager facebook = loggedIn();
		// No separate await comes before this, so friends must already have loaded by the time the
		// connection was reported.
		assertTrue(GameHost.engineWasTold("getFriendsComplete(2)"));
		assertEquals(2, facebook.GetNumberOfFriends());
		assertEquals("Alexandra", facebook.GetFriendFirstName(0));
		assertEquals("https://graph.example/1000/picture.png", facebook.GetOurPictureURL());
		assertEquals("Local Player", facebook.GetFacebookName());

		// Logout must clear the cached friends as well as the session: the count drops from 2 to
		// 0.
		facebook.Logout();
		assertFalse(facebook.LoggedIn());
		assertEquals(0, facebook.GetNumberOfFriends());
	}

	@Test
	public void friendScoresComeBackSortedWithNamesAndOurScoreWaitsForPublishPermission()
	{
		FTTFacebookManager facebook = loggedIn();
		facebook.ReadFriendScores();
		// The number in the awaited call is the entry count.
		GameHost.await(() -> GameHost.engineWasTold("haveReceivedFacebookFriendScores(2)"));
		// Entries are ordered by ascending value (150, then 300), while positions rank from the
		// top, so the 300 entry is position 1.
		assertEquals("1002", facebook.GetScoresID(0));
		assertEquals(150, facebook.GetScoresValue(0));
		assertEquals(300, facebook.GetScoresValue(1));
		assertEquals(1, facebook.GetScoresPosition(1));
		assertEquals("Alex", facebook.GetScoresName(1, 4));

		// Our own score adds a third entry: at 500 it comes last in the list yet ranks position 1.
		facebook.UpdateScore(500);
		GameHost.await(() -> GameHost.engineWasTold("haveReceivedFacebookFriendScores(3)"));
		assertEquals("Local Player", facebook.GetScoresName(2, 4));
		assertEquals(500, facebook.GetScoresValue(2));
		assertEquals(1, facebook.GetScoresPosition(2));
	}

	@Test
	public void shareAndAppEvents()
	{
		FTTFacebookManager facebook = loggedIn();
		facebook.Post("https://example.com", "/team.png", "My team");
		// Post is not awaited; idle runs the pending work, after which the success call must
		// already have been sent.
		GameHost.idle();
		assertTrue(GameHost.engineWasTold("facebookPostSucceeded()"));

		((FTTAnalyticsManager) FTTMainActivity.GetAnalyticsManager()).LogFacebookPredefinedEvent(1, "", 5, "", "");
		// Event 1 with value 5 must log as level-achieved with the level as a double, 5.0; only
		// the first AppEvents entry is checked.
		assertEquals("fb_mobile_level_achieved {fb_level=5.0;}", ShadowLog.getLogsForTag("AppEvents").get(0).msg);
	}

	static String read(File file) throws Exception
	{
		// Reads a whole save file as UTF-8 so saves can be compared as text.
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void playGamesSignInScoresAndCloudSave() throws Exception
	{
		MainActivity a = GameHost.start().get();
		GooglePlusManager games = (GooglePlusManager) FTTMainActivity.GetGooglePlusManager();
		File base = new File(a.getFilesDir(), "base.dat");
		File conflict = new File(a.getFilesDir(), "conflict.dat");
		File upload = new File(a.getFilesDir(), "upload.dat");
		// The assertions below show the roles: base receives the loaded save, conflict holds the
		// other version, and SaveGame uploads from upload.
		games.setProfileFilename(base.getPath(), conflict.getPath(), upload.getPath());
		games.Login();
		// With no cloud save yet, sign-in reports no conflict and the text "null" as the path.
		GameHost.await(() -> GameHost.engineWasTold("haveLoadedGoogleSavedGame(false, \"null\")"));
		assertTrue(GameHost.engineWasTold("areConnectedToGoogle(true)"));

		games.SubmitScore(0, 1234);
		games.LoadScores(0, true, 5);
		// Scores come back as strings, so this polls until the first one reads "1234".
		GameHost.await(() -> "1234".equals(games.GetScoresValue(0)));
		assertEquals("Local Player", games.GetScoresName(0, 20));

		Files.write(upload.toPath(), "profile-v1".getBytes("UTF-8"));
		games.SaveGame("First save");
		GameHost.await(() -> GameHost.engineWasTold("haveLoadedGoogleSavedGame(false, \"" + base.getPath() + "\")"));
		assertEquals("profile-v1", read(base));

		// Clearing the engine log keeps the earlier haveLoadedGoogleSavedGame calls from
		// satisfying the next await.
		ShadowLog.clear();
		// Another device saved meanwhile.
		Map<String, byte[]> otherDevice = ReflectionHelpers.getField(Games.Snapshots, "mConflicts");
		// A save under the game's save name in the private Snapshots conflict map makes the next
		// load report a conflict.
		otherDevice.put(a.getString(R.string.google_save_name), "profile-v2".getBytes("UTF-8"));
		games.LoadGame(null, false);
		GameHost.await(() -> GameHost.engineWasTold("haveLoadedGoogleSavedGame(true, \"null\")"));
		assertEquals("profile-v2", read(conflict));
		// Resolving this way keeps the other device's version: base becomes profile-v2 and
		// conflict.dat is removed.
		games.ResolveConflict(false, false, "");
		GameHost.await(() -> GameHost.engineWasTold("haveLoadedGoogleSavedGame(false, \"" + base.getPath() + "\")"));
		assertEquals("profile-v2", read(base));
		assertFalse(conflict.exists());

		ShadowLog.clear();
		games.DeleteGame();
		GameHost.await(() -> GameHost.engineWasTold("haveLoadedGoogleSavedGame(false, \"null\")"));
		assertFalse(base.exists());
	}

	@Test
	public void playGamesDeleteThatCannotFinishLeavesLoadsWorking() throws Exception
	{
		ActivityController<MainActivity> controller = GameHost.start();
		MainActivity a = controller.get();
		GooglePlusManager games = (GooglePlusManager) FTTMainActivity.GetGooglePlusManager();
		games.setProfileFilename(new File(a.getFilesDir(), "base.dat").getPath(), new File(a.getFilesDir(), "conflict.dat").getPath(), new File(a.getFilesDir(), "upload.dat").getPath());
		games.Login();
		GameHost.await(() -> GameHost.engineWasTold("areConnectedToGoogle(true)"));
		Map<String, byte[]> otherDevice = ReflectionHelpers.getField(Games.Snapshots, "mConflicts");
		otherDevice.put(a.getString(R.string.google_save_name), "profile-v2".getBytes("UTF-8"));
		games.LoadGame(null, false);
		GameHost.await(() -> GameHost.engineWasTold("haveLoadedGoogleSavedGame(true, \"null\")"));

		// Signed out in the background, then back: the conflict is still there to choose from.
		controller.pause().stop();
		// A delete while stopped must not discard the pending conflict; after resuming, the next
		// load must still report it.
		games.DeleteGame();
		controller.restart().start().resume();
		GameHost.idle();
		ShadowLog.clear();
		games.LoadGame(null, false);
		GameHost.await(() -> GameHost.engineWasTold("haveLoadedGoogleSavedGame(true, \"null\")"));

		// The other device resolved it first, so resolving before the delete fails.
		otherDevice.clear();
		// Once the conflict map is emptied, this delete cannot finish, yet the next load must
		// still complete without a conflict; the prefix match accepts any path.
		games.DeleteGame();
		GameHost.idle();
		ShadowLog.clear();
		games.LoadGame(null, false);
		GameHost.await(() -> GameHost.engineWasTold("haveLoadedGoogleSavedGame(false, "));
	}
}
