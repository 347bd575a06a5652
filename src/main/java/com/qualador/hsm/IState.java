package com.qualador.hsm;

import android.os.Message;

/**
 * One state of a StateMachine.
 */
public interface IState {
    boolean HANDLED = true;
    boolean NOT_HANDLED = false;

    /**
     * Called when the state becomes active, after its parent's enter.
     */
    void enter();

    /**
     * Called when the state stops being active, before its parent's exit.
     */
    void exit();

    /**
     * Returns false to hand the message on to the parent state.
     */
    boolean processMessage(Message msg);

    String getName();
}
