/*
 * Stand-in for libRemoteApi.so, the native remote core of TvRemoconApi (the "Old*" path used for
 * 2010-2013 TVs, and the discovery of every TV).
 *
 * Plain behaviour, no vendor protocol:
 * - discovery: a thread checks every 500 ms whether each stand-in TV answers on <host>:8080 and,
 *   once TvRemoconApi has a callback listener, reports it through
 *   TvRemoconApi.OnDeviceDiscoveryCallback(MSG_UPNP_DEVICE_ADDED, TVINFO) (DELETED when it stops
 *   answering), one report per TV. RefreshDiscovery reports them again. The TVs are the Java system
 *   property smartview.tv.hosts (addresses separated by commas), default smartview.tv.host (default
 *   127.0.0.1). Name, model and model year ("17_..." is 2017) are read from each TV's own
 *   description (http://<host>:8001/api/v2/); a TV without one is described by smartview.tv.name,
 *   tv.modelName (default UN55STANDIN) and 2016 (2017 with tv.frame=true). smartview.tv.year (a
 *   TVINFO ordinal such as 8, or a calendar year such as 2016) overrides the year. The first TV's
 *   MAC is smartview.tv.mac, the next ones count up from it.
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
static volatile int g_connected;
static volatile int g_interactive;
static char g_phone_name[128] = "";
static char g_host[256] = "127.0.0.1";
static char g_uuid[64] = "";

/* The TVs discovery watches, one per host of smartview.tv.hosts (under g_lock). */
#define MAX_TVS 8
struct tv {
    char host[64], name[128], model[64], mac[32], udn[64];
    int year, reported, listed;
};
static struct tv g_tvs[MAX_TVS];
static int g_tv_count;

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
static int model_year(JNIEnv *env, int described) {
    char buf[32], frame[8], def[16];
    int year;
    property(env, "tv.frame", "false", frame, sizeof frame);
    snprintf(def, sizeof def, "%d", described > 0 ? described : strcmp(frame, "true") == 0 ? 2017 : 2016);
    property(env, "smartview.tv.year", def, buf, sizeof buf);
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

static jobject new_tvinfo(JNIEnv *env, const struct tv *tv) {
    jmethodID ctor = (*env)->GetMethodID(env, g_tvinfo, "<init>",
        "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;IIZZIIILjava/lang/String;Ljava/lang/String;)V");
    return (*env)->NewObject(env, g_tvinfo, ctor, (*env)->NewStringUTF(env, tv->name), (*env)->NewStringUTF(env, tv->mac),
                             (*env)->NewStringUTF(env, tv->model), (*env)->NewStringUTF(env, tv->host),
                             0, tv->year, JNI_FALSE, JNI_FALSE, TV_PORT, 0, 0,
                             (*env)->NewStringUTF(env, tv->mac), (*env)->NewStringUTF(env, tv->udn));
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

static int tv_answers(const char *host) {
    int fd = open_socket(host, TV_PORT);
    if (fd < 0) return 0;
    close(fd);
    return 1;
}

/* The string value of "key" in JSON text (first occurrence), unescaped into out; 0 if absent. */
static int json_string(const char *json, const char *key, char *out, size_t size) {
    char pattern[64];
    const char *p;
    size_t n = 0;
    snprintf(pattern, sizeof pattern, "\"%s\":\"", key);
    p = strstr(json, pattern);
    if (p == NULL) return 0;
    for (p += strlen(pattern); *p && *p != '"' && n + 1 < size; p++) {
        if (*p == '\\' && p[1]) p++;
        out[n++] = *p;
    }
    out[n] = 0;
    return 1;
}

/* Describes tv from its description at http://<host>:8001/api/v2/, or from the settings. */
static void describe(JNIEnv *env, struct tv *tv, int index) {
    char response[8192], model[64], *body;
    int fd, n, got = 0, described = 0;
    unsigned int last = 0;
    const char *request = "GET /api/v2/ HTTP/1.1\r\nHost: tv\r\nConnection: close\r\n\r\n";
    response[0] = 0;
    fd = open_socket(tv->host, 8001);
    if (fd >= 0) {
        if (send(fd, request, strlen(request), 0) == (int) strlen(request)) {
            while (got < (int) sizeof response - 1 && (n = recv(fd, response + got, sizeof response - 1 - got, 0)) > 0) {
                got += n;
                response[got] = 0;
                body = strstr(response, "\r\n\r\n");
                if (body && strstr(response, "Content-Length: ")
                        && (int) (body + 4 - response) + atoi(strstr(response, "Content-Length: ") + 16) <= got) break;
            }
        }
        close(fd);
    }
    property(env, "smartview.tv.name", "[TV] Stand-in TV", tv->name, sizeof tv->name);
    property(env, "tv.modelName", "UN55STANDIN", tv->model, sizeof tv->model);
    if (strstr(response, " 200 ") != NULL) {
        json_string(response, "name", tv->name, sizeof tv->name);
        json_string(response, "modelName", tv->model, sizeof tv->model);
        if (json_string(response, "model", model, sizeof model)) described = 2000 + atoi(model);
    }
    tv->year = model_year(env, described);
    property(env, "smartview.tv.mac", "00:00:5e:00:53:01", tv->mac, sizeof tv->mac);
    n = strlen(tv->mac);
    if (index > 0 && n >= 2 && sscanf(tv->mac + n - 2, "%x", &last) == 1) {
        snprintf(tv->mac + n - 2, 3, "%02x", (last + index) & 0xff);
    }
    snprintf(tv->udn, sizeof tv->udn, index > 0 ? "uuid:stand-in-tv-%d" : "uuid:stand-in-tv", index + 1);
}

static void report_discovery(JNIEnv *env, int event, const struct tv *tv) {
    jmethodID cb = (*env)->GetStaticMethodID(env, g_api, "OnDeviceDiscoveryCallback", "(ILcom/sec/android/app/qwertyremocon/rccore/TVINFO;)V");
    jobject info = new_tvinfo(env, tv);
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
        char host[256], hosts[1024], *next, *save = NULL;
        int i, j, index = 0;
        (*env)->PushLocalFrame(env, 64);
        property(env, "smartview.tv.host", "127.0.0.1", host, sizeof host);
        property(env, "smartview.tv.hosts", host, hosts, sizeof hosts);
        pthread_mutex_lock(&g_lock);
        for (i = 0; i < g_tv_count; i++) g_tvs[i].listed = 0;
        for (next = strtok_r(hosts, ", ", &save); next != NULL; next = strtok_r(NULL, ", ", &save), index++) {
            for (i = 0; i < g_tv_count && strcmp(g_tvs[i].host, next) != 0; i++) {
            }
            if (i == g_tv_count && g_tv_count < MAX_TVS) {
                memset(&g_tvs[i], 0, sizeof g_tvs[i]);
                snprintf(g_tvs[i].host, sizeof g_tvs[i].host, "%s", next);
                g_tv_count++;
            }
            if (i < g_tv_count) g_tvs[i].listed = index + 1;
        }
        pthread_mutex_unlock(&g_lock);
        if (has_listener(env)) {
            for (i = 0; i < g_tv_count; i++) {
                struct tv tv;
                int answers;
                pthread_mutex_lock(&g_lock);
                tv = g_tvs[i];
                pthread_mutex_unlock(&g_lock);
                answers = tv.listed && tv_answers(tv.host);
                if (answers == tv.reported) continue;
                if (answers) describe(env, &tv, tv.listed - 1);
                tv.reported = answers;
                pthread_mutex_lock(&g_lock);
                for (j = 0; j < g_tv_count && strcmp(g_tvs[j].host, tv.host) != 0; j++) {
                }
                if (j < g_tv_count) g_tvs[j] = tv;
                pthread_mutex_unlock(&g_lock);
                report_discovery(env, answers ? MSG_UPNP_DEVICE_ADDED : MSG_UPNP_DEVICE_DELETED, &tv);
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
        g_tv_count = 0;
        pthread_create(&g_thread, NULL, discovery, NULL);
    }
    return 0;
}

JNIEXPORT jint JNICALL API(Destroy)(JNIEnv *env, jclass cls) {
    if (g_running) {
        g_running = 0;
        pthread_join(g_thread, NULL);
    }
    g_tv_count = 0;
    g_connected = 0;
    return 0;
}

JNIEXPORT jint JNICALL API(RefreshDiscovery)(JNIEnv *env, jclass cls) {
    int i;
    pthread_mutex_lock(&g_lock);
    for (i = 0; i < g_tv_count; i++) g_tvs[i].reported = 0;
    pthread_mutex_unlock(&g_lock);
    return 0;
}

JNIEXPORT jobjectArray JNICALL API(GetServerInfoArray)(JNIEnv *env, jclass cls) {
    struct tv seen[MAX_TVS];
    int i, count = 0;
    jobjectArray array;
    cache_classes(env);
    pthread_mutex_lock(&g_lock);
    for (i = 0; i < g_tv_count; i++) {
        if (g_tvs[i].reported) seen[count++] = g_tvs[i];
    }
    pthread_mutex_unlock(&g_lock);
    array = (*env)->NewObjectArray(env, count, g_tvinfo, NULL);
    for (i = 0; i < count; i++) (*env)->SetObjectArrayElement(env, array, i, new_tvinfo(env, &seen[i]));
    return array;
}

/* The TV connected to (the one at g_host). */
static jobject current_tv(JNIEnv *env) {
    struct tv tv;
    int i, found = 0;
    cache_classes(env);
    pthread_mutex_lock(&g_lock);
    for (i = 0; i < g_tv_count && !found; i++) {
        if (g_tvs[i].reported && strcmp(g_tvs[i].host, g_host) == 0) {
            tv = g_tvs[i];
            found = 1;
        }
    }
    pthread_mutex_unlock(&g_lock);
    if (g_connected && !found) {
        memset(&tv, 0, sizeof tv);
        snprintf(tv.host, sizeof tv.host, "%s", g_host);
        describe(env, &tv, 0);
    }
    if (g_connected) return new_tvinfo(env, &tv);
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
