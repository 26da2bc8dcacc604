/*
 * Drives the home screen reached through EntryTest.home. It covers picking and cropping a photo
 * into a new draft, the size notes after a crop, draft numbering and order, seeding and the empty
 * state, and opening, deleting and refreshing drafts. It also checks the back-to-exit rule and the
 * first-launch privacy dialog. Results are read from files under Index.getFilesRoot(), from static
 * fields of Index and Valrivel, and from toasts and dialogs.
 */
package com.ixsatec.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.ixsatec.App;
import com.ixsatec.Launcher;
import com.ixsatec.R;
import app.files.FileNameComparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IndexTest {

    /**
     * findViewHolderForAdapterPosition returns null for a card that is not laid out, so only cards
     * already on screen can be reached this way.
     */
    static View card(Index index, int position) {
        RecyclerView rv = index.localFragment.getView().findViewById(R.id.local_rv);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The file name carries the size, so each size gets its own file in the cache directory.
     */
    static File image(Activity a, int w, int h) throws Exception {
        File f = new File(a.getCacheDir(), "picked" + w + "x" + h + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Answers the gallery pick that + starts, with file. */
    static void pick(Launcher launcher, Index index, File file) {
        index.plus(null);
        ShadowActivity.IntentForResult gallery = shadowOf(index).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        shadowOf(index).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void aPickedPhotoIsCroppedIntoANewDraftAndOpened() throws Exception {
        Launcher launcher = new Launcher();
        Index index = EntryTest.home(launcher);
        pick(launcher, index, image(index, 400, 300));
        // The crop and the editor follow on their own, and with the five samples present the new
        // draft is expected to get number 6.
        launcher.pumpUntil(Valrivel.class, 8000);
        assertEquals(6, Index.currentDraftId);
        assertTrue(new File(Index.getFilesRoot() + "/valrivel/6/data").exists());
        assertEquals(400, Valrivel.originalBitmap.getWidth());
        launcher.pump(200);
        assertTrue(ShadowToast.showedToast("所选图片尺寸:400×300像素(小尺寸）\r\nPS：小尺寸可能不太清晰，建议选取尺寸更大的原图哦"));
    }

    @Test
    public void aFailedCropShowsTheError() throws Exception {
        Launcher launcher = new Launcher();
        Index index = EntryTest.home(launcher);
        File notAnImage = new File(index.getCacheDir(), "notes.txt");
        new FileOutputStream(notAnImage).close();
        // An empty file cannot be decoded, so the crop is expected to fail with a toast carrying
        // the exception and to leave the five draft folders as they were.
        App.getInstance().startCrop(Uri.fromFile(notAnImage), 10, 10, index, 70);
        launcher.pump(500);
        assertTrue(ShadowToast.showedToast("裁剪失败:java.lang.IllegalArgumentException: not an image"));
        assertEquals(5, new File(Index.getFilesRoot() + "/valrivel").list().length);
    }

    @Test
    public void theSizeNoteFollowsThePixelCount() throws Exception {
        Index index = EntryTest.home(new Launcher());
        String small = "(小尺寸）\r\nPS：小尺寸可能不太清晰，建议选取尺寸更大的原图哦", large = "(大尺寸）\r\nPS：最大支持尺寸为400万像素";
        // 600×600 (360,000 pixels) gets no note, 599×600 (359,400) gets the small note, 1001×1000
        // (1,001,000) gets the large note, and 3200×2400 is reported at its scaled size.
        int[][] sizes = {{600, 600}, {599, 600}, {1001, 1000}, {3200, 2400}};
        String[] toasts = {"600×600像素", "599×600像素" + small, "1001×1000像素" + large, "2309×1732像素" + large};
        for (int i = 0; i < sizes.length; i++) {
            Uri cropped = Uri.fromFile(image(index, sizes[i][0], sizes[i][1]));
            // The crop result goes straight to onActivityResult with request code 70 and the
            // output URI under uCrop's extra key, so no crop screen runs.
            index.onActivityResult(70, Activity.RESULT_OK, new Intent().putExtra("com.yalantis.ucrop.OutputUri", cropped));
            // The pause gives the result handling time to show its toast before the check.
            Thread.sleep(100);
            assertTrue(toasts[i], ShadowToast.showedToast("所选图片尺寸:" + toasts[i]));
        }
        // 3200 x 2400 is over 4,000,000 pixels, so it was scaled down to that area.
        assertEquals(2309, Valrivel.originalBitmap.getWidth());
    }

    @Test
    public void aNewDraftTakesTheNextFreeNumber() throws Exception {
        Index index = EntryTest.home(new Launcher());
        File drafts = new File(Index.getFilesRoot() + "/valrivel");
        // The drafts folder is emptied and refilled with 1, 3 and x, so the next number must come
        // from the highest numeric name: 3 + 1 = 4, with x ignored.
        App.getInstance().deleteRecursive(drafts);
        for (String name : new String[]{"1", "3", "x"}) {
            new File(drafts, name).mkdirs();
        }
        Valrivel.originalBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        index.createNewDraft();
        assertEquals(4, Index.currentDraftId);
        // The grid lists the higher numbers first and other names after them.
        File[] listed = {new File("1"), new File("x"), new File("3")};
        Arrays.sort(listed, new FileNameComparator(index.localFragment));
        assertArrayEquals(new File[]{new File("3"), new File("1"), new File("x")}, listed);
    }

    @Test
    public void samplesAreSeededOnceAndAnEmptyListShowsTheBlankImage() throws Exception {
        Index index = EntryTest.home(new Launcher());
        // loadDrafts must not recreate the samples in the emptied folder, so folder 1 stays
        // missing, the blank button shows and a no-drafts toast appears.
        App.getInstance().deleteRecursive(new File(Index.getFilesRoot() + "/valrivel"));
        index.loadDrafts();
        assertFalse(new File(Index.getFilesRoot() + "/valrivel/1").exists());
        assertEquals(View.VISIBLE, index.blankButton.getVisibility());
        assertTrue(ShadowToast.showedToast("尚无勾线草稿"));
    }

    @Test
    public void tappingADraftOpensTheEditorOnIt() throws Exception {
        Launcher launcher = new Launcher();
        Index index = EntryTest.home(launcher);
        String id = index.localFragment.items.get(0).getFolderId();
        index.getSharedPreferences("NewbieGuide", 0).edit().putInt("valrivel", 1).commit();
        card(index, 0).findViewById(R.id.rv_img).performClick();
        Valrivel editor = launcher.pumpUntil(Valrivel.class, 5000);
        launcher.pump(500);
        // Card folders are named by draft number, so the editor is expected to open the tapped
        // card's number.
        assertEquals(Integer.parseInt(id), Index.currentDraftId);
        assertNotNull(Valrivel.baseBitmap);
        Launcher.screenshot(editor, new File("target/screens/3-valrivel.png"));
    }

    @Test
    public void deletingADraftAsksThenRemovesItsFolderAndCard() throws Exception {
        Launcher launcher = new Launcher();
        Index index = EntryTest.home(launcher);
        String id = index.localFragment.items.get(0).getFolderId();
        card(index, 0).findViewById(R.id.local_rv_delete).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否删除此勾线记录？", shadowOf(ask).getTitle().toString());
        // Confirming is expected to delete the folder and drop its card, taking the grid from five
        // cards to four.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        launcher.pump(200);
        assertFalse(new File(Index.getFilesRoot() + "/valrivel/" + id).exists());
        assertEquals(4, index.localFragment.items.size());
    }

    @Test
    public void pullToRefreshReloadsTheGrid() throws Exception {
        Launcher launcher = new Launcher();
        Index index = EntryTest.home(launcher);
        // Folder 9 is created outside the app, so only a reload can show it, making six cards.
        new File(Index.getFilesRoot() + "/valrivel/9").mkdirs();
        // The listener is read by reflection because SwipeRefreshLayout only offers a setter, and
        // calling it acts as a pull.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(index.refreshLayout, "mListener");
        pull.onRefresh();
        launcher.pump(300);
        assertEquals(6, index.localFragment.items.size());
        assertFalse(index.refreshLayout.isRefreshing());
    }

    @Test
    public void backTwiceWithinThreeSecondsExits() throws Exception {
        Index index = EntryTest.home(new Launcher());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press only shows a toast, and the second press within three seconds finishes
        // Index.
        index.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(index.isFinishing());
        assertTrue(ShadowToast.showedToast("再按一次退出喵~"));
        index.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(index.isFinishing());
    }

    @Test
    public void theFirstLaunchDialogShowsThePrivacyPolicy() throws Exception {
        Launcher launcher = new Launcher();
        EntryTest.home(launcher);
        AlertDialog permissions = null;
        // The permission dialog is looked up by title among all shown dialogs, since later dialogs
        // may sit above it.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && "权限请求".contentEquals(shadowOf((AlertDialog) d).getTitle())) {
                permissions = (AlertDialog) d;
            }
        }
        permissions.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        launcher.pump(100);
        AlertDialog policy = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("隐私政策", shadowOf(policy).getTitle().toString());
        assertTrue(shadowOf(policy).getMessage().toString().contains("隐私政策声明"));
    }
}
