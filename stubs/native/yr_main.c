/*
 * Stand-in for the native library yr-main (certificate and book licence checks of APP).
 * The real library can't be had here. Every check refuses: isRead1 answers "not readable",
 * oneThere and oneTwoThere100 answer -1, oneTwoThere answers an empty string and the device
 * id is empty. No key is made and nothing passes.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_selmero_reader_app_APP_getDeviceId(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL Java_com_selmero_reader_app_APP_reset(JNIEnv *env, jclass cls) {
}

JNIEXPORT jint JNICALL Java_com_selmero_reader_app_APP_isRead1(JNIEnv *env, jclass cls,
        jstring pkg, jstring book) {
    return 1;
}

JNIEXPORT jstring JNICALL Java_com_selmero_reader_app_APP_oneTwoThere(JNIEnv *env, jclass cls,
        jstring pkg, jstring str, jint i) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint JNICALL Java_com_selmero_reader_app_APP_oneThere(JNIEnv *env, jclass cls,
        jstring pkg, jint i, jstring a, jstring b, jstring c) {
    return -1;
}

JNIEXPORT jint JNICALL Java_com_selmero_reader_app_APP_oneTwoThere100(JNIEnv *env, jclass cls,
        jstring pkg, jstring a, jstring b, jint i) {
    return -1;
}
