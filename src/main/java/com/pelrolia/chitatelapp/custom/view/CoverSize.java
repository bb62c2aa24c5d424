/*
 * Holds a cover width and height in pixels for the tile that measured it.
 */
package com.pelrolia.chitatelapp.custom.view;

public class CoverSize {
	public int width;
	public int height;
	final BookElementView owner;

	public CoverSize(BookElementView bookElementView) {
		this.owner = bookElementView;		
	}
}
