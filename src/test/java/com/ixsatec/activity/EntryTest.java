package com.ixsatec.activity;

import com.ixsatec.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EntryTest {

    @Test
    public void splashHandsOnToIndexWithTheSampleDrafts() throws Exception {
        Launcher launcher = new Launcher();
        launcher.start(Entry.class);
        Index index = launcher.pumpUntil(Index.class, 10000);
        launcher.pump(300);
        assertNotNull(index.localFragment);
        assertTrue(index.localFragment.isAdded());
        Launcher.screenshot(index, new java.io.File("target/screens/index.png"));
    }
}
