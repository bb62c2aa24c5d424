package com.pelrolia.chitatelapp.custom.view;

/**
 * Слушатель обновления
 */
public interface OnUpdateListener {

	/**	 * Обновить	 */
	public void onUpdate();
}
