/*
 * Hosts a native game engine inside one Android activity, using FTTJNI as the bridge. Lifecycle
 * callbacks fan out in a fixed order to the native side and to optional managers; each manager is
 * checked for null, since subclasses or native code may leave it unset. The activity saves itself
 * in the static mThis, so static helpers called from elsewhere can open URLs, launch intents,
 * request permissions and read package data without holding a reference. A safe-mode flag, set at
 * create time from FTTBootManager, skips most resume, pause and stop work. InitGraphicsAPI either
 * commits to Vulkan early or builds a GLES surface view.
 */
package com.lannotro.ftt;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.adjust.sdk.Adjust;
import com.lannotro.util.FTTtypeUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.File;
import java.io.IOException;

public class FTTMainActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    protected final static String LOG_TAG = "FTTMainActivity";

    /**
     * Set true in onResume and false in onPause; IsActivityVisible reads it.
     */
    protected static boolean ms_bInForeground = false;
    /**
     * Only reset here, in onDestroy.
     */
    protected static boolean ms_bStarted = false;

    private static boolean ms_bAmazon = false;
    /**
     * When true, onResume and onPause skip surfaces, ads, sensors and native notifications, and
     * onStop only calls FTTJNI.appPaused.
     */
    public static boolean ms_bEnterSafeMode = false;
    /**
     * Read in onCreate and SetImmersiveMode to choose the smaller or larger frame side as the
     * height.
     */
    private boolean mLandscape = false;

// Permissions
public static int ms_iStoragePermissionReason;

    /**
     * onCreate reads mLandscape once, so this must be called before onCreate runs for the first
     * size calculation to use landscape.
     */
    public void SetLandscape(boolean bLandscape) {
        mLandscape = bLandscape;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Stored before anything else so the static helpers and native callbacks made during the
        // rest of onCreate can reach the activity.
        mThis = this;

        // The JNI environment is set up before super.onCreate and before any other FTTJNI call in
        // this method.
        FTTJNI.getJNIEnv( getApplicationContext() );

        FTTDeviceManager.GetCPUCores();

        super.onCreate(savedInstanceState);

        mHttpDownloadManager = new FTTHttpDownloadManager();

        FTTJNI.setupCallbacks();
        FTTDeviceManager.SetActivity( this );
        FTTJNI.setIsAmazon();
        FTTJNI.onCreate();
        FTTIAP.SetActivity( this );
        FTTIAP.OnCreate();

        Window window = getWindow();

        // Cutout modes exist only from API 28, so older devices keep the default layout around a
        // notch.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P )
        {
            // display in notch
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes( layoutParams );
        }

        SetImmersiveMode();

        Rect rect = new Rect( );
        window.getDecorView().getWindowVisibleDisplayFrame( rect );

        // Takes the width as right minus left but uses bottom alone for the other side. For a
        // portrait frame of 0,0 to 1080,2220, mHeight = 2220 and mWidth = 1080; in landscape
        // mHeight = 1080 and mWidth = 2220.
        if ( mLandscape )
        {
            mHeight = Math.min( rect.right - rect.left, rect.bottom );
            mWidth  = Math.max( rect.right - rect.left, rect.bottom );
        }
        else
        {
            mHeight = Math.max( rect.right - rect.left, rect.bottom );
            mWidth  = Math.min( rect.right - rect.left, rect.bottom );
        }

        // provide the screen size to native
        {
            // Pixels divided by dots per inch gives each side in inches, and the diagonal is their
            // Pythagorean sum. With 1080 by 2220 pixels at 400 dpi each way: 2.7² + 5.55² = 38.09,
            // so about 6.17 inches goes to native.
            DisplayMetrics dm = getResources().getDisplayMetrics();
            double xdpiSqr = ((double) dm.widthPixels / dm.xdpi) * ((double) dm.widthPixels / dm.xdpi);
            double ydpiSqr = ((double) dm.heightPixels / dm.ydpi) * ((double) dm.heightPixels / dm.ydpi);
            FTTJNI.SetScreenSize((float)Math.sqrt(ydpiSqr+xdpiSqr));
        }

        window.setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED );

        FTTBootManager.mContext = getApplicationContext();

        FTTGraphicsOptions.mContext = getApplicationContext();
        // Graphics options are loaded here, before InitGraphicsAPI reads and overrides them.
        FTTGraphicsOptions.LoadFile();

        // Decided once per creation; the flag is never cleared in this class.
        if ( FTTBootManager.ShouldEnterSafeMode() )
        {
            ms_bEnterSafeMode = true;
        }

        Log.d( LOG_TAG, "onCreate()" );

        FTTtypeUtils.LOG_TAG = "Util";

        FTTKCStorage.m_Activity = this;

        FTTRootUtil.Initialise( this );
        FTTSensorManager.OnCreate( this );
    }

    // List of the permissions we require
    private static final String[] STORAGE_PERMISSIONS = new String[] {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE
    };

    // The request code used for requesting external storage.
    private static final int EXTERNAL_STORAGE_REQUEST_CODE = 2;

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
    {
    }

    @Override
    public void onStart() {
        // Called again before super.onStart, so every restart sets the JNI environment before
        // native calls.
        FTTJNI.getJNIEnv( getApplicationContext() );
        super.onStart();
        mAnalyticsManager.onStart();
        // Kept in a static field and given to native on each start, together with the save-file
        // directory, before FTTJNI.onStart.
        ms_AssetManager = getAssets();
        FTTJNI.getAssetManager( ms_AssetManager );
        FTTJNI.setSaveFilesDir( FTTFileManager.getFilesDir( getApplication() ).getAbsolutePath() );

        Log.d( LOG_TAG, "onStart()" );

        if ( mAdSupport != null )
        {
            mAdSupport.OnStart();
        }

        FTTChartboostManager.onStart();

        if ( mGooglePlus != null )
        {
            mGooglePlus.onStart();
        }

        FTTJNI.onStart();

        // get the GAID
        (new GetGAIDTask()).executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );

        // Refreshed on each start so native dialogs are attached to the current activity.
        FTTNativeDialog.m_Act = this;
    }

    @Override
    public void onRestart()
    {
        super.onRestart();

        Log.d( LOG_TAG, "onRestart()" );

        if ( mAdSupport != null )
        {
            mAdSupport.OnRestart();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Set before the safe-mode check, so visibility is tracked even in safe mode.
        ms_bInForeground = true;

        mAnalyticsManager.onResume();

        if ( !ms_bEnterSafeMode )
        {
            // The GLES view takes priority; the Vulkan view is resumed only when no GLES view
            // exists.
            if ( mGlSurfaceView != null )
            {
                mGlSurfaceView.onResume();
            }
            else if ( mVkSurfaceView != null )
            {
                mVkSurfaceView.onResume();
            }

            if ( mAdSupport != null )
            {
                mAdSupport.OnResume( this );
            }

            // Refreshes the static reference on every resume, but only outside safe mode.
            mThis = this;

            FTTChartboostManager.onResume();

            if ( mPushNotification != null )
            {
                // Pending timed notifications are cancelled while the app is in front; onStop
                // sends them again.
                mPushNotification.CancelAllTimedNotifications( 0 );
            }

            if ( mFacebookManager != null )
            {
                mFacebookManager.onResume( this );
            }

            FTTSensorManager.onResume();

            // On that store, user and product data are fetched again on every resume.
            if ( GetIsAmazon() )
            {
                FTTIAP.GetUserData();
                FTTIAP.GetProductData();
            }

            // Native is told to resume last, after the surface and managers are resumed.
            FTTJNI.appResumed();
        }

        Log.d( LOG_TAG, "onResume()" );
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        ms_bInForeground = false;

        mAnalyticsManager.onPause();

        if ( !ms_bEnterSafeMode )
        {
            if ( mGlSurfaceView != null )
            {
                mGlSurfaceView.onPause();
            }
            else if ( mVkSurfaceView != null )
            {
                mVkSurfaceView.onPause();
            }

            // Native is paused after the render surface and before the ad and social managers.
            FTTJNI.appPaused();

            if ( mAdSupport != null )
            {
                mAdSupport.OnPause();
            }

            FTTChartboostManager.onPause();

            if ( mFacebookManager != null )
            {
                mFacebookManager.onPause( this );
            }

            FTTSensorManager.onPause();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        mAnalyticsManager.onStop();

        if ( !ms_bEnterSafeMode )
        {
            // Native queues its repeating and timed notifications first, so
            // SendAllTimedNotifications sends them out.
            FTTJNI.AddRepeatAndTimeNotifications();

            if ( mPushNotification != null )
            {
                mPushNotification.SendAllTimedNotifications();
            }

            if ( mAdSupport != null )
            {
                mAdSupport.OnStop();
            }

            if ( mGooglePlus != null )
            {
                mGooglePlus.onStop();
            }

            FTTChartboostManager.onStop();
        }
        else
        {
            // In safe mode native is still told it paused, here rather than in onPause.
            FTTJNI.appPaused();
        }

        Log.d( LOG_TAG, "onStop()" );
    }

    @Override
    public void onDestroy()
    {
        Log.d( LOG_TAG, "onDestroy top" );

        // Native teardown runs before the managers shut down.
        FTTJNI.appDestroyed();

        if ( mFBAudienceManager != null )
        {
            mFBAudienceManager.Shutdown();
        }

        FTTChartboostManager.onDestroy();

        if ( mAdSupport != null )
        {
            mAdSupport.OnDestroy();
        }

        if ( mBannerAdsManager != null )
        {
            mBannerAdsManager.Destroy();
        }

        ms_bStarted = false;

        Log.d( LOG_TAG, "onDestroy calling super.onDestroy" );

        super.onDestroy();

        Log.d( LOG_TAG, "onDestroy calling killProcess" );

        // Ends the whole process after the activity is destroyed, so no static state survives to a
        // later launch.
        android.os.Process.killProcess( android.os.Process.myPid() );
    }

    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );

        if ( mFacebookManager != null )
        {
            mFacebookManager.onSaveInstanceState( outState );
        }
    }

    @Override
    protected void onNewIntent( Intent intent )
    {
        super.onNewIntent( intent );

        // Hands the new intent's data URI to the Adjust SDK for deep-link handling; nothing else
        // is done with the intent.
        Adjust.appWillOpenUrl( intent.getData() );
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig )
    {
        super.onConfigurationChanged( newConfig );

        int orientation = newConfig.orientation;
        // Only logs the new orientation; sizes are not recalculated here.
        if ( orientation == Configuration.ORIENTATION_LANDSCAPE )
        {
            Log.d( LOG_TAG, "onConfigurationChanged (Configuration.ORIENTATION_LANDSCAPE)" );
        }
        else if ( orientation == Configuration.ORIENTATION_PORTRAIT )
        {
            Log.d( LOG_TAG, "onConfigurationChanged (Configuration.ORIENTATION_PORTRAIT)" );
        }
    }

    @Override
    public void onBackPressed()
    {
        // Ad support is always told first, even when the Chartboost manager then consumes the
        // press.
        if ( mAdSupport != null )
        {
            mAdSupport.OnBackPressed();
        }

        // If that manager handles the press, native never sees it.
        if ( FTTChartboostManager.onBackPressed() )
        {
            return;
        }

        FTTJNI.backButtonPressed();
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        // swallow the menu key
        if ( keyCode == KeyEvent.KEYCODE_MENU )
        {
            // Returning true marks the menu key as consumed, so the default handling never sees
            // it.
            return true;
        }

        return super.onKeyDown( keyCode, event );
    }

    @Override
    public boolean onTouchEvent( MotionEvent event )
    {
        int action = event.getAction();
        // The mask strips the pointer index bits and keeps only the action type.
        int actionCode = action & MotionEvent.ACTION_MASK;

        // For these primary actions every pointer in the event is sent with the same action code,
        // each with its stable pointer id.
        if ( actionCode == MotionEvent.ACTION_DOWN
                || actionCode == MotionEvent.ACTION_UP
                || actionCode == MotionEvent.ACTION_MOVE
                || actionCode == MotionEvent.ACTION_CANCEL )
        {
            // pass every active pointer
            for ( int pointer = 0; pointer < event.getPointerCount(); pointer++ )
            {
                FTTJNI.AddTouch( event.getX( pointer ), event.getY( pointer ), actionCode, event.getPointerId( pointer ) );
            }
            return true;
        }

        if ( actionCode == MotionEvent.ACTION_POINTER_DOWN
                || actionCode == MotionEvent.ACTION_POINTER_UP )
        {
            // only the pointer that changed
            int pointerIndex = ( action & MotionEvent.ACTION_POINTER_INDEX_MASK ) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            FTTJNI.AddTouch( event.getX( pointerIndex ), event.getY( pointerIndex ), actionCode, event.getPointerId( pointerIndex ) );
            return true;
        }

        // Other actions, such as hover or scroll, are left unhandled.
        return false;
    }

    @Override
    public void onWindowFocusChanged( boolean hasFocus )
    {
        super.onWindowFocusChanged( hasFocus );

        if ( hasFocus )
        {
            // Immersive flags are applied again each time focus returns.
            FTTJNI.appBecomeActive();

            SetImmersiveMode();
        }
        else
        {
            FTTJNI.appResignActive();
        }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        boolean bDidHandleIAP = FTTIAP.HandleActivityResult(
                requestCode,
                resultCode,
                data );
        // Returns early only when the IAP handler claims the result and data is present; otherwise
        // super and the other managers also receive it.
        if ( bDidHandleIAP && ( data != null ) )
        {
            return;
        }

        super.onActivityResult( requestCode, resultCode, data );

        if ( mFacebookManager != null )
        {
            mFacebookManager.OnActivityResult( requestCode, resultCode, data );
        }

        if ( mGooglePlus != null )
        {
            mGooglePlus.OnActivityResult( requestCode, resultCode, data );
        }
    }

    /**
     * Hides the status and navigation bars in sticky immersive mode, then updates the stored
     * height.
     */
    public void SetImmersiveMode()
    {
        Window window = getWindow();
        // peekDecorView returns null before the decor exists, in which case nothing changes,
        // including mHeight.
        View decorview = window.peekDecorView();

        if ( decorview != null )
        {
            decorview.setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY );

            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

            int height;

            if ( mLandscape )
            {
                height = Math.min( rect.right - rect.left, rect.bottom );
            }
            else
            {
                height = Math.max( rect.right - rect.left, rect.bottom );
            }

            // only ever grow the stored height
            if ( height > mHeight )
            {
                mHeight = height;
            }
        }
    }

    /**
     * Runs from any thread; it uses mThis, so it needs a created activity.
     */
    public static void CheckImmersive()
    {
        // Only the FULLSCREEN bit is tested as the sign that immersive mode is on.
        boolean isImmersiveMode = ( mThis.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN ) != 0;

        if ( !isImmersiveMode )
        {
            Thread thread = new Thread( new Runnable()
            {
                public void run()
                {
                    mThis.SetImmersiveMode();
                }
            } );
            // runOnUiThread calls the object's run method on the UI thread; the thread object
            // itself is never started.
            mThis.runOnUiThread( thread );
        }
    }

    /**
     * Gives the URL and email helpers this activity and initialises the file, clipboard and
     * keyboard helpers; pPackageName is not used.
     */
    public void Init( String pPackageName )
    {
        FTTURLManager.mActivity = this;
        FTTEmailManager.mActivity = this;
        FTTChartboostManager.CacheInterstitial();

        FTTFileManager.Initialise( this );

        FTTClipboardMngr.onStart( getApplicationContext() );

        FTTKeyboard.Initialise( this );
    }

    public void OpenWebpage( String pWebpageURL, boolean pLaunchChooser )
    {
        Intent pIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( pWebpageURL ) );

        // With no activity able to view the URL, the method does nothing and reports nothing.
        if ( getPackageManager().queryIntentActivities( pIntent, 0 ).size() > 0 )
        {
            if ( pLaunchChooser )
            {
                // A null title gives the chooser the system default title.
                startActivity( Intent.createChooser( pIntent, null ) );
            }
            else
            {
                startActivity( pIntent );
            }
        }
    }

    /**
     * pProvider must match a FileProvider authority declared by the app;
     * FileProvider.getUriForFile throws if the file lies outside its configured paths.
     */
    public static void OpenDocsFile( String pFilename, String pProvider )
    {
        Application application = mThis.getApplication();
        File searchDirectory = FTTFileManager.getFilesDir( application );

        if ( searchDirectory == null )
        {
            return;
        }

        File fileLocation = new File( searchDirectory, pFilename );
        Uri path = FileProvider.getUriForFile( application, pProvider, fileLocation );

        Intent intent = new Intent( Intent.ACTION_VIEW );
        intent.setData(path);
        // Grants the viewing app read access to this one content URI only.
        intent.setFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );

        mThis.startActivity(intent);
    }

    public void EmailAttachment( String pSubject, String pMessage, String pFilename )
    {
        //send email intent
        Intent intent = new Intent( Intent.ACTION_SEND );
        // The MIME type is always image/png, whatever the attachment is.
        intent.setType( "image/png" );
        intent.putExtra( Intent.EXTRA_SUBJECT, pSubject );
        intent.putExtra( Intent.EXTRA_TEXT, pMessage );

        File filesDir = FTTFileManager.getFilesDir( getApplication() );
        if ( filesDir == null )
        {
            return;
        }

        File file = new File( filesDir.toString() + "/" + pFilename );
        // A missing file means nothing is sent and no error is reported.
        if ( file.exists() )
        {
            intent.putExtra( Intent.EXTRA_STREAM, Uri.fromFile( file ) );
            try
            {
                startActivity( intent );
            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when Vulkan was committed early, in which case no GLES view is created here;
     * returns false after adding a GLES view to the layout.
     */
    public boolean InitGraphicsAPI( FrameLayout pFTTFrameLayout, FrameLayout.LayoutParams pFTTFrameLayoutParam, boolean pAdSupportInitialised )
    {
        // Determine Graphics API

        FTTGraphicsOptions.SetOptionAvailability( FTTGraphicsOptions.GRAPHICS_OPTION_API, FTTGraphicsOptions.API_SETTING_AUTO, true );
        // GLES2 is offered only when ad support is initialised.
        FTTGraphicsOptions.SetOptionAvailability( FTTGraphicsOptions.GRAPHICS_OPTION_API, FTTGraphicsOptions.API_SETTING_GLES2, pAdSupportInitialised );
        // Vulkan needs an API level above M (so N or later) and both Vulkan hardware features.
        if ( ( Build.VERSION.SDK_INT > Build.VERSION_CODES.M )
                && getPackageManager().hasSystemFeature( "android.hardware.vulkan.level" )
                && getPackageManager().hasSystemFeature( "android.hardware.vulkan.version" ) )
        {
            // Vulkan becomes the automatic choice on capable devices; the user variant is checked
            // next.
            FTTGraphicsOptions.SetGraphicsOption( FTTGraphicsOptions.GRAPHICS_OPTION_API, FTTGraphicsOptions.VARIANT_AUTO, FTTGraphicsOptions.API_SETTING_VULKAN );
            FTTGraphicsOptions.SetOptionAvailability( FTTGraphicsOptions.GRAPHICS_OPTION_API, FTTGraphicsOptions.API_SETTING_VULKAN, true );
            FTTGraphicsOptions.SetOptionAvailability( FTTGraphicsOptions.GRAPHICS_OPTION_API, FTTGraphicsOptions.API_SETTING_GLES3, true );

            // Skips Vulkan when boot checks forbid it, unless the user chose Vulkan outright. User
            // Vulkan always proceeds; user Auto proceeds only when boot checks allow it; any other
            // user choice is skipped by the next branch.
            if ( ( FTTGraphicsOptions.GetGraphicsOption( FTTGraphicsOptions.GRAPHICS_OPTION_API, FTTGraphicsOptions.VARIANT_USER ) != FTTGraphicsOptions.API_SETTING_VULKAN ) && FTTBootManager.mPreventVulkan )
            {
                Log.d( LOG_TAG, "Skipping Vulkan initialization because of FTTBootManager fails" );
            }
            else if ( ( FTTGraphicsOptions.GetGraphicsOption( FTTGraphicsOptions.GRAPHICS_OPTION_API, FTTGraphicsOptions.VARIANT_USER ) != FTTGraphicsOptions.API_SETTING_AUTO )
                    && ( FTTGraphicsOptions.GetGraphicsOption( FTTGraphicsOptions.GRAPHICS_OPTION_API, FTTGraphicsOptions.VARIANT_USER ) != FTTGraphicsOptions.API_SETTING_VULKAN ) )
            {
                Log.d( LOG_TAG, "Skipping Vulkan initialization because of graphics option override" );
            }
            else
            {
                // INIT VULKAN
                if ( FTTJNI.initializeVulkanEarly() )
                {
                    Log.d( LOG_TAG, "FTTJNI.initializeVulkanEarly succeeded, committed to using Vulkan" );
                    // Returns before the GLES view is built, so mGlSurfaceView stays null and
                    // lifecycle calls go to mVkSurfaceView.
                    return true;
                }
                else
                {
                    // A failed early start falls through to build the GLES view.
                    Log.d( LOG_TAG, "Falling back to GLES because FTTJNI.initializeVulkanEarly failed" );
                }
            }
        }
        else
        {
            // Vulkan is not supported here, so clear its availability
            FTTGraphicsOptions.SetOptionAvailability( FTTGraphicsOptions.GRAPHICS_OPTION_API, FTTGraphicsOptions.API_SETTING_VULKAN, false );

            Log.d( LOG_TAG, "Skipping Vulkan initialization because of Build.VERSION or hasSystemFeature" );
        }

        // create the FTTSurfaceView
        mGlSurfaceView = new FTTSurfaceView( getApplicationContext() );
        mGlSurfaceView.setLayoutParams( pFTTFrameLayoutParam );
        // Keeps the EGL context across pauses so GPU resources survive onPause and onResume.
        mGlSurfaceView.setPreserveEGLContextOnPause( true );
        mGlSurfaceView.setEGLContextFactory( new FTTContextFactory() );
        mGlSurfaceView.setEGLConfigChooser( new FTTConfigChooser() );
        // mGLRender is not set in this class, so it must be assigned before this call.
        mGlSurfaceView.setRenderer( mGLRender );

        // Index 0 puts the surface behind any other children of the layout.
        pFTTFrameLayout.addView( mGlSurfaceView, 0 );

        // false: GLES surface view is used instead of Vulkan
        return false;
    }

    public static void EnterPlayGamesApp()
    {
        // Returns null when that package is not installed, and then nothing is launched.
        Intent LaunchIntent = mThis.getPackageManager().getLaunchIntentForPackage( "com.google.android.play.games" );
        if ( LaunchIntent != null )
        {
            mThis.startActivity( LaunchIntent );
        }
    }

    public static void SetIsAmazon()
    {
        Log.d(LOG_TAG, "SetIsAmazon()");
        ms_bAmazon = true;
    }

    public static boolean GetIsAmazon()
    {
        Log.d( LOG_TAG, "GetIsAmazon() = " + ms_bAmazon );
        return ms_bAmazon;
    }

    /**
     * Always false here.
     */
    public static boolean IsTesthook()
    {
        return false;
    }

    public static boolean IsActivityVisible()
    {
        return ms_bInForeground;
    }

    public static void RequestStoragePermission( final int iReason )
    {
        Thread thread = new Thread( new Runnable()
        {
            public void run()
            {
                // The same reason twice in a row makes no second request, even if the first was
                // denied.
                if ( ms_iStoragePermissionReason != iReason )
                {
                    ms_iStoragePermissionReason = iReason;

                    ActivityCompat.requestPermissions( mThis,
                            STORAGE_PERMISSIONS,
                            EXTERNAL_STORAGE_REQUEST_CODE );
                }
            }
        } );

        mThis.runOnUiThread( thread );
    }

    /**
     * Launches the home screen in a new task; the process and this activity keep running.
     */
    public static void TerminateApp()
    {
        Intent startMain = new Intent( Intent.ACTION_MAIN );
        startMain.addCategory( Intent.CATEGORY_HOME );
        startMain.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        mThis.startActivity( startMain );
    }

    public static void TwitterFollow( String pTwitterID )
    {
        // The ID is joined in without encoding, then opened as a view intent with no check for a
        // handler.
        String WEB = "https://twitter.com/intent/follow?user_id="+pTwitterID;

        Intent n = new Intent( Intent.ACTION_VIEW);
        Uri u = Uri.parse(WEB);

        n.setData(u);
        mThis.startActivity(n);
    }

    /**
     * Each manager getter returns null before any activity has been created, and also when that
     * manager was never set. The getters return Object so callers cast to the type they need.
     */
    public static Object GetNativeDialog()
    {
        if ( mThis == null )
        {
            return null;
        }

        return mThis.mNativeDialog;
    }

    public static Object GetPushNotifications()
    {
        if ( mThis == null )
        {
            return null;
        }

        return mThis.mPushNotification;
    }

    public static Object GetGooglePlusManager()
    {
        if ( mThis == null )
        {
            return null;
        }

        return mThis.mGooglePlus;
    }

    public static Object GetFacebookManager()
    {
        if ( mThis == null )
        {
            return null;
        }

        return mThis.mFacebookManager;
    }

    public static Object GetFBAudienceManager()
    {
        if ( mThis == null )
        {
            return null;
        }

        return mThis.mFBAudienceManager;
    }

    public static Object GetHttpDownloadManager()
    {
        if ( mThis == null )
        {
            return null;
        }

        return mThis.mHttpDownloadManager;
    }

    public static Object GetBannerAdsManager()
    {
        if ( mThis == null )
        {
            return null;
        }

        return mThis.mBannerAdsManager;
    }

    public static Object GetAnalyticsManager()
    {
        if ( mThis == null )
        {
            return null;
        }

        return mThis.mAnalyticsManager;
    }

    public static Object GetAdSupport()
    {
        if ( mThis == null )
        {
            return null;
        }

        return mThis.mAdSupport;
    }

    /**
     * Unlike the manager getters, these metadata helpers do not check mThis for null.
     */
    public static String GetPackageName()
    {
        return mThis.getPackageName();
    }

    public static int GetVersionCode()
    {
        try
        {
            PackageInfo pInfo = mThis.getPackageManager().getPackageInfo( mThis.getPackageName(), 0 );
            return pInfo.versionCode;
        }
        catch ( PackageManager.NameNotFoundException e )
        {
            // -1 means the package's own info could not be read.
            return -1;
        }
    }

    public static String GetVersionNumber()
    {
        try
        {
            PackageInfo pInfo = mThis.getPackageManager().getPackageInfo(mThis.getPackageName(), 0);
            return pInfo.versionName;
        }
        catch ( PackageManager.NameNotFoundException e )
        {
            return "VersionNumberNotFound";
        }
    }

    public static String GetApplicationName()
    {
        ApplicationInfo applicationInfo = mThis.getApplicationInfo();
        int stringId = applicationInfo.labelRes;

        // A labelRes of 0 means the label is a literal, not a resource, so nonLocalizedLabel is
        // used instead.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : mThis.getString( stringId );
    }

    /**
     * Stores static values that only the two getters below read; the activity itself never uses
     * them.
     */
    public static void SetViewport( final int w, final int h )
    {
        mViewportWidth = w;
        mViewportHeight = h;
    }

    public static int GetViewportWidth()
    {
        return mViewportWidth;
    }

    public static int GetViewportHeight()
    {
        return mViewportHeight;
    }

    public int GetDefaultHeight()
    {
        // The height from onCreate, possibly grown by later SetImmersiveMode calls.
        return mHeight;
    }

    /**
     * Reads the advertising ID off the UI thread and passes it to FTTDeviceManager.SetGAID in
     * onPostExecute.
     */
    private class GetGAIDTask extends AsyncTask< String, Integer, String >
    {
        @Override
        protected String doInBackground(String... lstStrings)
        {
            AdvertisingIdClient.Info adInfo = null;
            try
            {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo( FTTMainActivity.mThis );
                // check if user has opted out of tracking
                if ( ( adInfo != null ) && !adInfo.isLimitAdTrackingEnabled() )
                {
                    //this is the ad id
                }
                else
                {
                    return "did not find GAID... sorry";
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                try
                {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo( FTTMainActivity.mThis );
                    // check if user has opted out of tracking
                    if ( ( adInfo != null ) && !adInfo.isLimitAdTrackingEnabled() )
                    {
                        //this is the ad id
                    }
                    else
                    {
                        return "did not find GAID... sorry";
                    }
                }
                catch( Exception f )
                {
                }
            }
            catch (GooglePlayServicesNotAvailableException e)
            {
                e.printStackTrace();
            }
            catch (GooglePlayServicesRepairableException e)
            {
                e.printStackTrace();
            }

            return ( adInfo != null ? adInfo.getId() : null );
        }

        @Override
        protected void onPostExecute( String theResult )
        {
            FTTDeviceManager.SetGAID( theResult );
        }
    }

    /**
     * Set in onStart and passed to native there.
     */
    static AssetManager ms_AssetManager = null;

    protected FTTFBAudienceManager mFBAudienceManager = null;
    protected FTTPushNotifications mPushNotification = null;
    protected FTTGooglePlusManager mGooglePlus = null;
    protected FTTFacebookManager mFacebookManager = null;
    protected FTTHttpDownloadManager mHttpDownloadManager = null;
    protected FTTBannerAdsManager mBannerAdsManager = null;
    protected FTTAnalyticsManager mAnalyticsManager = null;
    protected FTTNativeDialog mNativeDialog = null;
    protected FTTGLRender  mGLRender = null;

    /**
     * Public, and unlike the other managers it is not created in this class; every use checks it
     * for null.
     */
    public FTTAdSupport mAdSupport = null;
    /**
     * Created only on the GLES path of InitGraphicsAPI.
     */
    private FTTSurfaceView mGlSurfaceView = null;
    protected FTTVkSurfaceView mVkSurfaceView = null;

    private static int mViewportWidth;
    private static int mViewportHeight;

    protected int mHeight;
    protected int mWidth;

    /**
     * Set in onCreate and in onResume outside safe mode; all static helpers work through it.
     */
    static FTTMainActivity mThis = null;
}
