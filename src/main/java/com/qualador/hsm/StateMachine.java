package com.qualador.hsm;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hierarchical state machine whose messages are handled one at a time on its own thread. A message
 * goes to the current state first; when processMessage returns false it goes on to the parent,
 * and so on up. A transition asked for with transitionTo runs after processMessage returns: exit()
 * from the current state up to the common ancestor, then enter() down to the target.
 */
public class StateMachine {
    private static final Object INIT_TOKEN = new Object();

    private final String mName;
    private final SmHandler mHandler;
    private final Map<State, State> mParents = new HashMap<>();
    private State mInitialState;
    private volatile State mCurrentState;
    private State mDestState;

    protected StateMachine(String name) {
        mName = name;
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        mHandler = new SmHandler(thread.getLooper());
    }

    public final void addState(State state) {
        addState(state, null);
    }

    public final void addState(State state, State parent) {
        mParents.put(state, parent);
    }

    public final void setInitialState(State initialState) {
        mInitialState = initialState;
    }

    /**
     * Enters the initial state after its ancestors, ahead of any message already queued.
     */
    public void start() {
        mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(0, INIT_TOKEN));
    }

    public final void sendMessage(int what) {
        mHandler.sendMessage(obtainMessage(what, null));
    }

    public final Message obtainMessage(int what, Object obj) {
        return Message.obtain(mHandler, what, obj);
    }

    public final IState getCurrentState() {
        return mCurrentState;
    }

    public final void transitionTo(IState destState) {
        mDestState = (State) destState;
    }

    public final String getName() {
        return mName;
    }

    private List<State> pathToRoot(State state) {
        List<State> path = new ArrayList<>();
        for (State s = state; s != null; s = mParents.get(s)) {
            path.add(s);
        }
        return path;
    }

    private void performTransitions() {
        while (mDestState != null) {
            State dest = mDestState;
            mDestState = null;
            List<State> destPath = pathToRoot(dest);
            State state = mCurrentState;
            while (state != null && !destPath.contains(state)) {
                state.exit();
                state = mParents.get(state);
            }
            int commonIndex = state == null ? destPath.size() : destPath.indexOf(state);
            for (int i = commonIndex - 1; i >= 0; i--) {
                destPath.get(i).enter();
            }
            mCurrentState = dest;
        }
    }

    private class SmHandler extends Handler {
        SmHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.obj == INIT_TOKEN) {
                mDestState = mInitialState;
            } else {
                State state = mCurrentState;
                while (state != null && !state.processMessage(msg)) {
                    state = mParents.get(state);
                }
            }
            performTransitions();
        }
    }
}
