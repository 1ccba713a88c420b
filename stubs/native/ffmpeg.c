/*
 * Stand-in for the native decoder library "ffmpeg" that com.video.hls.HlsDecode loads (not served
 * by any registry): the HLS parser part only. HlsParseCreate opens a local file ("file://" URL or
 * a path) in this plain layout and fills the media info from its first line:
 *
 *     HLSSTUB <video codec id> <video frame rate> <audio codec id> <audio sample rate>\n
 *     then each frame: <V|A> <pts in ms> <byte count>\n<the bytes>
 *
 * HlsParseRead hands back the frames in file order (EncodeType 1 video, 2 audio, iPTS, iData)
 * and 0xffff at the end (a read with no frame to give waits 20 ms first, as a parser waiting on
 * its input would, so a caller that keeps reading does not spin); HlsParseSeek moves to the first frame at or after a time in seconds;
 * HlsParseRelease closes the handle.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define END_OF_STREAM 0xffff
#define NO_FRAME_WAIT_US 20000

typedef struct {
    FILE *file;
    long first_frame; /* offset of the first frame line */
} Parser;

static int log_on = 0;

static int set_int(JNIEnv *env, jobject obj, const char *name, int value) {
    jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "I");
    if (id == NULL) {
        return -1;
    }
    (*env)->SetIntField(env, obj, id, value);
    return 0;
}

/* Reads the next frame line; 1 when there is one, 0 at the end or on a broken line. */
static int read_frame_head(FILE *f, char *type, int *pts, int *len) {
    if (fscanf(f, " %c %d %d", type, pts, len) != 3 || *len < 0 || fgetc(f) != '\n') {
        return 0;
    }
    return *type == 'V' || *type == 'A';
}

JNIEXPORT jlong JNICALL Java_com_video_hls_HlsDecode_HlsParseCreate(JNIEnv *env, jclass cls, jstring url,
                                                                    jobject info) {
    const char *chars;
    const char *path;
    FILE *f;
    int vcodec, vrate, acodec, arate;
    Parser *p;

    if (url == NULL || info == NULL) {
        return 0;
    }
    chars = (*env)->GetStringUTFChars(env, url, NULL);
    path = strncmp(chars, "file://", 7) == 0 ? chars + 7 : chars;
    f = fopen(path, "rb");
    if (log_on) {
        fprintf(stderr, "HlsParseCreate %s: %s\n", path, f ? "opened" : "cannot open");
    }
    (*env)->ReleaseStringUTFChars(env, url, chars);
    if (f == NULL) {
        return 0;
    }
    if (fscanf(f, "HLSSTUB %d %d %d %d", &vcodec, &vrate, &acodec, &arate) != 4 || fgetc(f) != '\n') {
        fclose(f);
        return 0;
    }
    if (set_int(env, info, "iVideoCodecId", vcodec) || set_int(env, info, "iVideoFrameRate", vrate)
            || set_int(env, info, "iAudioCodecId", acodec) || set_int(env, info, "iAudioSampleRate", arate)) {
        fclose(f);
        return 0;
    }
    p = (Parser *) malloc(sizeof(Parser));
    p->file = f;
    p->first_frame = ftell(f);
    return (jlong) (intptr_t) p;
}

JNIEXPORT jint JNICALL Java_com_video_hls_HlsDecode_HlsParseRead(JNIEnv *env, jclass cls, jlong handle,
                                                                 jint read, jobject frame) {
    Parser *p = (Parser *) (intptr_t) handle;
    char type;
    int pts, len;
    char *bytes;
    jbyteArray data;
    jfieldID id;

    if (p == NULL || frame == NULL) {
        usleep(NO_FRAME_WAIT_US);
        return -1;
    }
    if (!read_frame_head(p->file, &type, &pts, &len)) {
        usleep(NO_FRAME_WAIT_US);
        return END_OF_STREAM;
    }
    bytes = (char *) malloc(len > 0 ? len : 1);
    if (fread(bytes, 1, len, p->file) != (size_t) len) {
        free(bytes);
        usleep(NO_FRAME_WAIT_US);
        return END_OF_STREAM;
    }
    data = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, data, 0, len, (const jbyte *) bytes);
    free(bytes);
    id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, frame), "iData", "[B");
    if (id == NULL) {
        return -1;
    }
    (*env)->SetObjectField(env, frame, id, data);
    set_int(env, frame, "EncodeType", type == 'V' ? 1 : 2);
    set_int(env, frame, "iPTS", pts);
    if (log_on) {
        fprintf(stderr, "HlsParseRead %c pts %d, %d bytes\n", type, pts, len);
    }
    return 0;
}

/* 0 and the next read gives the first frame at or after seconds; -1 (position kept) when none. */
JNIEXPORT jint JNICALL Java_com_video_hls_HlsDecode_HlsParseSeek(JNIEnv *env, jclass cls, jlong handle,
                                                                 jint seconds) {
    Parser *p = (Parser *) (intptr_t) handle;
    long keep, at;
    char type;
    int pts, len;

    if (p == NULL || seconds < 0) {
        return -1;
    }
    keep = ftell(p->file);
    fseek(p->file, p->first_frame, SEEK_SET);
    for (;;) {
        at = ftell(p->file);
        if (!read_frame_head(p->file, &type, &pts, &len)) {
            fseek(p->file, keep, SEEK_SET);
            return -1;
        }
        if ((long long) pts >= (long long) seconds * 1000) {
            fseek(p->file, at, SEEK_SET);
            return 0;
        }
        fseek(p->file, len, SEEK_CUR);
    }
}

JNIEXPORT jint JNICALL Java_com_video_hls_HlsDecode_HlsParseRelease(JNIEnv *env, jclass cls, jlong handle) {
    Parser *p = (Parser *) (intptr_t) handle;

    if (p == NULL) {
        return -1;
    }
    fclose(p->file);
    free(p);
    return 0;
}

JNIEXPORT void JNICALL Java_com_video_hls_HlsDecode_openFFmpegLog(JNIEnv *env, jclass cls, jint on) {
    log_on = on;
}
