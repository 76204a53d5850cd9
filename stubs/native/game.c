/* Stand-in for the native game library "game", which isn't part of this code:
   makeNativeCall answers "done:" followed by its argument. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jstring JNICALL Java_ru_dalnoto_babyphone_babyphone_makeNativeCall(JNIEnv *env, jobject self, jstring parametr)
{
    char answer[256];
    const char *s = (*env)->GetStringUTFChars(env, parametr, NULL);
    snprintf(answer, sizeof answer, "done:%s", s);
    (*env)->ReleaseStringUTFChars(env, parametr, s);
    return (*env)->NewStringUTF(env, answer);
}
