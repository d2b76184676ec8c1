/*
 * Checks that choosing a ratio button and then a grid frame on MainActivity starts CollageActivity
 * with that layout. The frames layout must be sized from 85% of the screen width in the chosen
 * ratio and must hold one FrameContentImageView per cell.
 */
package com.obvora.videocollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.lorritia.common.PhoneUtils;
import com.lorritia.videocollage.widget.FrameContentImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameJobTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.awaitStart();
    }

    /**
     * Clicks the ratio button, then the grid item, takes the intent MainActivity started, and
     * builds the collage from that same intent.
     */
    private CollageActivity pick(MainActivity main, int ratioButton, int position) {
        main.findViewById(ratioButton).performClick();
        ((GridView) main.findViewById(R.id.grdiview_frame)).performItemClick(null, position, position);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CollageActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(CollageActivity.class, started).setup().get();
    }

    /**
     * Checks the frames layout's width, height and child count, and that each child is a cell
     * view.
     */
    private void assertFrame(CollageActivity collage, int cells, int width, int height) {
        AbsoluteLayout frames = AppTestSupport.frames(collage);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frames.getLayoutParams();
        assertEquals(width, params.width);
        assertEquals(height, params.height);
        assertEquals(cells, frames.getChildCount());
        for (int i = 0; i < cells; i++) {
            assertTrue(frames.getChildAt(i) instanceof FrameContentImageView);
        }
    }

    @Test
    public void ratioAndFrameOpenTheCollageWithThoseCells() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The longer side is 85% of the screen width, truncated; 16:9 uses it as the width and
        // 9:16 as the height. A 480 px screen gives 408, and 408*9/16 = 229.
        int side = (int) (PhoneUtils.getScreenWidthHeight(main).x * 0.85);

        assertFrame(pick(main, R.id.btn_scale_16_9, 1), 2, side, side * 9 / 16);
        assertFrame(pick(main, R.id.btn_scale_9_16, 3), 3, side * 9 / 16, side);
    }
}
