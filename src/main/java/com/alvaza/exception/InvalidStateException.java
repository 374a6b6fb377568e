package com.alvaza.exception;

/** The layer is not in a state that allows the call (e.g. AlvaZa not initialized). */
public class InvalidStateException extends Exception {
    public InvalidStateException(String message) {
        super(message);
    }
}
