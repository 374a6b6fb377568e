package com.alvaza.exception;

/** A caller passed a value the layer cannot use (bad media path, missing scene, ...). */
public class InvalidArgumentException extends Exception {
    public InvalidArgumentException(String message) {
        super(message);
    }
}
