/*
 * Stand-in for the maker's native credentials library (not served by any registry), which ApiClient
 * loads with System.loadLibrary in its static block and asks for the X-Auth secret through
 * "public static native String getAuthInfo()". The secret is the auth.secret setting of
 * stubs/standin.properties, which build.sh compiles in as AUTH_SECRET.
 */
#include <jni.h>

#ifndef AUTH_SECRET
#error "AUTH_SECRET is not defined: build with stubs/native/build.sh"
#endif

/* com.dalvetix.esignpdf.webapi.ApiClient.getAuthInfo() (no '_' in the names, so nothing to escape) */
JNIEXPORT jstring JNICALL
Java_com_dalvetix_esignpdf_webapi_ApiClient_getAuthInfo(JNIEnv *env, jclass cls)
{
    (void) cls;
    return (*env)->NewStringUTF(env, AUTH_SECRET);
}
