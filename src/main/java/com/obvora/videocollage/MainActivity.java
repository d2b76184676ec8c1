/*
 * Launcher screen: ratio buttons save the chosen aspect and resize the frame preview, and tapping
 * a frame saves it and opens CollageActivity.
 */
package com.obvora.videocollage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lorritia.vediocollage.entity.VideoCollageDatasource;
import com.lorritia.vediocollage.fragment.FrameFragment;

/**
 * 启动界面：选择比例和边框，点击边框进入拼贴界面
 */
public class MainActivity extends FragmentActivity implements FrameFragment.OnItemClickListener {

    private FrameFragment frameFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        frameFragment = (FrameFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
    }

    /**
     * 比例按钮点击
     */
    public void onScaleClick(View v) {
        int x;
        int y;
        switch (v.getId()) {
            case R.id.btn_scale_16_9:
                x = 16;
                y = 9;
                break;
            case R.id.btn_scale_9_16:
                x = 9;
                y = 16;
                break;
            // Any other button gives a square 1:1 ratio.
            default:
                x = 1;
                y = 1;
                break;
        }
        // Saved as a two-element array with the width part first, then handed to the fragment as
        // two separate numbers.
        VideoCollageDatasource.saveCurrentScale(new int[] { x, y });
        frameFragment.changePreviewScale(x, y);
    }

    @Override
    public void onItemClick(int position) {
        // The Intent carries no extras, so the chosen frame goes to the next screen only through
        // the saved datasource state; it is saved before starting.
        VideoCollageDatasource.saveFrameInfo(frameFragment.get(position));
        startActivity(new Intent(this, CollageActivity.class));
    }
}
