/*
 * Exercises the per-cell editor of a collage opened at layout 0 with one file put into its first
 * cell. One test taps the cell to open the editor fragment and drives its volume, play and delete
 * controls. The other drags the cell and checks that the image matrix translation moves by the
 * drag and that the crop offsets in FFmpegCommand's filter graph follow it. Helpers check the
 * editor's visibility together with the menu bar and btn_hide, and the enabled state of the three
 * controls.
 */
package com.obvora.videocollage;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.SeekBar;

import com.lorritia.common.MatrixUtils;
import com.lorritia.vediocollage.entity.FilePathInfo;
import com.lorritia.vediocollage.entity.VideoCollageDatasource;
import com.lorritia.videocollage.widget.FrameContentImageView;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CellEditorJobTest {

    private CollageActivity activity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.awaitStart();
    }

    /**
     * Idles the main looper after opening so work posted during activity setup has run before the
     * test touches the cell.
     */
    private void open(int position, FilePathInfo info) {
        activity = AppTestSupport.openCollage(position, info);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /**
     * The editor counts as open only when three things hold: the fragment is shown, the menu bar
     * is not visible and btn_hide is visible.
     */
    private void assertEditorOpen(boolean open) {
        Fragment editor = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_contentview_editor);
        assertEquals(open, !editor.isHidden());
        assertEquals(open, view(R.id.linearlayout_menubar).getVisibility() != View.VISIBLE);
        assertEquals(open, view(R.id.btn_hide).getVisibility() == View.VISIBLE);
    }

    /**
     * Play, delete and volume are expected to switch together: enabled for a cell with content,
     * disabled for an empty one.
     */
    private void assertControls(boolean enabled) {
        assertEquals(enabled, view(R.id.img_video_play).isEnabled());
        assertEquals(enabled, view(R.id.img_delete).isEnabled());
        assertEquals(enabled, view(R.id.seekbar_volume).isEnabled());
    }

    /** A tap opens the cell editor; volume, play and confirmed delete act on the video cell, the emptied cell disables them, btn_hide closes it. */
    @Test
    public void tapOpensCellEditorThatActsOnTheCell() throws Exception {
        File video = AppTestSupport.makeVideo("cell.mp4", 2);
        open(0, new FilePathInfo(video.getPath(), false, 100, 2));
        FrameContentImageView cell = AppTestSupport.cell(activity, 0);

        AppTestSupport.tap(cell);
        assertEditorOpen(true);
        assertControls(true);
        ((SeekBar) view(R.id.seekbar_volume)).setProgress(40);
        // The volume bar writes straight to the tapped cell, so progress 40 reads back as volume
        // 40.
        assertEquals(40, cell.getVolume());

        view(R.id.img_video_play).performClick();
        // Play hands the cell's file to another activity through an ACTION_VIEW intent typed
        // video/mp4.
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(video.getPath(), play.getData().getPath());
        assertEquals("video/mp4", play.getType());

        view(R.id.img_delete).performClick();
        // Delete only asks at first: until the dialog is confirmed the cell keeps its content and
        // the file stays on disk.
        assertTrue(cell.isHasContent() && video.exists());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming both empties the cell and deletes the video file.
        assertFalse(cell.isHasContent() || video.exists());
        // Tapping the now-empty cell opens the editor again, this time with its controls disabled.
        AppTestSupport.tap(cell);
        assertControls(false);

        view(R.id.btn_hide).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEditorOpen(false);
    }

    /**
     * The x and y translation of the cell's image matrix, which is what a drag changes.
     */
    private float[] translation(FrameContentImageView cell) {
        return new float[] { MatrixUtils.getTranslationX(cell.getImageMatrix()),
                MatrixUtils.getTranslationY(cell.getImageMatrix()) };
    }

    /**
     * Builds the composite command and reads the first crop=w:h:x:y in the filter graph. Its x and
     * y must equal the negated, truncated translation, so panning the picture right or down moves
     * the crop window left or up. For example, a translation of (-12.7, -3.2) gives crop offsets
     * 12 and 3.
     */
    private void assertCropFollows(FrameContentImageView cell) {
        List<String> command = Arrays.asList(new FFmpegCommand(activity).getCommands(AppTestSupport.frames(activity), "out.mp4"));
        Matcher crop = Pattern.compile("crop=\\d+:\\d+:(-?\\d+):(-?\\d+)")
                .matcher(command.get(command.indexOf("-filter_complex") + 1));
        assertTrue(crop.find());
        float[] t = translation(cell);
        assertEquals(-(int) t[0], Integer.parseInt(crop.group(1)));
        assertEquals(-(int) t[1], Integer.parseInt(crop.group(2)));
    }

    /** A drag moves the cell's picture by the drag without opening the editor, marks the collage changed, and the crop follows. */
    @Test
    public void dragMovesThePictureAndTheCrop() throws Exception {
        open(0, new FilePathInfo(AppTestSupport.makePhoto("cell.png", "red").getPath(), true, 100, 0));
        FrameContentImageView cell = AppTestSupport.cell(activity, 0);
        assertCropFollows(cell);
        float[] before = translation(cell);
        // Cleared so the later assertTrue shows that the drag set the flag.
        VideoCollageDatasource.setChange(false);

        // The touch runs down at (70,55), a 3 px move, a move to (40,45), then up at (30,40). Net
        // motion is -40 in x and -15 in y, which is the translation change asserted below.
        AppTestSupport.touch(cell, ACTION_DOWN, 70, 55);
        AppTestSupport.touch(cell, ACTION_MOVE, 67, 55);
        AppTestSupport.touch(cell, ACTION_MOVE, 40, 45);
        AppTestSupport.touch(cell, ACTION_UP, 30, 40);
        shadowOf(Looper.getMainLooper()).idle();

        float[] after = translation(cell);
        assertEquals(before[0] - 40, after[0], 0.01f);
        assertEquals(before[1] - 15, after[1], 0.01f);
        assertCropFollows(cell);
        assertTrue(VideoCollageDatasource.isChange());
        // A drag must not be read as a tap, so the editor stays closed.
        assertEditorOpen(false);
    }
}
