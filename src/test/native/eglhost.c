/*
 * The test host's part (Robolectric): the platform's EGL classes set themselves up in native
 * code, which a desktop JVM lacks. This binds an empty class setup to them, so that EGL10's
 * constants load and FTTContextFactory can run against a fake EGL.
 */
#include <jni.h>

static void EmptyClassInit(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_com_lannotro_dls3_GraphicsTest_registerEglHost(JNIEnv *env, jclass cls, jclass eglImpl, jclass glImpl)
{
    JNINativeMethod classInit = { "_nativeClassInit", "()V", (void *)EmptyClassInit };
    (*env)->RegisterNatives(env, eglImpl, &classInit, 1);
    (*env)->RegisterNatives(env, glImpl, &classInit, 1);
}
