/*
 * A LayoutTransition whose appearing and disappearing child animations last zero milliseconds,
 * while the change animations keep their defaults.
 */
package com.qualador.aiclean.ui.view;

import android.animation.LayoutTransition;

public class AiCleanLayoutTransition extends LayoutTransition {
    public AiCleanLayoutTransition() {
        super();
        getAnimator(LayoutTransition.DISAPPEARING).setDuration(0);
        getAnimator(LayoutTransition.APPEARING).setDuration(0);
    }
}
