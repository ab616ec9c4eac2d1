/* Stand-in for the game's native engine, which is not rebuilt: it implements only the callback that the
 * stream tracks call after each write, and reports that the buffer end was handled. */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_com_syravio_sound_ExorAudioManager_onBufferEndEvent(JNIEnv *env, jobject manager, jint id, jboolean stopped)
{
	return JNI_TRUE;
}
