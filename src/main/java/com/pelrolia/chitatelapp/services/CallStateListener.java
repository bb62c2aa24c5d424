/*
 * Pauses reading when the phone rings and resumes it once the line is idle again, using the
 * service's finished flag to remember that the pause came from a call.
 */
package com.pelrolia.chitatelapp.services;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class CallStateListener extends PhoneStateListener
{
	final BookProcessorService service;

	CallStateListener(BookProcessorService bookprocessorservice)
	{
		service = bookprocessorservice;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber)
	{
		switch(state) {
			case TelephonyManager.CALL_STATE_RINGING:
				if(service.isSpeaking()) {
					service.finished = true;
					service.stopPlayback();
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				// Resumes only if this listener did the pausing, so a call that arrives while
				// nothing is speaking leaves playback stopped afterwards.
				if(service.finished){
					service.finished = false;
					service.resumePlayback();
				}
				break;
			default:
				break;
		}
	}
}
