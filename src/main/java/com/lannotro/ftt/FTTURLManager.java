package com.lannotro.ftt;

/**
 * Holds the activity that web links are opened from; FTTMainActivity.Init sets it.
 */
public class FTTURLManager
{
    public static FTTMainActivity mActivity;
}
