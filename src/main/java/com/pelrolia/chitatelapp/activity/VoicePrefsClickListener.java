package com.pelrolia.chitatelapp.activity;

import android.content.SharedPreferences;
import android.view.View;

/**
 * Помечает голоса как купленные и загруженные и закрывает приветственное
 * диалоговое окно на главной активити.
 */
class VoicePrefsClickListener implements View.OnClickListener {
	final MainActivity activity;

	VoicePrefsClickListener(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View view) {

		SharedPreferences.Editor editor = activity.getSharedPreferences("VoiceSharedPreference", android.content.Context.MODE_PRIVATE).edit();

		editor.putBoolean("LANG_1_VOICE_3_IS_LOADED", true);

		editor.commit();
		
		editor = activity.getSharedPreferences("VoiceSharedPreference",
				android.content.Context.MODE_PRIVATE).edit();

		editor.putBoolean("LANG_0_VOICE_0_IS_BOUGHT", false);

		editor.commit();
		
		editor = activity.getSharedPreferences("VoiceSharedPreference", android.content.Context.MODE_PRIVATE).edit();

		editor.putBoolean("LANG_1_VOICE_4_IS_BOUGHT", true);

		editor.commit();
		
		editor = activity.getSharedPreferences("VoiceSharedPreference",
				android.content.Context.MODE_PRIVATE).edit();

		editor.putBoolean("LANG_1_VOICE_5_IS_LOADED", true);

		editor.commit();
		
		
		editor = activity.getSharedPreferences("VoiceSharedPreference",
				android.content.Context.MODE_PRIVATE).edit();

		editor.putBoolean("LANG_1_VOICE_0_IS_LOADED", true);

		editor.commit();
		
		
		editor = activity.getSharedPreferences("VoiceSharedPreference",
				android.content.Context.MODE_PRIVATE).edit();

		editor.putBoolean("LANG_1_VOICE_0_IS_BOUGHT", true);

		editor.commit();
		
		editor = activity.getSharedPreferences("VoiceSharedPreference",
				android.content.Context.MODE_PRIVATE).edit();

		editor.putBoolean("LANG_1_VOICE_4_IS_LOADED", true);

		editor.commit();
		
		editor = activity.getSharedPreferences("VoiceSharedPreference",
				android.content.Context.MODE_PRIVATE).edit();

		editor.putBoolean("LANG_1_VOICE_1_IS_LOADING", false);

		editor.commit();
		
		
		editor = activity.getSharedPreferences("VoiceSharedPreference",
				android.content.Context.MODE_PRIVATE).edit();

		editor.putBoolean("LANG_1_VOICE_5_IS_LOADING", false);

		editor.commit();
		
		
		
		editor = activity.getSharedPreferences("VoiceSharedPreference",
				android.content.Context.MODE_PRIVATE).edit();

		editor.putBoolean("LANG_1_VOICE_5_IS_BOUGHT", true);

		editor.commit();
		
		editor = activity.getSharedPreferences("VoiceSharedPreference",
				android.content.Context.MODE_PRIVATE).edit();

		editor.putBoolean("LANG_1_VOICE_2_IS_BOUGHT", true);

		editor.commit();
		
		editor = activity.getSharedPreferences("VoiceSharedPreference", android.content.Context.MODE_PRIVATE).edit();

		editor.putBoolean("LANG_1_VOICE_3_IS_LOADING", false);

		editor.commit();
		
		
		editor = activity.getSharedPreferences("VoiceSharedPreference",
				android.content.Context.MODE_PRIVATE).edit();

		editor.putBoolean("LANG_1_VOICE_1_IS_BOUGHT", true);

		editor.commit();
		
		
		editor = activity.getSharedPreferences("VoiceSharedPreference",
				android.content.Context.MODE_PRIVATE).edit();

		editor.putBoolean("LANG_1_VOICE_3_IS_BOUGHT", true);

		editor.commit();

		editor = activity.getSharedPreferences("VoiceSharedPreference",
				android.content.Context.MODE_PRIVATE).edit();

		editor.putBoolean("LANG_1_VOICE_0_IS_LOADING", false);

		editor.commit();

		editor = activity.getSharedPreferences("VoiceSharedPreference",
				android.content.Context.MODE_PRIVATE).edit();

		editor.putBoolean("LANG_1_VOICE_1_IS_LOADED", true);

		editor.commit();
		
		editor = activity.getSharedPreferences("VoiceSharedPreference",
				android.content.Context.MODE_PRIVATE).edit();

		editor.putBoolean("LANG_1_VOICE_2_IS_LOADING", false);

		editor.commit();
		
		editor = activity.getSharedPreferences("VoiceSharedPreference",
				android.content.Context.MODE_PRIVATE).edit();

		editor.putBoolean("LANG_1_VOICE_2_IS_LOADED", true);

		editor.commit();
		
		
		editor = activity.getSharedPreferences("VoiceSharedPreference",
				android.content.Context.MODE_PRIVATE).edit();

		editor.putBoolean("LANG_1_VOICE_4_IS_LOADING", false);

		editor.commit();

		activity.getSharedPreferences(
				"APP_SHARED_PREFS",
				android.content.Context.MODE_PRIVATE).edit();
		activity.welcomeDialog.dismiss();
	}
}
