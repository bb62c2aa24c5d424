/*
 * Receiver for synthesized audio chunks, each with its markup tag, and for error messages.
 */
package com.cyvonor.breader;

public interface ITTSCallback3 {
	public abstract void TTSWDataReady(short[] sound, String type);
	public abstract void TTSWError(String error);
}
