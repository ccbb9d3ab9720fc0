package com.lannotro.ftt;

import android.app.Activity;
import android.os.Build;

import java.io.File;

/**
 * Root check: a device counts as rooted when an su binary is on the path or the build is signed
 * with test keys.
 */
public class FTTRootUtil
{
    private static boolean mbRooted = false;

    public static void Initialise( Activity activity )
    {
        mbRooted = HasTestKeys() || HasSuBinary();
    }

    public static boolean DeviceRooted()
    {
        return mbRooted;
    }

    private static boolean HasTestKeys()
    {
        return ( Build.TAGS != null ) && Build.TAGS.contains( "test-keys" );
    }

    private static boolean HasSuBinary()
    {
        String path = System.getenv( "PATH" );
        if ( path == null )
        {
            return false;
        }

        for ( String dir : path.split( ":" ) )
        {
            if ( new File( dir, "su" ).exists() )
            {
                return true;
            }
        }
        return false;
    }
}
