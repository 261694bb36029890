/*
 * Stand-in for libRemoteApi.so, the native remote core of TvRemoconApi (the "Old*" path used for
 * 2010-2013 TVs, and the discovery of every TV).
 *
 * Plain behaviour, no vendor protocol:
 * - discovery: a thread checks every 500 ms whether the stand-in TV answers on <host>:8080 and,
 *   once TvRemoconApi has a callback listener, reports it through
 *   TvRemoconApi.OnDeviceDiscoveryCallback(MSG_UPNP_DEVICE_ADDED, TVINFO) (DELETED when it stops
 *   answering). RefreshDiscovery reports it again. The TV is read from the Java system properties
 *   smartview.tv.host (default 127.0.0.1), smartview.tv.year (model year: a TVINFO ordinal such
 *   as 8, or a calendar year such as 2016; default 2016, 2017 with tv.frame=true),
 *   smartview.tv.name, smartview.tv.mac, and
 *   tv.modelName (the model the stand-in TV describes, default UN55STANDIN).
 * - connect / keys / text: HTTP to the TV's remote paths on port 8080 (/ws/remote/connect,
 *   /ws/remote/keys with "normal|press|release,KEY_x,false", /ws/remote/keyboard[end]), the
 *   result is reported through TvRemoconApi.OnCommandResultCallback (a connect the TV answers
 *   with 403 as MSG_AUTH_DENY).
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <netdb.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <netinet/in.h>
#include <arpa/inet.h>

#define API_CLASS "com/sec/android/app/qwertyremocon/rccore/TvRemoconApi"
#define TVINFO_CLASS "com/sec/android/app/qwertyremocon/rccore/TVINFO"
#define TV_PORT 8080

/* TvRemoconEventListener.RCEventID ordinals */
enum { MSG_INVALID, MSG_UPNP_DEVICE_ADDED, MSG_UPNP_DEVICE_DELETED, MSG_TV_CONNECT_SUCCESS, MSG_TV_CONNECT_FAIL,
       MSG_TV_DISCONNECT, MSG_AUTHENTICATE, MSG_AUTH_DENY };

static JavaVM *g_vm;
static jclass g_api;     /* TvRemoconApi */
static jclass g_tvinfo;  /* TVINFO */
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_t g_thread;
static volatile int g_running;
static volatile int g_reported;   /* TV reported as added */
static volatile int g_connected;
static volatile int g_interactive;
static char g_phone_name[128] = "";
static char g_host[256] = "127.0.0.1";
static char g_uuid[64] = "";

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    g_vm = vm;
    return JNI_VERSION_1_6;
}

static void cache_classes(JNIEnv *env) {
    if (g_api == NULL) {
        jclass c = (*env)->FindClass(env, API_CLASS);
        if (c != NULL) g_api = (*env)->NewGlobalRef(env, c);
    }
    if (g_tvinfo == NULL) {
        jclass c = (*env)->FindClass(env, TVINFO_CLASS);
        if (c != NULL) g_tvinfo = (*env)->NewGlobalRef(env, c);
    }
}

/* System.getProperty(key) copied into out, or def. */
static void property(JNIEnv *env, const char *key, const char *def, char *out, size_t size) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring jkey = (*env)->NewStringUTF(env, key);
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get, jkey);
    snprintf(out, size, "%s", def);
    if (value != NULL) {
        const char *s = (*env)->GetStringUTFChars(env, value, NULL);
        snprintf(out, size, "%s", s);
        (*env)->ReleaseStringUTFChars(env, value, s);
        (*env)->DeleteLocalRef(env, value);
    }
    (*env)->DeleteLocalRef(env, jkey);
    (*env)->DeleteLocalRef(env, system);
}

/* Model year ordinal (CompanionUtils.DEVICE_MODEL_YEAR) from the setting; an art-frame TV
 * (tv.frame=true, as the stand-in TV describes it) is a 2017 model unless the year is set. */
static int model_year(JNIEnv *env) {
    char buf[32], frame[8];
    int year;
    property(env, "tv.frame", "false", frame, sizeof frame);
    property(env, "smartview.tv.year", strcmp(frame, "true") == 0 ? "2017" : "2016", buf, sizeof buf);
    year = atoi(buf);
    if (year < 2010) return year;
    switch (year) {
        case 2010: return 0;
        case 2011: return 1;
        case 2012: return 2;
        case 2013: return 3;
        case 2014: return 4;
        case 2015: return 6;
        case 2016: return 8;
        case 2017: return 10;
        default: return 11;
    }
}

static jobject new_tvinfo(JNIEnv *env) {
    char name[128], mac[64], model[64];
    jmethodID ctor = (*env)->GetMethodID(env, g_tvinfo, "<init>",
        "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;IIZZIIILjava/lang/String;Ljava/lang/String;)V");
    property(env, "smartview.tv.host", "127.0.0.1", g_host, sizeof g_host);
    property(env, "smartview.tv.name", "[TV] Stand-in TV", name, sizeof name);
    property(env, "smartview.tv.mac", "00:00:5e:00:53:01", mac, sizeof mac);
    property(env, "tv.modelName", "UN55STANDIN", model, sizeof model);
    return (*env)->NewObject(env, g_tvinfo, ctor, (*env)->NewStringUTF(env, name), (*env)->NewStringUTF(env, mac),
                             (*env)->NewStringUTF(env, model), (*env)->NewStringUTF(env, g_host),
                             0, model_year(env), JNI_FALSE, JNI_FALSE, TV_PORT, 0, 0,
                             (*env)->NewStringUTF(env, mac), (*env)->NewStringUTF(env, "uuid:stand-in-tv"));
}

static int open_socket(const char *host, int port) {
    struct addrinfo hints, *res = NULL;
    char service[16];
    struct timeval timeout = {2, 0};
    int fd;
    memset(&hints, 0, sizeof hints);
    hints.ai_family = AF_INET;
    hints.ai_socktype = SOCK_STREAM;
    snprintf(service, sizeof service, "%d", port);
    if (getaddrinfo(host, service, &hints, &res) != 0 || res == NULL) return -1;
    fd = socket(res->ai_family, res->ai_socktype, res->ai_protocol);
    if (fd >= 0) {
        setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &timeout, sizeof timeout);
        setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &timeout, sizeof timeout);
        if (connect(fd, res->ai_addr, res->ai_addrlen) != 0) {
            close(fd);
            fd = -1;
        }
    }
    freeaddrinfo(res);
    return fd;
}

/* One HTTP request to the TV; returns the status code or -1. */
static int http(const char *method, const char *path, const char *body) {
    char request[2048], response[512];
    int fd, n, status = -1;
    size_t length = body ? strlen(body) : 0;
    fd = open_socket(g_host, TV_PORT);
    if (fd < 0) return -1;
    n = snprintf(request, sizeof request,
                 "%s %s HTTP/1.1\r\nHost: %s:%d\r\nDeviceName: %s\r\nContent-Type: text/plain\r\n"
                 "Content-Length: %zu\r\nConnection: close\r\n\r\n%s",
                 method, path, g_host, TV_PORT, g_phone_name, length, body ? body : "");
    if (send(fd, request, n, 0) == n) {
        n = recv(fd, response, sizeof response - 1, 0);
        if (n > 0) {
            response[n] = 0;
            sscanf(response, "HTTP/%*s %d", &status);
        }
    }
    close(fd);
    return status;
}

static int tv_answers(void) {
    int fd = open_socket(g_host, TV_PORT);
    if (fd < 0) return 0;
    close(fd);
    return 1;
}

static void report_discovery(JNIEnv *env, int event) {
    jmethodID cb = (*env)->GetStaticMethodID(env, g_api, "OnDeviceDiscoveryCallback", "(ILcom/sec/android/app/qwertyremocon/rccore/TVINFO;)V");
    jobject info = new_tvinfo(env);
    (*env)->CallStaticVoidMethod(env, g_api, cb, event, info);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, info);
}

static void report_result(JNIEnv *env, int event) {
    jmethodID cb = (*env)->GetStaticMethodID(env, g_api, "OnCommandResultCallback", "(IIILjava/lang/String;[B)V");
    jstring empty = (*env)->NewStringUTF(env, "");
    jbyteArray data = (*env)->NewByteArray(env, 1);
    (*env)->CallStaticVoidMethod(env, g_api, cb, event, 0, 0, empty, data);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
}

/* Whether TvRemoconApi.getinstance().getcallbackHdr() is set. */
static int has_listener(JNIEnv *env) {
    jmethodID instance = (*env)->GetStaticMethodID(env, g_api, "getinstance", "()L" API_CLASS ";");
    jobject api = (*env)->CallStaticObjectMethod(env, g_api, instance);
    jmethodID get = (*env)->GetMethodID(env, g_api, "getcallbackHdr", "()Lcom/sec/android/app/qwertyremocon/rccore/TvRemoconEventListener;");
    jobject listener = api ? (*env)->CallObjectMethod(env, api, get) : NULL;
    int result = listener != NULL;
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    if (listener) (*env)->DeleteLocalRef(env, listener);
    if (api) (*env)->DeleteLocalRef(env, api);
    return result;
}

static void *discovery(void *arg) {
    JNIEnv *env;
    if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **) &env, NULL) != JNI_OK) return NULL;
    while (g_running) {
        char host[256];
        (*env)->PushLocalFrame(env, 32);
        property(env, "smartview.tv.host", "127.0.0.1", host, sizeof host);
        pthread_mutex_lock(&g_lock);
        snprintf(g_host, sizeof g_host, "%s", host);
        pthread_mutex_unlock(&g_lock);
        if (has_listener(env)) {
            int answers = tv_answers();
            if (answers && !g_reported) {
                g_reported = 1;
                report_discovery(env, MSG_UPNP_DEVICE_ADDED);
            } else if (!answers && g_reported) {
                g_reported = 0;
                report_discovery(env, MSG_UPNP_DEVICE_DELETED);
            }
        }
        (*env)->PopLocalFrame(env, NULL);
        usleep(500 * 1000);
    }
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

#define API(name) Java_com_sec_android_app_qwertyremocon_rccore_TvRemoconApi_##name

JNIEXPORT jint JNICALL API(OldCreate)(JNIEnv *env, jclass cls, jstring server, jstring client, jstring mac, jint type) {
    const char *name = (*env)->GetStringUTFChars(env, server, NULL);
    snprintf(g_phone_name, sizeof g_phone_name, "%s", name ? name : "");
    if (name) (*env)->ReleaseStringUTFChars(env, server, name);
    cache_classes(env);
    property(env, "smartview.tv.host", "127.0.0.1", g_host, sizeof g_host);
    if (!g_running) {
        g_running = 1;
        g_reported = 0;
        pthread_create(&g_thread, NULL, discovery, NULL);
    }
    return 0;
}

JNIEXPORT jint JNICALL API(Destroy)(JNIEnv *env, jclass cls) {
    if (g_running) {
        g_running = 0;
        pthread_join(g_thread, NULL);
    }
    g_reported = 0;
    g_connected = 0;
    return 0;
}

JNIEXPORT jint JNICALL API(RefreshDiscovery)(JNIEnv *env, jclass cls) {
    g_reported = 0;
    return 0;
}

JNIEXPORT jobjectArray JNICALL API(GetServerInfoArray)(JNIEnv *env, jclass cls) {
    int seen;
    jobjectArray array;
    cache_classes(env);
    seen = g_reported;
    array = (*env)->NewObjectArray(env, seen ? 1 : 0, g_tvinfo, NULL);
    if (seen) (*env)->SetObjectArrayElement(env, array, 0, new_tvinfo(env));
    return array;
}

static jobject current_tv(JNIEnv *env) {
    cache_classes(env);
    if (g_connected) return new_tvinfo(env);
    return (*env)->NewObject(env, g_tvinfo, (*env)->GetMethodID(env, g_tvinfo, "<init>", "()V"));
}

JNIEXPORT jobject JNICALL API(OldGetServerInfo)(JNIEnv *env, jclass cls) {
    return current_tv(env);
}

JNIEXPORT jobject JNICALL API(OldGetSavedServerInfo)(JNIEnv *env, jclass cls) {
    return current_tv(env);
}

JNIEXPORT jint JNICALL API(OldConnectDevice)(JNIEnv *env, jclass cls, jstring name, jstring model, jstring ip,
                                             jstring mac, jint port) {
    const char *address = (*env)->GetStringUTFChars(env, ip, NULL);
    int status;
    cache_classes(env);
    if (address && *address) snprintf(g_host, sizeof g_host, "%s", address);
    if (address) (*env)->ReleaseStringUTFChars(env, ip, address);
    status = http("POST", "/ws/remote/connect", "");
    g_connected = status == 200;
    report_result(env, g_connected ? MSG_TV_CONNECT_SUCCESS : status == 403 ? MSG_AUTH_DENY : MSG_TV_CONNECT_FAIL);
    return g_connected ? 0 : -1;
}

JNIEXPORT jint JNICALL API(OldCloseConnection)(JNIEnv *env, jclass cls) {
    if (g_connected) {
        g_connected = 0;
        http("POST", "/ws/remote/disconnect", "");
    }
    return 0;
}

JNIEXPORT jboolean JNICALL API(OldIsConnect)(JNIEnv *env, jclass cls) {
    return g_connected ? JNI_TRUE : JNI_FALSE;
}

/* Key name and operation come from TvRemoconApi.remotecodefind / MakeRemoconSendMsg. */
JNIEXPORT jint JNICALL API(OldSendRemocon)(JNIEnv *env, jclass cls, jobject code, jint type, jboolean flag) {
    jmethodID find = (*env)->GetStaticMethodID(env, cls, "remotecodefind",
                                              "(Lcom/sec/android/app/qwertyremocon/rccore/REMOCONCODE;)Ljava/lang/String;");
    jmethodID make = (*env)->GetStaticMethodID(env, cls, "MakeRemoconSendMsg", "(I)Ljava/lang/String;");
    jstring key = (jstring) (*env)->CallStaticObjectMethod(env, cls, find, code);
    jstring operation = (jstring) (*env)->CallStaticObjectMethod(env, cls, make, type);
    const char *k, *o;
    char body[256];
    if (!g_connected || key == NULL || operation == NULL) return -1;
    k = (*env)->GetStringUTFChars(env, key, NULL);
    o = (*env)->GetStringUTFChars(env, operation, NULL);
    snprintf(body, sizeof body, "%s,%s,false", o, k);
    (*env)->ReleaseStringUTFChars(env, key, k);
    (*env)->ReleaseStringUTFChars(env, operation, o);
    return http("POST", "/ws/remote/keys", body) == 200 ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_sec_android_app_qwertyremocon_rccore_TvRemoconApi_OldSendData__Ljava_lang_String_2(
        JNIEnv *env, jclass cls, jstring text) {
    const char *s = (*env)->GetStringUTFChars(env, text, NULL);
    int status = http("POST", "/ws/remote/keyboard", s);
    (*env)->ReleaseStringUTFChars(env, text, s);
    return status == 200 ? 0 : -1;
}

JNIEXPORT jint JNICALL API(OldSendKeyInputEnd)(JNIEnv *env, jclass cls) {
    return http("POST", "/ws/remote/keyboardend", "") == 200 ? 0 : -1;
}

JNIEXPORT jint JNICALL API(ConnectInteractiveDevice)(JNIEnv *env, jclass cls) {
    g_interactive = g_connected;
    return g_interactive ? 0 : -1;
}

JNIEXPORT jboolean JNICALL API(IsInteractiveConnect)(JNIEnv *env, jclass cls) {
    return g_interactive ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL API(CloseInteractiveConnection)(JNIEnv *env, jclass cls) {
    g_interactive = 0;
    return 0;
}

/* TvRemoconApi.TV_STATUS_DTV */
JNIEXPORT jint JNICALL API(GetDeviceStatus)(JNIEnv *env, jclass cls) {
    return 0;
}

JNIEXPORT jint JNICALL API(RequestDeviceStatus)(JNIEnv *env, jclass cls) {
    return 0;
}

JNIEXPORT jfloat JNICALL API(GetCoreLibVersion)(JNIEnv *env, jclass cls) {
    return 1.0f;
}

JNIEXPORT jstring JNICALL API(getUUID)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, g_uuid);
}

JNIEXPORT jboolean JNICALL API(setUUID)(JNIEnv *env, jclass cls, jstring uuid) {
    const char *s = (*env)->GetStringUTFChars(env, uuid, NULL);
    snprintf(g_uuid, sizeof g_uuid, "%s", s);
    (*env)->ReleaseStringUTFChars(env, uuid, s);
    return JNI_TRUE;
}
