package com.lib.alexey.app;

import static com.garvimex.alexey.thermometersmart.AppRig.idle;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToneGenerator;

/** The alarm tone loop: 3 s of tone every 6 s from startAlarm until stopAlarm. */
@RunWith(RobolectricTestRunner.class)
public class GlobalTest {

    static int tones() {
        return ShadowToneGenerator.getPlayedTones().size();
    }

    @Test
    public void alarmLoopsUntilStoppedAndStartsAgainAfter() {
        Global g = Global.getInstance();
        g.stopAlarm();                          // the singleton outlives a test
        g.startAlarm();
        idle(100);
        assertTrue(g.onFire);
        assertEquals(1, tones());
        g.startAlarm();                         // a second alarm while on: still one loop
        idle(12000);
        assertEquals(3, tones());               // at 0, 6 and 12 s

        g.stopAlarm();
        assertFalse(g.onFire);
        idle(12000);
        assertEquals(3, tones());
        g.startAlarm();
        idle(100);
        assertEquals(4, tones());
    }
}
