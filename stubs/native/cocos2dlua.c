/*
 * Stand-in for the game's native side (libcocos2dlua.so, the Cocos2d-x game): implements MQHelper's
 * native methods. It keeps the config items it is given and answers NativeGetConfigItem from them,
 * and prints what each Native*End, NativeDestroy and NativeOnLowMemory receives. It also keeps the
 * last thing each of those received as an item under its name ("NativeLoginEnd" the login JSON,
 * "NativeInvokeEnd" "method=value", "NativeDestroy" and "NativeOnLowMemory" how many calls), so
 * that the Java side can ask NativeGetConfigItem what came back.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_ITEMS 128

static char *keys[MAX_ITEMS];
static char *values[MAX_ITEMS];
static int count = 0;

static int find_item(const char *key, size_t klen)
{
    for (int i = 0; i < count; i++) {
        if (strlen(keys[i]) == klen && strncmp(keys[i], key, klen) == 0) {
            return i;
        }
    }
    return -1;
}

/* Sets one "key=value" item, split at the first '='; a known key gets the new value. */
static void set_item(const char *item, size_t len)
{
    const char *eq = memchr(item, '=', len);
    if (eq == NULL) {
        return;
    }
    size_t klen = eq - item;
    int i = find_item(item, klen);
    if (i < 0) {
        if (count == MAX_ITEMS) {
            return;
        }
        i = count++;
        keys[i] = strndup(item, klen);
    } else {
        free(values[i]);
    }
    values[i] = strndup(eq + 1, len - klen - 1);
}

/* Java string as UTF-8 in a new buffer ("" for null); the caller frees it. */
static char *utf(JNIEnv *env, jstring s)
{
    if (s == NULL) {
        return strdup("");
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

/* Items come as "k1=v1|k2=v2|...". */
static void set_items(JNIEnv *env, jstring jitems)
{
    char *items = utf(env, jitems);
    char *p = items;
    for (;;) {
        char *bar = strchr(p, '|');
        set_item(p, bar ? (size_t)(bar - p) : strlen(p));
        if (bar == NULL) {
            break;
        }
        p = bar + 1;
    }
    free(items);
}

/* Prints "name: text" and keeps text as the item name. */
static void received(const char *name, const char *text)
{
    printf("%s: %s\n", name, text);
    fflush(stdout);
    size_t nlen = strlen(name);
    size_t tlen = strlen(text);
    char *item = malloc(nlen + 1 + tlen);
    memcpy(item, name, nlen);
    item[nlen] = '=';
    memcpy(item + nlen + 1, text, tlen);
    set_item(item, nlen + 1 + tlen);
    free(item);
}

static void received_string(JNIEnv *env, const char *name, jstring value)
{
    char *text = utf(env, value);
    received(name, text);
    free(text);
}

/* Counts the calls of name in its item. */
static void received_call(const char *name)
{
    int i = find_item(name, strlen(name));
    char text[16];
    snprintf(text, sizeof(text), "%d", (i < 0 ? 0 : atoi(values[i])) + 1);
    received(name, text);
}

JNIEXPORT void JNICALL Java_com_garririx_sdk_MQHelper_NativeSetConfigItems(JNIEnv *env, jclass cls, jstring items)
{
    set_items(env, items);
}

JNIEXPORT void JNICALL Java_com_garririx_sdk_MQHelper_NativeSetConfigItemsEx(JNIEnv *env, jclass cls, jstring items)
{
    set_items(env, items);
}

JNIEXPORT jstring JNICALL Java_com_garririx_sdk_MQHelper_NativeGetConfigItem(JNIEnv *env, jclass cls, jstring name)
{
    char *key = utf(env, name);
    int i = find_item(key, strlen(key));
    free(key);
    return (*env)->NewStringUTF(env, i < 0 ? "" : values[i]);
}

JNIEXPORT void JNICALL Java_com_garririx_sdk_MQHelper_NativeShareEnd(JNIEnv *env, jclass cls, jstring info)
{
    received_string(env, "NativeShareEnd", info);
}

JNIEXPORT void JNICALL Java_com_garririx_sdk_MQHelper_NativeLoginEnd(JNIEnv *env, jclass cls, jstring info)
{
    received_string(env, "NativeLoginEnd", info);
}

JNIEXPORT void JNICALL Java_com_garririx_sdk_MQHelper_NativeLogoutEnd(JNIEnv *env, jclass cls, jstring info)
{
    received_string(env, "NativeLogoutEnd", info);
}

JNIEXPORT void JNICALL Java_com_garririx_sdk_MQHelper_NativeRechargeEnd(JNIEnv *env, jclass cls, jstring info)
{
    received_string(env, "NativeRechargeEnd", info);
}

JNIEXPORT void JNICALL Java_com_garririx_sdk_MQHelper_NativeInvokeEnd(JNIEnv *env, jclass cls, jstring method, jstring value)
{
    char *m = utf(env, method);
    char *v = utf(env, value);
    char *text = malloc(strlen(m) + 1 + strlen(v) + 1);
    sprintf(text, "%s=%s", m, v);
    received("NativeInvokeEnd", text);
    free(text);
    free(v);
    free(m);
}

JNIEXPORT void JNICALL Java_com_garririx_sdk_MQHelper_NativeDestroy(JNIEnv *env, jclass cls)
{
    received_call("NativeDestroy");
}

JNIEXPORT void JNICALL Java_com_garririx_sdk_MQHelper_NativeOnLowMemory(JNIEnv *env, jclass cls)
{
    received_call("NativeOnLowMemory");
}
