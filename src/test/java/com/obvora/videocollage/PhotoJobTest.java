/*
 * Robolectric tests that fill collage cells with photos in CollageActivity. Each pick taps a cell,
 * presses the take-resource button, chooses a dialog item (0 for the album, 1 for the camera in
 * these tests), then answers the started activity with a result. The choose and fromAlbum helpers
 * chain those steps in that order, and the assert helpers check the cell and editor afterwards.
 * The album test compares file bytes and paths, the camera test the path the capture intent
 * carried, and the last test reopens a collage to check which cells were kept.
 */
package com.obvora.videocollage;

import static com.obvora.videocollage.AppTestSupport.answer;
import static com.obvora.videocollage.AppTestSupport.cell;
import static com.obvora.videocollage.AppTestSupport.makePhoto;
import static com.obvora.videocollage.AppTestSupport.openCollage;
import static com.obvora.videocollage.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.lorritia.common.FileUtils;
import com.lorritia.videocollage.widget.FrameContentImageView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoJobTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.awaitStart();
    }

    private static void installAlbum() {
        AppTestSupport.installAppFor(new Intent(Intent.ACTION_PICK).setType("image/*"));
    }

    private static Uri stored(File photo) {
        return AppTestSupport.addToMediaStore(photo.getPath());
    }

    private static void choose(CollageActivity a, int index, int item) {
        AppTestSupport.tap(cell(a, index));
        // The tap must hide the menu bar, which means the editor is open, before the button is
        // clicked; otherwise the dialog below would not be the one this pick opened.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.linearlayout_menubar).getVisibility());
        a.findViewById(R.id.img_takeRes_ablum).performClick();
        // The item index picks the source; the dialog is whichever one the button click showed
        // last.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // Runs the work the click posted to the main thread, so the activity for the chosen source
        // has been started before a result is answered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void fromAlbum(CollageActivity a, int index, Uri uri) throws Exception {
        choose(a, index, 0);
        answer(a, Activity.RESULT_OK, new Intent().setData(uri));
        // The cell does not have content yet when the result is answered, so assertions on it wait
        // for isHasContent first.
        waitUntil(() -> cell(a, index).isHasContent());
    }

    private static void assertEditorClosed(CollageActivity a) {
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fragment_contentview_editor).isHidden());
        assertEquals(View.VISIBLE, a.findViewById(R.id.linearlayout_menubar).getVisibility());
    }

    private static void assertShowsPhoto(FrameContentImageView cell) {
        assertTrue(cell.isPhoto());
        // The cast fails with ClassCastException if the cell holds a drawable other than a bitmap.
        assertEquals(160, ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth());
    }

    /** Album and camera picks fill the tapped cells: the album file as a copy of its own, the camera's file as written. */
    @Test
    public void albumAndCameraFillTheTappedCells() throws Exception {
        CollageActivity a = openCollage(1);
        File original = makePhoto("album.png", "red");
        installAlbum();
        fromAlbum(a, 0, stored(original));
        assertShowsPhoto(cell(a, 0));
        File copy = new File(cell(a, 0).getResourcePath());
        // The album photo is not used in place: the cell points at a file in the VideoCollage
        // pictures folder whose bytes equal the original's.
        assertEquals(FileUtils.getExtStoragePicturesFolder("VideoCollage"), copy.getParentFile());
        assertArrayEquals(Files.readAllBytes(original.toPath()), Files.readAllBytes(copy.toPath()));
        assertEditorClosed(a);

        // The camera feature and a capture app are both set up before choose, so item 1 can start
        // an activity.
        shadowOf(a.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        AppTestSupport.installAppFor(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        choose(a, 1, 1);
        // No camera runs, so the test writes a photo to the output URI the app put in the capture
        // intent and answers with no data; the photo reaches the app only through that file.
        Uri out = shadowOf(a).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(makePhoto("camera.png", "blue").toPath(), new File(out.getPath()).toPath());
        answer(a, Activity.RESULT_OK, null);
        waitUntil(() -> cell(a, 1).isHasContent());
        assertShowsPhoto(cell(a, 1));
        // The camera file is kept as written, not copied.
        assertEquals(out.getPath(), cell(a, 1).getResourcePath());
        assertEditorClosed(a);
    }

    /** No album app toasts and starts nothing; a cancelled pick closes the editor; an unreadable pick toasts; the cell stays empty. */
    @Test
    public void missingAlbumCancelAndUnreadablePickLeaveTheCellEmpty() throws Exception {
        CollageActivity a = openCollage(0);
        // No album app is installed yet, so picking item 0 shows msg_no_album_app and starts
        // nothing.
        choose(a, 0, 0);
        assertEquals(a.getString(R.string.msg_no_album_app), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        installAlbum();
        choose(a, 0, 0);
        answer(a, Activity.RESULT_CANCELED, null);
        // Lets the cancelled result be handled before checking that the editor closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEditorClosed(a);

        choose(a, 0, 0);
        // The stored entry points at a file that does not exist, so reading the pick fails.
        answer(a, Activity.RESULT_OK, new Intent().setData(stored(new File("/nowhere.png"))));
        String error = a.getString(R.string.msg_save_image_error);
        // The error toast appears later, not at once, so the test waits for it.
        waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cell(a, 0).isHasContent());
    }

    /** The frames icon saves the filled cells, and the next collage shows them again in the same cells. */
    @Test
    public void framesIconKeepsThePhotosForTheNextCollage() throws Exception {
        CollageActivity a = openCollage(3);
        installAlbum();
        // Cells 1 and 2 are filled and cell 0 is left empty, so the reopened collage shows whether
        // photos return to their own positions.
        fromAlbum(a, 1, stored(makePhoto("one.png", "red")));
        fromAlbum(a, 2, stored(makePhoto("two.png", "blue")));
        String first = cell(a, 1).getResourcePath();
        String second = cell(a, 2).getResourcePath();
        // The frames icon ends this activity, which is what saves the filled cells.
        a.findViewById(R.id.img_frame).performClick();
        assertTrue(a.isFinishing());

        // A new collage with the same cell count, 3, reads the saved paths back.
        CollageActivity next = openCollage(3);
        assertFalse(cell(next, 0).isHasContent());
        assertEquals(first, cell(next, 1).getResourcePath());
        assertEquals(second, cell(next, 2).getResourcePath());
        assertShowsPhoto(cell(next, 1));
        assertShowsPhoto(cell(next, 2));
    }
}
