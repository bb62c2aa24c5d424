package com.pelrolia.chitatelapp.helpers;

import android.content.Context;

/**
 * One voice of the catalogue. Bought, loaded and loading flags are read from the preferences each
 * time; downloadProgress (0-100) is shown by the row.
 */
public class VoiceInfo {
	private final int languageId;
	private final int voiceId;
	private final String voiceName;
	private int downloadProgress;

	VoiceInfo(int languageId, int voiceId, String voiceName) {
		this.languageId = languageId;
		this.voiceId = voiceId;
		this.voiceName = voiceName;
	}

	public int getLanguageId() {
		return languageId;
	}

	public int getVoiceId() {
		return voiceId;
	}

	public String getVoiceName() {
		return voiceName;
	}

	public int getDownloadProgress() {
		return downloadProgress;
	}

	public void setDownloadProgress(int downloadProgress) {
		this.downloadProgress = downloadProgress;
	}

	public boolean isBought(Context ctx) {
		return VoiceHelper.getFlag(ctx, languageId, voiceId, "BOUGHT");
	}

	public boolean isPurchased(Context ctx) {
		return isBought(ctx);
	}

	public boolean isLoaded(Context ctx) {
		return VoiceHelper.getFlag(ctx, languageId, voiceId, "LOADED");
	}

	public boolean isLoading(Context ctx) {
		return VoiceHelper.getFlag(ctx, languageId, voiceId, "LOADING");
	}

	// Голос можно читать без пробного периода: куплен и загружен
	public boolean isAvailable(Context ctx) {
		return isBought(ctx) && isLoaded(ctx);
	}
}
