package com.qualador.aicleancore.exception;

/**
 * Thrown when a permission the check needs has not been granted.
 */
public class NoPermissionException extends Exception {
    public NoPermissionException() {
        super("Permission not granted");
    }
}
