/*
 * Runs a three-level StateMachine whose Logged states record enters, exits and messages in one
 * log, then compares the log with the expected order. Enters go from the root down, an unhandled
 * message climbs from the current state through its parents, and a transition exits only up to the
 * common ancestor. Messages are processed off the test thread, so the test waits for the log
 * first.
 */
package com.qualador.hsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class StateMachineTest {
    /**
     * A CopyOnWriteArrayList, since the machine's thread appends while the test reads and clears.
     */
    private final List<String> log = new CopyOnWriteArrayList<>();

    /** Logs enter and exit; handles the message whose what is given, moving to target if any. */
    private class Logged extends State {
        private final String name;
        private final int handles;
        State target;

        Logged(String name, int handles) {
            this.name = name;
            this.handles = handles;
        }

        @Override
        public void enter() {
            log.add("enter " + name);
        }

        @Override
        public void exit() {
            log.add("exit " + name);
        }

        @Override
        public boolean processMessage(Message msg) {
            log.add(name + " got " + msg.what);
            if (msg.what != handles) {
                return NOT_HANDLED;
            }
            if (target != null) {
                // The expected logs put the exits and enters after this handler's own entry, so
                // the change takes effect once processMessage returns.
                machine.transitionTo(target);
            }
            return HANDLED;
        }
    }

    private final StateMachine machine = new StateMachine("test") { };

    /**
     * Polls every 10 ms, for at most about 5 s, until size entries are logged, then waits 50 ms
     * more so any surplus entries show up in the comparison.
     */
    private void await(int size) throws InterruptedException {
        for (int i = 0; i < 500 && log.size() < size; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(50);
    }

    @Test
    public void messagesBubbleUpAndTransitionsGoThroughTheCommonAncestor() throws Exception {
        // root > a > a1, root > b
        Logged root = new Logged("root", 9);
        // Only a handles 1 and b handles 2; root's 9 and a1's 0 are never sent, so those two
        // always pass messages on.
        Logged a = new Logged("a", 1);
        Logged a1 = new Logged("a1", 0);
        Logged b = new Logged("b", 2);
        machine.addState(root);
        machine.addState(a, root);
        machine.addState(a1, a);
        machine.addState(b, root);
        machine.setInitialState(a1);
        a.target = b;
        b.target = a1;

        machine.start();
        machine.sendMessage(1);
        await(10);
        assertEquals("[enter root, enter a, enter a1, a1 got 1, a got 1, exit a1, exit a, enter b]", log.toString());
        assertEquals(b, machine.getCurrentState());

        log.clear();
        // b handles 2 and moves to a1: b exits, a and a1 enter, root stays; then 7 climbs from a1
        // to root unhandled, leaving the state at a1.
        machine.sendMessage(2);
        machine.sendMessage(7);   // nobody handles it
        await(7);
        assertEquals("[b got 2, exit b, enter a, enter a1, a1 got 7, a got 7, root got 7]", log.toString());
        assertEquals(a1, machine.getCurrentState());
        assertEquals("test", machine.getName());
    }

    @Test
    public void stateNameIsTheSimpleClassName() {
        class WaitingState extends State {
        }
        assertEquals("WaitingState", new WaitingState().getName());
        assertFalse(new State().processMessage(null));   // handed on to the parent
    }
}
