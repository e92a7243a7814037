/*
 * Stand-in for libcocos2dcpp, the game's C++ side with the cocos2d-x engine, which is not rebuilt.
 * Each JNI function of RunTheLand only writes one line "name(arg1,arg2,...)" through
 * android.util.Log, tag "cocos2dcpp", and calls nothing back.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static void logCall(JNIEnv *env, const char *name, int count, jstring *args) {
    char line[8192];
    int i;
    snprintf(line, sizeof(line), "%s(", name);
    for (i = 0; i < count; i++) {
        const char *text = args[i] ? (*env)->GetStringUTFChars(env, args[i], NULL) : NULL;
        if (i > 0)
            strncat(line, ",", sizeof(line) - strlen(line) - 1);
        strncat(line, text ? text : "null", sizeof(line) - strlen(line) - 1);
        if (text)
            (*env)->ReleaseStringUTFChars(env, args[i], text);
    }
    strncat(line, ")", sizeof(line) - strlen(line) - 1);

    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "cocos2dcpp"),
            (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_meldator_rl4kakao_RunTheLand_initJNIBridge(JNIEnv *env, jobject self) {
    logCall(env, "initJNIBridge", 0, NULL);
}

JNIEXPORT void JNICALL Java_com_meldator_rl4kakao_RunTheLand_sendMessageBridge(JNIEnv *env, jobject self,
        jstring type, jstring operator, jstring message) {
    jstring args[] = { type, operator, message };
    logCall(env, "sendMessageBridge", 3, args);
}

JNIEXPORT void JNICALL Java_com_meldator_rl4kakao_RunTheLand_inAppBillingFinish(JNIEnv *env, jobject self,
        jstring productId, jstring receipt, jstring signature) {
    jstring args[] = { productId, receipt, signature };
    logCall(env, "inAppBillingFinish", 3, args);
}

JNIEXPORT void JNICALL Java_com_meldator_rl4kakao_RunTheLand_inAppBillingFailed(JNIEnv *env, jobject self,
        jstring error) {
    jstring args[] = { error };
    logCall(env, "inAppBillingFailed", 1, args);
}

JNIEXPORT void JNICALL Java_com_meldator_rl4kakao_RunTheLand_onReceiveGcmID(JNIEnv *env, jobject self,
        jstring id) {
    jstring args[] = { id };
    logCall(env, "onReceiveGcmID", 1, args);
}

JNIEXPORT void JNICALL Java_com_meldator_rl4kakao_RunTheLand_onVersionCode(JNIEnv *env, jobject self,
        jstring versionName) {
    jstring args[] = { versionName };
    logCall(env, "onVersionCode", 1, args);
}

JNIEXPORT void JNICALL Java_com_meldator_rl4kakao_RunTheLand_registGcmComplete(JNIEnv *env, jobject self) {
    logCall(env, "registGcmComplete", 0, NULL);
}

/* Verifying the receipt is the game server's check: nothing is finished from here. */
JNIEXPORT void JNICALL Java_com_meldator_rl4kakao_RunTheLand_verifyReceipt(JNIEnv *env, jobject self,
        jstring productId, jstring payment, jstring receipt, jstring signature) {
    jstring args[] = { productId, payment, receipt, signature };
    logCall(env, "verifyReceipt", 4, args);
}
