/*
 * Stand-in for the C++ game (libgame.so, loaded by Cocos2dxActivity): it implements every native
 * method of the project and writes the call, its name and all its arguments, to the log under the
 * tag "Game", so that a run reads what reached the game. The game itself is not here.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* Text of one argument: arrays through Arrays.deepToString, anything else through String.valueOf. */
static jstring text(JNIEnv *env, jobject value) {
    jclass arrayClass = (*env)->FindClass(env, "[Ljava/lang/Object;");
    if (value != NULL && (*env)->IsInstanceOf(env, value, arrayClass)) {
        jclass arrays = (*env)->FindClass(env, "java/util/Arrays");
        jmethodID deep = (*env)->GetStaticMethodID(env, arrays, "deepToString", "([Ljava/lang/Object;)Ljava/lang/String;");
        return (jstring) (*env)->CallStaticObjectMethod(env, arrays, deep, value);
    }
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, string, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, string, valueOf, value);
}

static void append(char **buffer, size_t *length, const char *part) {
    size_t size = strlen(part);
    *buffer = realloc(*buffer, *length + size + 1);
    memcpy(*buffer + *length, part, size + 1);
    *length += size;
}

/* Logs "name(arg, arg, ...)"; kinds holds one letter an argument: i int, j long, o object. */
static void report(JNIEnv *env, const char *name, const char *kinds, ...) {
    char *buffer = NULL, number[32];
    size_t length = 0;
    va_list args;
    append(&buffer, &length, name);
    append(&buffer, &length, "(");
    va_start(args, kinds);
    for (const char *kind = kinds; *kind; kind++) {
        if (kind != kinds) append(&buffer, &length, ", ");
        if (*kind == 'i') {
            snprintf(number, sizeof number, "%d", va_arg(args, jint));
            append(&buffer, &length, number);
        } else if (*kind == 'j') {
            snprintf(number, sizeof number, "%lld", (long long) va_arg(args, jlong));
            append(&buffer, &length, number);
        } else {
            jstring value = text(env, va_arg(args, jobject));
            const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
            append(&buffer, &length, chars);
            (*env)->ReleaseStringUTFChars(env, value, chars);
        }
    }
    va_end(args);
    append(&buffer, &length, ")");
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "Game"), (*env)->NewStringUTF(env, buffer));
    free(buffer);
}

JNIEXPORT void JNICALL Java_iap_InAppPurchase_nativeCallback(JNIEnv *env, jclass c, jstring method, jobjectArray objs) {
    report(env, "InAppPurchase.nativeCallback", "oo", method, objs);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_Facebook_nativeInit(JNIEnv *env, jclass c, jint status, jstring appId, jobjectArray permissions) {
    report(env, "Facebook.nativeInit", "ioo", status, appId, permissions);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_Facebook_nativeUpdateState(JNIEnv *env, jclass c, jint status, jobjectArray permissions) {
    report(env, "Facebook.nativeUpdateState", "io", status, permissions);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_Facebook_nativeCallback(JNIEnv *env, jclass c, jlong code, jint error, jstring message, jstring body) {
    report(env, "Facebook.nativeCallback", "jioo", code, error, message, body);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_Facebook_nativeCompleteAppRequest(JNIEnv *env, jclass c, jlong code, jint error, jstring message, jstring body) {
    report(env, "Facebook.nativeCompleteAppRequest", "jioo", code, error, message, body);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_FirebaseNotification_setFirstOpen(JNIEnv *env, jclass c, jstring open) {
    report(env, "FirebaseNotification.setFirstOpen", "o", open);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_AppsFlyerFunc_updateConversionInfo(JNIEnv *env, jclass c, jstring uid, jstring params) {
    report(env, "AppsFlyerFunc.updateConversionInfo", "oo", uid, params);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_AppActivity_nativeDoCallC(JNIEnv *env, jclass c, jint type, jobject list) {
    report(env, "AppActivity.nativeDoCallC", "io", type, list);
}
