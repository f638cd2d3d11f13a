/*
 * Stand-in for the native library "otpkey" that sdk/jni/OTPKEY.java loads, which no registry
 * serves. It holds only the natives that the project's code calls, doing the real work:
 * HOTP (RFC 4226) and TOTP (RFC 6238) codes and their checks, otpauth key URIs, UUIDs from
 * factors, and a plain-HTTP POST. HMAC and SHA-256 come from OpenSSL's libcrypto.
 * Built by the Maven compile phase into target/native/libotpkey.so.
 */
#include <jni.h>
#include <ctype.h>
#include <netdb.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>
#include <openssl/evp.h>
#include <openssl/hmac.h>
#include <openssl/sha.h>

/* Base32 (RFC 4648) in either case, '=' ignored; returns the length, or -1 on a bad character. */
static int base32_decode(const char *in, unsigned char *out, size_t cap)
{
    static const char *alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
    unsigned int buffer = 0, bits = 0;
    size_t len = 0;
    for (; *in; in++) {
        if (*in == '=') continue;
        const char *p = strchr(alphabet, toupper((unsigned char)*in));
        if (p == NULL || *p == '\0') return -1;
        buffer = (buffer << 5) | (unsigned int)(p - alphabet);
        bits += 5;
        if (bits >= 8) {
            if (len == cap) return -1;
            out[len++] = (unsigned char)(buffer >> (bits - 8));
            bits -= 8;
        }
    }
    return (int)len;
}

/* The code for one counter value, zero-padded to digits, into code; 0 on success. */
static int hotp(const char *secret, int algorithm, int digits, uint64_t counter, char *code, size_t cap)
{
    unsigned char key[512], msg[8], mac[EVP_MAX_MD_SIZE];
    unsigned int maclen = 0;
    int keylen = base32_decode(secret, key, sizeof(key));
    if (keylen < 0) return -1;
    const EVP_MD *md = algorithm == 0 ? EVP_sha1() : algorithm == 2 ? EVP_sha512() : EVP_sha256();
    for (int i = 7; i >= 0; i--) {
        msg[i] = (unsigned char)(counter & 0xff);
        counter >>= 8;
    }
    if (HMAC(md, key, keylen, msg, sizeof(msg), mac, &maclen) == NULL) return -1;
    int offset = mac[maclen - 1] & 0x0f;
    uint64_t binary = ((uint64_t)(mac[offset] & 0x7f) << 24) | ((uint64_t)mac[offset + 1] << 16)
                      | ((uint64_t)mac[offset + 2] << 8) | mac[offset + 3];
    uint64_t modulus = 1;
    for (int i = 0; i < digits && i < 19; i++) modulus *= 10;
    snprintf(code, cap, "%0*llu", digits, (unsigned long long)(binary % modulus));
    return 0;
}

static jstring code_or_null(JNIEnv *env, jstring jsecret, int algorithm, int digits, uint64_t counter)
{
    char code[64];
    if (jsecret == NULL) return NULL;
    const char *secret = (*env)->GetStringUTFChars(env, jsecret, NULL);
    int rc = hotp(secret, algorithm, digits, counter, code, sizeof(code));
    (*env)->ReleaseStringUTFChars(env, jsecret, secret);
    return rc == 0 ? (*env)->NewStringUTF(env, code) : NULL;
}

static int code_matches(JNIEnv *env, jstring jsecret, int algorithm, int digits, uint64_t counter, jstring jcode)
{
    char code[64];
    if (jsecret == NULL || jcode == NULL) return 0;
    const char *secret = (*env)->GetStringUTFChars(env, jsecret, NULL);
    const char *given = (*env)->GetStringUTFChars(env, jcode, NULL);
    int ok = hotp(secret, algorithm, digits, counter, code, sizeof(code)) == 0 && strcmp(code, given) == 0;
    (*env)->ReleaseStringUTFChars(env, jcode, given);
    (*env)->ReleaseStringUTFChars(env, jsecret, secret);
    return ok;
}

JNIEXPORT jstring JNICALL Java_com_valmeto_sdk_jni_OTPKEY_hotpCode(JNIEnv *env, jobject self, jstring secret, jint algorithm, jint digits, jlong counter)
{
    return code_or_null(env, secret, algorithm, digits, (uint64_t)counter);
}

JNIEXPORT jboolean JNICALL Java_com_valmeto_sdk_jni_OTPKEY_hotpVerify(JNIEnv *env, jobject self, jstring secret, jint algorithm, jint digits, jlong counter, jstring code)
{
    return code_matches(env, secret, algorithm, digits, (uint64_t)counter, code) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_valmeto_sdk_jni_OTPKEY_totpCodeForTime(JNIEnv *env, jobject self, jstring secret, jint algorithm, jint digits, jint period, jlong for_time)
{
    if (period <= 0) return NULL;
    return code_or_null(env, secret, algorithm, digits, (uint64_t)(for_time / period));
}

JNIEXPORT jstring JNICALL Java_com_valmeto_sdk_jni_OTPKEY_totpCode(JNIEnv *env, jobject self, jstring secret, jint algorithm, jint digits, jint period)
{
    return Java_com_valmeto_sdk_jni_OTPKEY_totpCodeForTime(env, self, secret, algorithm, digits, period, (jlong)time(NULL));
}

JNIEXPORT jboolean JNICALL Java_com_valmeto_sdk_jni_OTPKEY_totpVerify(JNIEnv *env, jobject self, jstring secret, jint algorithm, jint digits, jint period, jstring code, jint valid_window)
{
    if (period <= 0) return JNI_FALSE;
    int64_t step = (int64_t)time(NULL) / period;
    for (int64_t i = -valid_window; i <= valid_window; i++) {
        if (step + i >= 0 && code_matches(env, secret, algorithm, digits, (uint64_t)(step + i), code)) return JNI_TRUE;
    }
    return JNI_FALSE;
}

/* Appends one UTF-8 encoded code point. */
static char *put_utf8(char *o, unsigned int cp)
{
    if (cp < 0x80) *o++ = (char)cp;
    else if (cp < 0x800) { *o++ = (char)(0xc0 | (cp >> 6)); *o++ = (char)(0x80 | (cp & 0x3f)); }
    else { *o++ = (char)(0xe0 | (cp >> 12)); *o++ = (char)(0x80 | ((cp >> 6) & 0x3f)); *o++ = (char)(0x80 | (cp & 0x3f)); }
    return o;
}

/* Reads the string quoted with ' or " at *ps into out, escapes undone, and moves *ps past it. */
static void read_quoted(const char **ps, char *out)
{
    const char *s = *ps;
    char quote = *s++;
    while (*s && *s != quote) {
        if (*s == '\\' && s[1]) {
            s++;
            switch (*s) {
            case 'n': *out++ = '\n'; break;
            case 't': *out++ = '\t'; break;
            case 'r': *out++ = '\r'; break;
            case 'b': *out++ = '\b'; break;
            case 'f': *out++ = '\f'; break;
            case 'u': {
                unsigned int cp = 0;
                if (strlen(s + 1) >= 4 && sscanf(s + 1, "%4x", &cp) == 1) s += 4;
                out = put_utf8(out, cp);
                break;
            }
            default: *out++ = *s;
            }
            s++;
        } else {
            *out++ = *s++;
        }
    }
    *out = '\0';
    *ps = *s ? s + 1 : s;
}

/*
 * The value of key in a flat JSON object whose strings are quoted with ' or ", as a new string
 * (numbers and literals as written), or NULL when the key is absent.
 */
static char *json_get(const char *s, const char *key)
{
    size_t cap = strlen(s) + 1;
    char *name = malloc(cap), *value = malloc(cap);
    while (*s) {
        while (*s && *s != '\'' && *s != '"') s++;
        if (!*s) break;
        read_quoted(&s, name);
        while (isspace((unsigned char)*s)) s++;
        if (*s++ != ':') break;
        while (isspace((unsigned char)*s)) s++;
        if (*s == '\'' || *s == '"') {
            read_quoted(&s, value);
        } else {
            size_t n = 0;
            while (*s && *s != ',' && *s != '}') value[n++] = *s++;
            while (n > 0 && isspace((unsigned char)value[n - 1])) n--;
            value[n] = '\0';
        }
        if (strcmp(name, key) == 0) {
            free(name);
            return value;
        }
    }
    free(name);
    free(value);
    return NULL;
}

/* Appends text to out, percent-encoding all but the unreserved characters. */
static char *put_encoded(char *out, const char *text)
{
    for (const unsigned char *p = (const unsigned char *)text; *p; p++) {
        if (isalnum(*p) || strchr("-._~", *p)) *out++ = (char)*p;
        else out += sprintf(out, "%%%02X", *p);
    }
    return out;
}

/* otpauth://TYPE/ISSUER:ACCOUNT?secret=&issuer=&algorithm=&digits=&LAST= from the JSON object. */
static jstring auth_uri(JNIEnv *env, jstring jjson, const char *type, const char *last)
{
    static const char *keys[] = { "issuer", "account", "secret", "algorithm", "digits", NULL };
    if (jjson == NULL) return NULL;
    const char *json = (*env)->GetStringUTFChars(env, jjson, NULL);
    char *v[6];
    size_t size = 64;
    for (int i = 0; i < 6; i++) {
        v[i] = json_get(json, i < 5 ? keys[i] : last);
        if (v[i] == NULL) v[i] = strdup("");
        size += 3 * strlen(v[i]) * (i == 0 ? 2 : 1) + 16;
    }
    (*env)->ReleaseStringUTFChars(env, jjson, json);
    char *uri = malloc(size), *o = uri;
    o += sprintf(o, "otpauth://%s/", type);
    o = put_encoded(o, v[0]);
    *o++ = ':';
    o = put_encoded(o, v[1]);
    char *pad = strchr(v[2], '=');
    if (pad) *pad = '\0';
    o += sprintf(o, "?secret=%s&issuer=", v[2]);
    o = put_encoded(o, v[0]);
    o += sprintf(o, "&algorithm=%s&digits=%s&%s=%s", v[3], v[4], last, v[5]);
    jstring result = (*env)->NewStringUTF(env, uri);
    for (int i = 0; i < 6; i++) free(v[i]);
    free(uri);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_valmeto_sdk_jni_OTPKEY_genHotpAuthUri(JNIEnv *env, jobject self, jstring json)
{
    return auth_uri(env, json, "hotp", "counter");
}

JNIEXPORT jstring JNICALL Java_com_valmeto_sdk_jni_OTPKEY_genTotpAuthUri(JNIEnv *env, jobject self, jstring json)
{
    return auth_uri(env, json, "totp", "period");
}

/* A UUID text from the SHA-256 of factor1 to factor5, each followed by a NUL byte. */
JNIEXPORT jstring JNICALL Java_com_valmeto_sdk_jni_OTPKEY_genUUID(JNIEnv *env, jobject self, jstring jjson)
{
    static const char *keys[] = { "factor1", "factor2", "factor3", "factor4", "factor5" };
    unsigned char digest[SHA256_DIGEST_LENGTH];
    char text[37], *o = text;
    if (jjson == NULL) return NULL;
    const char *json = (*env)->GetStringUTFChars(env, jjson, NULL);
    EVP_MD_CTX *ctx = EVP_MD_CTX_new();
    EVP_DigestInit_ex(ctx, EVP_sha256(), NULL);
    for (int i = 0; i < 5; i++) {
        char *value = json_get(json, keys[i]);
        if (value != NULL) EVP_DigestUpdate(ctx, value, strlen(value));
        EVP_DigestUpdate(ctx, "", 1);
        free(value);
    }
    EVP_DigestFinal_ex(ctx, digest, NULL);
    EVP_MD_CTX_free(ctx);
    (*env)->ReleaseStringUTFChars(env, jjson, json);
    for (int i = 0; i < 16; i++) {
        if (i == 4 || i == 6 || i == 8 || i == 10) *o++ = '-';
        o += sprintf(o, "%02x", digest[i]);
    }
    return (*env)->NewStringUTF(env, text);
}

static void set_timeout(int fd, int option, int millis)
{
    struct timeval tv = { millis / 1000, (millis % 1000) * 1000 };
    setsockopt(fd, SOL_SOCKET, option, &tv, sizeof(tv));
}

/* The body of a reply held in reply[0..len), chunked or not, as a new byte array; NULL if it is no HTTP reply. */
static jbyteArray reply_body(JNIEnv *env, char *reply, size_t len)
{
    char *end = NULL;
    for (size_t i = 0; i + 3 < len; i++) {
        if (memcmp(reply + i, "\r\n\r\n", 4) == 0) { end = reply + i; break; }
    }
    if (len < 5 || memcmp(reply, "HTTP/", 5) != 0 || end == NULL) return NULL;
    *end = '\0';
    char *body = end + 4, *limit = reply + len;
    int chunked = 0;
    for (char *h = strstr(reply, "\r\n"); h != NULL; h = strstr(h + 2, "\r\n")) {
        if (strncasecmp(h + 2, "Transfer-Encoding:", 18) == 0 && strstr(h + 20, "chunked") != NULL) chunked = 1;
    }
    size_t n = (size_t)(limit - body);
    if (chunked) {
        char *in = body, *out = body;
        unsigned long size;
        while (in < limit && sscanf(in, "%lx", &size) == 1 && size > 0) {
            char *data = strstr(in, "\r\n");
            if (data == NULL || data + 2 + size > limit) break;
            memmove(out, data + 2, size);
            out += size;
            in = data + 2 + size + 2;
        }
        n = (size_t)(out - body);
    }
    jbyteArray result = (*env)->NewByteArray(env, (jsize)n);
    (*env)->SetByteArrayRegion(env, result, 0, (jsize)n, (const jbyte *)body);
    return result;
}

/* POST to an http:// URL; the reply's body, or NULL. Timeouts in milliseconds, 0 for none. */
JNIEXPORT jbyteArray JNICALL Java_com_valmeto_sdk_jni_OTPKEY_httpPost(JNIEnv *env, jobject self, jstring jurl, jbyteArray jdata, jstring jmime, jint read_timeout, jint connect_timeout)
{
    char host[256], port[8] = "80", path[2048] = "/", mime[256] = "application/json";
    if (jurl == NULL) return NULL;
    const char *url = (*env)->GetStringUTFChars(env, jurl, NULL);
    int ok = strncmp(url, "http://", 7) == 0;
    if (ok) {
        const char *h = url + 7, *slash = strchr(h, '/');
        size_t hostlen = slash ? (size_t)(slash - h) : strlen(h);
        if (slash) snprintf(path, sizeof(path), "%s", slash);
        snprintf(host, sizeof(host), "%.*s", (int)hostlen, h);
        char *colon = strchr(host, ':');
        if (colon) {
            snprintf(port, sizeof(port), "%s", colon + 1);
            *colon = '\0';
        }
        ok = hostlen < sizeof(host) && host[0] != '\0';
    }
    (*env)->ReleaseStringUTFChars(env, jurl, url);
    if (!ok) return NULL;
    if (jmime != NULL) {
        const char *m = (*env)->GetStringUTFChars(env, jmime, NULL);
        snprintf(mime, sizeof(mime), "%s", m);
        (*env)->ReleaseStringUTFChars(env, jmime, m);
    }

    struct addrinfo hints = { 0 }, *res = NULL;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &res) != 0) return NULL;
    int fd = socket(res->ai_family, res->ai_socktype, res->ai_protocol);
    if (fd >= 0 && connect_timeout > 0) set_timeout(fd, SO_SNDTIMEO, connect_timeout);
    if (fd >= 0 && read_timeout > 0) set_timeout(fd, SO_RCVTIMEO, read_timeout);
    if (fd >= 0 && connect(fd, res->ai_addr, res->ai_addrlen) != 0) {
        close(fd);
        fd = -1;
    }
    freeaddrinfo(res);
    if (fd < 0) return NULL;

    jsize datalen = jdata == NULL ? 0 : (*env)->GetArrayLength(env, jdata);
    char head[4096];
    int headlen = snprintf(head, sizeof(head), "POST %s HTTP/1.1\r\nHost: %s:%s\r\nContent-Type: %s\r\n"
                           "Content-Length: %d\r\nConnection: close\r\n\r\n", path, host, port, mime, (int)datalen);
    char *request = malloc((size_t)headlen + (size_t)datalen);
    memcpy(request, head, (size_t)headlen);
    if (datalen > 0) (*env)->GetByteArrayRegion(env, jdata, 0, datalen, (jbyte *)request + headlen);
    size_t sent = 0, total = (size_t)headlen + (size_t)datalen;
    while (sent < total) {
        ssize_t n = send(fd, request + sent, total - sent, MSG_NOSIGNAL);
        if (n <= 0) break;
        sent += (size_t)n;
    }
    free(request);

    size_t cap = 16384, len = 0;
    char *reply = malloc(cap);
    ssize_t n;
    while (sent == total && (n = recv(fd, reply + len, cap - len, 0)) > 0) {
        len += (size_t)n;
        if (len == cap) reply = realloc(reply, cap *= 2);
    }
    close(fd);
    reply[len] = '\0'; /* len < cap: the loop grows the buffer when it is full */
    jbyteArray result = sent == total ? reply_body(env, reply, len) : NULL;
    free(reply);
    return result;
}
