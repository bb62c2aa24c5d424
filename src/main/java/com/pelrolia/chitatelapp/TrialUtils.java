/*
 * Runs a trial per voice and locale in private shared preferences. markStarted writes the first
 * start time once, and isWithinTrial checks that time against the clock unless the voice is
 * already purchased. Both build their key with startedKey and use the same preferences file. The
 * two decode methods XOR each character of a literal with a fixed mask.
 */
package com.pelrolia.chitatelapp;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelrolia.chitatelapp.helpers.VoiceHelper;

public class TrialUtils {
	
	public static float scale = 0.29f;
	
	public static void markStarted(Context ctx, int voice, int locale){
		SharedPreferences p = ctx.getSharedPreferences("APP_SHARED_PREFS", Context.MODE_PRIVATE);
		// A stored 0 means the trial has not started, so only the first call writes a time and
		// later calls leave it unchanged.
		long time = p.getLong(startedKey (voice, locale), 0);
		if (time == 0) {
			SharedPreferences.Editor e = p.edit();
			time = System.currentTimeMillis();
			e.putLong(startedKey(voice, locale), time);
			e.commit();
		}
	}
	
	private static String startedKey (int voice, int locale){
		// For example, voice 3 and locale 1 give the key sp_started_time_3_1.
		return new StringBuilder("sp_started_time_").append(String.valueOf(voice))
				.append("_").append(String.valueOf(locale)).toString();
	}
	
	public static boolean isWithinTrial(Context ctx, int voice, int locale){
		boolean isWithinTrial = false;
		// A purchased voice always counts as outside the trial.
		if (!VoiceHelper.getVoice(ctx, locale, voice).isPurchased(ctx)){

			long time = ctx.getSharedPreferences("APP_SHARED_PREFS", Context.MODE_PRIVATE).
					getLong(startedKey (voice, locale), 0);
			// A voice with no recorded start is treated as still in its trial.
			if (time == 0) isWithinTrial = true;
			else {
				long now = System.currentTimeMillis();
				// a start time that is not in the past ends the trial
				if (time >= now ) return false;
				// the trial lasts five days
				isWithinTrial = (now - time < 432000000L  );
			}
		} else {
			isWithinTrial = false;
		}
		return isWithinTrial;
	}

	public static String decodeFirstKey(){
		char[] key = "".toCharArray();
		for (int i = 0; i < key.length; i++){
			key[i] ^= 0x2a;
		}
		String s = String.valueOf(key);
		return s;
	}

	public static String decodeSecondKey(){
		char[] key2 = "".toCharArray();
		for (int i = 0; i < key2.length; i++){
			key2[i] ^= 0x12;
		}
		return String.valueOf(key2);
	}
}
