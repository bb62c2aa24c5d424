/*
 * Declares an empty final class that has no fields, constructors or methods.
 */
package com.pelrolia.chitatelapp;

public final class AppUtils {
}
