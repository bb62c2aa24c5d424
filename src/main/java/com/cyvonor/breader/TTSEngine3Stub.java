/*
 * Mirrors TTSEngine3's static API without native code. Setup calls do nothing and report success;
 * fixed answers describe one voice, one language and 22050 Hz; TTSWProcess sends markup and silent
 * buffers word by word. A volatile flag lets TTSWStopProcess, called from another thread, end a
 * running TTSWProcess.
 */
package com.cyvonor.breader;

public class TTSEngine3Stub {
	private static ITTSCallback3 eventReceiver = null;
	private static volatile boolean stopProcess = false;
	
	public TTSEngine3Stub(ITTSCallback3 receiver){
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

	public static void TTSWSetPathFiles(String path) {
		
	}

	public static void TTSWSetPathExtFiles(String path) {
		
	}

	public static void TTSWSetPathExtCache(String path) {
		
	}

	public static void TTSWSetPathCache(String path) {
		
	}

	public static void TTSLSetPathFiles(String path) {
		
	}

	public static void TTSWDestroy() {
		
	}
	
	public static void TTSWSetPathAssets(String path) {
		
	}

	public static boolean TTSWInitialize() {
		return true;
	}

	public static boolean TTSWSetCfg(String object, boolean userDic) {
		return true;
	}

	public static String TTSWGetCfg() {
		return "";
	}

	public static int TTSWGetVoicesAmount() {		
		return 1;
	}

	public static String TTSWGetVoice(int index) {	
		return "Julia";
	}

	public static boolean TTSWSetVoice(int index) {
		return true;
	}

	public static int TTSWGetLanguagesAmount() {
		
		return 1;
	}

	public static String TTSWGetLanguage(int index) {	
		return "russian";
	}

	public static boolean TTSWSetLanguage(int index) {
		
		return true;
	}

	public static int TTSWGetSampleRate() {
		
		return 22050;
	}

	public static boolean TTSWProcess(String text) {
		
		if(text != null){
			// Splits on single whitespace characters, so runs of spaces give empty tokens, which
			// the trim check below skips.
			String[] words = text.split("[\\s\\r\\n\\t]");
			stopProcess = false;
			
			eventReceiver.TTSWDataReady(new short[0], "<text>");
			eventReceiver.TTSWDataReady(new short[0], "<sentence>");
			for(String word : words){
				if(word.trim().length() == 0){
					continue;
				}
				
				// The boundary tags go out before the word itself, so a word like "there." opens
				// the new sentence. For "Hi there. Bye" the order is <text>, <sentence>, Hi,
				// </sentence>, <sentence>, there., Bye, </sentence>, </text>.
				if(word.endsWith(".") || word.endsWith("!") || word.endsWith("?")){	
					eventReceiver.TTSWDataReady(new short[0], "</sentence>");
					eventReceiver.TTSWDataReady(new short[0], "<sentence>");
				}
				
				// 1000 silent samples per character; "there." gives 6000 samples, about 0.27 s at
				// 22050 Hz.
				short[] silence = new short[word.length() * 1000];
				
				// & is replaced first, so the ampersands in the later entities are not escaped
				// again.
				String escapedWord = word
								.replace("&", "&amp;")
								.replace("\"", "&quot;")
								.replace("<", "&lt;")
								.replace(">", "&gt;")
								.replace("'", "&apos;")
								.replace("\n", "")
								.replace("\t", " ")
								.replace("\r", "").trim();
				
				eventReceiver.TTSWDataReady(silence, "<word original=\"" + escapedWord + "\" time=\"10\"/>");
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}	
				
				// Stopping returns at once, without the closing sentence and text tags.
				if(stopProcess){
					return true;
				}
			}	
			
			eventReceiver.TTSWDataReady(new short[0], "</sentence>");
			eventReceiver.TTSWDataReady(new short[0], "</text>");
		}else{
			// Null text acts as a stop request.
			stopProcess = true;
		}
		return true;
	}

	public static String TTSWGetLastError() {
		
		return "";
	}

	public static String TTSWGetVersion() {	
		return "Stub";
	}

	public static boolean TTSWLoadAllVoices() {
		
		return true;
	}

	public static void TTSWStopProcess() {
		stopProcess = true;
	}

	public static boolean TTSWReloadRegCfg() {
		
		return true;
	}

	public static void TTSWCreate() {
		
	}
}
