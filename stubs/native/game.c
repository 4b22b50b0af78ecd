/*
 * Stand-in for the game's C++ library (cocos2d-x), loaded by AppUtils.init under the name in the
 * manifest's android.app.lib_name. It serves every native method of NativeCall, JalebiActivity
 * and AppUtils: calls into the game are recorded through org.cocos2dx.lib.GameLibrary, and the
 * getters answer what GameLibrary was told, else the plain values below.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static jclass game(JNIEnv *env) {
    return (*env)->FindClass(env, "org/cocos2dx/lib/GameLibrary");
}

static void record(JNIEnv *env, const char *call) {
    jclass cls = game(env);
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "record", "(Ljava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, cls, m, (*env)->NewStringUTF(env, call));
}

/* the answer set in GameLibrary for this getter, copied to buf, or NULL */
static const char *answer(JNIEnv *env, const char *getter, char *buf, size_t size) {
    jclass cls = game(env);
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "answer", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, cls, m, (*env)->NewStringUTF(env, getter));
    if (value == NULL) return NULL;
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(buf, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return buf;
}

static void text(JNIEnv *env, jstring s, char *buf, size_t size) {
    if (s == NULL) { snprintf(buf, size, "null"); return; }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
}

static void call0(JNIEnv *env, const char *name) {
    char buf[256];
    snprintf(buf, sizeof buf, "%s()", name);
    record(env, buf);
}

static void callZ(JNIEnv *env, const char *name, jboolean b) {
    char buf[256];
    snprintf(buf, sizeof buf, "%s(%s)", name, b ? "true" : "false");
    record(env, buf);
}

static void callJ(JNIEnv *env, const char *name, long long n) {
    char buf[256];
    snprintf(buf, sizeof buf, "%s(%lld)", name, n);
    record(env, buf);
}

static void callS(JNIEnv *env, const char *name, jstring s) {
    char arg[4096], buf[4200];
    text(env, s, arg, sizeof arg);
    snprintf(buf, sizeof buf, "%s(%s)", name, arg);
    record(env, buf);
}

static jboolean getZ(JNIEnv *env, const char *name, jboolean plain) {
    char buf[64];
    call0(env, name);
    const char *a = answer(env, name, buf, sizeof buf);
    return a == NULL ? plain : (jboolean) (strcmp(a, "true") == 0);
}

static jstring getS(JNIEnv *env, const char *name, const char *plain) {
    char buf[4096];
    const char *a = answer(env, name, buf, sizeof buf);
    return (*env)->NewStringUTF(env, a == NULL ? plain : a);
}

#define NC(name) Java_com_briberex_jalebi_NativeCall_##name
#define JA(name) Java_com_briberex_jalebi_JalebiActivity_##name

/* NativeCall */
JNIEXPORT jboolean JNICALL NC(isIncentiveEnabled)(JNIEnv *env, jclass c) { return getZ(env, "isIncentiveEnabled", JNI_FALSE); }
JNIEXPORT jboolean JNICALL NC(isNotificationEnabled)(JNIEnv *env, jclass c) { return getZ(env, "isNotificationEnabled", JNI_TRUE); }

JNIEXPORT jint JNICALL NC(getFutureTimeInHour)(JNIEnv *env, jclass c) {
    char buf[64];
    call0(env, "getFutureTimeInHour");
    const char *a = answer(env, "getFutureTimeInHour", buf, sizeof buf);
    int hours = 24;
    if (a != NULL) sscanf(a, "%d", &hours);
    return hours;
}

JNIEXPORT jstring JNICALL NC(getNotificationText)(JNIEnv *env, jclass c, jstring key) {
    static const char *plain[][2] = {
        {"GameShareInvitation", "Play Jalebi with me, the word game!"},
        {"BonusNotification", "Your daily bonus is waiting."},
        {"CheckNotification", "New words are waiting for you."},
        {"MinirollAvailableNotification", "Your mini roll is ready."},
        {"MinirollForgetNotification", "Don't forget your mini roll."},
        {"HintsReady", "Your free hints are ready."},
    };
    char k[256], getter[300];
    text(env, key, k, sizeof k);
    callS(env, "getNotificationText", key);
    snprintf(getter, sizeof getter, "getNotificationText:%s", k);
    const char *value = "";
    for (size_t i = 0; i < sizeof plain / sizeof plain[0]; i++)
        if (strcmp(plain[i][0], k) == 0) value = plain[i][1];
    return getS(env, getter, value);
}

JNIEXPORT jstring JNICALL NC(getShareDisplaymessageStr)(JNIEnv *env, jclass c) {
    call0(env, "getShareDisplaymessageStr");
    return getS(env, "getShareDisplaymessageStr", "I solved today's Jalebi challenge. Can you?");
}

JNIEXPORT jstring JNICALL NC(getShareDeeplinkStr)(JNIEnv *env, jclass c) {
    call0(env, "getShareDeeplinkStr");
    return getS(env, "getShareDeeplinkStr", "https://jalebi.example/challenge");
}

JNIEXPORT jstring JNICALL NC(getSelectedLanguage)(JNIEnv *env, jclass c) {
    call0(env, "getSelectedLanguage");
    return getS(env, "getSelectedLanguage", "ENGLISH");
}

JNIEXPORT void JNICALL NC(showFreeHintsPopUp)(JNIEnv *env, jclass c) { call0(env, "showFreeHintsPopUp"); }
JNIEXPORT void JNICALL NC(showFreeCoinsPopUp)(JNIEnv *env, jclass c) { call0(env, "showFreeCoinsPopUp"); }
JNIEXPORT void JNICALL NC(showBuyCoinsPopUp)(JNIEnv *env, jclass c) { call0(env, "showBuyCoinsPopUp"); }
JNIEXPORT void JNICALL NC(showDailychallenge)(JNIEnv *env, jclass c) { call0(env, "showDailychallenge"); }
JNIEXPORT void JNICALL NC(onPlayServicesLogInSuccess)(JNIEnv *env, jclass c) { call0(env, "onPlayServicesLogInSuccess"); }
JNIEXPORT void JNICALL NC(onPlayServicesLogInFailed)(JNIEnv *env, jclass c) { call0(env, "onPlayServicesLogInFailed"); }
JNIEXPORT void JNICALL NC(onPlayServicesLogOutSuccess)(JNIEnv *env, jclass c) { call0(env, "onPlayServicesLogOutSuccess"); }
JNIEXPORT void JNICALL NC(onPlayServicesLogOutFailed)(JNIEnv *env, jclass c) { call0(env, "onPlayServicesLogOutFailed"); }
JNIEXPORT void JNICALL NC(onVideoAdsCloseAfterRewardGrant)(JNIEnv *env, jclass c) { call0(env, "onVideoAdsCloseAfterRewardGrant"); }
JNIEXPORT void JNICALL NC(onVideoAdsSuccess)(JNIEnv *env, jclass c) { call0(env, "onVideoAdsSuccess"); }
JNIEXPORT void JNICALL NC(onVideoAdsFailed)(JNIEnv *env, jclass c) { call0(env, "onVideoAdsFailed"); }
JNIEXPORT void JNICALL NC(enableShareButton)(JNIEnv *env, jclass c) { call0(env, "enableShareButton"); }
JNIEXPORT void JNICALL NC(reloadData)(JNIEnv *env, jclass c) { call0(env, "reloadData"); }
JNIEXPORT void JNICALL NC(isRemindmeSignin)(JNIEnv *env, jclass c, jboolean b) { callZ(env, "isRemindmeSignin", b); }
JNIEXPORT void JNICALL NC(onInAppPurchaseFailed)(JNIEnv *env, jclass c, jstring s) { callS(env, "onInAppPurchaseFailed", s); }
JNIEXPORT void JNICALL NC(onInAppPurchaseSuccess)(JNIEnv *env, jclass c, jstring s) { callS(env, "onInAppPurchaseSuccess", s); }
JNIEXPORT void JNICALL NC(setLanguage)(JNIEnv *env, jclass c, jstring s) { callS(env, "setLanguage", s); }

JNIEXPORT void JNICALL NC(setReferalHints)(JNIEnv *env, jclass c, jint n) { callJ(env, "setReferalHints", n); }
JNIEXPORT void JNICALL NC(setReferalJalebis)(JNIEnv *env, jclass c, jint n) { callJ(env, "setReferalJalebis", n); }
JNIEXPORT void JNICALL NC(claimJalebis)(JNIEnv *env, jclass c, jint n) { callJ(env, "claimJalebis", n); }
JNIEXPORT void JNICALL NC(setReferalTimeStamp)(JNIEnv *env, jclass c, jlong t) { callJ(env, "setReferalTimeStamp", t); }

JNIEXPORT void JNICALL NC(getJsonData)(JNIEnv *env, jclass c, jstring a, jstring b) {
    char x[4096], y[4096], buf[8300];
    text(env, a, x, sizeof x);
    text(env, b, y, sizeof y);
    snprintf(buf, sizeof buf, "getJsonData(%s, %s)", x, y);
    record(env, buf);
}

JNIEXPORT void JNICALL NC(sendsingleInviteResponse)(JNIEnv *env, jclass c, jint result, jstring s) {
    char x[4096], buf[4200];
    text(env, s, x, sizeof x);
    snprintf(buf, sizeof buf, "sendsingleInviteResponse(%d, %s)", result, x);
    record(env, buf);
}

JNIEXPORT void JNICALL NC(startDailyChallenge)(JNIEnv *env, jclass c, jstring a, jstring b, jstring d) {
    char x[1024], y[1024], z[1024], buf[3200];
    text(env, a, x, sizeof x);
    text(env, b, y, sizeof y);
    text(env, d, z, sizeof z);
    snprintf(buf, sizeof buf, "startDailyChallenge(%s, %s, %s)", x, y, z);
    record(env, buf);
}

/* JalebiActivity */
JNIEXPORT void JNICALL JA(locationIsReady)(JNIEnv *env, jobject o, jboolean b) { callZ(env, "locationIsReady", b); }
JNIEXPORT void JNICALL JA(appInteractionFromNotification)(JNIEnv *env, jobject o, jboolean b) { callZ(env, "appInteractionFromNotification", b); }
JNIEXPORT void JNICALL JA(firebaseConfigFetched)(JNIEnv *env, jobject o, jboolean b) { callZ(env, "firebaseConfigFetched", b); }
JNIEXPORT void JNICALL JA(shareStatusOnOtherApp)(JNIEnv *env, jobject o, jboolean b) { callZ(env, "shareStatusOnOtherApp", b); }

/* AppUtils */
JNIEXPORT void JNICALL Java_com_prilefen_utils_AppUtils_nativeInitCrashlytics(JNIEnv *env, jclass c) { call0(env, "nativeInitCrashlytics"); }
