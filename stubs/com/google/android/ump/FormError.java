/*
 * Stand-in for Google UMP's FormError: the type alone.
 */
package com.google.android.ump;

public class FormError {
}
