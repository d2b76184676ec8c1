/*
 * Drives the background picker of a collage opened at layout 0. setUp clicks img_color to show the
 * picker and keeps its HListView. One test taps items and checks that the chosen colour or texture
 * reaches three places: the frames layout, VideoCollageDatasource and the first ffmpeg input. The
 * other drags the list and checks that a drag picks nothing and that the texture and colour sets
 * each keep their own scroll position. Each test clears the shared change flag before acting.
 */
package com.obvora.videocollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.lorritia.library.widget.HListView;
import com.lorritia.vediocollage.entity.VideoCollageDatasource;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackgroundJobTest {

    private CollageActivity activity;
    private HListView list;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.awaitStart();
        activity = AppTestSupport.openCollage(0);
        AppTestSupport.click(activity, R.id.img_color);
        list = (HListView) activity.findViewById(R.id.horizontal_listview);
    }

    /**
     * Taps a visible child, not an adapter position, so the index depends on the current scroll.
     * It sends down and up at the child's horizontal centre, 5 px from the top, then idles the
     * main looper so posted click handling has run before the caller asserts.
     */
    private void tapItem(int index) {
        View child = list.getChildAt(index);
        float x = child.getLeft() + child.getWidth() / 2f;
        AppTestSupport.touch(list, MotionEvent.ACTION_DOWN, x, 5);
        AppTestSupport.touch(list, MotionEvent.ACTION_UP, x, 5);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tapped colour, then a tapped texture, becomes the frame's background and the composite's first input. */
    @Test
    public void tappedColourOrTextureBecomesTheBackground() {
        AbsoluteLayout frames = AppTestSupport.frames(activity);
        // Clearing the flag first lets the later assertTrue show that the tap itself set it.
        VideoCollageDatasource.setChange(false);
        tapItem(2);
        int colour = Color.rgb(0xff, 0x3d, 0);
        assertEquals(colour, ((ColorDrawable) frames.getBackground()).getColor());
        assertEquals(colour, VideoCollageDatasource.getColor());
        assertTrue(VideoCollageDatasource.isChange());

        AppTestSupport.click(activity, R.id.img_color_texture);
        tapItem(4);
        // Visible index 4 of the texture set yields texture_5, and a texture background stops
        // counting as a colour.
        assertEquals(R.drawable.texture_5, shadowOf(frames.getBackground()).getCreatedFromResId());
        assertFalse(VideoCollageDatasource.backgroundIsColor());
        // The first -i argument is the background input, so a texture background is read from
        // texture_5.png in the app's data folder.
        String[] command = new FFmpegCommand(activity).getCommands(frames, "out.mp4");
        assertEquals("/data/data/com.obvora.videocollage/texture_5.png",
                command[Arrays.asList(command).indexOf("-i") + 1]);
    }

    /** A drag scrolls without picking, and each set comes back where it was left. */
    @Test
    public void dragScrollsAndEachSetKeepsItsPlace() {
        int width = list.getChildAt(0).getWidth();
        VideoCollageDatasource.setChange(false);
        AppTestSupport.touch(list, MotionEvent.ACTION_DOWN, 200, 5);
        // Dragging left by three and a half item widths from x=200 scrolls far enough that
        // position 3 becomes the first visible item.
        AppTestSupport.touch(list, MotionEvent.ACTION_MOVE, 200 - width * 7 / 2f, 5);
        AppTestSupport.touch(list, MotionEvent.ACTION_UP, 200 - width * 7 / 2f, 5);
        shadowOf(Looper.getMainLooper()).idle();
        // A drag must not count as a tap, so the change flag stays false.
        assertFalse(VideoCollageDatasource.isChange());
        assertEquals(3, list.getFirstVisiblePosition());

        AppTestSupport.click(activity, R.id.img_color_texture);
        // The texture set starts at its first item, texture_1, rather than taking on the colour
        // list's scroll.
        assertEquals(R.drawable.texture_1, shadowOf(((ImageView) list.getChildAt(0)).getDrawable()).getCreatedFromResId());
        AppTestSupport.click(activity, R.id.img_color_color);
        // Back on colours the list is again at position 3, and its first child shows that
        // position's colour.
        assertEquals(3, list.getFirstVisiblePosition());
        ColorDrawable first = (ColorDrawable) ((ImageView) list.getChildAt(0)).getDrawable();
        assertEquals(Color.rgb(0xff, 0x5c, 0), first.getColor());
    }
}
