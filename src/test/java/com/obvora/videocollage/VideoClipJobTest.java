/*
 * Robolectric tests that clip a picked video into a collage cell through VideoClipFragment and its
 * range seek bar. setUp installs a handler for video picks. pick opens the clip panel with the
 * whole video selected, and clipHalfAndConfirm drags the upper thumb to the middle and presses OK.
 * Every helper reads the collage field, so each test assigns it before the first call. The
 * selection is in milliseconds: a 5-second video shows "0-5000", and halving it gives "0-2500".
 */
package com.obvora.videocollage;

import static com.obvora.videocollage.AppTestSupport.cell;
import static com.obvora.videocollage.AppTestSupport.makeVideo;
import static com.obvora.videocollage.AppTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lorritia.rangeseekbar.RangeSeekBar;
import com.lorritia.vediocollage.entity.FilePathInfo;
import com.lorritia.vediocollage.fragment.VideoClipFragment;
import com.lorritia.videocollage.widget.FrameContentImageView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoClipJobTest {

    /**
     * Stays null until a test opens a collage; the helpers dereference it.
     */
    private CollageActivity collage;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.awaitStart();
        AppTestSupport.installAppFor(new Intent(Intent.ACTION_PICK).setType("video/*"));
    }

    private VideoClipFragment clip() {
        return (VideoClipFragment) collage.getSupportFragmentManager().findFragmentById(R.id.fragment_video_clip);
    }

    @SuppressWarnings("unchecked")
    private RangeSeekBar<Integer> bar() {
        // The bar is the first child of its frame layout; the cast is unchecked because the
        // generic type is erased.
        return (RangeSeekBar<Integer>) ((ViewGroup) collage.findViewById(R.id.frameLayout_rangeseekbar)).getChildAt(0);
    }

    private String range() {
        Integer min = bar().getSelectedMinValue();
        Integer max = bar().getSelectedMaxValue();
        // Renders the selection as "min-max" so a single string comparison checks both thumbs.
        return min + "-" + max;
    }

    private View view(int id) {
        return collage.findViewById(id);
    }

    private void pick(int index, File video) throws Exception {
        AppTestSupport.tap(cell(collage, index));
        // In these tests the camera button's dialog item 0 leads to the video pick that answer
        // replies to.
        view(R.id.img_takeRes_camera).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AppTestSupport.answer(collage, Activity.RESULT_OK,
                new Intent().setData(AppTestSupport.addToMediaStore(video.getPath())));
        // Both conditions are needed: the play icon goes away once the panel is ready, and the
        // touch positions come from the bar width, so at width 0 every touch would land at x 0.
        AppTestSupport.waitUntil(() -> view(R.id.imageview_video_clip_play).getVisibility() == View.GONE
                && bar().getWidth() > 0);
    }

    private FrameContentImageView clipHalfAndConfirm(int index, String range) throws Exception {
        View bar = bar();
        // Pressing at the right edge grabs the max thumb, and moving it to half the width halves
        // the max, e.g. 5000 to 2500 or 30000 to 15000.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth(), 10);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, 10);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, 10);
        assertEquals(range, range());
        view(R.id.imgview_ok).performClick();
        // The main layout is visible again once the cut is done.
        AppTestSupport.waitUntil(() -> view(R.id.framelayout_main).getVisibility() == View.VISIBLE);
        assertTrue(clip().isHidden());
        FrameContentImageView cell = cell(collage, index);
        // The cut produced a non-empty file, and the cell now holds a video, not a photo.
        assertTrue(new File(cell.getResourcePath()).length() > 0);
        assertFalse(cell.isPhoto());
        return cell;
    }

    /** A picked video opens the clip panel over the whole video; OK cuts the selection into the cell, cancel changes nothing. */
    @Test
    public void clipVideoIntoCell() throws Exception {
        File video = makeVideo("clip.mp4", 5);
        collage = AppTestSupport.openCollage(1);
        pick(0, video);
        assertEquals("0-5000", range());
        FrameContentImageView cell = clipHalfAndConfirm(0, "0-2500");
        String clipped = cell.getResourcePath();
        // The cell gets a new file, not the source video.
        assertFalse(clipped.equals(video.getPath()));
        // The 2500 ms selection reads back as a duration of 2.
        assertEquals(2, cell.getDuration());

        pick(0, video);
        assertEquals("0-5000", range());
        // Cancel keeps the previous clip's path and duration in the cell.
        view(R.id.imgview_cancel).performClick();
        AppTestSupport.waitUntil(() -> clip().isHidden());
        assertEquals(View.VISIBLE, view(R.id.framelayout_main).getVisibility());
        assertEquals(clipped, cell.getResourcePath());
        assertEquals(2, cell.getDuration());
    }

    /** Over 15 s is refused and exactly 15 s is cut; a third video is refused, while a video cell may take another. */
    @Test
    public void fifteenSecondsAndTwoVideos() throws Exception {
        File longVideo = makeVideo("long.mp4", 3);
        // Registers a duration of 30000 ms for this file, which the bar then shows as "0-30000".
        AppTestSupport.registerMedia(longVideo.getPath(), 30000);
        collage = AppTestSupport.openCollage(3, new FilePathInfo(makeVideo("a.mp4", 2).getPath(), false, 100, 2),
                new FilePathInfo(makeVideo("b.mp4", 2).getPath(), false, 100, 2));
        // Cells 0 and 1 already hold videos, so asking for one in empty cell 2 shows
        // dialog_max_information instead of the pick dialog.
        AppTestSupport.tap(cell(collage, 2));
        view(R.id.img_takeRes_camera).performClick();
        assertEquals(collage.getString(R.string.dialog_max_information),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Cell 0 already holds a video but may still take another.
        pick(0, longVideo);
        assertEquals("0-30000", range());
        view(R.id.imgview_ok).performClick();
        // A 30000 ms selection is over 15 s: OK toasts and starts no ffmpeg task.
        assertEquals(collage.getString(R.string.video_duaration_too_long), ShadowToast.getTextOfLatestToast());
        assertNull(clip().getFfmpegAsyncTask());
        // Halving to 15000 ms, exactly the limit, is accepted and cut.
        assertEquals(15, clipHalfAndConfirm(0, "0-15000").getDuration());
    }
}
