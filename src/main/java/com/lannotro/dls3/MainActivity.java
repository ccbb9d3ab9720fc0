package com.lannotro.dls3;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lannotro.ftt.FTTAWSKinesisFirehose;
import com.lannotro.ftt.FTTAnalyticsManager;
import com.lannotro.ftt.FTTBannerAdsManager;
import com.lannotro.ftt.FTTChartboostManager;
import com.lannotro.ftt.FTTGLRender;
import com.lannotro.ftt.FTTJNI;
import com.lannotro.ftt.FTTMainActivity;

/**
 * The launcher: loads the engine, creates the managers the engine asks for and picks the surface.
 */
public class MainActivity extends FTTMainActivity
{
	public static void LoadLibrary()
	{
		System.loadLibrary("engine");
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		LoadLibrary();
		SetLandscape(true);
		super.onCreate(savedInstanceState);

		// The boot guard has put the game into safe mode: the safe-mode screen (in a process of
		// its own, since this activity's onDestroy kills the process) takes over.
		if (ms_bEnterSafeMode)
		{
			startActivity(new Intent(this, SafeModeActivity.class));
			finish();
			return;
		}

		FrameLayout frameLayout = new FrameLayout(this);
		FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(frameLayout, frameLayoutParams);

		mPushNotification = new PushNotifications();
		mPushNotification.Initialise(this, NotificationReceiver.class);

		mNativeDialog = new NativeDialog();

		GooglePlusManager googlePlus = new GooglePlusManager();
		googlePlus.Init(this);
		mGooglePlus = googlePlus;

		mFacebookManager = new FacebookManager(this);
		mFacebookManager.Setup();

		mFBAudienceManager = new FBAudienceManager();
		mFBAudienceManager.Initialise(this);

		mBannerAdsManager = new FTTBannerAdsManager(this);

		// The firehose keeps its records in this activity's cache folder.
		mAnalyticsManager = new FTTAnalyticsManager()
		{
			{
				mActivity = MainActivity.this;
				mAWSKinesisFirehose = new FTTAWSKinesisFirehose()
				{
					{
						mActivity = MainActivity.this;
					}
				};
			}
		};
		mAnalyticsManager.onCreate();

		mAdSupport = new AdSupport();
		mAdSupport.OnCreate(this);

		mGLRender = new FTTGLRender();

		FTTChartboostManager.OnCreate(this, getString(R.string.chartboost_app_id), getString(R.string.chartboost_app_signature));

		Init(getPackageName());

		if (InitGraphicsAPI(frameLayout, frameLayoutParams, true))
		{
			mVkSurfaceView = new VkSurfaceView(this);
			frameLayout.addView(mVkSurfaceView, 0, frameLayoutParams);
		}

		// Opened from a local notification: the engine hears its id; these have no buttons.
		Intent intent = getIntent();
		if (intent != null && intent.getBooleanExtra("fromNotification", false))
		{
			FTTJNI.NotificationAppLaunchedCB(String.valueOf(intent.getIntExtra("id", 0)), "", "");
		}
	}
}
