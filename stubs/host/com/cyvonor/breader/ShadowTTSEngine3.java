/**
 * Stands in for the native library libTTSWrapper behind TTSEngine3 (it cannot be had here):
 * a Robolectric shadow that skips System.loadLibrary and hands every native method on to the
 * project's own TTSEngine3Stub (one voice, 22050 Hz, silent buffers and word tags per word).
 * The last configuration set is kept in cfg.
 */
package com.cyvonor.breader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = TTSEngine3.class, isInAndroidSdk = false)
public class ShadowTTSEngine3 {
	public static volatile String cfg;

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected void __constructor__(ITTSCallback3 receiver) {
		new TTSEngine3Stub(receiver);
	}

	@Implementation
	protected static void TTSWSetPathExtFiles(String path) {
		TTSEngine3Stub.TTSWSetPathExtFiles(path);
	}

	@Implementation
	protected static void TTSWDestroy() {
		TTSEngine3Stub.TTSWDestroy();
	}

	@Implementation
	protected static boolean TTSWInitialize() {
		return TTSEngine3Stub.TTSWInitialize();
	}

	@Implementation
	protected static boolean TTSWSetCfg(String object, boolean userDic) {
		cfg = object;
		return TTSEngine3Stub.TTSWSetCfg(object, userDic);
	}

	@Implementation
	protected static int TTSWGetVoicesAmount() {
		return TTSEngine3Stub.TTSWGetVoicesAmount();
	}

	@Implementation
	protected static String TTSWGetVoice(int index) {
		return TTSEngine3Stub.TTSWGetVoice(index);
	}

	@Implementation
	protected static boolean TTSWSetVoice(int index) {
		return TTSEngine3Stub.TTSWSetVoice(index);
	}

	@Implementation
	protected static boolean TTSWSetLanguage(int index) {
		return TTSEngine3Stub.TTSWSetLanguage(index);
	}

	@Implementation
	protected static int TTSWGetSampleRate() {
		return TTSEngine3Stub.TTSWGetSampleRate();
	}

	@Implementation
	protected static boolean TTSWProcess(String text) {
		return TTSEngine3Stub.TTSWProcess(text);
	}

	@Implementation
	protected static void TTSWStopProcess() {
		TTSEngine3Stub.TTSWStopProcess();
	}

	@Implementation
	protected static void TTSWCreate() {
		TTSEngine3Stub.TTSWCreate();
	}
}
