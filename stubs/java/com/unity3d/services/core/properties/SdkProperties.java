/* Stand-in for the Unity Ads SDK (ad networks are not rebuilt here): called members only. Initialising with a game id fills the placement; an empty id fails with no fill; a show starts and completes. */
package com.unity3d.services.core.properties;

public class SdkProperties
{
    private static boolean sInitialized = false;
    static boolean sDebugMode = false;

    public static boolean isInitialized() { return sInitialized; }

    public static void setInitialized(boolean initialized) { sInitialized = initialized; }

    public static void setDebugMode(boolean debugMode) { sDebugMode = debugMode; }
}
