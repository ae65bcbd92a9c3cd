/*
 * Stand-in for Google UMP's ConsentForm: the type alone.
 */
package com.google.android.ump;

public interface ConsentForm {
}
