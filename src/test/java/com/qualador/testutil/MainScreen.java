package com.qualador.testutil;

import com.qualador.aiclean.MyApplication;
import com.qualador.aiclean.ui.MainActivity;

import org.robolectric.Robolectric;

public class MainScreen {

    /**
     * MainActivity created, started and resumed, with the user agreement already accepted so
     * its dialog is not in the way.
     */
    public static MainActivity launch() {
        MyApplication.getInstance().getSPUtils().put("user_agreement_key", false);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }
}
