/*
 * Stand-in for libtwonky-jni, the native media library behind com.pv.nmc (the DLNA control point
 * and local media server). It is a small model, not a DLNA stack (no discovery):
 *  - nativeInit parses the start-up command line (` -key "value"`): the shares of contentdir
 *    ("+A|/path,..."), friendlyname, httpport (0 or absent: a free port) and ip. Unless the
 *    library runs as client only, a local media server serves the shared files over HTTP on
 *    <ip>:<port> (GET/HEAD /media/<id>.<ext>), and GetServerAddresses and its URLs report that
 *    address. The ip option (also set later with set_option) is the address; left empty, the
 *    server takes the phone's Wi-Fi address as the platform reports it (the TV's host when it
 *    reports none).
 *  - Local files get bookmarks "<server udn>,<id>" when asked for (files under a share only).
 *  - The renderers are the TVs' (stubs/tv MediaRenderer), one per host of smartview.tv.hosts
 *    (separated by commas; default smartview.tv.host, default 127.0.0.1; read at context
 *    creation), port smartview.tv.dmrport (default 9197): each is listed only while its
 *    description (/description.xml) answers, and named from it. A renderer context selects one
 *    with go_index; play, pause, stop, seek and volume are sent to that one as UPnP AVTransport /
 *    RenderingControl actions, and its state, position, duration, URI and title are read back.
 *    A play sets the URI with DIDL-Lite metadata (the title is the queue item's, else the local
 *    server's; res@duration the media store's duration of the file) and answers the async result
 *    before the PLAYING change. A watch thread polls each TV and reports its changes (stopped on
 *    the TV, another device's item) to the contexts on it, and its coming and going to all.
 *    Renderer contexts keep a queue without a fixed size; an item played with CONSUME leaves it
 *    once another plays or playback stops. Other SOAP goes to the URL given.
 *  - Run state, server and renderer events, queue events and async results go back into the Java
 *    callbacks (tm_nmc_common_j.stateListenerCallback, tm_dms_cp_j.tm_dmscp_callback_function_j,
 *    tm_dmr_cp_j.tm_dmrcp_callback_function_j / tm_queue_callback_function_j, resultCallback of
 *    the listener passed in), in order, from one event thread.
 * There is no licence handling: nothing is checked or needed.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <dirent.h>
#include <sys/stat.h>
#include <sys/socket.h>
#include <netinet/in.h>
#include <arpa/inet.h>
#include <unistd.h>
#include <sys/time.h>
#include <stdarg.h>

#define SERVER_UDN "uuid:5a5f0001-0000-4000-8000-00000000d0c5"
#define MAXF 256
#define MAXC 32
#define MAXR 8

enum { OK = 0, E_INDEX = 1, E_PARAM = 2, E_GONE = 3, E_NOT_FOUND = 9, E_POWER_DOWN = 11, E_NOT_IMPL = 13,
       E_FAILED = 14, E_NO_TRANSITION = 701 };
enum { ST_STOPPED = 0, ST_PLAYING = 1, ST_TRANSITIONING = 2, ST_PAUSED = 3, ST_NO_MEDIA = 6 };

static JavaVM *vm;
static jclass cls_common, cls_dmr, cls_dms;
static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;

static int running, client_only, state_cb, next_async = 1, listen_fd = -1, port;
static char run_state[16] = "Stopped", friendly[128] = "Twonky", shares[8][512], tv_host[64] = "127.0.0.1",
            tv_port[8] = "9197", user_agent[256], ip[64];
static int nshares;
static struct { char path[512]; int type; } files[MAXF];          /* type: 1 audio, 2 image, 4 video */
static int nfiles, counts[5];
static struct { int used, cb, item, level; } dms[MAXC];             /* item 0: the server itself */
static struct {
    int used, cb, qcb, sel, cur, qlen, consumed;               /* sel: the renderer selected (tvs index), or -1 */
    struct { int id; char title[128]; } *queue;
    char keys[8][64], vals[8][128];
} dmr[MAXC];
/* the TVs' renderers, one per host: found, the description, and the state and URI last reported */
static struct { char host[64], name[128], udn[128], av[256], rc[256], uri[600]; int found, state; } tvs[MAXR];
static int ntvs;
static pthread_mutex_t tv_mu = PTHREAD_MUTEX_INITIALIZER;    /* one exchange of control with a TV at a time; before mu */

/* ---------- events, delivered in order on one thread ---------- */
typedef struct ev { int kind, a, b, c, d; char s[512]; jobject obj, res; struct ev *next; } ev;
enum { EV_STATE, EV_DMS, EV_DMR, EV_QUEUE, EV_ASYNC };
static ev *ev_head, *ev_tail;
static pthread_cond_t ev_cond = PTHREAD_COND_INITIALIZER;

static void post(int kind, int a, int b, int c, int d, const char *s, jobject obj) {
    ev *e = calloc(1, sizeof(ev));
    e->kind = kind; e->a = a; e->b = b; e->c = c; e->d = d; e->obj = obj;
    if (s) snprintf(e->s, sizeof(e->s), "%s", s);
    if (ev_tail) ev_tail->next = e; else ev_head = e;
    ev_tail = e;
    pthread_cond_signal(&ev_cond);
}

static void *event_loop(void *arg) {
    JNIEnv *env;
    (*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL);
    for (;;) {
        pthread_mutex_lock(&mu);
        while (!ev_head) pthread_cond_wait(&ev_cond, &mu);
        ev *e = ev_head;
        ev_head = e->next;
        if (!ev_head) ev_tail = NULL;
        pthread_mutex_unlock(&mu);
        jstring s = (*env)->NewStringUTF(env, e->s);
        if (e->kind == EV_STATE) {
            char *sep = strchr(e->s, '|');
            *sep = 0;
            jstring t = (*env)->NewStringUTF(env, e->s), d = (*env)->NewStringUTF(env, sep + 1);
            (*env)->CallStaticVoidMethod(env, cls_common, (*env)->GetStaticMethodID(env, cls_common,
                    "stateListenerCallback", "(Ljava/lang/String;Ljava/lang/String;)V"), t, d);
        } else if (e->kind == EV_DMS) {
            (*env)->CallStaticVoidMethod(env, cls_dms, (*env)->GetStaticMethodID(env, cls_dms,
                    "tm_dmscp_callback_function_j", "(IILjava/lang/String;)V"), e->a, e->b, s);
        } else if (e->kind == EV_DMR) {
            (*env)->CallStaticVoidMethod(env, cls_dmr, (*env)->GetStaticMethodID(env, cls_dmr,
                    "tm_dmrcp_callback_function_j", "(IILjava/lang/String;)V"), e->a, e->b, s);
        } else if (e->kind == EV_QUEUE) {
            (*env)->CallStaticVoidMethod(env, cls_dmr, (*env)->GetStaticMethodID(env, cls_dmr,
                    "tm_queue_callback_function_j", "(IIII)V"), e->a, e->b, e->c, e->d);
        } else if (e->kind == EV_ASYNC) {
            jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, e->obj), "resultCallback",
                    "(IILjava/lang/Object;I)V");
            (*env)->CallVoidMethod(env, e->obj, m, e->a, 0, e->res, e->b);
            (*env)->DeleteGlobalRef(env, e->obj);
            if (e->res) (*env)->DeleteGlobalRef(env, e->res);
        }
        if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionDescribe(env); (*env)->ExceptionClear(env); }
        (*env)->DeleteLocalRef(env, s);
        free(e);
    }
    return arg;
}

static void *watch(void *arg);

/* ---------- helpers ---------- */
static void set_str(JNIEnv *env, jobject holder, const char *v) {
    if (!holder) return;
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, holder), "Value", "Ljava/lang/String;");
    (*env)->SetObjectField(env, holder, f, v ? (*env)->NewStringUTF(env, v) : NULL);
}
static void set_int(JNIEnv *env, jobject holder, jint v) {
    if (holder) (*env)->SetIntField(env, holder, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, holder), "Value", "I"), v);
}
static void set_bool(JNIEnv *env, jobject holder, jboolean v) {
    if (holder) (*env)->SetBooleanField(env, holder, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, holder), "Value", "Z"), v);
}
static jbyteArray jbytes(JNIEnv *env, const char *v);
static void set_bytes(JNIEnv *env, jobject holder, const char *v) {
    jbyteArray a = jbytes(env, v);
    (*env)->SetObjectField(env, holder, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, holder), "Value", "[B"), a);
}
static const char *utf(JNIEnv *env, jstring s, char *buf, size_t n) {
    buf[0] = 0;
    if (s) { const char *c = (*env)->GetStringUTFChars(env, s, NULL); snprintf(buf, n, "%s", c); (*env)->ReleaseStringUTFChars(env, s, c); }
    return buf;
}
static void bytes(JNIEnv *env, jbyteArray a, char *buf, size_t n) {
    buf[0] = 0;
    if (!a) return;
    jsize len = (*env)->GetArrayLength(env, a);
    if ((size_t) len >= n) len = n - 1;
    (*env)->GetByteArrayRegion(env, a, 0, len, (jbyte *) buf);
    buf[len] = 0;
}
/* prints a line on System.out, so it shows with the Java output */
static void say(JNIEnv *env, const char *fmt, ...) {
    char line[800];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(line, sizeof(line), fmt, ap);
    va_end(ap);
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, sys, (*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;"));
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println",
            "(Ljava/lang/String;)V"), (*env)->NewStringUTF(env, line));
}
static const char *ext(const char *p) { const char *d = strrchr(p, '.'); return d ? d + 1 : ""; }
static int type_of(const char *p) {
    const char *e = ext(p);
    if (!strcasecmp(e, "mp3") || !strcasecmp(e, "m4a") || !strcasecmp(e, "aac") || !strcasecmp(e, "wav") || !strcasecmp(e, "flac") || !strcasecmp(e, "ogg")) return 1;
    if (!strcasecmp(e, "jpg") || !strcasecmp(e, "jpeg") || !strcasecmp(e, "png") || !strcasecmp(e, "gif") || !strcasecmp(e, "bmp")) return 2;
    if (!strcasecmp(e, "mp4") || !strcasecmp(e, "3gp") || !strcasecmp(e, "mkv") || !strcasecmp(e, "avi") || !strcasecmp(e, "ts") || !strcasecmp(e, "mov")) return 4;
    return 0;
}
static const char *mime(int id) {
    const char *e = ext(files[id].path);
    if (files[id].type == 2) return !strcasecmp(e, "png") ? "image/png" : !strcasecmp(e, "gif") ? "image/gif" : "image/jpeg";
    if (files[id].type == 1) return !strcasecmp(e, "mp3") ? "audio/mpeg" : "audio/mp4";
    return "video/mp4";
}
static void url_of(int i, char *buf, size_t n) { snprintf(buf, n, "http://%s:%d/media/%d.%s", ip, port, i + 1, ext(files[i].path)); }
/* the local server's title of a file: its name without the extension */
static const char *title_of(int i, char *out, size_t n) {
    const char *name = strrchr(files[i].path, '/') ? strrchr(files[i].path, '/') + 1 : files[i].path;
    snprintf(out, n, "%s", name);
    if (strrchr(out, '.')) *strrchr(out, '.') = 0;
    return out;
}
/* the context the library was started with (PlatformUtils'), or NULL */
static jobject app_context(JNIEnv *env) {
    jclass pu = (*env)->FindClass(env, "com/pv/twonky/utils/PlatformUtils");
    return (*env)->CallObjectMethod(env, (*env)->CallStaticObjectMethod(env, pu, (*env)->GetStaticMethodID(env, pu, "instance",
            "()Lcom/pv/twonky/utils/PlatformUtils;")), (*env)->GetMethodID(env, pu, "getContext", "()Ljava/lang/Object;"));
}
/* the phone's address on its Wi-Fi, as the platform reports it (WifiManager's connection info); "" when it has none */
static char *wifi_address(JNIEnv *env, char *out, size_t n) {
    jobject ctx = app_context(env), wm = NULL, info = NULL;
    int a = 0;
    out[0] = 0;
    if (ctx) wm = (*env)->CallObjectMethod(env, ctx, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, ctx), "getSystemService",
            "(Ljava/lang/String;)Ljava/lang/Object;"), (*env)->NewStringUTF(env, "wifi"));
    if (wm) info = (*env)->CallObjectMethod(env, wm, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, wm), "getConnectionInfo",
            "()Landroid/net/wifi/WifiInfo;"));
    if (info) a = (*env)->CallIntMethod(env, info, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, info), "getIpAddress", "()I"));
    if (a) snprintf(out, n, "%d.%d.%d.%d", a & 255, a >> 8 & 255, a >> 16 & 255, a >> 24 & 255);   /* little-endian */
    return out;
}
/* the phone's media store's duration of a file (ms, from its row of that path), or 0 */
static long store_duration(JNIEnv *env, const char *path) {
    long ms = 0;
    jclass files = (*env)->FindClass(env, "android/provider/MediaStore$Files");
    jobject ctx = app_context(env);
    if (!ctx) return 0;
    jobject cr = (*env)->CallObjectMethod(env, ctx, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, ctx), "getContentResolver",
            "()Landroid/content/ContentResolver;"));
    jobject uri = (*env)->CallStaticObjectMethod(env, files, (*env)->GetStaticMethodID(env, files, "getContentUri",
            "(Ljava/lang/String;)Landroid/net/Uri;"), (*env)->NewStringUTF(env, "external"));
    jclass str = (*env)->FindClass(env, "java/lang/String");
    jobjectArray col = (*env)->NewObjectArray(env, 1, str, (*env)->NewStringUTF(env, "duration")),
                 arg = (*env)->NewObjectArray(env, 1, str, (*env)->NewStringUTF(env, path));
    jobject c = (*env)->CallObjectMethod(env, cr, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, cr), "query",
            "(Landroid/net/Uri;[Ljava/lang/String;Ljava/lang/String;[Ljava/lang/String;Ljava/lang/String;)Landroid/database/Cursor;"),
            uri, col, (*env)->NewStringUTF(env, "_data=?"), arg, NULL);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); return 0; }
    if (c) {
        jclass cc = (*env)->GetObjectClass(env, c);
        if ((*env)->CallBooleanMethod(env, c, (*env)->GetMethodID(env, cc, "moveToFirst", "()Z")))
            ms = (*env)->CallLongMethod(env, c, (*env)->GetMethodID(env, cc, "getLong", "(I)J"), 0);
        (*env)->CallVoidMethod(env, c, (*env)->GetMethodID(env, cc, "close", "()V"));
    }
    return ms;
}

/* counts the media files under a directory, recursively */
static void scan(const char *dir, int depth) {
    DIR *d = opendir(dir);
    struct dirent *de;
    if (!d || depth > 8) { if (d) closedir(d); return; }
    while ((de = readdir(d))) {
        char p[1024]; struct stat st;
        if (de->d_name[0] == '.') continue;
        snprintf(p, sizeof(p), "%s/%s", dir, de->d_name);
        if (stat(p, &st)) continue;
        if (S_ISDIR(st.st_mode)) scan(p, depth + 1); else counts[type_of(p)]++;
    }
    closedir(d);
}
static void rescan(void) {
    memset(counts, 0, sizeof(counts));
    for (int i = 0; i < nshares; i++) scan(shares[i], 0);
}
static void set_shares(const char *v) {             /* "+A|/path,+M|/other" */
    char buf[2048], *save, *tok;
    nshares = 0;
    snprintf(buf, sizeof(buf), "%s", v);
    for (tok = strtok_r(buf, ",", &save); tok && nshares < 8; tok = strtok_r(NULL, ",", &save)) {
        char *bar = strchr(tok, '|');
        if (bar && tok[0] == '+') snprintf(shares[nshares++], 512, "%s", bar + 1);
    }
}

/* ---------- local media server over HTTP ---------- */
static void *serve(void *arg) {
    for (;;) {
        int c = accept((int) (long) arg, NULL, NULL);
        if (c < 0) break;
        char req[2048] = {0}, hdr[512];
        int n = read(c, req, sizeof(req) - 1), id = -1;
        char method[8] = "";
        if (n > 0) sscanf(req, "%7s /media/%d.", method, &id);
        pthread_mutex_lock(&mu);
        FILE *f = (id > 0 && id <= nfiles) ? fopen(files[id - 1].path, "rb") : NULL;
        const char *type = f ? mime(id - 1) : "";
        pthread_mutex_unlock(&mu);
        if (!f) {
            const char *nf = "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n";
            write(c, nf, strlen(nf));
        } else {
            fseek(f, 0, SEEK_END);
            long len = ftell(f);
            fseek(f, 0, SEEK_SET);
            snprintf(hdr, sizeof(hdr), "HTTP/1.1 200 OK\r\nContent-Type: %s\r\nContent-Length: %ld\r\nConnection: close\r\n\r\n", type, len);
            write(c, hdr, strlen(hdr));
            char buf[16384]; size_t r;
            while (strcmp(method, "HEAD") && (r = fread(buf, 1, sizeof(buf), f)) > 0) if (write(c, buf, r) < 0) break;
            fclose(f);
        }
        close(c);
    }
    return arg;
}

/* serves on addr (the port kept once chosen); under mu */
static int listen_on(const char *addr, int want_port) {
    struct sockaddr_in a = { .sin_family = AF_INET, .sin_port = htons(want_port) };
    socklen_t al = sizeof(a);
    int one = 1, fd = socket(AF_INET, SOCK_STREAM, 0);
    pthread_t t;
    setsockopt(fd, SOL_SOCKET, SO_REUSEADDR, &one, sizeof(one));
    if (inet_pton(AF_INET, addr, &a.sin_addr) != 1 || bind(fd, (struct sockaddr *) &a, sizeof(a)) || listen(fd, 16)) {
        close(fd);
        return E_FAILED;
    }
    if (listen_fd >= 0) { shutdown(listen_fd, SHUT_RDWR); close(listen_fd); }
    getsockname(fd, (struct sockaddr *) &a, &al);
    listen_fd = fd;
    port = ntohs(a.sin_port);
    snprintf(ip, sizeof(ip), "%s", addr);
    pthread_create(&t, NULL, serve, (void *) (long) fd);
    pthread_detach(t);
    return OK;
}

static void sysprop(JNIEnv *env, const char *name, char *out, size_t n) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jstring v = (*env)->CallStaticObjectMethod(env, sys, (*env)->GetStaticMethodID(env, sys, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;"), (*env)->NewStringUTF(env, name));
    if (v) utf(env, v, out, n);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved) {
    JNIEnv *env;
    pthread_t t;
    vm = jvm;
    (*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6);
    cls_common = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "com/pv/nmc/tm_nmc_common_j"));
    cls_dmr = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "com/pv/nmc/tm_dmr_cp_j"));
    cls_dms = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "com/pv/nmc/tm_dms_cp_j"));
    pthread_create(&t, NULL, event_loop, NULL);
    pthread_detach(t);
    pthread_create(&t, NULL, watch, NULL);
    pthread_detach(t);
    return JNI_VERSION_1_6;
}

#define J(cls, name) JNICALL Java_com_pv_nmc_##cls##_##name
#define ENVC JNIEnv *env, jclass cls

/* ---------- tm_nmc_common_j ---------- */
JNIEXPORT jint J(tm_1nmc_1common_1j, nativeInit)(ENVC, jstring cmd, jboolean clientOnly, jboolean disableProxy) {
    char line[8192], *p, wifi[64];
    utf(env, cmd, line, sizeof(line));
    sysprop(env, "smartview.tv.host", tv_host, sizeof(tv_host));
    sysprop(env, "smartview.tv.dmrport", tv_port, sizeof(tv_port));
    wifi_address(env, wifi, sizeof(wifi));
    pthread_mutex_lock(&mu);
    if (running) { pthread_mutex_unlock(&mu); return OK; }
    int want_port = 0;
    for (p = strstr(line, " -"); p; p = strstr(p + 1, " -")) {   /* ` -key "value"` */
        char key[64] = "", *q = strchr(p, '"'), *e = q ? strchr(q + 1, '"') : NULL;
        if (!q || !e) break;
        sscanf(p + 2, "%63s", key);
        *e = 0;
        if (!strcmp(key, "contentdir")) set_shares(q + 1);
        else if (!strcmp(key, "friendlyname")) snprintf(friendly, sizeof(friendly), "%s", q + 1);
        else if (!strcmp(key, "httpport")) want_port = atoi(q + 1);
        else if (!strcmp(key, "ip")) snprintf(ip, sizeof(ip), "%s", q + 1);
        *e = '"';
        p = e;
    }
    client_only = clientOnly;
    port = 0;
    if (!client_only) {
        char addr[64];
        snprintf(addr, sizeof(addr), "%s", ip[0] ? ip : wifi[0] ? wifi : tv_host);
        if (listen_on(addr, want_port)) {
            pthread_mutex_unlock(&mu);
            return E_FAILED;
        }
        rescan();
        say(env, "twonky-jni: local media server \"%s\" on %s:%d, %d share(s)", friendly, ip, port, nshares);
    }
    running = 1;
    strcpy(run_state, "Running");
    if (state_cb) post(EV_STATE, 0, 0, 0, 0, "NMCRunState|Running", NULL);
    for (int i = 0; i < MAXC; i++) if (dms[i].used && dms[i].cb && !client_only) post(EV_DMS, i + 1, 4, 0, 0, SERVER_UDN, NULL);
    pthread_mutex_unlock(&mu);
    return OK;
}

JNIEXPORT jint J(tm_1nmc_1common_1j, nativeExit)(ENVC) {
    pthread_mutex_lock(&mu);
    if (listen_fd >= 0) { shutdown(listen_fd, SHUT_RDWR); close(listen_fd); listen_fd = -1; }
    running = 0;
    nfiles = 0;
    ip[0] = 0;
    memset(dms, 0, sizeof(dms));
    for (int i = 0; i < MAXC; i++) free(dmr[i].queue);
    memset(dmr, 0, sizeof(dmr));
    strcpy(run_state, "Stopped");
    if (state_cb) post(EV_STATE, 0, 0, 0, 0, "NMCRunState|Stopped", NULL);
    pthread_mutex_unlock(&mu);
    return OK;
}

JNIEXPORT void J(tm_1nmc_1common_1j, enableStateCallback)(ENVC) { pthread_mutex_lock(&mu); state_cb = 1; pthread_mutex_unlock(&mu); }
JNIEXPORT void J(tm_1nmc_1common_1j, disableStateCallback)(ENVC) { pthread_mutex_lock(&mu); state_cb = 0; pthread_mutex_unlock(&mu); }

/* ---------- HTTP and SOAP to the TV ---------- */
static jbyteArray jbytes(JNIEnv *env, const char *v) {
    jbyteArray a = (*env)->NewByteArray(env, strlen(v));
    (*env)->SetByteArrayRegion(env, a, 0, strlen(v), (const jbyte *) v);
    return a;
}
/* one exchange with http://host:port: the response (head and body) in resp; its status, or -1 */
static int http(const char *host, int port, const char *req, char *resp, size_t n) {
    struct sockaddr_in a = { .sin_family = AF_INET, .sin_port = htons(port) };
    struct timeval t = { 3, 0 };
    int s = socket(AF_INET, SOCK_STREAM, 0), got = 0, r, status = -1;
    resp[0] = 0;
    setsockopt(s, SOL_SOCKET, SO_RCVTIMEO, &t, sizeof(t));
    setsockopt(s, SOL_SOCKET, SO_SNDTIMEO, &t, sizeof(t));
    if (inet_pton(AF_INET, host, &a.sin_addr) == 1 && !connect(s, (struct sockaddr *) &a, sizeof(a))
            && write(s, req, strlen(req)) == (ssize_t) strlen(req)) {
        while (got < (int) n - 1 && (r = read(s, resp + got, n - 1 - got)) > 0) got += r;
        resp[got] = 0;
        sscanf(resp, "HTTP/%*s %d", &status);
    }
    close(s);
    return status;
}
/* a POST of SOAP to url, with the header lines given; the response's head and body; its status, or -1 */
static int post_soap(const char *url, const char *headers, const char *body, char *head, size_t hn, char *out, size_t n) {
    char host[64], path[512], *req = malloc(strlen(body) + strlen(headers) + 1024), resp[65536];
    int port = 80, status = -1;
    if (sscanf(url, "http://%63[^:/]:%d%511s", host, &port, path) == 3) {
        sprintf(req, "POST %s HTTP/1.1\r\nHOST: %s:%d\r\nCONTENT-TYPE: text/xml; charset=\"utf-8\"\r\n%sCONTENT-LENGTH: %d\r\n"
                "Connection: close\r\n\r\n%s", path, host, port, headers, (int) strlen(body), body);
        status = http(host, port, req, resp, sizeof(resp));
    }
    free(req);
    char *sep = strstr(resp, "\r\n\r\n");
    if (status < 0 || !sep) return -1;
    *sep = 0;
    snprintf(head, hn, "%s\r\n", resp);
    snprintf(out, n, "%s", sep + 4);
    return status;
}
/* the unescaped text of the first element <name>, or "" */
static char *tag(const char *xml, const char *name, char *out, size_t n) {
    char open[64], close_[64];
    snprintf(open, sizeof(open), "<%s>", name);
    snprintf(close_, sizeof(close_), "</%s>", name);
    const char *b = strstr(xml, open), *e = b ? strstr(b, close_) : NULL;
    size_t k = 0;
    out[0] = 0;
    if (!e) return out;
    static const char *ent[][2] = { { "&lt;", "<" }, { "&gt;", ">" }, { "&quot;", "\"" }, { "&apos;", "'" }, { "&amp;", "&" } };
    for (b += strlen(open); b < e && k < n - 1; ) {
        int hit = 0;
        for (int i = 0; i < 5 && !hit; i++) if (!strncmp(b, ent[i][0], strlen(ent[i][0]))) { out[k++] = ent[i][1][0]; b += strlen(ent[i][0]); hit = 1; }
        if (!hit) out[k++] = *b++;
    }
    out[k] = 0;
    return out;
}
/* XML-escapes in */
static char *xesc(const char *in, char *out, size_t n) {
    size_t k = 0;
    for (; *in && k + 7 < n; in++) {
        const char *r = *in == '<' ? "&lt;" : *in == '>' ? "&gt;" : *in == '&' ? "&amp;" : *in == '"' ? "&quot;" : NULL;
        if (r) { strcpy(out + k, r); k += strlen(r); } else out[k++] = *in;
    }
    out[k] = 0;
    return out;
}
/* an action of renderer k's service (AVTransport or RenderingControl); args follow InstanceID; the response body in out */
static int tv_soap(int k, const char *service, const char *action, const char *args, char *out, size_t n) {
    char body[8192], hdr[256], head[1024];
    snprintf(body, sizeof(body), "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
            "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:%s xmlns:u=\"urn:schemas-upnp-org:service:%s:1\">"
            "<InstanceID>0</InstanceID>%s</u:%s></s:Body></s:Envelope>", action, service, args, action);
    snprintf(hdr, sizeof(hdr), "SOAPACTION: \"urn:schemas-upnp-org:service:%s:1#%s\"\r\n", service, action);
    pthread_mutex_lock(&mu);
    char url[256];
    snprintf(url, sizeof(url), "%s", !tvs[k].found ? "" : strcmp(service, "AVTransport") ? tvs[k].rc : tvs[k].av);
    pthread_mutex_unlock(&mu);
    return post_soap(url, hdr, body, head, sizeof(head), out, n) == 200 ? OK : E_FAILED;
}
/* asks TV k for its renderer's description; found or not (not under mu) */
static int probe(int k) {
    char req[256], resp[8192], v[256], host[64], dport[8];
    pthread_mutex_lock(&mu);
    snprintf(host, sizeof(host), "%s", tvs[k].host);
    snprintf(dport, sizeof(dport), "%s", tv_port);
    pthread_mutex_unlock(&mu);
    snprintf(req, sizeof(req), "GET /description.xml HTTP/1.1\r\nHOST: %s:%s\r\nConnection: close\r\n\r\n", host, dport);
    int found = http(host, atoi(dport), req, resp, sizeof(resp)) == 200 && tag(resp, "UDN", v, sizeof(v))[0];
    pthread_mutex_lock(&mu);
    if (found) {
        snprintf(tvs[k].udn, sizeof(tvs[k].udn), "%s", v);
        snprintf(tvs[k].name, sizeof(tvs[k].name), "%s", tag(resp, "friendlyName", v, sizeof(v)));
        const char *av = strstr(resp, "AVTransport:1</serviceType>"), *rc = strstr(resp, "RenderingControl:1</serviceType>");
        snprintf(tvs[k].av, sizeof(tvs[k].av), "http://%s:%s%s", host, dport, av ? tag(av, "controlURL", v, sizeof(v)) : "");
        snprintf(tvs[k].rc, sizeof(tvs[k].rc), "http://%s:%s%s", host, dport, rc ? tag(rc, "controlURL", v, sizeof(v)) : "");
    }
    tvs[k].found = found;
    pthread_mutex_unlock(&mu);
    return found;
}

/* SOAP to the URL given (the TV's AVTransport for X_GetStoppedReason and X_PlayerAppHint) */
static int soap(JNIEnv *env, jstring url, jbyteArray action, jbyteArray body, char *hdr, char *out) {
    char u[512], a[1024], *b = malloc(65536);
    utf(env, url, u, sizeof(u));
    bytes(env, action, a, sizeof(a));
    bytes(env, body, b, 65536);
    int status = running ? post_soap(u, a, b, hdr, 1024, out, 16384) : -1;
    free(b);
    return status == 200 ? OK : status < 0 ? 6 : E_FAILED;
}
JNIEXPORT jint J(tm_1nmc_1common_1j, tm_1nmc_1invoke_1soap_1action)(ENVC, jstring url, jbyteArray h, jbyteArray b, jobject body, jobject headers) {
    char hd[1024], bd[16384];
    int rc = soap(env, url, h, b, hd, bd);
    if (!rc) { set_bytes(env, body, bd); set_bytes(env, headers, hd); }
    return rc;
}
JNIEXPORT jint J(tm_1nmc_1common_1j, tm_1nmc_1invoke_1soap_1action_1async)(ENVC, jstring url, jbyteArray h, jbyteArray b, jobject l, jint timeout, jobject id) {
    char hd[1024], bd[16384];
    jobject res = NULL;
    int rc = soap(env, url, h, b, hd, bd);
    pthread_mutex_lock(&mu);
    if (!rc) {                                  /* {Integer result, byte[] headers, byte[] body} */
        jclass ic = (*env)->FindClass(env, "java/lang/Integer");
        jobjectArray r = (*env)->NewObjectArray(env, 3, (*env)->FindClass(env, "java/lang/Object"), NULL);
        (*env)->SetObjectArrayElement(env, r, 0, (*env)->CallStaticObjectMethod(env, ic,
                (*env)->GetStaticMethodID(env, ic, "valueOf", "(I)Ljava/lang/Integer;"), 0));
        (*env)->SetObjectArrayElement(env, r, 1, jbytes(env, hd));
        (*env)->SetObjectArrayElement(env, r, 2, jbytes(env, bd));
        res = (*env)->NewGlobalRef(env, r);
    }
    set_int(env, id, next_async);
    post(EV_ASYNC, next_async++, rc, 0, 0, NULL, (*env)->NewGlobalRef(env, l));
    ev_tail->res = res;
    pthread_mutex_unlock(&mu);
    return OK;
}

static int dmr_ok(int ctx) { return running && ctx >= 1 && ctx <= MAXC && dmr[ctx - 1].used; }
static int dms_ok(int ctx) { return running && ctx >= 1 && ctx <= MAXC && dms[ctx - 1].used; }

JNIEXPORT jint J(tm_1nmc_1common_1j, tm_1nmc_1check_1is_1online_1jni)(ENVC, jint ctx, jobject out) {
    pthread_mutex_lock(&mu);
    int ok = dmr_ok(ctx), sel = ok ? dmr[ctx - 1].sel : -1;
    pthread_mutex_unlock(&mu);
    set_bool(env, out, sel >= 0 && probe(sel));
    return ok ? OK : E_PARAM;
}

/* the best thumbnail of an image on the local server is the image itself, scaled by the server */
JNIEXPORT jint J(tm_1nmc_1common_1j, getBestThumbnailUri)(ENVC, jint ctx, jint type, jstring uri, jint maxSize, jboolean aspect,
        jobject out, jobject ow, jobject oh, jobject sw, jobject sh) {
    char u[600];
    int rc = E_NOT_FOUND;
    pthread_mutex_lock(&mu);
    if (dms_ok(ctx) && type == 1 && dms[ctx - 1].item > 0 && files[dms[ctx - 1].item - 1].type == 2) {
        url_of(dms[ctx - 1].item - 1, u, 500);
        if (maxSize > 0) sprintf(u + strlen(u), "?scale=%dx%d", maxSize, maxSize); else strcat(u, "?scale=orig");
        set_str(env, out, u);
        rc = OK;
    }
    pthread_mutex_unlock(&mu);
    return rc;
}

/* ---------- tm_dms_cp_j: the local server ---------- */
static int new_ctx(int is_dmr) {
    for (int i = 0; i < MAXC; i++) {
        if (is_dmr && !dmr[i].used) { free(dmr[i].queue); memset(&dmr[i], 0, sizeof(dmr[i])); dmr[i].used = 1; dmr[i].sel = dmr[i].consumed = -1; return i + 1; }
        if (!is_dmr && !dms[i].used) { memset(&dms[i], 0, sizeof(dms[i])); dms[i].used = 1; dms[i].item = -1; return i + 1; }
    }
    return -1;
}

JNIEXPORT jint J(tm_1dms_1cp_1j, tm_1dmscp_1create_1context_1jni)(ENVC, jobject out) {
    pthread_mutex_lock(&mu);
    int id = running ? new_ctx(0) : -1;
    set_int(env, out, id);
    pthread_mutex_unlock(&mu);
    return id > 0 ? OK : (running ? E_FAILED : E_POWER_DOWN);
}
JNIEXPORT jint J(tm_1dms_1cp_1j, tm_1dmscp_1delete_1context_1jni)(ENVC, jint ctx) {
    pthread_mutex_lock(&mu);
    if (ctx >= 1 && ctx <= MAXC) dms[ctx - 1].used = 0;
    pthread_mutex_unlock(&mu);
    return OK;
}
JNIEXPORT jint J(tm_1dms_1cp_1j, tm_1dmscp_1register_1callback_1jni)(ENVC, jint ctx) {
    pthread_mutex_lock(&mu);
    int ok = dms_ok(ctx);
    if (ok) {
        dms[ctx - 1].cb = 1;
        if (!client_only) post(EV_DMS, ctx, 4, 0, 0, SERVER_UDN, NULL);
    }
    pthread_mutex_unlock(&mu);
    return ok ? OK : E_PARAM;
}
JNIEXPORT jint J(tm_1dms_1cp_1j, tm_1dmscp_1unregister_1callback_1jni)(ENVC, jint ctx) {
    pthread_mutex_lock(&mu);
    if (ctx >= 1 && ctx <= MAXC) dms[ctx - 1].cb = 0;
    pthread_mutex_unlock(&mu);
    return OK;
}
JNIEXPORT jint J(tm_1dms_1cp_1j, tm_1dmscp_1unregister_1progress_1callback)(ENVC, jint ctx) { return OK; }

/* the context lists the servers (only the local one) at level 0; items are below it */
JNIEXPORT jint J(tm_1dms_1cp_1j, tm_1dmscp_1get_1count_1jni)(ENVC, jint ctx, jobject out) {
    pthread_mutex_lock(&mu);
    int ok = dms_ok(ctx);
    set_int(env, out, !ok ? 0 : dms[ctx - 1].level == 0 ? !client_only : nfiles);
    pthread_mutex_unlock(&mu);
    return ok ? OK : E_PARAM;
}
JNIEXPORT jint J(tm_1dms_1cp_1j, tm_1dmscp_1go_1index_1jni)(ENVC, jint ctx, jint index) {
    int rc = E_INDEX;
    pthread_mutex_lock(&mu);
    if (!dms_ok(ctx)) rc = E_PARAM;
    else if (dms[ctx - 1].level == 0 && index == 0 && !client_only) { dms[ctx - 1].item = 0; rc = OK; }
    else if (dms[ctx - 1].level == 1 && index >= 0 && index < nfiles) { dms[ctx - 1].item = index + 1; rc = OK; }
    pthread_mutex_unlock(&mu);
    return rc;
}
JNIEXPORT jint J(tm_1dms_1cp_1j, tm_1dmscp_1go_1bookmark_1jni)(ENVC, jint ctx, jstring bm) {
    char b[600];
    int rc, id = 0;
    utf(env, bm, b, sizeof(b));
    pthread_mutex_lock(&mu);
    char *comma = strchr(b, ',');
    if (!dms_ok(ctx)) rc = E_PARAM;
    else if (strncmp(b, SERVER_UDN, strlen(SERVER_UDN)) || client_only) rc = E_GONE;
    else if (comma && (sscanf(comma + 1, "%d", &id) != 1 || id < 1 || id > nfiles)) rc = E_NO_TRANSITION;
    else { dms[ctx - 1].level = comma ? 1 : 0; dms[ctx - 1].item = id; rc = OK; }
    pthread_mutex_unlock(&mu);
    return rc;
}
JNIEXPORT jint J(tm_1dms_1cp_1j, tm_1dmscp_1get_1bookmark_1jni)(ENVC, jint ctx, jint level, jobject out) {
    char b[128];
    int rc = E_NOT_FOUND;
    pthread_mutex_lock(&mu);
    if (dms_ok(ctx) && dms[ctx - 1].item >= 0) {
        if (dms[ctx - 1].item == 0) snprintf(b, sizeof(b), SERVER_UDN); else snprintf(b, sizeof(b), SERVER_UDN ",%d", dms[ctx - 1].item);
        set_str(env, out, b);
        rc = OK;
    }
    pthread_mutex_unlock(&mu);
    return rc;
}
JNIEXPORT jint J(tm_1dms_1cp_1j, tm_1dmscp_1create_1bookmark_1jni)(ENVC, jint ctx, jstring id, jobject out) {
    char b[600], i[500];
    snprintf(b, sizeof(b), SERVER_UDN ",%s", utf(env, id, i, sizeof(i)));
    set_str(env, out, b);
    return OK;
}
JNIEXPORT jint J(tm_1dms_1cp_1j, tm_1dmscp_1get_1level_1jni)(ENVC, jint ctx, jobject out) {
    pthread_mutex_lock(&mu);
    int ok = dms_ok(ctx);
    set_int(env, out, ok ? (dms[ctx - 1].item > 0 ? 1 : 0) : 0);
    pthread_mutex_unlock(&mu);
    return ok ? OK : E_PARAM;
}
JNIEXPORT jint J(tm_1dms_1cp_1j, tm_1dmscp_1is_1directory_1jni)(ENVC, jint ctx, jobject out) {
    pthread_mutex_lock(&mu);
    int ok = dms_ok(ctx);
    set_bool(env, out, ok && dms[ctx - 1].item <= 0);
    pthread_mutex_unlock(&mu);
    return ok ? OK : E_PARAM;
}

/* the metadata of the current object of a server context, or NULL; index is the resource index */
static const char *dms_meta(int ctx, const char *key, int index, char *out, size_t n) {
    int it = dms[ctx - 1].item;
    if (it < 0) return NULL;
    if (it == 0) {
        if (index) return NULL;
        if (!strcmp(key, "friendlyName") || !strcmp(key, "Title")) return snprintf(out, n, "%s", friendly), out;
        if (!strcmp(key, "UDN") || !strcmp(key, "nmc:bookmark")) return SERVER_UDN;
        if (!strcmp(key, "isLocalDevice") || !strcmp(key, "isInternalDevice")) return "true";
        if (!strcmp(key, "baseURL")) return snprintf(out, n, "http://%s:%d/", ip, port), out;
        return NULL;
    }
    const char *path = files[it - 1].path;
    int t = files[it - 1].type;
    if (!strcmp(key, "Resource.Count")) return index ? NULL : "1";
    if (!strncmp(key, "Resource@", 9)) {
        struct stat st;
        if (index) return NULL;
        if (!strcmp(key, "Resource@URI")) { url_of(it - 1, out, n); return out; }
        if (!strcmp(key, "Resource@MediaType")) return t == 2 ? "Image" : t == 1 ? "Audio" : "Video";
        if (!strcmp(key, "Resource@MIMEType")) return mime(it - 1);
        if (!strcmp(key, "Resource@ProtocolInfo")) return snprintf(out, n, "http-get:*:%s:*", mime(it - 1)), out;
        if (!strcmp(key, "Resource@Size") && !stat(path, &st)) return snprintf(out, n, "%ld", (long) st.st_size), out;
        return NULL;
    }
    if (index) return NULL;
    if (!strcmp(key, "Title")) return title_of(it - 1, out, n);
    if (!strcmp(key, "ObjectClass")) return t == 2 ? "object.item.imageItem.photo" : t == 1 ? "object.item.audioItem.musicTrack" : "object.item.videoItem";
    if (!strcmp(key, "Object@id")) return snprintf(out, n, "%d", it), out;
    if (!strcmp(key, "nmc:bookmark") || !strcmp(key, "PersistentBookmark")) return snprintf(out, n, SERVER_UDN ",%d", it), out;
    return NULL;
}
static const char *DMS_KEYS[] = { "Title", "ObjectClass", "Object@id", "nmc:bookmark", "PersistentBookmark", "Resource@URI",
        "Resource@MediaType", "Resource@MIMEType", "Resource@ProtocolInfo", "Resource@Size", "friendlyName", "UDN",
        "isLocalDevice", "isInternalDevice", "baseURL", NULL };

JNIEXPORT jint J(tm_1dms_1cp_1j, tm_1dmscp_1extract_1metadata_1jni)(ENVC, jint ctx, jstring key, jint index, jint flags, jobject out) {
    char k[128], v[600];
    const char *r = NULL;
    utf(env, key, k, sizeof(k));
    pthread_mutex_lock(&mu);
    int ok = dms_ok(ctx);
    if (ok) r = dms_meta(ctx, k, index, v, sizeof(v));
    if (r) set_bytes(env, out, r);
    pthread_mutex_unlock(&mu);
    return !ok ? E_PARAM : r ? OK : E_NOT_FOUND;
}

static void deliver(JNIEnv *env, jobject l, const char *key, const char *val, int index) {
    jbyteArray a = jbytes(env, val);
    (*env)->CallBooleanMethod(env, l, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, l), "metadataCallback",
            "(ILjava/lang/String;[BI)Z"), 1, (*env)->NewStringUTF(env, key), a, index);
}
JNIEXPORT jint J(tm_1dms_1cp_1j, tm_1dmscp_1load_1metadata_1jni)(ENVC, jint ctx, jobject l, jint level) {
    char vals[16][600];
    const char *keys[16];
    int n = 0;
    pthread_mutex_lock(&mu);
    int ok = dms_ok(ctx) && dms[ctx - 1].item >= 0;
    for (int i = 0; ok && DMS_KEYS[i]; i++) {
        const char *r = dms_meta(ctx, DMS_KEYS[i], 0, vals[n], sizeof(vals[n]));
        if (r) { if (r != vals[n]) snprintf(vals[n], sizeof(vals[n]), "%s", r); keys[n++] = DMS_KEYS[i]; }
    }
    pthread_mutex_unlock(&mu);
    for (int i = 0; i < n; i++) deliver(env, l, keys[i], vals[i], 0);   /* outside the lock: Java runs */
    return ok ? OK : E_NOT_FOUND;
}

/* registers a file under a share with the local server and answers its bookmark */
JNIEXPORT jint J(tm_1dms_1cp_1j, tm_1dmscp_1get_1bookmark_1for_1local_1file_1jni)(ENVC, jstring file, jobject out) {
    char p[512], b[128];
    struct stat st;
    int rc = E_NOT_FOUND;
    utf(env, file, p, sizeof(p));
    pthread_mutex_lock(&mu);
    if (!running || client_only) rc = E_POWER_DOWN;
    else if (!stat(p, &st) && S_ISREG(st.st_mode) && type_of(p)) {
        for (int i = 0; i < nshares && rc; i++) {
            size_t l = strlen(shares[i]);
            if (l && !strncmp(p, shares[i], l) && (p[l] == '/' || shares[i][l - 1] == '/')) rc = OK;
        }
        if (!rc) {
            int id = 0;
            for (int i = 0; i < nfiles; i++) if (!strcmp(files[i].path, p)) id = i + 1;
            if (!id && nfiles < MAXF) { snprintf(files[nfiles].path, 512, "%s", p); files[nfiles].type = type_of(p); id = ++nfiles; }
            if (id) { snprintf(b, sizeof(b), SERVER_UDN ",%d", id); set_str(env, out, b); } else rc = E_FAILED;
        }
    }
    pthread_mutex_unlock(&mu);
    return rc;
}

JNIEXPORT jint J(tm_1dms_1cp_1j, tm_1dmscp_1ioctl_1jni)(ENVC, jint ctx, jstring cmd, jint index, jobject out) {
    char c[512], v[256] = "";
    int rc = OK;
    utf(env, cmd, c, sizeof(c));
    pthread_mutex_lock(&mu);
    if (!strcmp(c, "GetNMCRunState")) strcpy(v, run_state);
    else if (!strcmp(c, "GetNMCVersion")) strcpy(v, "8.5.1");
    else if (!strcmp(c, "GetNMCVersion long")) strcpy(v, "8.5.1 (stand-in)");
    else if (!running) rc = E_POWER_DOWN;
    else if (!strcmp(c, "GetServerAddresses")) { if (client_only) rc = E_NOT_FOUND; else snprintf(v, sizeof(v), "%s:%d", ip, port); }
    else if (!strncmp(c, "GetIniProperty ", 15)) { if (!strcmp(c + 15, "friendlyname")) snprintf(v, sizeof(v), "%s", friendly); }
    else if (!strncmp(c, "SetNMCUserAgent ", 16)) snprintf(user_agent, sizeof(user_agent), "%s", c + 16);
    else if (!strcmp(c, "NMCRescan")) rescan();
    else if (!strcmp(c, "NotifyNetworkChange")) { if (state_cb) post(EV_STATE, 0, 0, 0, 0, "NMCNetworkChange|", NULL); }
    else if (strncmp(c, "SetContainer", 12) && strcmp(c, "CheckNetworkInterfaces")) rc = E_NOT_IMPL;
    pthread_mutex_unlock(&mu);
    set_str(env, out, rc == OK ? v : NULL);
    return rc;
}

/* the local server's RPC interface (/rpc/<command>) */
JNIEXPORT jbyteArray J(tm_1dms_1cp_1j, tm_1dmscp_1invoke_1server_1rpc_1jni)(ENVC, jstring url, jbyteArray data, jobject out) {
    char u[2048], r[2048] = "";
    int ok = 1;
    utf(env, url, u, sizeof(u));
    if (!u[0]) bytes(env, data, u, sizeof(u));     /* no URL: the local server, data is the path */
    pthread_mutex_lock(&mu);
    char *cmd = strncmp(u, "/rpc/", 5) ? NULL : u + 5, *eq = cmd ? strchr(cmd, '=') : NULL;
    if (!running || client_only || !cmd) ok = 0;
    else if (!strncmp(cmd, "set_option?", 11) && eq) {
        *eq = 0;
        if (!strcmp(cmd + 11, "friendlyname")) snprintf(friendly, sizeof(friendly), "%s", eq + 1);
        else if (!strcmp(cmd + 11, "contentdir")) { set_shares(eq + 1); rescan(); }
        else if (!strcmp(cmd + 11, "ip") && eq[1] && strcmp(eq + 1, ip) && listen_on(eq + 1, port)) ok = 0;
        strcpy(r, "ok");
    }
    else if (!strcmp(cmd, "get_option?friendlyname")) snprintf(r, sizeof(r), "%s", friendly);
    else if (!strcmp(cmd, "get_option?contentdir") || !strcmp(cmd, "get_all")) {
        int n = !strcmp(cmd, "get_all") ? snprintf(r, sizeof(r), "friendlyname=%s\ncontentdir=", friendly) : 0;
        for (int i = 0; i < nshares; i++) n += snprintf(r + n, sizeof(r) - n, "%s+A|%s", i ? "," : "", shares[i]);
    }
    else if (!strcmp(cmd, "rescan")) { rescan(); strcpy(r, "ok"); }
    else if (!strcmp(cmd, "info_status"))
        snprintf(r, sizeof(r), "dbupdate|done\nmusictracks|%d\npictures|%d\nvideos|%d\n", counts[1], counts[2], counts[4]);
    else if (!strcmp(cmd, "version")) strcpy(r, "8.5.1");
    else if (!strncmp(cmd, "get_option?", 11)) r[0] = 0;
    else ok = 0;
    pthread_mutex_unlock(&mu);
    if (!ok) return NULL;
    return jbytes(env, r);
}

/* ---------- tm_dmr_cp_j: renderer contexts on the TVs ---------- */
#define D dmr[ctx - 1]
#define ON_TV (dmr_ok(ctx) && D.sel >= 0)
static int state_code(const char *s) {
    return !strcmp(s, "PLAYING") ? ST_PLAYING : !strcmp(s, "TRANSITIONING") ? ST_TRANSITIONING : !strcmp(s, "PAUSED_PLAYBACK") ? ST_PAUSED
            : !strcmp(s, "STOPPED") ? ST_STOPPED : ST_NO_MEDIA;
}
/* TV k's state and current URI, asked of it; -1 when it does not answer */
static int tv_read(int k, char *uri, size_t n) {
    char r[16384], v[32];
    if (tv_soap(k, "AVTransport", "GetTransportInfo", "", r, sizeof(r))) return -1;
    int st = state_code(tag(r, "CurrentTransportState", v, sizeof(v)));
    if (tv_soap(k, "AVTransport", "GetMediaInfo", "", r, sizeof(r))) return -1;
    tag(r, "CurrentURI", uri, n);
    return st;
}
/* a played item with CONSUME leaves the queue (under mu) */
static void consume(int ctx) {
    int k = D.consumed;
    if (k < 0 || k >= D.qlen) return;
    memmove(&D.queue[k], &D.queue[k + 1], (D.qlen - k - 1) * sizeof(D.queue[0]));
    D.qlen--;
    if (D.cur > k || D.cur == D.qlen) D.cur = D.cur ? D.cur - 1 : 0;
    D.consumed = -1;
    if (D.qcb) post(EV_QUEUE, ctx, 1003, k, 1, NULL, NULL);
}
/* TV k's state or item changed: each context on it hears of it (under mu) */
static void tv_changed(int k, int state, const char *uri) {
    tvs[k].state = state;
    if (uri) snprintf(tvs[k].uri, sizeof(tvs[k].uri), "%s", uri);
    for (int ctx = 1; ctx <= MAXC; ctx++) if (dmr_ok(ctx) && D.sel == k && D.cb) {
        post(EV_DMR, ctx, state, 0, 0, "DmrChangedState", NULL);
        if (state == ST_STOPPED || state == ST_NO_MEDIA) { consume(ctx); if (D.qcb) post(EV_QUEUE, ctx, 0, D.cur, 1, NULL, NULL); }
    }
}
/* watches the TVs: their coming and going, and changes made on them (a stop, another device's item) */
static void *watch(void *arg) {
    char uri[600];
    for (;;) {
        usleep(300000);
        pthread_mutex_lock(&mu);
        int any = 0, n = ntvs;
        for (int i = 0; i < MAXC; i++) any |= running && dmr[i].used && dmr[i].cb;
        pthread_mutex_unlock(&mu);
        for (int k = 0; any && k < n; k++) {
            pthread_mutex_lock(&tv_mu);
            pthread_mutex_lock(&mu);
            int was = tvs[k].found;
            pthread_mutex_unlock(&mu);
            int st = was || probe(k) ? tv_read(k, uri, sizeof(uri)) : -1;
            pthread_mutex_lock(&mu);
            for (int ctx = 1; ctx <= MAXC && was != (st >= 0); ctx++) if (dmr_ok(ctx) && D.cb)
                post(EV_DMR, ctx, st >= 0 ? 16386 : 16385, 0, 0, tvs[k].udn, NULL);
            tvs[k].found = st >= 0;
            if (st >= 0 && (st != tvs[k].state || strcmp(uri, tvs[k].uri))) tv_changed(k, st, uri);
            pthread_mutex_unlock(&mu);
            pthread_mutex_unlock(&tv_mu);
        }
    }
    return arg;
}

JNIEXPORT jint J(tm_1dmr_1cp_1j, tm_1dmrcp_1create_1context_1jni)(ENVC, jobject out) {
    char hosts[512] = "", *save, *h;
    sysprop(env, "smartview.tv.host", tv_host, sizeof(tv_host));
    sysprop(env, "smartview.tv.hosts", hosts, sizeof(hosts));
    pthread_mutex_lock(&mu);
    if (!hosts[0]) snprintf(hosts, sizeof(hosts), "%s", tv_host);
    ntvs = 0;                                    /* a renderer keeps its state while its host stays */
    for (h = strtok_r(hosts, ", ", &save); h && ntvs < MAXR; h = strtok_r(NULL, ", ", &save), ntvs++)
        if (strcmp(tvs[ntvs].host, h)) { memset(&tvs[ntvs], 0, sizeof(tvs[0])); tvs[ntvs].state = ST_NO_MEDIA; snprintf(tvs[ntvs].host, sizeof(tvs[0].host), "%s", h); }
    int id = running ? new_ctx(1) : -1;
    set_int(env, out, id);
    pthread_mutex_unlock(&mu);
    return id > 0 ? OK : (running ? E_FAILED : E_POWER_DOWN);
}
JNIEXPORT jint J(tm_1dmr_1cp_1j, tm_1dmrcp_1delete_1context_1jni)(ENVC, jint ctx) {
    pthread_mutex_lock(&mu);
    if (ctx >= 1 && ctx <= MAXC) dmr[ctx - 1].used = 0;
    pthread_mutex_unlock(&mu);
    return OK;
}
JNIEXPORT jint J(tm_1dmr_1cp_1j, tm_1dmrcp_1unregister_1progress_1callback)(ENVC, jint ctx) { return OK; }
JNIEXPORT jint J(tm_1dmr_1cp_1j, tm_1dmrcp_1register_1callback_1jni)(ENVC, jint ctx) {
    for (int k = 0; k < ntvs; k++) probe(k);
    pthread_mutex_lock(&mu);
    int ok = dmr_ok(ctx);
    if (ok) { D.cb = 1; for (int k = 0; k < ntvs; k++) if (tvs[k].found) post(EV_DMR, ctx, 16386, 0, 0, tvs[k].udn, NULL); }
    pthread_mutex_unlock(&mu);
    return ok ? OK : E_PARAM;
}
JNIEXPORT jint J(tm_1dmr_1cp_1j, tm_1dmrcp_1unregister_1callback_1jni)(ENVC, jint ctx) {
    pthread_mutex_lock(&mu);
    if (dmr_ok(ctx)) D.cb = 0;
    pthread_mutex_unlock(&mu);
    return OK;
}
JNIEXPORT jint J(tm_1dmr_1cp_1j, tm_1queue_1register_1callback_1jni)(ENVC, jint ctx) {
    pthread_mutex_lock(&mu);
    int ok = dmr_ok(ctx);
    if (ok) D.qcb = 1;
    pthread_mutex_unlock(&mu);
    return ok ? OK : E_PARAM;
}
JNIEXPORT jint J(tm_1dmr_1cp_1j, tm_1queue_1unregister_1callback_1jni)(ENVC, jint ctx) {
    pthread_mutex_lock(&mu);
    if (dmr_ok(ctx)) D.qcb = 0;
    pthread_mutex_unlock(&mu);
    return OK;
}
JNIEXPORT jint J(tm_1dmr_1cp_1j, tm_1dmrcp_1ioctl_1jni)(ENVC, jint ctx, jstring cmd, jint timeout, jobject out) {
    char c[256];
    utf(env, cmd, c, sizeof(c));
    if (!strncmp(c, "DMRPreloadNotifications", 23)) return OK;
    if (!strcmp(c, "DMRShowDialDevices state")) { set_str(env, out, "disabled"); return OK; }
    return E_NOT_IMPL;
}
/* the renderers: the TVs' that answer */
JNIEXPORT jint J(tm_1dmr_1cp_1j, tm_1dmrcp_1get_1count_1jni)(ENVC, jint ctx, jobject out) {
    int found = 0;
    for (int k = 0; k < ntvs; k++) found += probe(k);
    pthread_mutex_lock(&mu);
    int ok = dmr_ok(ctx);
    set_int(env, out, ok ? found : 0);
    pthread_mutex_unlock(&mu);
    return ok ? OK : E_PARAM;
}
/* selects the index-th renderer that answers */
JNIEXPORT jint J(tm_1dmr_1cp_1j, tm_1dmrcp_1go_1index_1jni)(ENVC, jint ctx, jint index) {
    int k = -1;
    pthread_mutex_lock(&mu);
    for (int i = 0, n = 0; i < ntvs && k < 0; i++) if (tvs[i].found && n++ == index) k = i;
    int rc = !dmr_ok(ctx) ? E_PARAM : k < 0 ? E_INDEX : OK;
    if (!rc) D.sel = k;
    pthread_mutex_unlock(&mu);
    return rc;
}
JNIEXPORT jint J(tm_1dmr_1cp_1j, tm_1dmrcp_1get_1bookmark_1jni)(ENVC, jint ctx, jobject out) {
    char b[128];
    pthread_mutex_lock(&mu);
    int rc = !dmr_ok(ctx) ? E_PARAM : D.sel < 0 ? E_NOT_FOUND : OK;
    if (!rc) snprintf(b, sizeof(b), "%s", tvs[D.sel].udn);
    pthread_mutex_unlock(&mu);
    if (!rc) set_str(env, out, b);
    return rc;
}

/* renderer and current-item metadata (the item's as the TV reports it); values set with tm_dmrcp_set_metadata_jni come first */
static const char *dmr_meta(int ctx, const char *key, char *out, size_t n) {
    char r[16384], didl[8192], host[64];
    const char *v = NULL;
    int id = 0, p = 0;
    pthread_mutex_lock(&mu);
    int k = D.sel;                        /* the caller checked ON_TV */
    for (int i = 0; i < 8; i++) if (D.keys[i][0] && !strcmp(D.keys[i], key)) v = (snprintf(out, n, "%s", D.vals[i]), out);
    if (v) {
    } else if (!strcmp(key, "baseURL")) v = (snprintf(out, n, "http://%s:%s/", tvs[k].host, tv_port), out);
    else if (!strcmp(key, "UDN")) v = (snprintf(out, n, "%s", tvs[k].udn), out);
    else if (!strcmp(key, "friendlyName")) v = (snprintf(out, n, "%s", tvs[k].name), out);
    else if (!strcmp(key, "serviceControlURL:AVTransport")) v = (snprintf(out, n, "%s", tvs[k].av), out);
    else if (!strcmp(key, "DmrPropCurrentTransportActions")) v = tvs[k].state == ST_PLAYING ? "Pause,Stop,Seek" : "Play,Stop";
    pthread_mutex_unlock(&mu);
    if (v || (strcmp(key, "TrackURI") && strcmp(key, "Title") && strcmp(key, "PersistentBookmark"))
            || tv_soap(k, "AVTransport", "GetMediaInfo", "", r, sizeof(r)) || !tag(r, "CurrentURI", out, n)[0]) return v;
    if (!strcmp(key, "Title")) return tag(tag(r, "CurrentURIMetaData", didl, sizeof(didl)), "dc:title", out, n);
    if (!strcmp(key, "TrackURI")) return out;
    pthread_mutex_lock(&mu);              /* the bookmark of an item of the local server */
    int ours = sscanf(out, "http://%63[^:]:%d/media/%d.", host, &p, &id) == 3 && !strcmp(host, ip) && p == port && id >= 1 && id <= nfiles;
    pthread_mutex_unlock(&mu);
    return ours ? snprintf(out, n, SERVER_UDN ",%d", id), out : NULL;
}
JNIEXPORT jint J(tm_1dmr_1cp_1j, tm_1dmrcp_1extract_1metadata_1jni)(ENVC, jint ctx, jstring key, jint attr, jint type, jobject out) {
    char k[128], v[600];
    const char *r = NULL;
    utf(env, key, k, sizeof(k));
    pthread_mutex_lock(&mu);
    int ok = ON_TV;
    pthread_mutex_unlock(&mu);
    if (ok && attr == 0) r = dmr_meta(ctx, k, v, sizeof(v));
    if (r) set_bytes(env, out, r);
    return !ok ? E_GONE : r ? OK : E_NOT_FOUND;
}
JNIEXPORT jint J(tm_1dmr_1cp_1j, tm_1dmrcp_1load_1metadata_1jni)(ENVC, jint ctx, jobject l, jint flags) {
    static const char *DEV[] = { "baseURL", "UDN", "friendlyName", "serviceControlURL:AVTransport", NULL },
                      *ITEM[] = { "Title", "TrackURI", "PersistentBookmark", NULL };
    const char **keys = flags == 2 ? DEV : ITEM;
    char v[600];
    pthread_mutex_lock(&mu);
    int ok = ON_TV;
    pthread_mutex_unlock(&mu);
    for (int i = 0; ok && keys[i]; i++) {
        const char *r = dmr_meta(ctx, keys[i], v, sizeof(v));
        if (r) deliver(env, l, keys[i], r, 0);
    }
    return ok ? OK : E_GONE;
}
JNIEXPORT jint J(tm_1dmr_1cp_1j, tm_1dmrcp_1set_1metadata_1jni)(ENVC, jint ctx, jstring key, jint type, jbyteArray value) {
    char k[64], v[128];
    int rc = E_PARAM;
    utf(env, key, k, sizeof(k));
    bytes(env, value, v, sizeof(v));
    pthread_mutex_lock(&mu);
    for (int i = 0; dmr_ok(ctx) && i < 8 && rc; i++)
        if (!D.keys[i][0] || !strcmp(D.keys[i], k)) { snprintf(D.keys[i], 64, "%s", k); snprintf(D.vals[i], 128, "%s", v); rc = OK; }
    pthread_mutex_unlock(&mu);
    return rc;
}
/* the state code, the position and the duration, as the TV reports them (HH:MM:SS) */
JNIEXPORT jint J(tm_1dmr_1cp_1j, tm_1dmrcp_1get_1state_1jni)(ENVC, jint ctx, jobject state, jint req, jobject pos, jint type, jobject dur) {
    char r[16384], v[32];
    pthread_mutex_lock(&mu);
    int k = ON_TV ? D.sel : -1;
    pthread_mutex_unlock(&mu);
    if (k < 0 || tv_soap(k, "AVTransport", "GetTransportInfo", "", r, sizeof(r))) return E_GONE;
    set_int(env, state, state_code(tag(r, "CurrentTransportState", v, sizeof(v))));
    if (tv_soap(k, "AVTransport", "GetPositionInfo", "", r, sizeof(r))) return E_GONE;
    set_str(env, pos, tag(r, "RelTime", v, sizeof(v)));
    set_str(env, dur, tag(r, "TrackDuration", v, sizeof(v)));
    return OK;
}
JNIEXPORT jint J(tm_1dmr_1cp_1j, tm_1dmrcp_1get_1volume_1percent_1jni)(ENVC, jint ctx, jobject out) {
    char r[4096], v[16];
    pthread_mutex_lock(&mu);
    int k = ON_TV ? D.sel : -1;
    pthread_mutex_unlock(&mu);
    if (k < 0 || tv_soap(k, "RenderingControl", "GetVolume", "<Channel>Master</Channel>", r, sizeof(r))) return E_GONE;
    set_int(env, out, atoi(tag(r, "CurrentVolume", v, sizeof(v))));
    return OK;
}

/* a control action sent to the TV; on success the state it leads to is reported (new_state >= 0) or the volume */
static int control(int ctx, const char *service, const char *action, const char *args, int need, int new_state) {
    char r[4096];
    pthread_mutex_lock(&tv_mu);
    pthread_mutex_lock(&mu);
    int k = ON_TV ? D.sel : -1, rc = k < 0 ? E_GONE : need >= 0 && tvs[k].state != need ? E_NO_TRANSITION : OK;
    pthread_mutex_unlock(&mu);
    if (!rc) rc = tv_soap(k, service, action, args, r, sizeof(r));
    pthread_mutex_lock(&mu);
    if (!rc && new_state >= 0 && new_state != tvs[k].state) tv_changed(k, new_state, NULL);
    if (!rc && new_state < 0 && D.cb) post(EV_DMR, ctx, -new_state - 1, 0, 0, "DmrChangedVolume", NULL);
    pthread_mutex_unlock(&mu);
    pthread_mutex_unlock(&tv_mu);
    return rc;
}
JNIEXPORT jint J(tm_1dmr_1cp_1j, tm_1dmrcp_1set_1volume_1percent_1jni)(ENVC, jint ctx, jint v) {
    char a[64];
    snprintf(a, sizeof(a), "<Channel>Master</Channel><DesiredVolume>%d</DesiredVolume>", v);
    return v < 0 || v > 100 ? E_PARAM : control(ctx, "RenderingControl", "SetVolume", a, -1, -v - 1);
}
/* resume: false pauses, true resumes (the Java side uses it so) */
JNIEXPORT jint J(tm_1dmr_1cp_1j, tm_1dmrcp_1pause_1jni)(ENVC, jint ctx, jboolean resume) {
    return resume ? control(ctx, "AVTransport", "Play", "<Speed>1</Speed>", ST_PAUSED, ST_PLAYING)
            : control(ctx, "AVTransport", "Pause", "", ST_PLAYING, ST_PAUSED);
}
JNIEXPORT jint J(tm_1dmr_1cp_1j, tm_1dmrcp_1stop_1jni)(ENVC, jint ctx) {
    return control(ctx, "AVTransport", "Stop", "", -1, ST_STOPPED);
}
JNIEXPORT jint J(tm_1dmr_1cp_1j, tm_1dmrcp_1seek_1time_1jni)(ENVC, jint ctx, jlong ms) {
    char a[128];
    snprintf(a, sizeof(a), "<Unit>REL_TIME</Unit><Target>%02ld:%02ld:%02ld</Target>", (long) ms / 3600000, (long) ms / 60000 % 60, (long) ms / 1000 % 60);
    pthread_mutex_lock(&mu);
    int st = ON_TV ? tvs[D.sel].state : ST_NO_MEDIA, rc = ms < 0 || (st != ST_PLAYING && st != ST_PAUSED) ? E_NO_TRANSITION : OK;
    pthread_mutex_unlock(&mu);
    return rc ? rc : control(ctx, "AVTransport", "Seek", a, -1, st);
}

/* a play of the queue's current item, sent to the TV on a thread of its own */
typedef struct { int ctx, tv, item, modes; long start; jobject l; int id; char uri[600], args[8192]; } play_job;
static void *play(void *arg) {
    play_job *j = arg;
    char r[4096], a[128];
    int ctx = j->ctx;
    pthread_mutex_lock(&tv_mu);
    int rc = tv_soap(j->tv, "AVTransport", "SetAVTransportURI", j->args, r, sizeof(r));
    if (!rc) rc = tv_soap(j->tv, "AVTransport", "Play", "<Speed>1</Speed>", r, sizeof(r));
    snprintf(a, sizeof(a), "<Unit>REL_TIME</Unit><Target>%02ld:%02ld:%02ld</Target>", j->start / 3600000, j->start / 60000 % 60, j->start / 1000 % 60);
    if (!rc && j->start > 0) tv_soap(j->tv, "AVTransport", "Seek", a, r, sizeof(r));
    int st = rc ? -1 : tv_read(j->tv, r, sizeof(r));            /* TRANSITIONING while the TV buffers */
    pthread_mutex_lock(&mu);
    post(EV_ASYNC, j->id, rc ? E_FAILED : OK, 0, 0, NULL, j->l);     /* the result comes before the state change */
    if (!rc && dmr_ok(ctx)) {
        if (D.consumed != j->item) { if (D.consumed >= 0 && D.consumed < j->item) j->item--; consume(ctx); }
        D.consumed = j->modes & 0x100 ? j->item : -1;
        tv_changed(j->tv, st < 0 ? ST_PLAYING : st, j->uri);
        if (D.qcb) post(EV_QUEUE, ctx, 1, j->item, 1, NULL, NULL);
    }
    pthread_mutex_unlock(&mu);
    pthread_mutex_unlock(&tv_mu);
    free(j);
    return NULL;
}
JNIEXPORT jint J(tm_1dmr_1cp_1j, tm_1dmrcp_1play_1from_1position_1async_1jni)(ENVC, jint ctx, jint modes, jlong start, jobject l, jint timeout, jobject id) {
    char t[128], te[768], ue[1024], didl[4096], dur[48] = "";
    pthread_t th;
    pthread_mutex_lock(&mu);
    int rc = !ON_TV ? E_GONE : D.qlen == 0 ? E_NO_TRANSITION : OK;
    if (!rc) {
        play_job *j = calloc(1, sizeof(play_job));
        int f = D.queue[D.cur].id - 1;
        *j = (play_job) { ctx, D.sel, D.cur, modes, (long) start, (*env)->NewGlobalRef(env, l), next_async++ };
        url_of(f, j->uri, sizeof(j->uri));
        long ms = store_duration(env, files[f].path);
        if (ms > 0) snprintf(dur, sizeof(dur), " duration=\"%ld:%02ld:%02ld.%03ld\"", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
        snprintf(didl, sizeof(didl), "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" "
                "xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"><item id=\"%d\" parentID=\"0\" restricted=\"1\"><dc:title>%s</dc:title>"
                "<upnp:class>%s</upnp:class><res protocolInfo=\"http-get:*:%s:*\"%s>%s</res></item></DIDL-Lite>", f + 1,
                xesc(D.queue[D.cur].title[0] ? D.queue[D.cur].title : title_of(f, t, sizeof(t)), te, sizeof(te)),
                files[f].type == 2 ? "object.item.imageItem.photo" : files[f].type == 1 ? "object.item.audioItem.musicTrack" : "object.item.videoItem",
                mime(f), dur, xesc(j->uri, ue, sizeof(ue)));
        snprintf(j->args, sizeof(j->args), "<CurrentURI>%s</CurrentURI><CurrentURIMetaData>", ue);
        xesc(didl, j->args + strlen(j->args), sizeof(j->args) - strlen(j->args) - 32);
        strcat(j->args, "</CurrentURIMetaData>");
        set_int(env, id, j->id);
        pthread_create(&th, NULL, play, j);
        pthread_detach(th);
    }
    pthread_mutex_unlock(&mu);
    return rc;
}

/* ---------- the queue of a renderer context ---------- */
JNIEXPORT jint J(tm_1dmr_1cp_1j, tm_1queue_1add_1bookmark_1jni)(ENVC, jint ctx, jstring bm) {
    char b[600];
    int id = 0, rc;
    utf(env, bm, b, sizeof(b));
    pthread_mutex_lock(&mu);
    char *comma = strchr(b, ',');
    if (!ON_TV) rc = E_GONE;
    else if (strncmp(b, SERVER_UDN, strlen(SERVER_UDN)) || !comma || sscanf(comma + 1, "%d", &id) != 1 || id < 1 || id > nfiles) rc = E_NO_TRANSITION;
    else {
        D.queue = realloc(D.queue, (D.qlen + 1) * sizeof(D.queue[0]));
        D.queue[D.qlen].id = id;
        D.queue[D.qlen].title[0] = 0;
        D.cur = D.qlen++;
        if (D.qcb) post(EV_QUEUE, ctx, 1004, D.cur, 1, NULL, NULL);
        rc = OK;
    }
    pthread_mutex_unlock(&mu);
    return rc;
}
JNIEXPORT jint J(tm_1dmr_1cp_1j, tm_1queue_1clear_1jni)(ENVC, jint ctx) {
    pthread_mutex_lock(&mu);
    int ok = dmr_ok(ctx);
    if (ok) { D.qlen = D.cur = 0; D.consumed = -1; if (D.qcb) post(EV_QUEUE, ctx, 1001, 0, 0, NULL, NULL); }
    pthread_mutex_unlock(&mu);
    return ok ? OK : E_PARAM;
}
JNIEXPORT jint J(tm_1dmr_1cp_1j, tm_1queue_1set_1metadata_1jni)(ENVC, jint ctx, jstring key, jint type, jbyteArray value) {
    char k[64];
    utf(env, key, k, sizeof(k));
    pthread_mutex_lock(&mu);
    int rc = !dmr_ok(ctx) ? E_PARAM : D.qlen == 0 ? E_NOT_FOUND : strcmp(k, "Title") ? E_NOT_IMPL : OK;
    if (!rc) bytes(env, value, D.queue[D.cur].title, sizeof(D.queue[0].title));
    pthread_mutex_unlock(&mu);
    return rc;
}
JNIEXPORT jint J(tm_1dmr_1cp_1j, tm_1queue_1extract_1metadata_1jni)(ENVC, jint ctx, jstring key, jint attr, jobject out) {
    char k[128], v[600];
    const char *r = NULL;
    utf(env, key, k, sizeof(k));
    pthread_mutex_lock(&mu);
    int ok = dmr_ok(ctx);
    if (ok && D.qlen && attr == 0) {
        if (!strcmp(k, "Title")) r = D.queue[D.cur].title;
        else if (!strcmp(k, "PersistentBookmark")) { snprintf(v, sizeof(v), SERVER_UDN ",%d", D.queue[D.cur].id); r = v; }
        else if (!strcmp(k, "TrackURI") || !strcmp(k, "Resource@URI")) { url_of(D.queue[D.cur].id - 1, v, sizeof(v)); r = v; }
    }
    if (r) set_bytes(env, out, r);
    pthread_mutex_unlock(&mu);
    return !ok ? E_PARAM : r ? OK : E_NOT_FOUND;
}

/* ---------- tm_dial_cp_j: no DIAL devices ---------- */
JNIEXPORT jint J(tm_1dial_1cp_1j, tm_1dial_1register_1devices_1change_1listener_1jni)(ENVC) { return OK; }
JNIEXPORT jint J(tm_1dial_1cp_1j, tm_1dial_1unregister_1devices_1change_1listener_1jni)(ENVC) { return OK; }
