/* The app's own key library: DataBus.getTcSecretJson() gives TaiSpeech the JSON with its
 * speech-evaluation keys. The values are placeholders, as UMPushConstants has. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_dorronex_xblpy_util_DataBus_getTcSecretJson(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env,
        "{\"appid\":\"YOUR_TAI_APP_ID\",\"secretid\":\"YOUR_TAI_SECRET_ID\",\"secretkey\":\"YOUR_TAI_SECRET_KEY\"}");
}
