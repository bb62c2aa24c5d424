/*
 * Contract with a single reset method that takes no arguments and returns nothing.
 */
package com.pelrolia.chitatelapp.controls;

public interface Resettable {
	void reset();
}
