/*
 * Stand-in for the native audio decoder library "MediaAudioDecode" that com.video.hls.HlsDecode
 * loads (not served by any registry): initialisation only. The frames the parser stand-in hands
 * over are passed on as they are, so there is nothing to set up: it answers 0 for any mode.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_video_hls_HlsDecode_MediaAudioDecode_1Init(JNIEnv *env, jclass cls, jint mode) {
    return 0;
}
