/*
 * Stand-in for the game's native engine (the real engine is not rebuilt here).
 *
 * It implements every native method of com.lannotro.ftt.FTTJNI. Each call is logged with its
 * arguments through android.util.Log under the tag "Engine"; the engine keeps what it is told
 * (session id, connection flags, install source, screen size) and answers the getters from that
 * state or from the clock. It renders nothing.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>
#include <sys/time.h>
#include <time.h>

#include "com_lannotro_ftt_FTTJNI.h"

#define ENGINE_USER_ID 1001
#define ENGINE_USER_GROUP 2
#define ENGINE_USER_PROGRESS 3
#define ENGINE_USER_TYPE 1
#define NOTIFICATION_DELAY_SECONDS 3600

static jint g_session = 0;
static char g_session_str[32] = "";
static char g_package[256] = "";
static char g_tracker[256] = "";
static char g_campaign[256] = "";
static jlong g_install_time = 0;
static jboolean g_facebook = JNI_FALSE;
static jboolean g_google = JNI_FALSE;
static jboolean g_amazon = JNI_FALSE;
static jint g_width = 0;
static jint g_height = 0;
static jboolean g_running = JNI_FALSE;

static jlong now_millis(void)
{
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return (jlong)tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

static void copy_string(JNIEnv *env, jstring s, char *out, size_t size)
{
    out[0] = '\0';
    if (s == NULL) {
        snprintf(out, size, "null");
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    if (chars != NULL) {
        snprintf(out, size, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, s, chars);
    }
}

/* Writes one line to android.util.Log.i("Engine", ...). */
static void logcall(JNIEnv *env, const char *fmt, ...)
{
    char line[1024];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(line, sizeof line, fmt, ap);
    va_end(ap);

    jclass log = (*env)->FindClass(env, "android/util/Log");
    if (log == NULL) {
        (*env)->ExceptionClear(env);
        fprintf(stderr, "Engine: %s\n", line);
        return;
    }
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "Engine");
    jstring msg = (*env)->NewStringUTF(env, line);
    (*env)->CallStaticIntMethod(env, log, info, tag, msg);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, msg);
    (*env)->DeleteLocalRef(env, log);
}

/* Keeps the package name of the context the Java side hands over. */
static void remember_package(JNIEnv *env, jobject context)
{
    if (context == NULL) {
        return;
    }
    jclass cls = (*env)->GetObjectClass(env, context);
    jmethodID getPackageName = (*env)->GetMethodID(env, cls, "getPackageName", "()Ljava/lang/String;");
    jstring name = (jstring)(*env)->CallObjectMethod(env, context, getPackageName);
    copy_string(env, name, g_package, sizeof g_package);
    (*env)->DeleteLocalRef(env, name);
    (*env)->DeleteLocalRef(env, cls);
}

JNIEXPORT jint JNICALL Java_com_lannotro_ftt_FTTJNI_SetSessionID(JNIEnv *env, jclass cls)
{
    g_session = (jint)(time(NULL) % 1000000);
    snprintf(g_session_str, sizeof g_session_str, "%d", (int)g_session);
    logcall(env, "SetSessionID() = %s", g_session_str);
    return g_session;
}

JNIEXPORT jstring JNICALL Java_com_lannotro_ftt_FTTJNI_GetSessionID(JNIEnv *env, jclass cls)
{
    logcall(env, "GetSessionID()");
    return (*env)->NewStringUTF(env, g_session_str);
}

JNIEXPORT jint JNICALL Java_com_lannotro_ftt_FTTJNI_GetUserID(JNIEnv *env, jclass cls)
{
    logcall(env, "GetUserID()");
    return ENGINE_USER_ID;
}

JNIEXPORT jint JNICALL Java_com_lannotro_ftt_FTTJNI_getEnergySeconds(JNIEnv *env, jclass cls)
{
    logcall(env, "getEnergySeconds()");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_lannotro_ftt_FTTJNI_GetNotificationsSeconds(JNIEnv *env, jclass cls, jint a0, jint a1)
{
    logcall(env, "GetNotificationsSeconds(%d, %d)", (int)a0, (int)a1);
    return NOTIFICATION_DELAY_SECONDS;
}

JNIEXPORT jlong JNICALL Java_com_lannotro_ftt_FTTJNI_GetServerTimeMillseconds(JNIEnv *env, jclass cls)
{
    logcall(env, "GetServerTimeMillseconds()");
    return now_millis();
}

JNIEXPORT jboolean JNICALL Java_com_lannotro_ftt_FTTJNI_GetShouldSendNotification(JNIEnv *env, jclass cls, jint a0)
{
    logcall(env, "GetShouldSendNotification(%d)", (int)a0);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_AddRepeatAndTimeNotifications(JNIEnv *env, jclass cls)
{
    logcall(env, "AddRepeatAndTimeNotifications()");
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_onCreate(JNIEnv *env, jclass cls)
{
    logcall(env, "onCreate()");
}

/* The engine asks the Java side which store this build is for. */
JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_setIsAmazon(JNIEnv *env, jclass cls)
{
    jclass activity = (*env)->FindClass(env, "com/lannotro/ftt/FTTMainActivity");
    jmethodID getIsAmazon = (*env)->GetStaticMethodID(env, activity, "GetIsAmazon", "()Z");
    g_amazon = (*env)->CallStaticBooleanMethod(env, activity, getIsAmazon);
    (*env)->DeleteLocalRef(env, activity);
    logcall(env, "setIsAmazon() = %s", g_amazon ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_getJNIEnv(JNIEnv *env, jclass cls, jobject a0)
{
    remember_package(env, a0);
    if (g_install_time == 0) g_install_time = now_millis() / 1000;
    logcall(env, "getJNIEnv(%s)", a0 ? "context" : "null");
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_setupCallbacks(JNIEnv *env, jclass cls)
{
    logcall(env, "setupCallbacks()");
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_setSaveFilesDir(JNIEnv *env, jclass cls, jstring a0)
{
    char s0[256];
    copy_string(env, a0, s0, sizeof s0);
    logcall(env, "setSaveFilesDir(\"%s\")", s0);
}

JNIEXPORT jboolean JNICALL Java_com_lannotro_ftt_FTTJNI_initializeVulkanEarly(JNIEnv *env, jclass cls)
{
    logcall(env, "initializeVulkanEarly()");
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_getAssetManager(JNIEnv *env, jclass cls, jobject a0)
{
    logcall(env, "getAssetManager(%s)", a0 ? "assetmanager" : "null");
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_setDeviceModel(JNIEnv *env, jclass cls, jstring a0)
{
    char s0[256];
    copy_string(env, a0, s0, sizeof s0);
    logcall(env, "setDeviceModel(\"%s\")", s0);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_onStart(JNIEnv *env, jclass cls)
{
    logcall(env, "onStart()");
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_appDestroyed(JNIEnv *env, jclass cls)
{
    logcall(env, "appDestroyed()");
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_appPaused(JNIEnv *env, jclass cls)
{
    logcall(env, "appPaused()");
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_appResumed(JNIEnv *env, jclass cls)
{
    logcall(env, "appResumed()");
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_setExpansionRequired(JNIEnv *env, jclass cls, jboolean a0)
{
    logcall(env, "setExpansionRequired(%s)", a0 ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_setExpansionPath(JNIEnv *env, jclass cls, jstring a0)
{
    char s0[256];
    copy_string(env, a0, s0, sizeof s0);
    logcall(env, "setExpansionPath(\"%s\")", s0);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_setExpansionProgress(JNIEnv *env, jclass cls, jint a0)
{
    logcall(env, "setExpansionProgress(%d)", (int)a0);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_appBecomeActive(JNIEnv *env, jclass cls)
{
    logcall(env, "appBecomeActive()");
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_onVulkanSurfaceAcquired(JNIEnv *env, jclass cls, jobject a0)
{
    logcall(env, "onVulkanSurfaceAcquired(%s)", a0 ? "surface" : "null");
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_onVulkanSurfaceLost(JNIEnv *env, jclass cls)
{
    logcall(env, "onVulkanSurfaceLost()");
}

JNIEXPORT jstring JNICALL Java_com_lannotro_ftt_FTTJNI_GetPackageName(JNIEnv *env, jclass cls)
{
    logcall(env, "GetPackageName()");
    return (*env)->NewStringUTF(env, g_package);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_appResignActive(JNIEnv *env, jclass cls)
{
    logcall(env, "appResignActive()");
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_SetScreen(JNIEnv *env, jclass cls, jint a0, jint a1)
{
    g_width = a0; g_height = a1;
    logcall(env, "SetScreen(%d, %d)", (int)a0, (int)a1);
}

/* The first frame means the game started, so the boot guard's counter goes back to 0. */
JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_step(JNIEnv *env, jclass cls)
{
    logcall(env, "step()");
    if (!g_running) {
        g_running = JNI_TRUE;
        jclass boot = (*env)->FindClass(env, "com/lannotro/ftt/FTTBootManager");
        (*env)->CallStaticVoidMethod(env, boot, (*env)->GetStaticMethodID(env, boot, "SetBootNumber", "(I)V"), 0);
        (*env)->DeleteLocalRef(env, boot);
        logcall(env, "SetBootNumber(0)");
    }
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_AddTouch(JNIEnv *env, jclass cls, jfloat a0, jfloat a1, jint a2, jint a3)
{
    logcall(env, "AddTouch(%g, %g, %d, %d)", (double)a0, (double)a1, (int)a2, (int)a3);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_SetScreenSize(JNIEnv *env, jclass cls, jfloat a0)
{
    logcall(env, "SetScreenSize(%g)", (double)a0);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_backButtonPressed(JNIEnv *env, jclass cls)
{
    logcall(env, "backButtonPressed()");
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_googleNeedsStoragePermission(JNIEnv *env, jclass cls, jint a0)
{
    logcall(env, "googleNeedsStoragePermission(%d)", (int)a0);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_haveLoadedGoogleSavedGame(JNIEnv *env, jclass cls, jboolean a0, jstring a1)
{
    char s1[256];
    copy_string(env, a1, s1, sizeof s1);
    logcall(env, "haveLoadedGoogleSavedGame(%s, \"%s\")", a0 ? "true" : "false", s1);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_haveReceivedFacebookFriendScores(JNIEnv *env, jclass cls, jint a0)
{
    logcall(env, "haveReceivedFacebookFriendScores(%d)", (int)a0);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_getFriendsComplete(JNIEnv *env, jclass cls, jint a0)
{
    logcall(env, "getFriendsComplete(%d)", (int)a0);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_facebookPostSucceeded(JNIEnv *env, jclass cls)
{
    logcall(env, "facebookPostSucceeded()");
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_failedToConnectToFacebook(JNIEnv *env, jclass cls, jstring a0, jint a1)
{
    g_facebook = JNI_FALSE;
    char s0[256];
    copy_string(env, a0, s0, sizeof s0);
    logcall(env, "failedToConnectToFacebook(\"%s\", %d)", s0, (int)a1);
}

JNIEXPORT jboolean JNICALL Java_com_lannotro_ftt_FTTJNI_getAreConnectedToFacebook(JNIEnv *env, jclass cls)
{
    logcall(env, "getAreConnectedToFacebook()");
    return g_facebook;
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_areConnectedToFacebook(JNIEnv *env, jclass cls, jstring a0)
{
    g_facebook = JNI_TRUE;
    char s0[256];
    copy_string(env, a0, s0, sizeof s0);
    logcall(env, "areConnectedToFacebook(\"%s\")", s0);
}

JNIEXPORT jboolean JNICALL Java_com_lannotro_ftt_FTTJNI_getAreConnectedToGoogle(JNIEnv *env, jclass cls)
{
    logcall(env, "getAreConnectedToGoogle()");
    return g_google;
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_areConnectedToGoogle(JNIEnv *env, jclass cls, jboolean a0)
{
    g_google = a0;
    logcall(env, "areConnectedToGoogle(%s)", a0 ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_SafeModeExitSafeMode(JNIEnv *env, jclass cls)
{
    logcall(env, "SafeModeExitSafeMode()");
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_ShowDownloadMessageBox(JNIEnv *env, jclass cls)
{
    logcall(env, "ShowDownloadMessageBox()");
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_SafeModeSetNotInSafeMode(JNIEnv *env, jclass cls)
{
    logcall(env, "SafeModeSetNotInSafeMode()");
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_SafeModeSetInSafeMode(JNIEnv *env, jclass cls)
{
    logcall(env, "SafeModeSetInSafeMode()");
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_SafeModeResetCustomData(JNIEnv *env, jclass cls)
{
    logcall(env, "SafeModeResetCustomData()");
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_SafeModeResetProfile(JNIEnv *env, jclass cls)
{
    logcall(env, "SafeModeResetProfile()");
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_DeleteCloud(JNIEnv *env, jclass cls)
{
    logcall(env, "DeleteCloud()");
}

JNIEXPORT jboolean JNICALL Java_com_lannotro_ftt_FTTJNI_LoadProfile(JNIEnv *env, jclass cls)
{
    logcall(env, "LoadProfile()");
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_cacheRewardedVideoFailed(JNIEnv *env, jclass cls, jint a0)
{
    logcall(env, "cacheRewardedVideoFailed(%d)", (int)a0);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_rewardUser(JNIEnv *env, jclass cls, jint a0, jint a1, jboolean a2, jstring a3)
{
    char s3[256];
    copy_string(env, a3, s3, sizeof s3);
    logcall(env, "rewardUser(%d, %d, %s, \"%s\")", (int)a0, (int)a1, a2 ? "true" : "false", s3);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_NativeDialogButton(JNIEnv *env, jclass cls, jint a0)
{
    logcall(env, "NativeDialogButton(%d)", (int)a0);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_worldOriUpdated(JNIEnv *env, jclass cls, jfloat a0, jfloat a1, jfloat a2, jfloat a3, jfloat a4, jfloat a5, jfloat a6, jfloat a7, jfloat a8)
{
    logcall(env, "worldOriUpdated(%g, %g, %g, %g, %g, %g, %g, %g, %g)", (double)a0, (double)a1, (double)a2, (double)a3, (double)a4, (double)a5, (double)a6, (double)a7, (double)a8);
}

JNIEXPORT jboolean JNICALL Java_com_lannotro_ftt_FTTJNI_HaveServerTimeForMatch(JNIEnv *env, jclass cls)
{
    logcall(env, "HaveServerTimeForMatch()");
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_NotificationCB(JNIEnv *env, jclass cls, jstring a0)
{
    char s0[256];
    copy_string(env, a0, s0, sizeof s0);
    logcall(env, "NotificationCB(\"%s\")", s0);
}

JNIEXPORT jdouble JNICALL Java_com_lannotro_ftt_FTTJNI_AnalyticsUserGroupCB(JNIEnv *env, jclass cls)
{
    logcall(env, "AnalyticsUserGroupCB()");
    return ENGINE_USER_GROUP;
}

JNIEXPORT jdouble JNICALL Java_com_lannotro_ftt_FTTJNI_AnalyticsUserProgressCB(JNIEnv *env, jclass cls)
{
    logcall(env, "AnalyticsUserProgressCB()");
    return ENGINE_USER_PROGRESS;
}

JNIEXPORT jdouble JNICALL Java_com_lannotro_ftt_FTTJNI_AnalyticsUserIDCB(JNIEnv *env, jclass cls)
{
    logcall(env, "AnalyticsUserIDCB()");
    return ENGINE_USER_ID;
}

JNIEXPORT jdouble JNICALL Java_com_lannotro_ftt_FTTJNI_AnalyticsUserTypeCB(JNIEnv *env, jclass cls)
{
    logcall(env, "AnalyticsUserTypeCB()");
    return ENGINE_USER_TYPE;
}

JNIEXPORT jboolean JNICALL Java_com_lannotro_ftt_FTTJNI_AnalyticsKinesisEnabled(JNIEnv *env, jclass cls)
{
    logcall(env, "AnalyticsKinesisEnabled()");
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_InstallSourceCB(JNIEnv *env, jclass cls, jstring a0, jstring a1)
{
    copy_string(env, a0, g_tracker, sizeof g_tracker);
    copy_string(env, a1, g_campaign, sizeof g_campaign);
    char s0[256];
    copy_string(env, a0, s0, sizeof s0);
    char s1[256];
    copy_string(env, a1, s1, sizeof s1);
    logcall(env, "InstallSourceCB(\"%s\", \"%s\")", s0, s1);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_NotificationAppLaunchedCB(JNIEnv *env, jclass cls, jstring a0, jstring a1, jstring a2)
{
    char s0[256];
    copy_string(env, a0, s0, sizeof s0);
    char s1[256];
    copy_string(env, a1, s1, sizeof s1);
    char s2[256];
    copy_string(env, a2, s2, sizeof s2);
    logcall(env, "NotificationAppLaunchedCB(\"%s\", \"%s\", \"%s\")", s0, s1, s2);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_AdjustVerificationFailed(JNIEnv *env, jclass cls)
{
    logcall(env, "AdjustVerificationFailed()");
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_AdjustVerificationSucceeded(JNIEnv *env, jclass cls)
{
    logcall(env, "AdjustVerificationSucceeded()");
}

JNIEXPORT jstring JNICALL Java_com_lannotro_ftt_FTTJNI_GetInstallSourceTracker(JNIEnv *env, jclass cls)
{
    logcall(env, "GetInstallSourceTracker()");
    return (*env)->NewStringUTF(env, g_tracker);
}

JNIEXPORT jstring JNICALL Java_com_lannotro_ftt_FTTJNI_GetInstallSourceCampaign(JNIEnv *env, jclass cls)
{
    logcall(env, "GetInstallSourceCampaign()");
    return (*env)->NewStringUTF(env, g_campaign);
}

JNIEXPORT jlong JNICALL Java_com_lannotro_ftt_FTTJNI_GetInstallTimestamp(JNIEnv *env, jclass cls)
{
    logcall(env, "GetInstallTimestamp()");
    return g_install_time;
}
