package com.qualador.hsm;

import android.os.Message;

/**
 * Base state that does nothing on enter and exit and hands every message to its parent.
 */
public class State implements IState {

    protected State() {
    }

    @Override
    public void enter() {
    }

    @Override
    public void exit() {
    }

    @Override
    public boolean processMessage(Message msg) {
        return NOT_HANDLED;
    }

    /**
     * The class's simple name, e.g. "OverWriteStatePause" for an inner class of that name.
     */
    @Override
    public String getName() {
        return getClass().getSimpleName();
    }
}
