package com.lannotro.ftt;

import android.app.Application;

/**
 * The application object: owns the Adjust attribution tracker for the whole process.
 */
public class FTTGlobalApplication extends Application
{
    private static FTTAdjustTracker mAdjustTracker = null;

    @Override
    public void onCreate()
    {
        super.onCreate();

        mAdjustTracker = new FTTAdjustTracker( this );
    }

    public static Object GetAdjustTracker()
    {
        return mAdjustTracker;
    }
}
