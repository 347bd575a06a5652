package com.qualador.aiclean.ui.view;

import android.animation.Animator;
import android.animation.LayoutTransition;

/**
 * Sets appear and disappear animators to zero length, so children added or removed show or vanish
 * at once.
 */
public class AiCleanLayoutTransition extends LayoutTransition {
    public AiCleanLayoutTransition() {
        super();
        Animator objectAnimator = getAnimator(LayoutTransition.DISAPPEARING);
        objectAnimator.setDuration(0);
        Animator objectAnimator1 = getAnimator(LayoutTransition.APPEARING);
        objectAnimator1.setDuration(0);
    }
}
