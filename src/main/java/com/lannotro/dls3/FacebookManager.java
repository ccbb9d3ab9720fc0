package com.lannotro.dls3;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.lannotro.ftt.FTTFacebookManager;

import java.security.MessageDigest;

/**
 * This game's Facebook setup: the app id from resources and the key hash Facebook checks.
 */
public class FacebookManager extends FTTFacebookManager
{
	private final Activity mMainActivity;

	public FacebookManager(Activity activity)
	{
		mMainActivity = activity;
	}

	@Override
	public void Setup()
	{
		Init(mMainActivity, R.string.facebook_app_id);
	}

	/**
	 * The app signature's SHA hash in Base64, or "" when it can't be read.
	 */
	@Override
	public String GetKeyHash()
	{
		try
		{
			PackageInfo info = mMainActivity.getPackageManager().getPackageInfo(mMainActivity.getPackageName(), PackageManager.GET_SIGNATURES);
			if (info.signatures != null && info.signatures.length > 0)
			{
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(info.signatures[0].toByteArray());
				return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}
}
