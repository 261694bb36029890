/*
 * Stand-in for libpvpcsplayer, the native PCS player library: only the log buffer natives that
 * com.pv.pvpcsplayer.PVPCSBufferLogger declares. The library keeps a buffer of log lines of the
 * size set with nativesetlogbuffer; this stand-in logs nothing itself, so the buffer holds the
 * one line written when it was set up.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static int buffer_size, modules, categories;

JNIEXPORT jboolean JNICALL Java_com_pv_pvpcsplayer_PVPCSBufferLogger_nativesetlogbuffer(JNIEnv *env, jclass c,
        jint size, jint moduleType, jint categoryType) {
    if (size <= 0) return JNI_FALSE;
    buffer_size = size;
    modules = moduleType;
    categories = categoryType;
    return JNI_TRUE;
}

JNIEXPORT jobjectArray JNICALL Java_com_pv_pvpcsplayer_PVPCSBufferLogger_nativegetlogbuffer(JNIEnv *env, jclass c) {
    char line[128];
    int n = buffer_size > 0 ? 1 : 0;
    jobjectArray lines = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "[B"), NULL);
    if (n) {
        snprintf(line, sizeof(line), "log buffer %d bytes, modules 0x%x, categories 0x%x", buffer_size, modules, categories);
        jsize len = strlen(line) < (size_t) buffer_size ? strlen(line) : buffer_size;
        jbyteArray a = (*env)->NewByteArray(env, len);
        (*env)->SetByteArrayRegion(env, a, 0, len, (const jbyte *) line);
        (*env)->SetObjectArrayElement(env, lines, 0, a);
    }
    return lines;
}
