/*
 * Keeps the graphics settings (frame rate, quality, rendering API) in two static maps, saves the
 * user's choice for each of the three to a private binary file, and restarts the app when a change
 * needs it. Initialize must be called first: it stores the Context that file access and the
 * restart use, then loads the saved user choices. Each setting is held twice, as the user's choice
 * and as an auto-detected value. Availability is held for each option's possible setting values.
 * ApplySettings compares new values with the stored user choices, saves if they differ, and calls
 * RebootGame when SettingsNeedReboot reports that the effective quality or API has changed.
 */
package com.lannotro.ftt;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;

public class FTTGraphicsOptions {
    protected static final String LOG_TAG = "FTTGraphicsOptions";

    public static final int GRAPHICS_OPTION_FPS     = 0;
    public static final int GRAPHICS_OPTION_QUALITY = 1;
    public static final int GRAPHICS_OPTION_API     = 2;

    public static final int GRAPHICS_OPTION_COUNT = 3;

    public static final int VARIANT_USER = 0;
    public static final int VARIANT_AUTO = 1;

    public static final int VARIANT_COUNT = 2;

    /**
     * Keyed by MakeSettingKey(option, variant); the values are setting constants such as
     * QUALITY_SETTING_HIGH.
     */
    static HashMap<Integer, Integer> settingHashmap = new HashMap<Integer, Integer>();
    /**
     * Keyed by an option and one of its setting values (for example API_SETTING_VULKAN), not by
     * VARIANT_USER or VARIANT_AUTO.
     */
    static HashMap<Integer, Boolean> availabilityHashmap = new HashMap<Integer, Boolean>();

    static Context mContext = null;

    static final int FILE_VERSION = 0;
    static final String mFilename = "GraphicsOptions.bin";

    public static final int QUALITY_SETTING_AUTO     = 0;
    public static final int QUALITY_SETTING_FAST     = 1;
    public static final int QUALITY_SETTING_BALANCED = 2;
    public static final int QUALITY_SETTING_HIGH     = 3;
    public static final int QUALITY_SETTING_VHIGH    = 4;
    public static final int NUM_QUALITY_SETTING = 5;

    public static final int FPS_SETTING_AUTO  = 0;
    public static final int FPS_SETTING_30FPS = 1;
    public static final int FPS_SETTING_60FPS = 2;
    public static final int NUM_FPS_SETTING = 3;

    public static final int API_SETTING_AUTO   = 0;
    public static final int API_SETTING_GLES2  = 1;
    public static final int API_SETTING_GLES3  = 2;
    public static final int API_SETTING_VULKAN = 3;
    public static final int NUM_API_SETTING = 4;

    public static void Initialize(Context con) {
        mContext = con;
        LoadFile();
    }

    /**
     * Returns true only when both variants are set for every option and an availability entry
     * exists for every setting value of every option.
     */
    public static boolean VerifySetup() {
        for(int Key = 0; Key < GRAPHICS_OPTION_COUNT; ++Key) {
            for(int Variant = 0; Variant < VARIANT_COUNT; Variant++) {
                Integer returnValue = settingHashmap.get(MakeSettingKey(Key, Variant));
                if (returnValue == null) {
                    // Missing variant
                    return false;
                }
            }
        }

        // This second pass loops over setting values, not variants, so it expects 3 + 5 + 4 = 12
        // availability entries.
        int[] OptionCount = new int[GRAPHICS_OPTION_COUNT];
        OptionCount[GRAPHICS_OPTION_FPS] = NUM_FPS_SETTING;
        OptionCount[GRAPHICS_OPTION_QUALITY] = NUM_QUALITY_SETTING;
        OptionCount[GRAPHICS_OPTION_API] = NUM_API_SETTING;

        for(int Key = 0; Key < GRAPHICS_OPTION_COUNT; ++Key) {
            for(int Variant = 0; Variant < OptionCount[Key]; Variant++) {
                Boolean returnValue = availabilityHashmap.get(MakeAvailabilityKey(Key, Variant));
                if (returnValue == null) {
                    // Missing variant
                    return false;
                }
            }
        }

        return true;
    }

    public static void SetGraphicsOption(int Key, int Variant, int Value) {
        settingHashmap.put(MakeSettingKey(Key, Variant), Value);
    }

    public static int GetGraphicsOption(int Key, int Variant) {
        Integer returnValue = settingHashmap.get(MakeSettingKey(Key, Variant));
        if (returnValue != null) {
            return returnValue.intValue();
        } else {
            // Set to 0 as a failsafe.
            return 0;
        }
    }

    /**
     * Unboxing throws NullPointerException for a pair that was never set, so VerifySetup can be
     * used first to confirm every entry exists.
     */
    public static boolean GetOptionAvailability(int Key, int Variant) {
        return availabilityHashmap.get(MakeAvailabilityKey(Key, Variant)).booleanValue();
    }

    public static void SetOptionAvailability(int Key, int Variant, boolean Value) {
        availabilityHashmap.put(MakeAvailabilityKey(Key, Variant), Value);
    }

    // ---------------------------------------------------------------
    private static int MakeSettingKey(int Key, int Variant) {
        // Puts the option in the low 16 bits and the variant above them; GRAPHICS_OPTION_API (2)
        // with VARIANT_AUTO (1) gives 2 | 65536 = 65538. Keys stay distinct while the option is
        // below 65536.
        return Key | (Variant << 16);
    }

    // ---------------------------------------------------------------
    private static int MakeAvailabilityKey(int Key, int Variant) {
        // Uses the same packing as MakeSettingKey; the keys cannot clash because they index a
        // separate map.
        return Key | (Variant << 16);
    }

    // ---------------------------------------------------------------
    public static void DeleteFile() {
        // Only the user choices are reset to AUTO; auto-detected values and availability stay as
        // they were.
        mContext.deleteFile(mFilename);
        SetGraphicsOption(GRAPHICS_OPTION_FPS, VARIANT_USER, FPS_SETTING_AUTO);
        SetGraphicsOption(GRAPHICS_OPTION_QUALITY, VARIANT_USER, QUALITY_SETTING_AUTO);
        SetGraphicsOption(GRAPHICS_OPTION_API, VARIANT_USER, API_SETTING_AUTO);
    }

    // ---------------------------------------------------------------
    public static void SaveFile() {

        // Values are read before the file is opened; an option that was never set is written as 0
        // through the GetGraphicsOption fallback.
        int FPSSetting     = GetGraphicsOption(GRAPHICS_OPTION_FPS, VARIANT_USER);
        int QualitySetting = GetGraphicsOption(GRAPHICS_OPTION_QUALITY, VARIANT_USER);
        int APISetting     = GetGraphicsOption(GRAPHICS_OPTION_API, VARIANT_USER);

        // Save file without big checks :)
        try {
            FileOutputStream fileOS = mContext.openFileOutput(mFilename, Context.MODE_PRIVATE);
            if(fileOS != null) {
                DataOutputStream DOS = new DataOutputStream(fileOS);
                
                // The layout is four big-endian ints (version, FPS, quality, API), and LoadFile
                // reads them back in the same order.
                DOS.writeInt(FILE_VERSION);
                DOS.writeInt(FPSSetting);
                DOS.writeInt(QualitySetting);
                DOS.writeInt(APISetting);
                DOS.close();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    // ---------------------------------------------------------------
    public static void LoadFile() {
        // Settings that could not be read stay at 0
        int FPSSetting     = 0;
        int QualitySetting = 0;
        int APISetting     = 0;

        // The stream is closed also when a truncated file makes a read throw.
        try (FileInputStream fileInStream = mContext.openFileInput(mFilename)) {
            if(fileInStream != null) {
                DataInputStream stream = new DataInputStream(fileInStream);

                // A version other than FILE_VERSION skips every read, so all three settings stay 0
                // (AUTO).
                int version = stream.readInt();
                if(version == FILE_VERSION) {
                    // FPS Setting
                    FPSSetting = stream.readInt();
                    // Clamps stored values into range; a stored 7 becomes NUM_FPS_SETTING - 1 = 2,
                    // and -1 becomes 0.
                    FPSSetting = Math.max(0, Math.min(FPSSetting, NUM_FPS_SETTING - 1));

                    // Quality Setting
                    QualitySetting = stream.readInt();
                    QualitySetting = Math.max(0, Math.min(QualitySetting, NUM_QUALITY_SETTING - 1));

                    // API Setting
                    APISetting = stream.readInt();
                    APISetting = Math.max(0, Math.min(APISetting, NUM_API_SETTING - 1));
                }

                stream.close();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Runs even after an exception. A missing file leaves all three at 0. A truncated file
        // keeps the values read before the failing read and leaves the rest at 0.
        SetGraphicsOption(GRAPHICS_OPTION_FPS, VARIANT_USER, FPSSetting);
        SetGraphicsOption(GRAPHICS_OPTION_QUALITY, VARIANT_USER, QualitySetting);
        SetGraphicsOption(GRAPHICS_OPTION_API, VARIANT_USER, APISetting);
    }

    // ---------------------------------------------------------------
    public static boolean SettingsNeedReboot(int FPSSetting, int QualitySetting, int APISetting) {
        // Compares effective values: an AUTO choice is replaced by the auto-detected variant. If
        // auto quality is BALANCED (2), a change from AUTO to BALANCED resolves to 2 on both sides
        // and needs no restart. The frame-rate argument is never compared, so an FPS change alone
        // never restarts.
        int PreviousQualitySetting = GetGraphicsOption(GRAPHICS_OPTION_QUALITY, VARIANT_USER);
        int PreviousAPISetting = GetGraphicsOption(GRAPHICS_OPTION_API, VARIANT_USER);

        if(QualitySetting == QUALITY_SETTING_AUTO) {
            QualitySetting = GetGraphicsOption(GRAPHICS_OPTION_QUALITY, VARIANT_AUTO);
        }

        if(APISetting == API_SETTING_AUTO) {
            APISetting = GetGraphicsOption(GRAPHICS_OPTION_API, VARIANT_AUTO);
        }

        if(PreviousQualitySetting == QUALITY_SETTING_AUTO) {
            PreviousQualitySetting = GetGraphicsOption(GRAPHICS_OPTION_QUALITY, VARIANT_AUTO);
        }

        if(PreviousAPISetting == API_SETTING_AUTO) {
            PreviousAPISetting = GetGraphicsOption(GRAPHICS_OPTION_API, VARIANT_AUTO);
        }

        if(QualitySetting != PreviousQualitySetting) {
            return true;
        }

        if(APISetting != PreviousAPISetting) {
            return true;
        }

        return false;
    }

    // ---------------------------------------------------------------
    public static void ApplySettings(int FPSSetting, int QualitySetting, int APISetting) {
        // Must be computed before the user choices are overwritten below, because
        // SettingsNeedReboot reads the previous user choices from the map.
        boolean bNeedReboot = SettingsNeedReboot(FPSSetting, QualitySetting, APISetting);

        // Saves only when at least one of the three differs from the stored user choice; an
        // FPS-only change is saved without a restart.
        if(FPSSetting     != GetGraphicsOption(GRAPHICS_OPTION_FPS, VARIANT_USER) ||
           QualitySetting != GetGraphicsOption(GRAPHICS_OPTION_QUALITY, VARIANT_USER) ||
           APISetting     != GetGraphicsOption(GRAPHICS_OPTION_API, VARIANT_USER)) {
            SetGraphicsOption(GRAPHICS_OPTION_FPS, VARIANT_USER, FPSSetting);
            SetGraphicsOption(GRAPHICS_OPTION_QUALITY, VARIANT_USER, QualitySetting);
            SetGraphicsOption(GRAPHICS_OPTION_API, VARIANT_USER, APISetting);

            SaveFile();
        }

        // The restart comes after SaveFile, so the file already holds the new values when the
        // process exits.
        if(bNeedReboot) {
            RebootGame();
        }
    }

    // ---------------------------------------------------------------
    public static void RebootGame() {
        Log.d(LOG_TAG, "RebootGame()");
        try {
            //check if the context is given
            if (mContext != null) {
                //fetch the packagemanager so we can get the default launch activity
                PackageManager pm = mContext.getPackageManager();
                if (pm != null) {
                    //get the launch intent of this package
                    Intent mStartActivity = pm.getLaunchIntentForPackage(mContext.getPackageName());
                    if (mStartActivity != null) {
                        // Relaunching works in two steps: the launch intent is scheduled through
                        // AlarmManager, then the process is killed.
                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // FLAG_CANCEL_CURRENT cancels any existing pending intent for the same
                        // request code and intent before creating a new one.
                        int mPendingIntentId = 123456; //some number to identify the PendingIntent
                        PendingIntent mPendingIntent = PendingIntent.getActivity(mContext, mPendingIntentId, mStartActivity,
                                PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager mgr = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
                        // An RTC alarm set 300 ms ahead by the wall clock; it does not wake a
                        // sleeping device. Once System.exit ends the process, the alarm starts the
                        // launch activity again.
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 300, mPendingIntent); //Restart after 300 ms
                        System.exit(0); //kill this to restart the app
                    } else {
                        Log.d(LOG_TAG, "Was not able to restart application, mStartActivity null");
                    }
                } else {
                    Log.d(LOG_TAG, "Was not able to restart application, PM null");
                }
            } else {
                Log.d(LOG_TAG, "Was not able to restart application, Context null");
            }
        } catch (Exception ex) {
            // Any failure, such as a null AlarmManager causing a NullPointerException at mgr.set,
            // is only logged. No restart happens, though the new settings are already saved.
            Log.d(LOG_TAG, "Was not able to restart application. Exception");
        }
    }
}
