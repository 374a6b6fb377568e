/*
 * Reports whether a camera autofocus attempt succeeded.
 */
package com.alvaza.recorder.api;

public interface AutoFocusCallback {
    void onAutoFocus(boolean success);
}
