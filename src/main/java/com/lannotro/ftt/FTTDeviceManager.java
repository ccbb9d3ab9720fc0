/*
 * Static helpers give the rest of the program a view of the Android device: build and hardware
 * strings, display metrics and cutout insets, locale and currency, clock fields, network state,
 * battery, power and audio. They also perform a few actions: toasts, vibration and sustained
 * performance mode. SetActivity must run first, because it stores the Activity that many other
 * methods dereference and it fills the shared batteryStatus and sDeviceID fields. Controller axis
 * and button state lives in static fields that other code writes through the setters and reads
 * through the getters. Internet reachability is probed by a private AsyncTask on the thread pool,
 * and TestInternetConnectivity waits a bounded time for its answer.
 */
package com.lannotro.ftt;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.InputDevice;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public abstract class FTTDeviceManager
{
	/**
	 * Set only by SetActivity. GetSafeAreaInsets is the only method that checks it for null before
	 * its first use.
	 */
	public static Activity mActivity;
    
    /**
     * Last stick position, stored exactly as passed to SetControllerAxisX/Y with no clamping or
     * scaling, so the getters return the most recent value.
     */
    static float fControllerAxisX;
    public static float GetControllerAxisX() { return fControllerAxisX; }
    public static void SetControllerAxisX(float _fAxisX) { fControllerAxisX = _fAxisX; }    
    static float fControllerAxisY;
    public static float GetControllerAxisY() { return fControllerAxisY; }    
    public static void SetControllerAxisY(float _fAxisY) { fControllerAxisY = _fAxisY; }
    /**
     * Button state as a bit mask. SetControllerButtons ORs bits in and ClearControllerButtons
     * masks them out, so several buttons can be held at once. For example, 0b0101 set with 0b0010
     * becomes 0b0111, and clearing 0b0001 then leaves 0b0110.
     */
    static int iControllerButtons;
    public static int GetControllerButtons() { return iControllerButtons; }
    public static void SetControllerButtons(int buttons) { iControllerButtons |= buttons; }    
    public static void ClearControllerButtons(int buttons) { iControllerButtons &= ~buttons; }    
    /**
     * Written only through SetControllerConnected; nothing in this class updates it.
     */
    static boolean bControllerConnected;
    public static boolean GetControllerConnected() { return bControllerConnected; }
    public static void SetControllerConnected(boolean controllerConnected) { bControllerConnected = controllerConnected; }

    /**
     * Sticky ACTION_BATTERY_CHANGED intent captured once in SetActivity. Because registerReceiver
     * is given a null receiver, this is a snapshot and is not refreshed later;
     * GetDeviceBatteryLevel reads from it.
     */
    public static Intent batteryStatus;

    /**
     * Background probe: connects to the first URL argument and reports true only when the HTTP
     * status is exactly 200. Any IOException is logged and yields false.
     */
    private static class TestInternetConnectivityTask extends AsyncTask<String, Void, Boolean>
    {
        protected Boolean doInBackground(String... urls)
        {
            try {
                HttpURLConnection urlConnection = (HttpURLConnection)(new URL(urls[0])).openConnection(); 
                urlConnection.setRequestProperty("User-Agent", "ConnectionTest");
                urlConnection.setRequestProperty("Connection", "close");
                // The connect and read phases may each take up to 5 s, longer than the 3 s
                // TestInternetConnectivity waits, so a slow server makes the caller see false
                // while this task is still running.
                urlConnection.setConnectTimeout(5000); 
                urlConnection.setReadTimeout(5000); 
                urlConnection.connect();
                int rspCode = urlConnection.getResponseCode();
                // Only the status code is used; no body is read before disconnecting.
                urlConnection.disconnect();
                return (200 == rspCode);

            } catch (IOException e) {
                Log.e("FTT", "Exception occured while checking for Internet connection: ", e);
            }
            return false;
        }
    }    
    /**
     * Returns the input with its first char upper-cased, e.g. "maker" becomes "Maker". Null or
     * empty input gives "", and a string that already starts upper-case is returned unchanged.
     */
    private static String CapitalizeFirstCharacter(String s)
    {
        if (s == null || s.length() == 0)
            return "";

        char c = s.charAt(0);

        if (Character.isUpperCase(c))
            return s;

        c = Character.toUpperCase(c);
        return c + s.substring(1);
    }
    public static void CheckControllerConnected() {
        int[] ids = InputDevice.getDeviceIds();
        for (int id : ids) {
            InputDevice dev = InputDevice.getDevice(id);
            if (dev != null) {
                int  devSources = dev.getSources();
                if ((devSources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) {
                    Log.d("", "");
                }
                if ((devSources & InputDevice.SOURCE_CLASS_JOYSTICK) == InputDevice.SOURCE_CLASS_JOYSTICK)
                {
                    Log.d("", "");
                }
            }
        }
    }
    /**
     * Multiplies dp by the display density and adds 0.5 so that truncating the float result rounds
     * to the nearest pixel. For example, 10 dp at density 2.625 gives 26.25 + 0.5 = 26.75, which
     * truncates to 26, the nearest whole pixel to 26.25.
     */
    public static float ConversionDPtoPX(int _iDP)
    {
        DisplayMetrics d = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(d);
        return _iDP*d.density+0.5f;
    }
    
    /**
     * Returns the name of the first account of type com.google known to AccountManager, or null
     * when there is none.
     */
    public static String GetAccountUsername(){
        Account[] accounts = AccountManager.get(mActivity.getApplicationContext()).getAccountsByType("com.google");
        if (accounts.length > 0 && accounts[0] != null)
            return accounts[0].name;
        else
            return null;
    }
    
    /**
     * Reports free space on the external storage directory in whole megabytes: block size times
     * available blocks, divided by 1048576 (1024 × 1024). For example, 4096-byte blocks × 262144
     * free blocks = 1073741824 bytes = 1024 MB. The long is narrowed to int on return.
     */
    public static int GetAvailableMemory() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        long bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        long megAvailable = bytesAvailable / 1048576;
        Log.d("MEM","Free Memory: "+megAvailable+"MB");
        return (int )megAvailable;
    }
        
    public static String GetBoard() { return Build.BOARD; }
    
    /**
     * Counts entries under /sys/devices/system/cpu whose names are cpu followed by digits, so cpu0
     * to cpu7 count as 8 while entries such as cpufreq are excluded. Any exception, including a
     * null listing, leaves the result at 1.
     */
    public static int GetCPUCores() {
        
        int numCores = 1;
    	
    	class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                //Check if filename is "cpu", followed by a number
                if(Pattern.matches("cpu[0-9]+", pathname.getName())) {
                    return true;
                }
                return false;
            }      
        }
    	
    	try {
            //Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            //Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());

            //Return the number of cores (virtual CPU devices)
            numCores = files.length;    	
        } catch(Exception e) {
            //Default to return 1 core
            numCores = 1;
        }
        return numCores;
    }

    /**
     * Region code of the current locale, e.g. US for en_US; it is empty when the locale has no
     * country.
     */
    public static String GetCountryCode()
    {
        // get the country code instead of the country name
		Locale currentLocale = GetLocale();
		return currentLocale.getCountry();
    }
    
    /**
     * Delegates to GetCountryCode, so the result comes from the device locale.
     */
    public static String GetCountryCodeFromStore()
    {
        return GetCountryCode();
    }


	/**
	 * Reads the deprecated Configuration.locale on every API level, unlike GetLocale.
	 * Currency.getInstance throws for a locale without a supported country, such as a
	 * language-only locale; that is logged and null is returned.
	 */
	public static String GetCurrencyCode()
	{
		android.content.res.Configuration curConfig = mActivity.getApplicationContext().getResources().getConfiguration();
		Locale localeloc = curConfig.locale;
		String sRet = null;
        try {
            Currency dlocaleCurrency = Currency.getInstance(localeloc);
            sRet = dlocaleCurrency.getCurrencyCode();
        }catch (Exception err){
            Log.d("FTT", "FTT CUR no Currency Instance"+localeloc.toString());
        }
	    return sRet;
	}

    /**
     * Returns Locale.toString, such as en_US or fr, rather than a three-letter code.
     */
    public static String GetDefaultLanguageISO3()
    {
        return GetLocale().toString();
    }

    /**
     * Fraction of charge from the batteryStatus snapshot, e.g. level 45 over scale 100 gives 0.45.
     * A missing extra reads as -1, so a missing level gives a negative result. SetActivity must
     * have run first, or batteryStatus is null.
     */
    public static float GetDeviceBatteryLevel()
    {
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return level / (float)scale;
    }
    
    /**
     * Estimates the physical diagonal in millimetres from pixel size and DPI, at 25.4 mm per inch.
     * For example, 1080 × 1920 at xdpi = ydpi = 401 with densityDpi 420 stays within the band,
     * giving 68.4 mm by 121.6 mm and a diagonal of about 139.5, which is truncated to 139.
     */
    public static int GetDeviceDiagonalSizeMM()
    {
         DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
    
         int width = dm.widthPixels;
         int height = dm.heightPixels;
         int dens = dm.densityDpi;
         float xDpi = dm.xdpi;
         float yDpi = dm.ydpi;
         float avgDpi = (xDpi + yDpi) * 0.5f;

         // Fall back to densityDpi when the reported x/y DPI are far from it
         if (avgDpi > dens * 1.5f || avgDpi * 1.5f < dens)
         {
             Log.d("FTT", "Big mismatch in DPI values (xDpi=" + xDpi + "yDpi=" + yDpi + "densityDpi=" + dens + ") Trusting densityDpi");
             // The band is a factor of 1.5 either way. With densityDpi 480, an average of 160
             // fails because 160 × 1.5 = 240 < 480, so both axes use 480.
             xDpi = yDpi = dens;
         }

         float wi = width / xDpi * 25.4f;
         float hi = height / yDpi * 25.4f;
         float diag = (float)Math.sqrt(hi * hi + wi * wi);
         
         return (int)diag;
    }
    
    /**
     * Logical density factor, e.g. 2.0 when densityDpi is 320.
     */
    public static float GetDeviceDisplayScale()
    {
    	    	
        return mActivity.getResources().getDisplayMetrics().density;
    }
    
    /**
     * Null until SetActivity has filled sDeviceID, and it may stay null afterwards.
     */
    public static String GetDeviceID()
    {
        return sDeviceID;
    }
    
    /**
     * Builds one line from sDeviceID, GetDeviceType and Build fields; a null ID prints as the text
     * null.
     */
    public static String GetDeviceInformationString()
    {
        return "Device ID: " + sDeviceID
                        + ", Device Type: " + GetDeviceType()
                        + ", OS: " + Build.VERSION.RELEASE
                        + ", Board: " + Build.BOARD
                        + ", Display: " + Build.DISPLAY
                        + ", Hardware: " + Build.HARDWARE;
    }
    
    /**
     * Uses Build.BRAND, whereas GetDeviceType and GetDeviceNameForDisplay use Build.MANUFACTURER.
     */
    public static String GetDeviceName() {
        return Build.BRAND + " " + Build.MODEL;
    }
    
    /**
     * Picks a short label. It uses the model alone when the model already begins with the
     * manufacturer (case-insensitive) or when the two lengths sum to more than 16; otherwise it
     * uses the capitalised manufacturer plus the model. For example, maker with "Maker X1" gives
     * "Maker X1", and maker with "Z5" (5 + 2 = 7 chars) gives "Maker Z5".
     */
    public static String GetDeviceNameForDisplay()
    {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String result = "";
    
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase()))
        {
            /* Print only model name if it starts with the manufacturer name
            */
    
            result = CapitalizeFirstCharacter(model);
        }
        else if ((model.length() + manufacturer.length()) > 16)
        {
            /* Print only model name if combined with manufacturer the display text 
            # is going to be long
            */
    
            result = CapitalizeFirstCharacter(model);
        }
        else
        {
             result = CapitalizeFirstCharacter(manufacturer) + " " + model;
        }
    
        return result;
    }
    
    
    public static String GetDeviceType() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        return manufacturer + " " + model;
    }
    
    public static String GetDeviceTypeAndOS()
    {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String os_ver = Build.VERSION.RELEASE;
        return manufacturer + " " + model + " " + os_ver;
    }

    public static String GetDisplay()
    {
        return Build.DISPLAY;
    }

    /**
     * Seconds since boot, including time asleep, truncated; e.g. 125999 ms gives 125.
     */
    public static long GetElapsedRealtime()
    {
        return SystemClock.elapsedRealtime()/1000;
    }
    
    /**
     * Null until SetGAID is called.
     */
    public static String GetGAID()
    {
        return sGAID;
    }
    
    /**
     * Each GMT getter formats a fresh Date in the GMT zone with a single pattern field and parses
     * it back. Reading several fields through separate calls can therefore straddle a boundary,
     * e.g. minutes read at 12:59:59 and hours read at 13:00:00.
     */
    public static int GetGMTDay()
    {
    	Date localTime = new Date();
    	SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
    	dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    	return Integer.parseInt(dateFormat.format(localTime));
    }

    public static int GetGMTHours()
    {
        Date localTime = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return Integer.parseInt(dateFormat.format(localTime));
    }
    
    public static int GetGMTMinutes()
    {
        Date localTime = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("mm");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return Integer.parseInt(dateFormat.format(localTime));
    }

     public static int GetGMTMonth()
    {
    	Date localTime = new Date();
    	SimpleDateFormat dateFormat = new SimpleDateFormat("MM");
    	dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    	return Integer.parseInt(dateFormat.format(localTime))-1; // -1 so that January is 0
    }

      public static int GetGMTSeconds()
    {
        Date localTime = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return Integer.parseInt(dateFormat.format(localTime));
    }
    
    public static int GetGMTYear()
    {
    	Date localTime = new Date();
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
    	dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    	return Integer.parseInt(dateFormat.format(localTime));
    }
    
    public static String GetHardware()
    {
        return Build.HARDWARE;
    }

    /**
     * Package name of the installer as reported by PackageManager, or null when it is unknown;
     * IsStoreVersion builds on it.
     */
    public static String GetInstallerPackageName()
    {
        PackageManager pm = mActivity.getPackageManager();
        return pm.getInstallerPackageName(mActivity.getPackageName());
    }
    
    /**
     * Only Wi-Fi and Ethernet count as good; any other active network, including a mobile one,
     * counts as poor. A network that is still connecting already counts as connected.
     */
    public static int GetInternetConnectivity()
    {    
        // No connection = 0,
        // Good = 1,
        // Poor = 2

        int state = 0;
        ConnectivityManager cm = (ConnectivityManager)mActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                        
        boolean isConnected = (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) ? true : false;
        if (isConnected)
        {
            boolean isGood = (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI || activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET) ? true : false;
            if (isGood)
                state = 1;
            else
                state = 2;
        }
        
        return state;
    }
    
    /**
     * Wi-Fi and Ethernet are checked by type, and every other connected type goes through the
     * subtype switch. For example, LTE maps to 14 and HSPA to 16, and an unlisted subtype falls to
     * 3. The values do not follow the TelephonyManager constants, so a new case must keep to this
     * id scheme.
     */
    public static int GetInternetConnectivityType()
    {
        // 0 = offline, 1 = wifi, 2 = ethernet, 3 = unknown mobile network,
        // other values are mapped from the mobile network subtype

        int res = 0;          // default to offline
        ConnectivityManager cm = (ConnectivityManager)mActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                        
        boolean isConnected = (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) ? true : false;
        if (isConnected)
        {
            int type = activeNetwork.getType(); // type is the name of ConnectivityManager.TYPE_xxxx
            if ( type == ConnectivityManager.TYPE_WIFI)
                res = 1;
            else if ( type == ConnectivityManager.TYPE_ETHERNET )              
                res = 2;
            else 
            {
                // subtype is the TelephonyManager.NETWORK_TYPE_xxxx id, mapped to the native ids
                switch (activeNetwork.getSubtype())
                {
                    case TelephonyManager.NETWORK_TYPE_GPRS:     res = 4;  break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:     res = 5;  break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:     res = 6;  break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:     res = 15; break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:   res = 10; break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:   res = 11; break;
                    case TelephonyManager.NETWORK_TYPE_1xRTT:    res = 9;  break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:    res = 7;  break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:    res = 8;  break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:     res = 16; break;
                    case TelephonyManager.NETWORK_TYPE_IDEN:     res = 18; break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:   res = 12; break;
                    case TelephonyManager.NETWORK_TYPE_LTE:      res = 14; break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:    res = 13; break;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:    res = 17; break;
                    case TelephonyManager.NETWORK_TYPE_GSM:      res = 19; break;
                    case TelephonyManager.NETWORK_TYPE_TD_SCDMA: res = 21; break;
                    case TelephonyManager.NETWORK_TYPE_IWLAN:    res = 20; break;
                    default: res = 3;  break;
                }
            }
        }
        
        return res;
    }

    /**
     * Language code of the current locale, e.g. en.
     */
    public static String GetLanguage()
    {
    	return GetLocale().getLanguage();
    }
    
    /**
     * The local getters match the GMT ones but use the device's default time zone, and the same
     * one-field-per-call caveat applies.
     */
    public static int GetLocalDay()
    {
    	Date localTime = new Date();
    	SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
    	return Integer.parseInt(dateFormat.format(localTime));
    }
    
    public static int GetLocalHours()
    {
        Date localTime = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH");
        return Integer.parseInt(dateFormat.format(localTime));
    }
    
    public static int GetLocalMinutes()
    {
        Date localTime = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("mm");
        return Integer.parseInt(dateFormat.format(localTime));
    }
    
    public static int GetLocalMonth()
    {
    	Date localTime = new Date();
    	SimpleDateFormat dateFormat = new SimpleDateFormat("MM");
    	return Integer.parseInt(dateFormat.format(localTime))-1; // -1 so that January is 0
    }
    
    public static int GetLocalSeconds()
    {
        Date localTime = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("ss");
        return Integer.parseInt(dateFormat.format(localTime));
    }
    
    public static int GetLocalYear()
    {
    	Date localTime = new Date();
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
    	return Integer.parseInt(dateFormat.format(localTime));
    }
    
    /**
     * From API 24 the first entry of the configured locale list is used; older levels read the
     * single deprecated locale field. GetCountryCode, GetDefaultLanguageISO3 and GetLanguage all
     * go through here.
     */
    private static Locale GetLocale()
    {
        Locale localloc;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            localloc = mActivity.getApplicationContext().getResources().getConfiguration().getLocales().get(0);
        }else {
            android.content.res.Configuration curConfig = mActivity.getApplicationContext().getResources().getConfiguration();
            localloc = curConfig.locale;
        }
        return localloc;
    }
    
    public static String GetMake()
    {
        return Build.MANUFACTURER;
    }
    
    public static String GetModel()
    {
        return Build.MODEL;
    }
    
    public static String GetOS()
    {
        return Build.VERSION.RELEASE;
    }
    
    /**
     * Build.VERSION.SDK is the API level as a string, e.g. "28".
     */
    public static String GetPlatformVersion()
    {
        return Build.VERSION.SDK;
    }

    /**
     * Battery saver state from PowerManager; below API 21 the call is unavailable and false is
     * returned.
     */
    public static boolean GetPowerSaveMode()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            PowerManager powerManager = (PowerManager) mActivity.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            return powerManager.isPowerSaveMode();
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns left, top, right, bottom insets in pixels from the display cutout of the root
     * window. Any step in the chain can be missing (below API 28, no window, view not attached, no
     * cutout), and a missing step leaves all four values at 0.
     */
    public static int[] GetSafeAreaInsets()
    {
        // Default to zeroes.
        int[] safeInsets = new int[] { 0, 0, 0, 0 };

        if (mActivity != null)
        {
            // Notch introduced in Android P.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                Window window = mActivity.getWindow();
                if (window != null)
                {
                    View decorView = window.getDecorView();
                    if (decorView != null)
                    {
                        View rootView = decorView.getRootView();
                        if (rootView != null)
                        {
                            WindowInsets insets = rootView.getRootWindowInsets();
                            if (insets != null)
                            {
                                DisplayCutout cutout = insets.getDisplayCutout();
                                if (cutout != null)
                                {
                                    safeInsets[0] = cutout.getSafeInsetLeft();
                                    safeInsets[1] = cutout.getSafeInsetTop();
                                    safeInsets[2] = cutout.getSafeInsetRight();
                                    safeInsets[3] = cutout.getSafeInsetBottom();
                                }
                            }
                        }
                    }
                }
            }
        }

        return safeInsets;
    }

    /**
     * Raw UTC offset in whole hours, excluding daylight saving. Integer division truncates toward
     * zero, so +5:30 (19800000 ms) gives 5 and -3:30 gives -3.
     */
    public static int GetTimezoneHourOffset()
    {
        return TimeZone.getDefault().getRawOffset() / (1000 * 60 * 60);
    }    
    
    /**
     * The argument is a package name passed to getPackageInfo; NameNotFoundException means the
     * package is not installed.
     */
    public static boolean IsAppInstalled(String uri)
    {
	    PackageManager pm = mActivity.getPackageManager();
	    boolean app_installed = false;
	    try
	    {
	        PackageInfo info = pm.getPackageInfo(uri, 0);
	        app_installed = (info != null);
	    }
	    catch (PackageManager.NameNotFoundException e)
	    {
	        app_installed = false;
	    }
	    
	    return app_installed;
    }        
    
    /**
     * True when an installer package name is present and non-empty. Any throwable from the lookup,
     * including one from a null mActivity, gives false.
     */
    public static boolean IsStoreVersion()
    {
        boolean storeVersion = false;
        try
        {
            storeVersion = (TextUtils.isEmpty(GetInstallerPackageName()) == false);
        }
        catch (Throwable thr)
        {
            storeVersion = false;
        }

        return storeVersion;
    }
    
	/**
	 * Posts the toast to the UI thread. The Runnable is wrapped in a Thread object, but
	 * runOnUiThread only calls its run method, which forwards to the Runnable, so no extra thread
	 * starts. The toast is skipped if, when the callback runs, the activity has lost focus or is
	 * finishing; iLength is passed straight to Toast.makeText.
	 */
	public static void SendToastMessage(final String sMessage, final int iLength)
	{
		mActivity.runOnUiThread(new Thread(new Runnable() {
			public void run() {
				if (mActivity != null && mActivity.hasWindowFocus() && !mActivity.isFinishing()) {
					Toast.makeText(mActivity, sMessage, iLength).show();
				}
			}
		}));
	}

     /**
      * Must run before any method that uses mActivity, batteryStatus or sDeviceID. It captures the
      * battery snapshot, then reads ANDROID_ID. When that value equals the literal below, it takes
      * the telephony device ID instead, which may be null.
      */
     public static void SetActivity(Activity mainActivity)
    {
        mActivity = mainActivity;

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryStatus = mActivity.getApplicationContext().registerReceiver(null, ifilter);

        //Set the device id
        String android_id = Settings.Secure.getString(mActivity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        if ("9774d56d682e549c".equals(android_id))
        {
            // Get DeviceID from telephony provider
            TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
            String android_id_alt = telephonyManager.getDeviceId();
            if (android_id_alt == null)
            {
                sDeviceID = null;
            }
            else
            {
                sDeviceID = android_id_alt;
            }
        }
        else
        {
            sDeviceID = android_id;
        }
    }
    
    /**
     * Filled by SetActivity; null when neither source gives an ID.
     */
    public static String sDeviceID;
    
    public static String sGAID;
    
    /**
     * Stores the advertising ID, then forwards it to the analytics manager when FTTMainActivity
     * has one, so GetGAID and the analytics manager hold the same value.
     */
    public static void SetGAID(String id)
    {
        sGAID = id;
        FTTAnalyticsManager analyticsMgr = (FTTAnalyticsManager)FTTMainActivity.GetAnalyticsManager();
        if (analyticsMgr != null)
        	analyticsMgr.UpdateDeviceAdvertiserID(id);
    }
    
    /**
     * Does nothing below API 24 or when the device does not support the mode. Otherwise the window
     * flag is set from a task posted to the UI thread.
     */
    public static void SetSustainedPerformanceMode(boolean isSustainedPerformanceModeActive)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            PowerManager powerManager = (PowerManager) mActivity.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            if (powerManager.isSustainedPerformanceModeSupported())
            {
                if (isSustainedPerformanceModeActive)
                {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.getWindow().setSustainedPerformanceMode(true);
                        }
                    });
                }
                else
                {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.getWindow().setSustainedPerformanceMode(false);
                        }
                    });
                }
            }
        }
    }
       
    /**
     * Starts the probe on the shared thread pool and blocks the caller for at most 3000 ms. A
     * timeout, interruption or task failure is swallowed and reported as false, and a timed-out
     * task keeps running until its own 5 s timeouts expire. Called on the UI thread, this stalls
     * it for up to 3 s.
     */
    public static boolean TestInternetConnectivity(final String sTestUrl)
    {
        TestInternetConnectivityTask testTask = new TestInternetConnectivityTask();
        boolean bIsConnected = false;

        testTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sTestUrl);
        try {
            bIsConnected = testTask.get(3000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {            
        }

        return bIsConnected;
    }
        
    /**
     * Asks AudioManager whether music playback is currently active.
     */
    public static boolean isMusicActive()
    {
        AudioManager am = ((AudioManager)mActivity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE));
        return am.isMusicActive();
    }       

    /**
     * Vibrates for the given number of milliseconds through the one-shot vibrate call.
     */
    public static void Vibrate(int _vibratetime)
	{
        Vibrator mVibrator = (Vibrator)mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        mVibrator.vibrate(_vibratetime);
	}
}
