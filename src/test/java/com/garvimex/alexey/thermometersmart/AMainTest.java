/*
 * Drives the AMain splash screen under Robolectric and checks its hand-over to MainActivityWork.
 * It checks the version text and the bar-title extra, that nothing starts while the splash is in
 * the background, and that only one start follows a rotation that recreates it. handOver watches
 * for the start on the wall clock instead of running the main looper.
 */
package com.garvimex.alexey.thermometersmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AMainTest {
    // A finished AMain ends the JVM when it is collected: every started AMain stays referenced.
    static final List<AMain> started = new ArrayList<>();

    /** The screen AMain hands over to, waited for up to 5 s (null if none). */
    static Intent handOver(AMain aMain) throws InterruptedException {
        // Polls 50 times at 100 ms each, so 50 × 100 ms gives the 5 s limit. The main looper is
        // not idled here; only wall-clock time passes while the test thread sleeps.
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(aMain).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void splashShowsVersionThenOpensMainScreen() throws Exception {
        AMain aMain = Robolectric.buildActivity(AMain.class).setup().get();
        started.add(aMain);
        assertEquals(" v1.4.0", ((TextView) aMain.findViewById(R.id.versionName)).getText().toString());

        Intent next = handOver(aMain);
        assertNotNull("no hand-over after the splash", next);
        assertEquals(MainActivityWork.class.getName(), next.getComponent().getClassName());
        assertEquals("1.4.0", next.getStringExtra("EXTRAS_BAR_TITLE"));
    }

    @Test
    public void splashLeftWithinASecondOpensNothingUntilItIsBackInFront() throws Exception {
        ActivityController<AMain> controller = Robolectric.buildActivity(AMain.class).setup();
        AMain aMain = controller.get();
        started.add(aMain);
        controller.pause().stop();
        // Sleeps past the one second in the test's name. A null next-started intent then shows
        // that a stopped splash has started nothing.
        Thread.sleep(1500);
        assertNull(shadowOf(aMain).getNextStartedActivity());

        controller.restart().resume();
        assertNotNull("no hand-over after coming back", handOver(aMain));
    }

    @Test
    public void splashRecreatedByARotationLeavesTheProcessRunning() throws Exception {
        ActivityController<AMain> controller = Robolectric.buildActivity(AMain.class).setup();
        AMain first = controller.get();
        started.add(first);
        controller.recreate();
        started.add(controller.get());
        first.finalize();                   // as when the collector takes the old instance
        assertFalse(first.isFinishing());
        // The recreated instance is expected to hand over. The old one, though finalized, must
        // neither be finishing nor start the main screen a second time.
        assertNotNull(handOver(controller.get()));
        Thread.sleep(500);
        assertNull("the main screen opened twice", shadowOf(first).getNextStartedActivity());
    }
}
