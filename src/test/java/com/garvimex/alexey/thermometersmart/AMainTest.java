package com.garvimex.alexey.thermometersmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AMainTest {
    // AMain.finalize() ends the JVM: every started AMain stays referenced.
    static final List<AMain> started = new ArrayList<>();

    @Test
    public void splashShowsVersionThenOpensMainScreen() throws Exception {
        AMain aMain = Robolectric.buildActivity(AMain.class).setup().get();
        started.add(aMain);
        assertEquals(" v1.4.0", ((TextView) aMain.findViewById(R.id.versionName)).getText().toString());

        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(aMain).getNextStartedActivity();
        }
        assertNotNull("no hand-over after the splash", next);
        assertEquals(MainActivityWork.class.getName(), next.getComponent().getClassName());
        assertEquals("1.4.0", next.getStringExtra("EXTRAS_BAR_TITLE"));
    }
}
