/*
 * Shows frame templates in a grid whose column count and spacing are derived from the screen
 * width, and reports taps to the host activity when it implements the listener. The grid is
 * configured and its adapter set in onActivityCreated, so get and changePreviewScale depend on
 * that having run. changePreviewScale animates the adapter's preview size toward a new aspect
 * ratio by reposting a runnable through a handler, with a static field counting the steps.
 */
package com.lorritia.vediocollage.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obvora.videocollage.R;
import com.lorritia.common.PhoneUtils;
import com.lorritia.vediocollage.entity.FrameInfo;
import com.lorritia.videocollage.adapter.GridViewAdapter;

import java.util.List;

public class FrameFragment extends Fragment implements AdapterView.OnItemClickListener {
    private GridView gridViewFrame;
    public List<FrameInfo> frames;
    private OnItemClickListener listener;
    GridViewAdapter gridViewAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Unlike the editor fragment, a host without the listener is accepted; taps then only
        // update the selection.
        if (activity instanceof OnItemClickListener) {
            listener = (OnItemClickListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridViewFrame = (GridView) view.findViewById(R.id.grdiview_frame);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initGridView();
        initGridViewAdapter();

    }

    private void initGridViewAdapter() {
        gridViewAdapter = new GridViewAdapter(getActivity());
        gridViewFrame.setAdapter(gridViewAdapter);
    }

    private void initGridView() {
        int screenWidth = PhoneUtils.getScreenWidthHeight(getActivity()).x;
        int columnWidth = (int) getResources().getDimension(R.dimen.frame_preview_size);
        // Example: a 1080 px screen with 240 px columns gives 1080/240 - 1 = 3 columns and spacing
        // (1080 - 720)/5 = 72 px, used for gaps and padding alike.
        int columnCount = screenWidth / columnWidth - 1;
        int spacing = (screenWidth - columnCount * columnWidth) / (columnCount + 2);
        gridViewFrame.setColumnWidth(columnWidth);
        gridViewFrame.setNumColumns(columnCount);
        gridViewFrame.setHorizontalSpacing(spacing);
        gridViewFrame.setVerticalSpacing(spacing);
        gridViewFrame.setPadding(spacing, spacing, spacing, spacing);
        gridViewFrame.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The selection is set in the adapter before the host is told, so the grid reflects the
        // tap even without a listener.
        gridViewAdapter.setSelectedPosition(i);
        if (listener != null) {
            listener.onItemClick(i);
        }
    }

    public FrameInfo get(int position) {
        return gridViewAdapter.get(position);
    }

    /**
     * Step counter read by the animation runnable; it is static, so every instance and every
     * pending animation shares it.
     */
    public static int COUNT = 0;

    public void changePreviewScale(int scaleX, int scaleY) {
        COUNT = 0;
        int columnWidth = (int) getResources().getDimension(R.dimen.frame_preview_size);
        int width;
        int height;
        // Example: with 120 px columns, 16:9 gives 120 x 67 and 9:16 gives 67 x 120, fitting the
        // longer side to the column width.
        if (scaleX >= scaleY) {
            width = columnWidth;
            height = columnWidth * scaleY / scaleX;
        } else {
            width = columnWidth * scaleX / scaleY;
            height = columnWidth;
        }
        final int preDrawWidth = gridViewAdapter.getDrawWidth();
        final int preDrawHeight = gridViewAdapter.getDrawHeight();
        // Per-step change from the current adapter size; it can be negative when the preview
        // shrinks.
        final float stepWidth = (width - preDrawWidth) * 1f / 15;
        final float stepHeight = (height - preDrawHeight) * 1f / 15;
        final Handler handler = new Handler();
        // Animates the preview size change in 15 steps
        handler.post(new Runnable() {
            @Override
            public void run() {
                // COUNT runs from 0 to 15, giving 16 runs: the first reapplies the old size and
                // the last reaches the target up to float truncation, after which the runnable
                // stops reposting.
                if (COUNT <= 15) {
                    gridViewAdapter.setDrawWidth(preDrawWidth + (int) (stepWidth * COUNT));
                    gridViewAdapter.setDrawHeight(preDrawHeight + (int) (stepHeight * COUNT));
                    gridViewAdapter.notifyDataSetChanged();
                    COUNT++;
                    handler.post(this);
                }
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
