package com.garbezo.fichalo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.garbezo.fichalo.view.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: starts the app as its launcher does and prints the screen that opens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void signedOutStartOpensTheLoginScreen() {
        App.reset();
        Activity screen = App.start();
        System.out.println("Screen: " + App.screen(screen));
        assertEquals(MainActivity.class, screen.getClass());
        assertTrue(App.screen(screen).contains("Iniciar sesión con Google"));
    }
}
