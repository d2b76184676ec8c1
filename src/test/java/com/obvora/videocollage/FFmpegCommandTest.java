/*
 * Reads the argument arrays FFmpegCommand builds and checks their order and numbers without
 * running ffmpeg. The command helper sets background music in VideoCollageDatasource, then builds
 * the composite for the opened collage. Smaller helpers pull out the -i inputs, the five arguments
 * before the music path, the value after an option's last occurrence, and the overlay position a
 * cell's layout params imply. Tests cover input order and filter labels, the length rules when
 * there is no video, and the clip command.
 */
package com.obvora.videocollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.AbsoluteLayout;

import com.lorritia.vediocollage.entity.FilePathInfo;
import com.lorritia.vediocollage.entity.VideoCollageDatasource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FFmpegCommandTest {
    private static final String MUSIC = "/sdcard/Music/song.m4a";

    private FilePathInfo photo;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.awaitStart();
        photo = new FilePathInfo(AppTestSupport.makePhoto("p.png", "red").getPath(), true, 100, 0);
    }

    /**
     * Music times are given in milliseconds and appear in whole seconds, so 1000 and 11000 become
     * -ss 1 and -t 10.
     */
    private static List<String> command(CollageActivity activity, int musicStart, int musicEnd) {
        VideoCollageDatasource.setHasBackGroundMusic(true);
        VideoCollageDatasource.setBackGroundMusicPath(MUSIC);
        VideoCollageDatasource.setStartTime(musicStart);
        VideoCollageDatasource.setEndTime(musicEnd);
        return Arrays.asList(new FFmpegCommand(activity).getCommands(AppTestSupport.frames(activity), "/out.mp4"));
    }

    private static List<String> inputs(List<String> command) {
        List<String> inputs = new ArrayList<>();
        for (int i = 0; i < command.size(); i++) {
            if (command.get(i).equals("-i")) {
                inputs.add(command.get(i + 1));
            }
        }
        return inputs;
    }

    /**
     * Expects -ss, start, -t, length and -i right before the music path. If music is left out,
     * indexOf gives -1 and subList throws, so callers use this only when music is present.
     */
    private static List<String> music(List<String> command) {
        return command.subList(command.indexOf(MUSIC) - 5, command.indexOf(MUSIC));
    }

    /**
     * lastIndexOf matters because -t appears both for the music input and for the output length,
     * and the output's comes last.
     */
    private static String after(List<String> command, String option) {
        return command.get(command.lastIndexOf(option) + 1);
    }

    /**
     * A cell is expected to be overlaid at its absolute x and y in the frames layout.
     */
    private static String overlay(CollageActivity activity, int cell) {
        AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) AppTestSupport.cell(activity, cell).getLayoutParams();
        return "overlay=" + p.x + ":" + p.y;
    }

    /** Inputs run texture, filled cells, music; the filter labels follow them; amix counts videos plus music; a video sets the length. */
    @Test
    public void inputsLabelsAndMixFollowTextureCellsAndMusic() throws Exception {
        String video = AppTestSupport.makeVideo("v.mp4", 4).getPath();
        VideoCollageDatasource.setResourceId(R.drawable.texture_2);
        CollageActivity activity = AppTestSupport.openCollage(3, photo, new FilePathInfo(video, false, 100, 4));
        List<String> command = command(activity, 1000, 11000);

        // Inputs run background texture, filled cells, then music, so [0:v], [1:v] and [2:v] are
        // texture, photo and video.
        assertEquals(Arrays.asList("/data/data/com.obvora.videocollage/texture_2.png", photo.getFilePath(), video, MUSIC),
                inputs(command));
        assertEquals(Arrays.asList("-ss", "1", "-t", "10", "-i"), music(command));
        String filter = after(command, "-filter_complex");
        // The chain labels the texture [first] and overlays it on [bg] at 0:0, then overlays each
        // cell at its layout position in order. It ends with amix over two audio inputs, the one
        // video plus the music.
        assertTrue(filter, filter.matches(".*\\[bg\\];\\[0:v\\]scale=[^\\[;]*\\[first\\];\\[1:v\\][^\\[;]*\\[sencond\\];"
                + "\\[2:v\\][^\\[;]*\\[third\\];\\[bg\\]\\[first\\]overlay=0:0\\[aaa\\];\\[aaa\\]\\[sencond\\]"
                + overlay(activity, 0) + "\\[bbb\\];\\[bbb\\]\\[third\\]" + overlay(activity, 1)
                + ";amix=inputs=2\\[audio\\]"));
        assertEquals("[audio]", after(command, "-map"));
        // The output lasts as long as the 4 s video, not the 10 s music range.
        assertEquals("4", after(command, "-t"));
    }

    /** Without video the length is the music's, capped at 15 s, and at least 3 s; music under a second is left out. */
    @Test
    public void musicSetsTheLengthWithoutVideoCappedAndDroppedUnderASecond() throws Exception {
        CollageActivity activity = AppTestSupport.openCollage(0, photo);

        // 42000 ms of music is over the cap, so both the music cut and the output become 15 s.
        List<String> command = command(activity, 0, 42000);
        assertEquals(Arrays.asList(photo.getFilePath(), MUSIC), inputs(command));
        assertEquals(Arrays.asList("-ss", "0", "-t", "15", "-i"), music(command));
        assertTrue(after(command, "-filter_complex").endsWith(";amix=inputs=1[audio]"));
        assertEquals("15", after(command, "-t"));

        // 900 ms is under a second, so the music is dropped, no -map is added and the output falls
        // back to the 3 s minimum.
        command = command(activity, 0, 900);
        assertEquals(Arrays.asList(photo.getFilePath()), inputs(command));
        assertFalse(command.contains("-map"));
        assertEquals("3", after(command, "-t"));
    }

    /** A clip cuts the selection: its start and length in seconds. */
    @Test
    public void clipCutsFromTheSelectedStartForTheSelectedLength() {
        // 2500 ms becomes -t 2.5, seconds with a decimal; subList(1, 7) skips the array's first
        // element.
        String[] command = new FFmpegCommand(RuntimeEnvironment.getApplication()).getCaptureVideo(0, 2500, "/in.mp4", "/c.mp4");
        assertEquals(Arrays.asList("-ss", "0.0", "-t", "2.5", "-i", "/in.mp4"), Arrays.asList(command).subList(1, 7));
    }
}
