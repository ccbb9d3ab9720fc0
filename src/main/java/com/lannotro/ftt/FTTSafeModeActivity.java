package com.lannotro.ftt;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Base of the safe-mode screen: storage permission, zipping the profile files and leaving safe
 * mode.
 */
public abstract class FTTSafeModeActivity extends Activity
{
    private static final int STORAGE_REQUEST_CODE = 3;

    /**
     * The last zip offered by SendProfile.
     */
    protected File mCopiedFile = null;

    public abstract void SendProfile();

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // This screen runs in a process of its own, where the game has set no context yet.
        FTTBootManager.SetContext( getApplicationContext() );
        FTTGraphicsOptions.mContext = getApplicationContext();
        FTTDeviceManager.SetActivity( this );
    }

    /**
     * True when storage may be written. Otherwise the layout says why, and the permission is
     * asked for when bRequestIfDenied is set.
     */
    public boolean CheckStoragePermission( boolean bRequestIfDenied, int layoutID, int textID )
    {
        if ( ContextCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED )
        {
            return true;
        }

        setContentView( layoutID );
        TextView textView = findViewById( textID );
        textView.setText( "Storage permission is needed to send the profile" );

        if ( bRequestIfDenied )
        {
            ActivityCompat.requestPermissions( this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, STORAGE_REQUEST_CODE );
        }
        return false;
    }

    /**
     * Copies the stream into the zip as one entry and closes the stream.
     */
    public void WriteToZip( ZipOutputStream zip, InputStream stream, String entryName ) throws IOException
    {
        zip.putNextEntry( new ZipEntry( entryName ) );

        byte[] buffer = new byte[4096];
        int length;
        while ( ( length = stream.read( buffer ) ) > 0 )
        {
            zip.write( buffer, 0, length );
        }

        zip.closeEntry();
        stream.close();
    }

    /**
     * Tells the engine and starts the game again.
     */
    public void ExitSafeMode()
    {
        FTTJNI.SafeModeExitSafeMode();

        Intent intent = getPackageManager().getLaunchIntentForPackage( getPackageName() );
        if ( intent != null )
        {
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
            startActivity( intent );
        }
        finish();
    }
}
