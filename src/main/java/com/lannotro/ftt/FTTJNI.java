/*
 * Declares entry points implemented in the app's native library. Java calls the void methods to
 * pass on lifecycle events, the render surface, screen size, touches, the back button and results
 * from Facebook, Google sign-in and saves, rewarded video and install attribution. The methods
 * that return values read data such as the session id, server time, notification timing and
 * analytics fields. The library must be loaded before the first call, or the JVM throws
 * UnsatisfiedLinkError. JNI binds each method by package, class and method name, so renaming any
 * of them breaks the link unless the native side changes too.
 */
package com.lannotro.ftt;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.Surface;

public class FTTJNI
{
   public static native int SetSessionID();
   
   public static native String GetSessionID();
   
   public static native int GetUserID();
   
   public static native int getEnergySeconds ();
   
   /**
    * Takes a notification id and a seconds value and returns an int computed natively; the Java
    * side adds no check on either argument.
    */
   public static native int GetNotificationsSeconds(int nID, int nSeconds);
   
   public static native long GetServerTimeMillseconds();
   
   public static native boolean GetShouldSendNotification(int nID);

   public static native void AddRepeatAndTimeNotifications();
   
   public static native void onCreate ();

   public static native void setIsAmazon();

   public static native void getJNIEnv (Context context);

   public static native void setupCallbacks ();

   public static native void setSaveFilesDir (String dir);

   public static native boolean initializeVulkanEarly ();

   public static native void getAssetManager (AssetManager am);

   public static native void setDeviceModel (String model);

   public static native void onStart ();

   public static native void appDestroyed ();

   public static native void appPaused ();

   public static native void appResumed ();

   public static native void setExpansionRequired (boolean required);

   public static native void setExpansionPath (String path);

   public static native void setExpansionProgress (int progress);

   public static native void appBecomeActive ();

   /**
    * Passes the Surface object itself across JNI. It is paired with onVulkanSurfaceLost, which
    * takes no argument.
    */
   public static native void onVulkanSurfaceAcquired (Surface surface);

   public static native void onVulkanSurfaceLost ();

   public static native String GetPackageName ();

   public static native void appResignActive ();

   public static native void SetScreen(int width, int height);

   public static native void step ();

   /**
    * Each call carries one pointer's coordinates, an action code and a pointer id, so several
    * pointers down at once need one call each.
    */
   public static native void AddTouch(float x, float y, int action, int pointerId);

   public static native void SetScreenSize (float size);

   public static native void backButtonPressed ();

   /**
    * Takes an int flag, unlike the other yes-or-no callbacks here, which take booleans.
    */
   public static native void googleNeedsStoragePermission (int nNeedsIt);

   public static native void haveLoadedGoogleSavedGame (boolean conflict, String saveFilename);

   public static native void haveReceivedFacebookFriendScores (int friendCount);

   public static native void getFriendsComplete (int friendCount);

   public static native void facebookPostSucceeded ();

   public static native void failedToConnectToFacebook (String strErrMessage, int code);

   public static native boolean getAreConnectedToFacebook ();

   public static native void areConnectedToFacebook (String accessToken);

   public static native boolean getAreConnectedToGoogle ();

   public static native void areConnectedToGoogle (boolean connected);

   public static native void SafeModeExitSafeMode ();

   public static native void ShowDownloadMessageBox ();

   public static native void SafeModeSetNotInSafeMode ();

   public static native void SafeModeSetInSafeMode ();

   public static native void SafeModeResetCustomData ();

   public static native void SafeModeResetProfile ();

   public static native void DeleteCloud ();

   public static native boolean LoadProfile ();

   public static native void cacheRewardedVideoFailed (int zone);

   /**
    * Carries the reward value, the zone, whether the video completed and the network name in a
    * single call.
    */
   public static native void rewardUser (int reward, int zone, boolean videoCompleted, String networkName);

   public static native void NativeDialogButton (int sender);

   /**
    * Sends nine floats in one call, in this order: the four q values, the three w values and the
    * two a values.
    */
   public static native void worldOriUpdated (float q0, float q1, float q2, float q3,
                                               float wx, float wy, float wz,
                                               float ax, float ay);

   public static native boolean HaveServerTimeForMatch();
   
   // Notification Callback
   public static native void NotificationCB(String sCloudIdentifier);

   /**
    * The analytics callbacks return double, including AnalyticsUserIDCB, so callers convert the
    * value to the type they need.
    */
   public static native double AnalyticsUserGroupCB();

   public static native double AnalyticsUserProgressCB();
   
   public static native double AnalyticsUserIDCB();
   
   public static native double AnalyticsUserTypeCB();
   
   public static native boolean AnalyticsKinesisEnabled();

   public static native void InstallSourceCB(String tracker, String campaign);

   public static native void NotificationAppLaunchedCB(String cloudidentifier, String buttonclick, String dismisstext);

   public static native void AdjustVerificationFailed();

   public static native void AdjustVerificationSucceeded();

   public static native String GetInstallSourceTracker();

   public static native String GetInstallSourceCampaign();
   
   /**
    * Returns a long; apart from GetServerTimeMillseconds, it is the only time value read from
    * native code here.
    */
   public static native long GetInstallTimestamp();
}
