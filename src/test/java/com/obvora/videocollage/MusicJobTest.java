/*
 * Drives the music panel of a collage: picking a track through the activity result, previewing it,
 * choosing its range on the bar inside framelayout_seekbar, deleting it, and releasing the player
 * when the screen goes. A ShadowMediaPlayer create listener records each MediaPlayer as it is
 * made, so pick can return the newest one. Range values are checked both in VideoCollageDatasource
 * and in the three time labels.
 */
package com.obvora.videocollage;

import static com.obvora.videocollage.AppTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritia.vediocollage.entity.VideoCollageDatasource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MusicJobTest {

    private CollageActivity collage;
    /**
     * Filled by the create listener set in setUp, in creation order.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.awaitStart();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** Opens the music panel of a new collage, picks the track there and gives the player made for it. */
    private MediaPlayer pick(File track) {
        collage = AppTestSupport.openCollage(0);
        AppTestSupport.click(collage, R.id.img_music);
        collage.findViewById(R.id.img_add_music).performClick();
        // Answers the pending pick with RESULT_OK and the track's file URI.
        AppTestSupport.answer(collage, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(track)));
        shadowOf(Looper.getMainLooper()).idle();
        // The newest player is the one made after the track was picked.
        return players.get(players.size() - 1);
    }

    /**
     * Start, duration and end labels joined by spaces. The format shows 90000 ms as 01:30:00 and
     * 45000 ms as 00:45:00.
     */
    private String labels() {
        String text = "";
        for (int id : new int[] { R.id.textview_music_startTime, R.id.textview_music_duration, R.id.textview_music_endTime }) {
            text += ((TextView) collage.findViewById(id)).getText() + " ";
        }
        return text.trim();
    }

    /**
     * Idles first so posted state changes have landed; the play button's image must match the
     * player state.
     */
    private void assertPlaying(MediaPlayer player, ImageView play, boolean playing) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(playing, player.isPlaying());
        assertEquals(playing ? R.drawable.img_music_pause : R.drawable.img_music_play,
                shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    /** A picked track spans the bar; moving its start pauses the preview, updates the stored range and labels, and replays from the new start; the end stops at the start; delete removes it. */
    @Test
    public void chooseRangePreviewAndDeleteMusic() throws Exception {
        File track = AppTestSupport.makeVideo("track.mp4", 2);
        // Registering a 90 s duration makes the range start as 0 to 90000 ms.
        AppTestSupport.registerMedia(track.getPath(), 90000);
        MediaPlayer player = pick(track);
        assertEquals("00:00:00 90s 01:30:00", labels());

        ImageView play = (ImageView) collage.findViewById(R.id.imageview_music_play);
        play.performClick();
        assertPlaying(player, play, true);

        View bar = ((ViewGroup) collage.findViewById(R.id.framelayout_seekbar)).getChildAt(0);
        touch(bar, MotionEvent.ACTION_DOWN, 0, 10);
        // Moving the start handle from 0 to half the bar's width sets start to 45000, half of
        // 90000, while end stays 90000 and duration becomes 45000. The preview pauses while the
        // handle moves.
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, 10);
        assertEquals(45000, VideoCollageDatasource.getStartTime());
        assertEquals(90000, VideoCollageDatasource.getEndTime());
        assertEquals(45000, VideoCollageDatasource.getDuration());
        assertEquals("00:45:00 45s 01:30:00", labels());
        assertPlaying(player, play, false);
        // Release restarts the preview from the new start.
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, 10);
        assertPlaying(player, play, true);
        assertEquals(45000, player.getCurrentPosition());
        play.performClick();
        assertPlaying(player, play, false);
        // Dragging the end handle from the right edge to 0 stops it at the start, 45000, instead
        // of crossing it.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth(), 10);
        touch(bar, MotionEvent.ACTION_MOVE, 0, 10);
        assertEquals(45000, VideoCollageDatasource.getEndTime());
        touch(bar, MotionEvent.ACTION_UP, 0, 10);

        collage.findViewById(R.id.imageview_music_delete).performClick();
        assertFalse(VideoCollageDatasource.isHasBackGroundMusic());
        assertEquals(View.VISIBLE, collage.findViewById(R.id.img_add_music).getVisibility());
    }

    /** A track with no duration gives an empty range; closing the screen releases the player. */
    @Test
    public void untimedTrackAndClosingTheScreen() throws Exception {
        File untimed = AppTestSupport.makeVideo("untimed.mp4", 1);
        // Resetting the metadata shadow clears registered durations, so this track reports none
        // and the range is 0 to 0.
        ShadowMediaMetadataRetriever.reset();
        MediaPlayer player = pick(untimed);
        assertEquals("00:00:00 0s 00:00:00", labels());

        // Recreating destroys the old activity, and the player it made must reach the END state,
        // meaning it was released.
        collage.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
