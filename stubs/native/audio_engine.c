/*
 * Stand-in for the native audio engine behind AudioEngine.CppProxy (see README): the real engine
 * is a device audio renderer, not rebuilt here. It keeps the engine's and the players' state,
 * logs what it receives through android.util.Log (tag "AudioEngine") and calls AudioEngineEvents
 * back: onStarted when an added player starts, onError when a player never added is started,
 * onEnded when a started player stops. It makes no sound.
 */
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "com_dalneto_androidApp_AudioEngine_CppProxy.h"

typedef struct Player {
    char *pool;
    int index;
    char *url;
    float volume;
    int playing;
    struct Player *next;
} Player;

/* A pool's fader (name is NULL) or a spatializer parameter of a pool. */
typedef struct Setting {
    char *name;
    char *pool;
    int targetVolume;
    int duration;
    float value;
    struct Setting *next;
} Setting;

typedef struct {
    jobject events;
    int framesPerBuffer, sampleRate;
    int started, paused, foreground, spatializerOn;
    float masterGain;
    Player *players;
    Setting *settings;
} Engine;

static char *tempFolder;

static void logi(JNIEnv *env, const char *format, ...) {
    char message[512];
    va_list args;
    va_start(args, format);
    vsnprintf(message, sizeof message, format, args);
    va_end(args);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "AudioEngine"),
                                (*env)->NewStringUTF(env, message));
}

static char *copyString(JNIEnv *env, jstring string) {
    if (string == NULL) return NULL;
    const char *chars = (*env)->GetStringUTFChars(env, string, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, string, chars);
    return copy;
}

static int same(const char *a, const char *b) {
    return a == b || (a != NULL && b != NULL && strcmp(a, b) == 0);
}

static Player *findPlayer(Engine *engine, const char *pool, int index) {
    for (Player *player = engine->players; player != NULL; player = player->next) {
        if (same(player->pool, pool) && player->index == index) return player;
    }
    return NULL;
}

/* The setting of that name and pool, added when missing. */
static Setting *findSetting(JNIEnv *env, Engine *engine, jstring nameString, jstring poolString) {
    char *name = copyString(env, nameString);
    char *pool = copyString(env, poolString);
    for (Setting *setting = engine->settings; setting != NULL; setting = setting->next) {
        if (same(setting->name, name) && same(setting->pool, pool)) {
            free(name);
            free(pool);
            return setting;
        }
    }
    Setting *setting = calloc(1, sizeof *setting);
    setting->name = name;
    setting->pool = pool;
    setting->next = engine->settings;
    engine->settings = setting;
    return setting;
}

static void callBack(JNIEnv *env, Engine *engine, const char *method, const char *signature, jstring pool,
                     jint index, const char *message) {
    jmethodID id = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, engine->events), method, signature);
    if (message == NULL) {
        (*env)->CallVoidMethod(env, engine->events, id, pool, index);
    } else {
        (*env)->CallVoidMethod(env, engine->events, id, pool, index, (*env)->NewStringUTF(env, message));
    }
}

#define ENGINE ((Engine *) (intptr_t) nativeRef)

JNIEXPORT void JNICALL Java_com_dalneto_androidApp_AudioEngine_00024CppProxy_setTempFolder(
        JNIEnv *env, jclass type, jstring folder) {
    free(tempFolder);
    tempFolder = copyString(env, folder);
    logi(env, "setTempFolder %s", tempFolder);
}

JNIEXPORT jobject JNICALL Java_com_dalneto_androidApp_AudioEngine_00024CppProxy_create(
        JNIEnv *env, jclass type, jint framesPerBuffer, jint sampleRate, jobject events) {
    Engine *engine = calloc(1, sizeof *engine);
    engine->events = (*env)->NewGlobalRef(env, events);
    engine->framesPerBuffer = framesPerBuffer;
    engine->sampleRate = sampleRate;
    engine->masterGain = 1.0f;
    logi(env, "create framesPerBuffer=%d sampleRate=%d", framesPerBuffer, sampleRate);
    jmethodID constructor = (*env)->GetMethodID(env, type, "<init>", "(J)V");
    return (*env)->NewObject(env, type, constructor, (jlong) (intptr_t) engine);
}

JNIEXPORT void JNICALL Java_com_dalneto_androidApp_AudioEngine_00024CppProxy_nativeDestroy(
        JNIEnv *env, jobject self, jlong nativeRef) {
    Engine *engine = ENGINE;
    while (engine->players != NULL) {
        Player *player = engine->players;
        engine->players = player->next;
        free(player->pool);
        free(player->url);
        free(player);
    }
    while (engine->settings != NULL) {
        Setting *setting = engine->settings;
        engine->settings = setting->next;
        free(setting->name);
        free(setting->pool);
        free(setting);
    }
    (*env)->DeleteGlobalRef(env, engine->events);
    free(engine);
}

JNIEXPORT void JNICALL Java_com_dalneto_androidApp_AudioEngine_00024CppProxy_native_1onForeground(
        JNIEnv *env, jobject self, jlong nativeRef) {
    ENGINE->foreground = 1;
    logi(env, "onForeground");
}

JNIEXPORT void JNICALL Java_com_dalneto_androidApp_AudioEngine_00024CppProxy_native_1onBackground(
        JNIEnv *env, jobject self, jlong nativeRef) {
    ENGINE->foreground = 0;
    logi(env, "onBackground");
}

JNIEXPORT void JNICALL Java_com_dalneto_androidApp_AudioEngine_00024CppProxy_native_1start(
        JNIEnv *env, jobject self, jlong nativeRef) {
    ENGINE->started = 1;
    logi(env, "start");
}

JNIEXPORT void JNICALL Java_com_dalneto_androidApp_AudioEngine_00024CppProxy_native_1stop(
        JNIEnv *env, jobject self, jlong nativeRef) {
    ENGINE->started = 0;
    logi(env, "stop");
}

JNIEXPORT void JNICALL Java_com_dalneto_androidApp_AudioEngine_00024CppProxy_native_1setMasterGain(
        JNIEnv *env, jobject self, jlong nativeRef, jfloat gain) {
    ENGINE->masterGain = gain;
    logi(env, "setMasterGain gain=%g", gain);
}

JNIEXPORT void JNICALL Java_com_dalneto_androidApp_AudioEngine_00024CppProxy_native_1updatePlayerPoolFader(
        JNIEnv *env, jobject self, jlong nativeRef, jstring poolId, jint targetVolume, jint duration) {
    Setting *fader = findSetting(env, ENGINE, NULL, poolId);
    fader->targetVolume = targetVolume;
    fader->duration = duration;
    logi(env, "updatePlayerPoolFader pool=%s targetVolume=%d duration=%d", fader->pool, targetVolume, duration);
}

JNIEXPORT void JNICALL Java_com_dalneto_androidApp_AudioEngine_00024CppProxy_native_1pausePlayback(
        JNIEnv *env, jobject self, jlong nativeRef, jboolean isPaused) {
    ENGINE->paused = isPaused;
    logi(env, "pausePlayback isPaused=%s", isPaused ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_dalneto_androidApp_AudioEngine_00024CppProxy_native_1addPlayer(
        JNIEnv *env, jobject self, jlong nativeRef, jstring poolId, jint index, jstring url, jfloat volume) {
    char *pool = copyString(env, poolId);
    Player *player = findPlayer(ENGINE, pool, index);
    if (player == NULL) {
        player = calloc(1, sizeof *player);
        player->pool = pool;
        player->index = index;
        player->next = ENGINE->players;
        ENGINE->players = player;
    } else {
        free(pool);
        free(player->url);
    }
    player->url = copyString(env, url);
    player->volume = volume;
    player->playing = 0;
    logi(env, "addPlayer pool=%s index=%d url=%s volume=%g", player->pool, index, player->url, volume);
}

JNIEXPORT void JNICALL Java_com_dalneto_androidApp_AudioEngine_00024CppProxy_native_1startPlayer(
        JNIEnv *env, jobject self, jlong nativeRef, jstring poolId, jint index, jint sampleOffset) {
    char *pool = copyString(env, poolId);
    Player *player = findPlayer(ENGINE, pool, index);
    logi(env, "startPlayer pool=%s index=%d sampleOffset=%d", pool, index, sampleOffset);
    free(pool);
    if (player == NULL) {
        callBack(env, ENGINE, "onError", "(Ljava/lang/String;ILjava/lang/String;)V", poolId, index,
                 "no player was added under this pool and index");
        return;
    }
    player->playing = 1;
    callBack(env, ENGINE, "onStarted", "(Ljava/lang/String;I)V", poolId, index, NULL);
}

JNIEXPORT void JNICALL Java_com_dalneto_androidApp_AudioEngine_00024CppProxy_native_1stopPlayer(
        JNIEnv *env, jobject self, jlong nativeRef, jstring poolId, jint index, jint duration) {
    char *pool = copyString(env, poolId);
    Player *player = findPlayer(ENGINE, pool, index);
    logi(env, "stopPlayer pool=%s index=%d duration=%d", pool, index, duration);
    free(pool);
    if (player != NULL && player->playing) {
        player->playing = 0;
        callBack(env, ENGINE, "onEnded", "(Ljava/lang/String;I)V", poolId, index, NULL);
    }
}

JNIEXPORT void JNICALL Java_com_dalneto_androidApp_AudioEngine_00024CppProxy_native_1setSpatializerOn(
        JNIEnv *env, jobject self, jlong nativeRef, jboolean isOn) {
    ENGINE->spatializerOn = isOn;
    logi(env, "setSpatializerOn isOn=%s", isOn ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_dalneto_androidApp_AudioEngine_00024CppProxy_native_1changeSpatializerParam(
        JNIEnv *env, jobject self, jlong nativeRef, jstring name, jstring poolId, jfloat value) {
    Setting *param = findSetting(env, ENGINE, name, poolId);
    param->value = value;
    logi(env, "changeSpatializerParam name=%s pool=%s value=%g", param->name, param->pool, value);
}
