package com.pelrolia.chitatelapp.helpers;

import android.content.Context;

import com.pelrolia.chitatelapp.fragment.VoicesFragment;

import java.io.File;

/**
 * Voice catalogue (language 0 English, 1 Russian) and the voice flags kept in
 * "VoiceSharedPreference" as LANG_<lang>_VOICE_<voice>_IS_BOUGHT / _IS_LOADED / _IS_LOADING.
 */
public class VoiceHelper {

	public static VoicesFragment voicesFragment;

	// Names the engine gives its voices (TTSWGetVoice); the archive and product ids are built from them
	private static final String[][] DISPLAY_NAMES = { { "Carol" },
			{ "Alexander", "Anna", "Julia", "Maria", "Victoria", "Vladimir" } };
	private static final String[][] NAMES = { { "Кэрол" },
			{ "Александр", "Анна", "Юлия", "Мария", "Виктория", "Владимир" } };
	private static final String[] LANGUAGES = { "English", "Russian" };
	// Size of a voice archive in bytes, the same for every voice
	private static final long VOICE_SIZE = 150L * 1024 * 1024;

	private static final VoiceInfo[][] VOICES = new VoiceInfo[NAMES.length][];
	static {
		for (int l = 0; l < NAMES.length; l++) {
			VOICES[l] = new VoiceInfo[NAMES[l].length];
			for (int v = 0; v < NAMES[l].length; v++)
				VOICES[l][v] = new VoiceInfo(l, v, NAMES[l][v]);
		}
	}

	// Голоса языка langId; объекты общие для всех вызывающих
	public static VoiceInfo[] getVoices(Context ctx, int langId) {
		return VOICES[langId];
	}

	public static VoiceInfo getVoice(Context ctx, int voiceId, int langId) {
		return VOICES[langId][voiceId];
	}

	public static String getVoiceDisplayName(int langId, int voiceId) {
		return DISPLAY_NAMES[langId][voiceId];
	}

	public static long getVoiceSize(int voiceId, int langId) {
		return VOICE_SIZE;
	}

	public static String getVoiceFileName(int langId, int voiceId) {
		return (DISPLAY_NAMES[langId][voiceId] + "_" + LANGUAGES[langId]).toLowerCase() + ".zip";
	}

	public static int countLoadedVoices(Context ctx) {
		int count = 0;
		for (int l = 0; l < VOICES.length; l++)
			for (int v = 0; v < VOICES[l].length; v++)
				if (VOICES[l][v].isLoaded(ctx))
					count++;
		return count;
	}

	// Удаляет файлы всех голосов (старые версии) перед новой установкой
	public static void removeAllVoices(Context ctx) {
		for (int l = 0; l < VOICES.length; l++)
			for (int v = 0; v < VOICES[l].length; v++)
				removeVoice(ctx, l, v);
	}

	// Удаляет из папки Voices языка файлы и папки, названные по имени голоса
	public static void removeVoice(Context ctx, int langId, int voiceId) {
		File[] files = new File(ctx.getExternalFilesDir(null), "voices/languages/" + LANGUAGES[langId] + "/Voices").listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			if (files[i].getName().toLowerCase().startsWith(DISPLAY_NAMES[langId][voiceId].toLowerCase()))
				delete(files[i]);
		setVoiceLoaded(ctx, langId, voiceId, false);
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
			delete(children[i]);
		file.delete();
	}

	public static void setVoiceBought(Context ctx, int langId, int voiceId, boolean bought) {
		setFlag(ctx, langId, voiceId, "BOUGHT", bought);
	}

	public static void setVoiceLoaded(Context ctx, int langId, int voiceId, boolean loaded) {
		setFlag(ctx, langId, voiceId, "LOADED", loaded);
	}

	public static void setVoiceLoading(Context ctx, int langId, int voiceId, boolean loading) {
		setFlag(ctx, langId, voiceId, "LOADING", loading);
	}

	static boolean getFlag(Context ctx, int langId, int voiceId, String flag) {
		return ctx.getSharedPreferences("VoiceSharedPreference", Context.MODE_PRIVATE)
				.getBoolean("LANG_" + langId + "_VOICE_" + voiceId + "_IS_" + flag, false);
	}

	private static void setFlag(Context ctx, int langId, int voiceId, String flag, boolean value) {
		ctx.getSharedPreferences("VoiceSharedPreference", Context.MODE_PRIVATE).edit()
				.putBoolean("LANG_" + langId + "_VOICE_" + voiceId + "_IS_" + flag, value).commit();
	}
}
