package com.ixsatec.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixsatec.Launcher;
import com.ixsatec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IndexTest {

    static View card(Index index, int position) {
        RecyclerView rv = index.localFragment.getView().findViewById(R.id.local_rv);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void tappingADraftOpensTheEditorOnIt() throws Exception {
        Launcher launcher = new Launcher();
        Index index = EntryTest.home(launcher);
        String id = index.localFragment.items.get(0).getFolderId();
        card(index, 0).findViewById(R.id.rv_img).performClick(); index.getSharedPreferences("NewbieGuide", 0).edit().putInt("valrivel", 1).commit();
        Valrivel editor = launcher.pumpUntil(Valrivel.class, 5000);
        launcher.pump(500);
        assertEquals(Integer.parseInt(id), Index.currentDraftId);
        assertNotNull(Valrivel.baseBitmap);
        Launcher.screenshot(editor, new File("target/screens/3-valrivel.png"));
    }
}
