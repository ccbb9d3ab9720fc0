package com.lannotro.dls3;

import com.lannotro.ftt.FTTGooglePlusManager;
import com.lannotro.ftt.FTTMainActivity;

/**
 * This game's Play Games setup: leaderboards, cloud save name and save icon from resources.
 */
public class GooglePlusManager extends FTTGooglePlusManager
{
	@Override
	public void Init(FTTMainActivity activity)
	{
		Init(activity, activity.getResources().getStringArray(R.array.google_leaderboard_ids), activity.getString(R.string.google_save_name), R.mipmap.ic_launcher);
	}
}
