/*
 * Holds no fields, so only its class type carries the signal.
 */
package com.qualador.aiclean.ui.event;

public class EmptyEvent {
    public EmptyEvent() {
    }
}
