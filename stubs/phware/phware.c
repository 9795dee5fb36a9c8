/*
 * libphware stand-in: a stand-in for the vendor library of the Wi-Fi DVB-T tuner box, so that the
 * app runs on a computer (under Robolectric). It holds no logic: each native method of
 * com.obvofen.phware.MTEngine that the app calls is forwarded to the static method of the same
 * name and signature of the Java class com.obvofen.phwarestub.Box
 * (stubs/phware/java/com/obvofen/phwarestub/Box.java), which computes what the box reports from
 * the box description (stubs/phware/box.txt).
 *
 * The class is looked up on every call: FindClass in a native method uses the class loader of
 * MTEngine (under Robolectric, the sandbox's), so no jclass is kept across calls. An exception
 * thrown by Box (or a missing class or method) stays pending and is thrown to the Java caller.
 */
#include <jni.h>
#include "com_obvofen_phware_MTEngine.h"

#define BOX "com/obvofen/phwarestub/Box"
#define ENTRY(type, name) JNIEXPORT type JNICALL Java_com_obvofen_phware_MTEngine_##name

static jmethodID box_method(JNIEnv *env, jclass *box, const char *name, const char *sig)
{
	*box = (*env)->FindClass(env, BOX);
	if (*box == NULL) {
		return NULL;
	}
	return (*env)->GetStaticMethodID(env, *box, name, sig);
}

/* A native returning a value: FORWARD(return type, Call kind, name, signature, (params), args) */
#define FORWARD(type, kind, name, sig, params, ...) \
	ENTRY(type, name) params \
	{ \
		jclass box; \
		jmethodID m = box_method(env, &box, #name, sig); \
		if (m == NULL) { \
			return 0; \
		} \
		return (*env)->CallStatic##kind##Method(env, box, m, ##__VA_ARGS__); \
	}

/* A native returning nothing. */
#define FORWARD_VOID(name, sig, params, ...) \
	ENTRY(void, name) params \
	{ \
		jclass box; \
		jmethodID m = box_method(env, &box, #name, sig); \
		if (m != NULL) { \
			(*env)->CallStaticVoidMethod(env, box, m, ##__VA_ARGS__); \
		} \
	}

#define P0 (JNIEnv *env, jclass cls)
#define P_I (JNIEnv *env, jclass cls, jint a)
#define P_II (JNIEnv *env, jclass cls, jint a, jint b)
#define P_AAI (JNIEnv *env, jclass cls, jintArray a, jintArray b, jint c)
#define P_ITEM (JNIEnv *env, jclass cls, jobject a)

/* Library, connection, state */
FORWARD(jint, Int, PHInit, "(ILjava/lang/String;)I", (JNIEnv *env, jclass cls, jint a, jstring b), a, b)
FORWARD_VOID(PHCleanup, "()V", P0)
FORWARD(jint, Int, PHConnectDevice, "(ILjava/lang/Object;)I", (JNIEnv *env, jclass cls, jint a, jobject b), a, b)
FORWARD(jint, Int, PHDisconnectDevice, "()I", P0)
FORWARD(jint, Int, FEMDiscoverDevice, "(Ljava/lang/String;)I", (JNIEnv *env, jclass cls, jstring a), a)
FORWARD_VOID(PHHandleCommandEvents, "(II)V", P_II, a, b)
FORWARD(jint, Int, PHGetMachineState, "()I", P0)
FORWARD(jint, Int, PHGetPlayMode, "()I", P0)
FORWARD(jstring, Object, FEMGetDeviceInfo, "()Ljava/lang/String;", P0)
FORWARD(jint, Int, FEMGetDeviceVoltage, "()I", P0)
FORWARD(jbyte, Byte, FEMGetBatteryInfo, "()B", P0)
FORWARD(jint, Int, FEMGetSignalStatus, "()I", P0)
FORWARD(jint, Int, FEMConfigBGCheckSignalGap, "(I)I", P_I, a)

/* The box's Wi-Fi and tuners */
FORWARD(jobjectArray, Object, FEMGetAPConfig, "()[Ljava/lang/Object;", P0)
FORWARD(jint, Int, FEMSetAPConfig, "(BBBLjava/lang/String;Ljava/lang/String;Z)I",
	(JNIEnv *env, jclass cls, jbyte a, jbyte b, jbyte c, jstring d, jstring e, jboolean f),
	a, b, c, d, e, f)
FORWARD(jint, Int, FEMSetSsidPsw, "(Ljava/lang/String;Ljava/lang/String;Z)I",
	(JNIEnv *env, jclass cls, jstring a, jstring b, jboolean c), a, b, c)
FORWARD_VOID(FEMGetAllSNR, "([B)V", (JNIEnv *env, jclass cls, jbyteArray a), a)

/* Background mode */
FORWARD(jint, Int, FEMEnableBGMode, "(I)I", P_I, a)
FORWARD(jint, Int, FEMConfigBGScan, "([I[II)I", P_AAI, a, b, c)
FORWARD(jint, Int, FEMConfigBGCheckSignal, "([I[II)I", P_AAI, a, b, c)
FORWARD(jint, Int, FEMGetBGSignalSNR, "(I)I", P_I, a)
FORWARD(jint, Int, FEMConfigBGServiceReservation, "([II)I",
	(JNIEnv *env, jclass cls, jintArray a, jint b), a, b)

/* Service list */
FORWARD_VOID(FEMClearServiceList, "()V", P0)
FORWARD(jint, Int, FEMGetServiceCount, "()I", P0)
FORWARD(jint, Int, FEMGetServiceInfo, "(I)I", P_I, a)
FORWARD(jint, Int, FEMGetServiceMediaType, "(I)I", P_I, a)
FORWARD_VOID(FEMSetServiceMediaType, "(II)V", P_II, a, b)
FORWARD(jobject, Object, FEMGetServiceLabel, "(I)Lcom/obvofen/phware/Label;", P_I, a)
FORWARD(jint, Int, FEMGetServiceID, "(I)I", P_I, a)
FORWARD(jshortArray, Object, FEMGetServiceNITDetails, "(I)[S", P_I, a)
FORWARD(jint, Int, FEMGetServiceFrequency, "(I)I", P_I, a)
FORWARD(jint, Int, FEMGetServiceBandwidth, "(I)I", P_I, a)
FORWARD(jshortArray, Object, FEMGetServiceESPIDs, "(I)[S", P_I, a)
FORWARD(jboolean, Boolean, FEMIsScrambledService, "(I)Z", P_I, a)
FORWARD(jint, Int, FEMRemoteChListUpdateSvc, "(I)I", P_I, a)
FORWARD(jint, Int, FEMSaveServicesToFile, "(Ljava/lang/String;)I", (JNIEnv *env, jclass cls, jstring a), a)
FORWARD(jbyteArray, Object, FEMGetScanRegion, "()[B", P0)
FORWARD_VOID(FEMSetScanRegion, "([B)V", (JNIEnv *env, jclass cls, jbyteArray a), a)
FORWARD_VOID(FEMHandleLCNConflicts, "()V", P0)

/* Storage */
FORWARD(jint, Int, FEMGetRecordInfo, "([I)I", (JNIEnv *env, jclass cls, jintArray a), a)
FORWARD_VOID(FEMBrowseRecitems, "()V", P0)
FORWARD_VOID(FEMBrowseRemotefile, "()V", P0)
FORWARD_VOID(FEMAddRecItem, "(Lcom/obvofen/record/RecordItem;)V", P_ITEM, a)
FORWARD_VOID(FEMModifyRecItem, "(Lcom/obvofen/record/RecordItem;)V", P_ITEM, a)
FORWARD_VOID(FEMRemoveRecItem, "(I)V", P_I, a)
FORWARD_VOID(FEMRecConfirm, "(I)V", P_I, a)
FORWARD_VOID(FEMRemoveRemoteFile, "(Ljava/lang/String;)V", (JNIEnv *env, jclass cls, jstring a), a)

/* Scan */
FORWARD_VOID(PHStartSearch, "([I[I)V", (JNIEnv *env, jclass cls, jintArray a, jintArray b), a, b)
FORWARD_VOID(PHStopSearch, "()V", P0)

/* Live TV and player */
FORWARD_VOID(PHPlayLive, "(I)V", P_I, a)
FORWARD_VOID(PHStop, "()V", P0)
FORWARD_VOID(PHPlayUrl, "(ILjava/lang/String;)V", (JNIEnv *env, jclass cls, jint a, jstring b), a, b)
FORWARD_VOID(PHPause, "()V", P0)
FORWARD_VOID(PHResume, "()V", P0)
FORWARD(jint, Int, PEGetFilePosition, "()I", P0)
FORWARD_VOID(PESetFilePosition, "(I)V", P_I, a)
FORWARD(jint, Int, PEGetFileLength, "()I", P0)
FORWARD_VOID(PHSetDecodeLevel, "(I)V", P_I, a)
FORWARD(jint, Int, PEGetNumAudioTrack, "()I", P0)
FORWARD(jint, Int, PEGetAudioLang, "(I[B)I", (JNIEnv *env, jclass cls, jint a, jbyteArray b), a, b)
FORWARD(jint, Int, PESetAudioTrack, "(I)I", P_I, a)
FORWARD(jint, Int, PEGetNumSubtitleTrack, "()I", P0)
FORWARD(jint, Int, PEGetSubtitleLang, "(I[B)I", (JNIEnv *env, jclass cls, jint a, jbyteArray b), a, b)
FORWARD(jint, Int, PESetSubtitleTrack, "(I)I", P_I, a)
FORWARD(jint, Int, PEGetVideoParams, "()I", P0)
FORWARD_VOID(VROGLonSurfaceCreated, "()V", P0)
FORWARD_VOID(VROGLonSurfaceChanged, "(II)V", P_II, a, b)
FORWARD_VOID(VROGLonDrawFrame, "()V", P0)
