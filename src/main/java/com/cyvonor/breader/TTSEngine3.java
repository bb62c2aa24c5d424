/*
 * Exposes a native speech synthesis library as static methods and passes its results to one
 * receiver. The library is loaded when the class initialises. The constructor only stores the
 * receiver in a static field, so all instances share it and the last one built wins. TTSWDataReady
 * and TTSWError drop events while no receiver is set.
 */
package com.cyvonor.breader;

public class TTSEngine3 {
	static{
		// Throws UnsatisfiedLinkError during class initialisation if the library cannot be found,
		// so the first use of the class fails.
		System.loadLibrary("TTSWrapper");
	}
	private static ITTSCallback3 eventReceiver = null;
	public TTSEngine3(ITTSCallback3 receiver){
		eventReceiver = receiver;
	}
	
	public static void TTSWDataReady(short[] sound, String type) {
		if(eventReceiver != null){
			eventReceiver.TTSWDataReady(sound, type);
		}
	}

	public static void TTSWError(String error) {
		if(eventReceiver != null){
			eventReceiver.TTSWError(error);
		}
	}

	public static native void TTSWSetPathFiles(String path);

	public static native void TTSWSetPathExtFiles(String path);

	public static native void TTSWSetPathExtCache(String path);

	public static native void TTSWSetPathCache(String path);

	public static native void TTSLSetPathFiles(String path);

	public static native void TTSWDestroy();
	
	public static native void TTSWSetPathAssets(String path);

	public static native boolean TTSWInitialize();

	public static native boolean TTSWSetCfg(String object, boolean userDic);

	public static native String TTSWGetCfg();

	public static native int TTSWGetVoicesAmount();

	public static native String TTSWGetVoice(int index);

	public static native boolean TTSWSetVoice(int index);

	public static native int TTSWGetLanguagesAmount();

	public static native String TTSWGetLanguage(int index);

	public static native boolean TTSWSetLanguage(int index);

	public static native int TTSWGetSampleRate();

	public static native boolean TTSWProcess(String text);

	public static native String TTSWGetLastError();

	public static native String TTSWGetVersion();

	public static native boolean TTSWLoadAllVoices();

	public static native void TTSWStopProcess();

	public static native boolean TTSWReloadRegCfg();

	public static native void TTSWCreate();
}
