package com.lannotro.ftt;

/**
 * Holds the activity that emails are sent from; FTTMainActivity.Init sets it.
 */
public class FTTEmailManager
{
    public static FTTMainActivity mActivity;
}
