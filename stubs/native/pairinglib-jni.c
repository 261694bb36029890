/*
 * Stand-in for libpairinglib-jni.so, the secure pairing library behind
 * com.meltebex.pairingclientapp.PairingLib. Plain, no real cryptography; the stand-in TV
 * (stubs/tv/java/tv/LegacyTv.java) checks the same values:
 * - clientstep1(pin) -> {"auth_data":{"client_hello":"<h(pin:PIN)>"}}
 * - clientstep2(step-1 reply {"auth_data":{"server_hello":"<nonce>"}}, pin)
 *       -> {"auth_data":{"client_ack":"<h(PIN:nonce)>"}}
 * - clientstep3(step-2 reply {"auth_data":{"session_id":N,"session_key":"K"}})
 *       -> {"session_id":N,"session_key":"K"}, "" when the reply has no session
 * - encryptbody1(message, key, iv) / decryptbody1(message, key, iv, len): XOR of the message
 *   (its first len bytes when decrypting) with the repeated session key; the IV is not used.
 * h(s) is the 32-bit FNV-1a hash of s, as 8 lower-case hex digits.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static unsigned int fnv1a(const char *a, const char *b) {
    unsigned int hash = 2166136261u;
    const char *parts[2] = {a, b};
    int i;
    for (i = 0; i < 2; i++) {
        const unsigned char *p = (const unsigned char *) parts[i];
        for (; p && *p; p++) {
            hash ^= *p;
            hash *= 16777619u;
        }
    }
    return hash;
}

/* Copies the string value of "name" in json into out; returns 0 when absent. */
static int json_string(const char *json, const char *name, char *out, size_t size) {
    char pattern[64];
    const char *start, *end;
    snprintf(pattern, sizeof pattern, "\"%s\":\"", name);
    start = strstr(json, pattern);
    if (start == NULL) return 0;
    start += strlen(pattern);
    end = strchr(start, '"');
    if (end == NULL || (size_t) (end - start) >= size) return 0;
    memcpy(out, start, end - start);
    out[end - start] = 0;
    return 1;
}

static int json_int(const char *json, const char *name, long *out) {
    char pattern[64];
    const char *start;
    char *end;
    snprintf(pattern, sizeof pattern, "\"%s\":", name);
    start = strstr(json, pattern);
    if (start == NULL) return 0;
    start += strlen(pattern);
    *out = strtol(start, &end, 10);
    return end != start;
}

#define LIB(name) Java_com_meltebex_pairingclientapp_PairingLib_##name

JNIEXPORT jstring JNICALL LIB(clientstep1)(JNIEnv *env, jobject self, jstring pin) {
    char out[128];
    const char *p;
    if (pin == NULL) return (*env)->NewStringUTF(env, "");
    p = (*env)->GetStringUTFChars(env, pin, NULL);
    if (*p == 0) {
        (*env)->ReleaseStringUTFChars(env, pin, p);
        return (*env)->NewStringUTF(env, "");
    }
    snprintf(out, sizeof out, "{\"auth_data\":{\"client_hello\":\"%08x\"}}", fnv1a("pin:", p));
    (*env)->ReleaseStringUTFChars(env, pin, p);
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jstring JNICALL LIB(clientstep2)(JNIEnv *env, jobject self, jstring reply, jstring pin) {
    char nonce[64], key[128], out[128];
    const char *r = (*env)->GetStringUTFChars(env, reply, NULL);
    const char *p = (*env)->GetStringUTFChars(env, pin, NULL);
    int ok = json_string(r, "server_hello", nonce, sizeof nonce);
    out[0] = 0;
    if (ok) {
        snprintf(key, sizeof key, "%s:", p);
        snprintf(out, sizeof out, "{\"auth_data\":{\"client_ack\":\"%08x\"}}", fnv1a(key, nonce));
    }
    (*env)->ReleaseStringUTFChars(env, reply, r);
    (*env)->ReleaseStringUTFChars(env, pin, p);
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jstring JNICALL LIB(clientstep3)(JNIEnv *env, jobject self, jstring reply) {
    char key[128], out[256];
    long id;
    const char *r = (*env)->GetStringUTFChars(env, reply, NULL);
    out[0] = 0;
    if (json_int(r, "session_id", &id) && json_string(r, "session_key", key, sizeof key)) {
        snprintf(out, sizeof out, "{\"session_id\":%ld,\"session_key\":\"%s\"}", id, key);
    }
    (*env)->ReleaseStringUTFChars(env, reply, r);
    return (*env)->NewStringUTF(env, out);
}

/* XOR of message with the repeated key; at most length bytes of message. */
static jbyteArray xor_body(JNIEnv *env, jbyteArray message, jbyteArray key, jint length) {
    jsize key_length = (*env)->GetArrayLength(env, key);
    jsize message_length = (*env)->GetArrayLength(env, message);
    jbyte *k, *m;
    jbyteArray result;
    jsize i;
    if (length < 0 || length > message_length) length = message_length;
    result = (*env)->NewByteArray(env, length);
    if (key_length == 0) {
        m = (*env)->GetByteArrayElements(env, message, NULL);
        (*env)->SetByteArrayRegion(env, result, 0, length, m);
        (*env)->ReleaseByteArrayElements(env, message, m, JNI_ABORT);
        return result;
    }
    k = (*env)->GetByteArrayElements(env, key, NULL);
    m = (*env)->GetByteArrayElements(env, message, NULL);
    for (i = 0; i < length; i++) {
        jbyte b = m[i] ^ k[i % key_length];
        (*env)->SetByteArrayRegion(env, result, i, 1, &b);
    }
    (*env)->ReleaseByteArrayElements(env, key, k, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, message, m, JNI_ABORT);
    return result;
}

JNIEXPORT jbyteArray JNICALL LIB(encryptbody1)(JNIEnv *env, jobject self, jbyteArray message, jbyteArray key, jint iv) {
    return xor_body(env, message, key, (*env)->GetArrayLength(env, message));
}

JNIEXPORT jstring JNICALL LIB(decryptbody1)(JNIEnv *env, jobject self, jbyteArray message, jbyteArray key, jint iv, jint len) {
    jbyteArray plain = xor_body(env, message, key, len);
    jsize n = (*env)->GetArrayLength(env, plain);
    char *text = malloc(n + 1);
    jstring result;
    (*env)->GetByteArrayRegion(env, plain, 0, n, (jbyte *) text);
    text[n] = 0;
    result = (*env)->NewStringUTF(env, text);
    free(text);
    return result;
}
