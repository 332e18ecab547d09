/*
 * Stand-in for the game's native engine, libbasketball2 (the engine itself is not rebuilt).
 * It implements every native method of the classes in the build, logs each call with its
 * arguments through android.util.Log.i (tag "engine", message "Class.method(args)"), returns
 * plain values and calls nothing back into the game. It keeps no state.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <sys/stat.h>

#define TF(b) ((b) ? "true" : "false")

/* Logs one already formatted line through android.util.Log.i; stderr if Log is unavailable. */
static void say(JNIEnv *env, const char *msg)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = log ? (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I") : NULL;
    if (i) {
        jstring tag = (*env)->NewStringUTF(env, "engine");
        jstring text = (*env)->NewStringUTF(env, msg);
        (*env)->CallStaticIntMethod(env, log, i, tag, text);
        (*env)->DeleteLocalRef(env, tag);
        (*env)->DeleteLocalRef(env, text);
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        fprintf(stderr, "engine: %s\n", msg);
    }
    if (log)
        (*env)->DeleteLocalRef(env, log);
}

/* Formats the line at its full length, then logs it. */
static void sayf(JNIEnv *env, const char *fmt, ...)
{
    va_list ap;
    va_start(ap, fmt);
    int n = vsnprintf(NULL, 0, fmt, ap);
    va_end(ap);
    char *msg = malloc(n + 1);
    if (!msg)
        return;
    va_start(ap, fmt);
    vsnprintf(msg, n + 1, fmt, ap);
    va_end(ap);
    say(env, msg);
    free(msg);
}

/* A jstring's (modified) UTF-8 text, "null" for a null jstring; hand it back to unstr. */
static const char NULL_TEXT[] = "null";

static const char *str(JNIEnv *env, jstring s)
{
    const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    return c ? c : NULL_TEXT;
}

static void unstr(JNIEnv *env, jstring s, const char *c)
{
    if (s && c != NULL_TEXT)
        (*env)->ReleaseStringUTFChars(env, s, c);
}

/* Reads a field of an event by name; 0 if the object has no such field. */
#define GETTER(name, type, sig, get) \
static type name(JNIEnv *env, jobject o, const char *field) \
{ \
    jclass c = (*env)->GetObjectClass(env, o); \
    jfieldID f = (*env)->GetFieldID(env, c, field, sig); \
    type v = 0; \
    if (f) \
        v = (*env)->get(env, o, f); \
    else \
        (*env)->ExceptionClear(env); \
    (*env)->DeleteLocalRef(env, c); \
    return v; \
}
GETTER(geti, jint, "I", GetIntField)
GETTER(getf, jfloat, "F", GetFloatField)
GETTER(getz, jboolean, "Z", GetBooleanField)

/* com.daltaro.library.RootActivity */

JNIEXPORT void JNICALL Java_com_daltaro_library_RootActivity_nativeSendEvent(JNIEnv *env, jclass c, jobject e)
{
    jint type = e ? geti(env, e, "mType") : -1;
    if (!e)
        say(env, "RootActivity.nativeSendEvent(null)");
    else if (type == 0)
        sayf(env, "RootActivity.nativeSendEvent(mouse action=%d x=%.2f y=%.2f id=%d)",
                geti(env, e, "mAction"), getf(env, e, "mX"), getf(env, e, "mY"), geti(env, e, "mID"));
    else if (type == 1)
        sayf(env, "RootActivity.nativeSendEvent(key keycode=%d pressed=%s uchar=%d alt=%s shift=%s sym=%s)",
                geti(env, e, "mKeycode"), TF(getz(env, e, "mIsPressed")), geti(env, e, "mUChar"),
                TF(getz(env, e, "mIsAltPressed")), TF(getz(env, e, "mIsShiftPressed")),
                TF(getz(env, e, "mIsSymPressed")));
    else
        sayf(env, "RootActivity.nativeSendEvent(type=%d)", type);
}

JNIEXPORT void JNICALL Java_com_daltaro_library_RootActivity_nativeBetweenStep1AndStep2(JNIEnv *env, jclass c)
{ say(env, "RootActivity.nativeBetweenStep1AndStep2()"); }

JNIEXPORT void JNICALL Java_com_daltaro_library_RootActivity_nativeReloadStep1(JNIEnv *env, jclass c)
{ say(env, "RootActivity.nativeReloadStep1()"); }

JNIEXPORT void JNICALL Java_com_daltaro_library_RootActivity_nativeReloadStep2(JNIEnv *env, jclass c)
{ say(env, "RootActivity.nativeReloadStep2()"); }

JNIEXPORT void JNICALL Java_com_daltaro_library_RootActivity_nativeEnvJ2C(JNIEnv *env, jclass c,
        jstring internalPath, jstring externalPath, jstring apkPath)
{
    const char *i = str(env, internalPath), *e = str(env, externalPath), *a = str(env, apkPath);
    sayf(env, "RootActivity.nativeEnvJ2C(%s, %s, %s)", i, e, a);
    unstr(env, internalPath, i);
    unstr(env, externalPath, e);
    unstr(env, apkPath, a);
}

JNIEXPORT void JNICALL Java_com_daltaro_library_RootActivity_nativeOnPause(JNIEnv *env, jclass c)
{ say(env, "RootActivity.nativeOnPause()"); }

JNIEXPORT void JNICALL Java_com_daltaro_library_RootActivity_nativeRootActivityOnPause(JNIEnv *env, jclass c)
{ say(env, "RootActivity.nativeRootActivityOnPause()"); }

JNIEXPORT void JNICALL Java_com_daltaro_library_RootActivity_nativeRootActivityOnResume(JNIEnv *env, jclass c)
{ say(env, "RootActivity.nativeRootActivityOnResume()"); }

JNIEXPORT void JNICALL Java_com_daltaro_library_RootActivity_nativeDrawIteration(JNIEnv *env, jclass c)
{ say(env, "RootActivity.nativeDrawIteration()"); }

JNIEXPORT jboolean JNICALL Java_com_daltaro_library_RootActivity_nativeHasGoodOrientation(JNIEnv *env, jclass c)
{
    say(env, "RootActivity.nativeHasGoodOrientation()");
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_daltaro_library_RootActivity_nativeSendInputText(JNIEnv *env, jclass c, jstring text)
{
    const char *t = str(env, text);
    sayf(env, "RootActivity.nativeSendInputText(%s)", t);
    unstr(env, text, t);
}

JNIEXPORT jboolean JNICALL Java_com_daltaro_library_RootActivity_nativeOnSurfaceCreated(JNIEnv *env, jclass c,
        jfloat density, jint glVersion, jboolean isFull, jboolean isLowPhone)
{
    sayf(env, "RootActivity.nativeOnSurfaceCreated(%.2f, %d, %s, %s)", density, glVersion, TF(isFull), TF(isLowPhone));
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_daltaro_library_RootActivity_nativeOnSurfaceChanged(JNIEnv *env, jclass c,
        jint width, jint height)
{ sayf(env, "RootActivity.nativeOnSurfaceChanged(%d, %d)", width, height); }

JNIEXPORT void JNICALL Java_com_daltaro_library_RootActivity_nativeOnSurfaceDestroyed(JNIEnv *env, jclass c)
{ say(env, "RootActivity.nativeOnSurfaceDestroyed()"); }

/* com.daltaro.library.SoundEngine */

JNIEXPORT void JNICALL Java_com_daltaro_library_SoundEngine_nativeLoadCompleted(JNIEnv *env, jclass c,
        jint soundID, jint status)
{ sayf(env, "SoundEngine.nativeLoadCompleted(%d, %d)", soundID, status); }

/* com.daltaro.library.EMTapJoy */

JNIEXPORT void JNICALL Java_com_daltaro_library_EMTapJoy_nativeBannerAdResponseCB(JNIEnv *env, jclass c, jint ok)
{ sayf(env, "EMTapJoy.nativeBannerAdResponseCB(%d)", ok); }

JNIEXPORT void JNICALL Java_com_daltaro_library_EMTapJoy_nativeFeaturedAppShownCB(JNIEnv *env, jclass c)
{ say(env, "EMTapJoy.nativeFeaturedAppShownCB()"); }

JNIEXPORT void JNICALL Java_com_daltaro_library_EMTapJoy_nativeTapJoyGetPoints(JNIEnv *env, jclass c, jint points)
{ sayf(env, "EMTapJoy.nativeTapJoyGetPoints(%d)", points); }

/* com.daltaro.library.EMBackupAgent */

/* Accepts the backup file when it exists and is not empty. */
JNIEXPORT jboolean JNICALL Java_com_daltaro_library_EMBackupAgent_checkBackAgentFile(JNIEnv *env, jclass c,
        jstring filename)
{
    const char *f = str(env, filename);
    struct stat st;
    jboolean ok = filename && stat(f, &st) == 0 && S_ISREG(st.st_mode) && st.st_size > 0;
    sayf(env, "EMBackupAgent.checkBackAgentFile(%s)", f);
    unstr(env, filename, f);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_daltaro_library_EMBackupAgent_backupDone(JNIEnv *env, jclass c, jboolean valid)
{ sayf(env, "EMBackupAgent.backupDone(%s)", TF(valid)); }

JNIEXPORT void JNICALL Java_com_daltaro_library_EMBackupAgent_restorationDone(JNIEnv *env, jclass c, jstring filename)
{
    const char *f = str(env, filename);
    sayf(env, "EMBackupAgent.restorationDone(%s)", f);
    unstr(env, filename, f);
}

/* com.daltaro.library.inapp.EMInApp and EMInAppSamsung: the same five calls each. */

#define INAPP(cls) \
JNIEXPORT void JNICALL Java_com_daltaro_library_inapp_##cls##_nativeOnBillingSupported(JNIEnv *env, jclass c, \
        jboolean supported) \
{ sayf(env, #cls ".nativeOnBillingSupported(%s)", TF(supported)); } \
\
JNIEXPORT void JNICALL Java_com_daltaro_library_inapp_##cls##_nativeOnPurchaseResponse(JNIEnv *env, jclass c, \
        jstring productId, jint responseCode) \
{ \
    const char *p = str(env, productId); \
    sayf(env, #cls ".nativeOnPurchaseResponse(%s, %d)", p, responseCode); \
    unstr(env, productId, p); \
} \
\
JNIEXPORT void JNICALL Java_com_daltaro_library_inapp_##cls##_nativeRestoreTransactionsResponse(JNIEnv *env, jclass c) \
{ say(env, #cls ".nativeRestoreTransactionsResponse()"); } \
\
JNIEXPORT void JNICALL Java_com_daltaro_library_inapp_##cls##_nativeRestoreTransactionsError(JNIEnv *env, jclass c) \
{ say(env, #cls ".nativeRestoreTransactionsError()"); } \
\
JNIEXPORT void JNICALL Java_com_daltaro_library_inapp_##cls##_nativeOnPurchaseStateChange(JNIEnv *env, jclass c, \
        jstring itemId, jint quantity, jint state) \
{ \
    const char *i = str(env, itemId); \
    sayf(env, #cls ".nativeOnPurchaseStateChange(%s, %d, %d)", i, quantity, state); \
    unstr(env, itemId, i); \
}
INAPP(EMInApp)
INAPP(EMInAppSamsung)
