/*
 * Holds a single package-private message string, with no accessors.
 */
package com.common.unit;

public class ErrorDataUnit {
	String message;
}
