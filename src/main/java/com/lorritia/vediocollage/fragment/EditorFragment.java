/*
 * Builds the collage editing surface: when the view is created, it sizes a layout to 85% of the
 * screen width in the chosen aspect ratio, places one image view per frame region at absolute
 * positions, and reloads saved media paths into those views. Frame geometry comes from each
 * frame's fractional corners plus border and spacing, and it is recomputed whenever either setting
 * changes. Scale, frame info, background, the path list and a change flag are shared through
 * static members of the data source. saveFilePathInfo writes the path list back so that a later
 * onViewCreated can restore it, and taps are forwarded to the host activity.
 */
package com.lorritia.vediocollage.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obvora.videocollage.R;
import com.lorritia.common.PhoneUtils;
import com.lorritia.vediocollage.entity.FilePathInfo;
import com.lorritia.vediocollage.entity.FrameContent;
import com.lorritia.vediocollage.entity.FrameInfo;
import com.lorritia.vediocollage.entity.VideoCollageDatasource;
import com.lorritia.videocollage.widget.FrameContentImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Acts as both the tap listener and the touch listener for every frame view it creates.
 */
public class EditorFragment extends Fragment implements PhotoViewAttacher.OnViewTapListener,
        PhotoViewAttacher.touchHasActivateListener {
    private static final String TAG = "EditorFragment";
    private FrameInfo frameInfo;
    private AbsoluteLayout absoluteLayoutFrames;
    /**
     * Both values are in dp and are converted to pixels on each read by getBorder and getSpacing.
     */
    private int border = 0;
    private int spacing = 5;
    /**
     * Ratio pair with index 0 as the horizontal part; onViewCreated divides by whichever part is
     * larger, so neither may be zero.
     */
    private int[] currentSelectedScale;
    private ContentViewClickListener listener;
    /**
     * Pixel size of the frame layout, set in onViewCreated before any frame is positioned;
     * getAbsLayoutParams reads both values.
     */
    private int drawWidth;
    private int drawHeight;

    public AbsoluteLayout getAbsoluteLayoutFrames() {
        return absoluteLayoutFrames;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the listener fails at attach time, so onViewTap's null
        // check only covers taps before attach.
        if (!(activity instanceof ContentViewClickListener)) {
            throw new ExceptionInInitializerError("Activity is not implement " + ContentViewClickListener.class);
        } else {
            listener = (ContentViewClickListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_editor, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currentSelectedScale=VideoCollageDatasource.getCurrentScale();
        frameInfo = VideoCollageDatasource.getFrameInfo();
        absoluteLayoutFrames = (AbsoluteLayout) view.findViewById(R.id.absoluteLayout_frames);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) absoluteLayoutFrames.getLayoutParams();
        // Example: a 1000 px wide screen gives viewSize 850; a 16:9 scale gives 850 x 478
        // (9*850/16 = 478.125 truncated), and a 3:4 scale gives 637 x 850.
        int viewSize = (int) (PhoneUtils.getScreenWidthHeight(getActivity()).x * 0.85);
        if (currentSelectedScale[0] > currentSelectedScale[1]) {
            layoutParams.width = viewSize;
            drawWidth = viewSize;
            drawHeight = layoutParams.height = currentSelectedScale[1] * viewSize / currentSelectedScale[0];
        } else {
            drawHeight = layoutParams.height = viewSize;
            drawWidth = layoutParams.width = currentSelectedScale[0] * viewSize / currentSelectedScale[1];
        }
        // Order matters: drawWidth and drawHeight must be set before createFrames positions the
        // children, and the children must exist before updateViewContent walks them.
        updateBackground();
        createFrames(frameInfo.getFrameContents());
        updateViewContent();
    }

    private void updateBackground() {
        if (VideoCollageDatasource.backgroundIsColor()) {
            absoluteLayoutFrames.setBackgroundColor(VideoCollageDatasource.getColor());
        } else {
            absoluteLayoutFrames.setBackgroundResource(VideoCollageDatasource.getResourceId());
        }
    }

    private void updateViewContent() {
        // Paths are matched to frames by index, up to the shorter of the two counts. A null entry
        // marks an empty frame. A frame is loaded only when it reports content and its file still
        // exists.
        List<FilePathInfo> list = VideoCollageDatasource.FILEPATH_INFO;
        int count;
        // Example: 3 saved paths and 4 frames give count 3, so the fourth frame stays empty; 5
        // paths and 4 frames ignore the fifth path.
        int length = list.size();
        int max = absoluteLayoutFrames.getChildCount();
        if (length > max) {
            count = max;
        } else {
            count = length;
        }
        for (int i = 0; i < count; i++) {
            FrameContentImageView view = (FrameContentImageView) absoluteLayoutFrames.getChildAt(i);
            FilePathInfo fileRealPath = list.get(i);
            if (fileRealPath == null) {
                continue;
            }
            view.setFilePathInfo(fileRealPath);
            // isHasContent is checked after setFilePathInfo, so it reflects the path just
            // assigned; a file deleted since saving leaves the frame unloaded.
            if (view.isHasContent() && new File(view.getResourcePath()).exists()) {
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (view.isPhoto()) {
                    view.replaceResourcePath(view.getResourcePath(),true);
                } else {
                    view.replaceResourcePath(view.getResourcePath(),false);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void createFrames(List<FrameContent> frameContentList) {
        for (FrameContent frameContent : frameContentList) {
            // The position passed is the last index of an equal entry, which equals the entry's
            // own index when the list holds no repeats.
            createFrame(frameContent, frameContentList.lastIndexOf(frameContent));
        }
    }

    private void createFrame(FrameContent frameContent, int i) {
        FrameContentImageView frameContentImageView = new FrameContentImageView(getActivity());
        frameContentImageView.setFrameContent(frameContent);
        frameContentImageView.setPosition(i);
        absoluteLayoutFrames.addView(frameContentImageView, getAbsLayoutParams(frameContent));
        frameContentImageView.setOnViewTapListener(this);
        frameContentImageView.setTouchAcitivateListener(this);
    }

    private AbsoluteLayout.LayoutParams getAbsLayoutParams(FrameContent frameContent) {
        // Example with border 0 and spacing converting to 10 px on an 850 px width: tempWidth is
        // 840; a frame spanning 0 to 0.5 gets x 10 and width 410, a frame spanning 0.5 to 1 gets x
        // 430 and width 410, leaving a 10 px gap between them and a 10 px right margin.
        int tempWidth = drawWidth - getBorder() * 2-getSpacing();
        int tempHeight = drawHeight - getBorder() * 2-getSpacing();
        int absWidth, absHeight, x, y;
        x = (int) (tempWidth * frameContent.getLeftTopX() + getBorder()+getSpacing());
        y = (int) (tempHeight * frameContent.getLeftTopY() + getBorder()+getSpacing());
        absWidth = (int) (tempWidth * (frameContent.getRightBottomX() - frameContent.getLeftTopX())-getSpacing());
        absHeight = (int) (tempHeight * (frameContent.getRightBottomY() - frameContent.getLeftTopY())-getSpacing());
        return new AbsoluteLayout.LayoutParams(absWidth, absHeight, x, y);
    }

    /**
     * Reapplies geometry to every existing child from its own FrameContent, so border or spacing
     * changes take effect without recreating views or reloading media.
     */
    private void updateUI() {
        int childCount = absoluteLayoutFrames.getChildCount();
        for (int i = 0; i < childCount; i++) {
            FrameContentImageView child = (FrameContentImageView) absoluteLayoutFrames.getChildAt(i);
            child.setLayoutParams(getAbsLayoutParams(child.getFrameContent()));
        }
    }

    /**
     * Writes the color to the data source as well, so updateBackground restores it the next time
     * the view is created.
     */
    public void setBackGroundColor(int color) {
        absoluteLayoutFrames.setBackgroundColor(color);
        VideoCollageDatasource.setColor(color);

    }

    public void setBackGroundBitmap(int resourceId) {
        absoluteLayoutFrames.setBackgroundResource(resourceId);
        VideoCollageDatasource.setResourceId(resourceId);
    }

    /**
     * Converted on each call through the attached activity, so this needs the fragment to be
     * attached.
     */
    public int getBorder() {
        return PhoneUtils.changeDpToPixel(getActivity(), border);
    }

    public int getSpacing() {
        return PhoneUtils.changeDpToPixel(getActivity(),spacing);
    }

    /**
     * Relayouts immediately, which requires the frame layout to exist, so this must not be called
     * before onViewCreated.
     */
    public void setBorder(int border) {
        this.border = border;
        updateUI();
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
        updateUI();
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        if (listener != null) {
            listener.onContentViewClick((FrameContentImageView) view);
        }
    }

    /**
     * Replaces the shared list with one entry per frame, in child order. Empty frames leave a null
     * entry, so each path returns to the frame it came from.
     */
    public void saveFilePathInfo() {
        // The list always has one entry per child, which is the index alignment updateViewContent
        // relies on when it reads the list back.
        int count = absoluteLayoutFrames.getChildCount();
        List<FilePathInfo> filePathInfoList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            FrameContentImageView frameContentImageView = (FrameContentImageView) absoluteLayoutFrames.getChildAt(i);
            if (frameContentImageView.isHasContent()) {
                FilePathInfo filePathInfo = frameContentImageView.getFilePathInfo();
                filePathInfoList.add(filePathInfo);
            } else {
                filePathInfoList.add(null);
            }
        }
        VideoCollageDatasource.FILEPATH_INFO = filePathInfoList;
    }


    /**
     * Counts only frames that have content and are not photos; empty frames are never counted as
     * video.
     */
    public int getCountOfVideo() {
        int countOfVideo = 0;
        int count = absoluteLayoutFrames.getChildCount();
        for (int i = 0; i < count; i++) {
            FrameContentImageView frameContentImageView = (FrameContentImageView) absoluteLayoutFrames.getChildAt(i);
            if (frameContentImageView.isHasContent()) {
                if (!frameContentImageView.isPhoto()) {
                    countOfVideo++;
                }
            }
        }
        return countOfVideo;
    }

    /**
     * Returns true at the first frame with content; with no children, or no filled frames, the
     * result is false.
     */
    public boolean hasResourceOfView() {
        boolean hasResource = false;
        int count = absoluteLayoutFrames.getChildCount();
        for (int i = 0; i < count; i++) {
            FrameContentImageView frameContentImageView = (FrameContentImageView) absoluteLayoutFrames.getChildAt(i);
            if (frameContentImageView.isHasContent()) {
                hasResource = true;
                break;
            }
        }
        return hasResource;
    }

    /**
     * Returns the same params object whose width and height onViewCreated set from the aspect
     * ratio.
     */
    public FrameLayout.LayoutParams getEditFrameLayoutParams() {
        return (FrameLayout.LayoutParams) absoluteLayoutFrames.getLayoutParams();
    }

    public static interface ContentViewClickListener {
        void onContentViewClick(FrameContentImageView contentView);
    }

    @Override
    public void isTouching(View v, MotionEvent ev) {
        VideoCollageDatasource.setChange(true);
    }
}
