/*
 * The display state each VoiceItemView show method records for getState.
 */
package com.pelrolia.chitatelapp.custom.view;

public enum VoiceState {
	UNBOUGHT,
	LOADED,
	LOADING,
	UNLOADED;
}
