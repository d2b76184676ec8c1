/*
 * Checks the composite path end to end. It covers app start-up installing ffmpeg and textures, and
 * Play and Share running ffmpeg over the collage and reusing the result while nothing changed. It
 * also covers a failed FFmpegAsyncTask reporting an error, the information dialog for an empty
 * collage, and the cell layout the spacing bars produce. Compositing finishes asynchronously, so
 * tests wait on a condition with waitUntil before asserting. A reused result shows up as the
 * latest dialog being the same object as before the second click, meaning no new progress dialog
 * appeared.
 */
package com.obvora.videocollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.AbsoluteLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.lorritia.common.FileUtils;
import com.lorritia.vediocollage.entity.FilePathInfo;
import com.lorritia.vediocollage.entity.FrameContent;
import com.lorritia.vediocollage.entity.VideoCollageDatasource;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class CompositeJobTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.awaitStart();
    }

    /**
     * A photo FilePathInfo built from a red PNG made by makePhoto.
     */
    private static FilePathInfo photo() throws Exception {
        return new FilePathInfo(AppTestSupport.makePhoto("p.png", "red").getPath(), true, 100, 0);
    }

    /** A fresh start leaves an executable ffmpeg and the textures in the app folder and empties Pictures/VideoCollage. */
    @Test
    public void appStartInstallsFfmpegAndTexturesAndClearsPictures() throws Exception {
        File ffmpeg = new File("/data/data/com.obvora.videocollage/ffmpeg");
        File texture = new File(ffmpeg.getParentFile(), "texture_7.png");
        // The negative case: start-up is expected not to create a file under this name.
        File noTexture = new File(ffmpeg.getParentFile(), "texture_25.png");
        File picture = FileUtils.getExtStoragePicturesFile("VideoCollage", "old.png");
        assertTrue(picture.createNewFile());
        // Deleting the files and then rerunning the application's onCreate shows that start-up
        // writes them, rather than finding copies left over.
        ffmpeg.delete();
        texture.delete();
        noTexture.delete();
        RuntimeEnvironment.getApplication().onCreate();
        AppTestSupport.awaitStart();

        // ffmpeg must be non-empty and executable because command arrays start with its path, as
        // the failing-run test does with FFMPEG_FILE_PATH.
        assertTrue(ffmpeg.length() > 0 && ffmpeg.canExecute());
        assertTrue(texture.length() > 0);
        assertFalse(picture.exists() || noTexture.exists());
    }

    /** Play composites photo, video, colour and music through ffmpeg, plays it, stops, and replays it unchanged. */
    @Test
    public void playCompositesThenTogglesAndReplaysUnchanged() throws Exception {
        File music = new File(RuntimeEnvironment.getApplication().getCacheDir(), "m.m4a");
        // Generates a 3 s sine track with the installed ffmpeg and registers its 3000 ms duration
        // with the media shadows.
        AppTestSupport.ffmpeg("-f", "lavfi", "-i", "sine", "-t", "3", music.getPath());
        AppTestSupport.registerMedia(music.getPath(), 3000);
        String video = AppTestSupport.makeVideo("v.mp4", 2).getPath();
        VideoCollageDatasource.setColor(0xff3366cc);
        VideoCollageDatasource.setHasBackGroundMusic(true);
        VideoCollageDatasource.setBackGroundMusicPath(music.getPath());
        VideoCollageDatasource.setEndTime(2000);
        CollageActivity activity = AppTestSupport.openCollage(1, photo(), new FilePathInfo(video, false, 100, 2));
        VideoView videoView = (VideoView) activity.findViewById(R.id.videoView);
        ShadowVideoView shadow = shadowOf(videoView);
        Fragment editor = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_eidtor);

        AppTestSupport.click(activity, R.id.img_play);
        // Play composites asynchronously, so the test waits until the video view has been given a
        // path.
        AppTestSupport.waitUntil(() -> shadow.getVideoPath() != null);
        String path = shadow.getVideoPath();
        assertTrue(new File(path).length() > 0);
        // Calling the prepared callback directly, as playback starting would; after it the editor
        // fragment is hidden.
        shadow.getOnPreparedListener().onPrepared(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isHidden());

        // A second click stops playback and shows the editor again.
        AppTestSupport.click(activity, R.id.img_play);
        assertFalse(editor.isHidden());

        Dialog progress = ShadowDialog.getLatestDialog();
        // With the path cleared, the next assertEquals can pass only if the third click sets the
        // old path again. The unchanged latest dialog shows that no new progress dialog, and so no
        // new composite, was started.
        videoView.setVideoPath(null);
        AppTestSupport.click(activity, R.id.img_play);
        assertEquals(path, shadow.getVideoPath());
        assertSame(progress, ShadowDialog.getLatestDialog());
    }

    /** Share composites and sends the video; unchanged, a second share sends the same file without compositing. */
    @Test
    public void shareCompositesOnceAndSendsTheVideo() throws Exception {
        CollageActivity activity = AppTestSupport.openCollage(0, photo());

        AppTestSupport.click(activity, R.id.img_share);
        // Share finishes asynchronously too, so the test waits until an activity has been started.
        AppTestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("video/*", sent.getType());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The EXTRA_STREAM URI points at a non-empty composite file.
        assertTrue(new File(stream.getPath()).length() > 0);

        Dialog progress = ShadowDialog.getLatestDialog();
        AppTestSupport.click(activity, R.id.img_share);
        // The second share sends the same URI without opening a new progress dialog.
        assertEquals(stream, shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));
        assertSame(progress, ShadowDialog.getLatestDialog());
    }

    /** An ffmpeg run that fails after printing its output reports an error, not a finished video. */
    @Test
    public void failedFfmpegRunReportsAnError() throws Exception {
        CollageActivity activity = AppTestSupport.openCollage(0);
        FFmpegAsyncTask task = new FFmpegAsyncTask(activity, activity);
        // ffmpeg is given an input path that does not exist, so the run fails. The task must
        // report string_composite_error instead of success.
        task.setCommandStrings(new String[] { VideoCollageDatasource.FFMPEG_FILE_PATH, "-i", "/nowhere.mp4", "/tmp/out.mp4" });
        task.execute();
        // Waits for the task to finish so its toast has been shown before the check.
        AppTestSupport.waitUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(activity.getString(R.string.string_composite_error), ShadowToast.getTextOfLatestToast());
    }

    /** With every cell empty, play and share each show dialog_information and start nothing. */
    @Test
    public void emptyCollageShowsInformationAndRunsNothing() {
        CollageActivity activity = AppTestSupport.openCollage(1);
        // Each click must show a new AlertDialog. Comparing with the previous one catches a second
        // click that only finds the first dialog again.
        AlertDialog last = null;
        for (int id : new int[] { R.id.img_play, R.id.img_share }) {
            AppTestSupport.click(activity, id);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertNotSame(last, dialog);
            assertEquals(activity.getString(R.string.dialog_information), shadowOf(dialog).getMessage().toString());
            last = dialog;
        }
        // Neither click starts an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The inner and outer spacing bars place the cells by EditorFragment's formula in density pixels and mark the collage changed. */
    @Test
    @Config(qualifiers = "hdpi")
    public void spacingBarsMoveAndResizeCells() {
        CollageActivity activity = AppTestSupport.openCollage(3);
        AppTestSupport.click(activity, R.id.img_space);
        SeekBar inner = (SeekBar) activity.findViewById(R.id.seekbar_spacing_inner);
        assertTrue(inner.isShown());
        VideoCollageDatasource.setChange(false);
        inner.setProgress(10);
        ((SeekBar) activity.findViewById(R.id.seekbar_spacing_outer)).setProgress(3);
        assertTrue(VideoCollageDatasource.isChange());

        int spacing = 15;
        int border = 5;
        // Usable width is the frames width minus a border on each side and one spacing, and each
        // cell's fractional corners are scaled by it. For example, a 600 px frame gives 600-10-15
        // = 575, and a cell with leftTopX 0.5 gets x = (int)(287.5+5+15) = 307.
        int width = AppTestSupport.frames(activity).getLayoutParams().width - border * 2 - spacing;
        int height = AppTestSupport.frames(activity).getLayoutParams().height - border * 2 - spacing;
        for (int i = 0; i < 3; i++) {
            FrameContent c = AppTestSupport.cell(activity, i).getFrameContent();
            AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) AppTestSupport.cell(activity, i).getLayoutParams();
            assertEquals((int) (width * c.getLeftTopX() + border + spacing), p.x);
            assertEquals((int) (height * c.getLeftTopY() + border + spacing), p.y);
            // One spacing is taken off the scaled span so neighbouring cells keep a gap.
            assertEquals((int) (width * (c.getRightBottomX() - c.getLeftTopX()) - spacing), p.width);
            assertEquals((int) (height * (c.getRightBottomY() - c.getLeftTopY()) - spacing), p.height);
        }
    }
}
