/*
 * Hosts the video collage editor. A menu bar switches between spacing, color and music panels, and
 * tapping a collage cell opens a cell editor whose photo and video pickers report back through
 * callbacks. Picked videos go through a clip panel before they land in the cell. Play and share
 * turn the editor's frame layout into a command array from FFmpegCommand and run it with
 * FFmpegAsyncTask; its completion callback then plays the output or shares it. The static change
 * flag in VideoCollageDatasource decides whether to compose again or reuse filePath. The imageView
 * field must be set by onContentViewClick before any cell-editor callback uses it.
 */
package com.obvora.videocollage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lorritia.common.FileUtils;
import com.lorritia.common.LeyiImagePicker;
import com.lorritia.vediocollage.entity.VideoCollageDatasource;
import com.lorritia.vediocollage.fragment.ColorFragment;
import com.lorritia.vediocollage.fragment.ContentViewEditorFragment;
import com.lorritia.vediocollage.fragment.EditorFragment;
import com.lorritia.vediocollage.fragment.MusicFragment;
import com.lorritia.vediocollage.fragment.SpacingFragment;
import com.lorritia.vediocollage.fragment.VideoClipFragment;
import com.lorritia.videocollage.widget.FrameContentImageView;
import com.util.LeyiVideoPicker;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 视频拼贴主界面
 *
 */
public class CollageActivity extends FragmentActivity implements SpacingFragment.SeekBarListener,
        ColorFragment.onItemClickListener, EditorFragment.ContentViewClickListener, View.OnClickListener,
        ContentViewEditorFragment.OnEditorClickListener, LeyiImagePicker.CallBack, LeyiVideoPicker.CallBack,
        VideoClipFragment.OnClipVideoListener, FFmpegAsyncTask.OnFFmpegCompleteListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    /**
     * 广告栏控件
     */
    private AdView adView;
    /**
     * Holds the latest composition task so onDestroy can signal it to stop. Each compositeVideo
     * call replaces it.
     */
    private FFmpegAsyncTask ffmpegAsyncTask;

    private FragmentManager fragmentManager;
    /**
     * 各个Fragment
     */
    private EditorFragment editorFragment;
    private SpacingFragment spacingFragment;
    private ColorFragment colorFragment;
    private MusicFragment musicFragment;
    private ContentViewEditorFragment contentViewEditorFragment;
    private VideoClipFragment videoClipFragment;

    /**
     * 菜单侧边栏
     */
    private LinearLayout linearLayoutMenuBar;

    private FrameLayout frameLayoutMain;

    /**
     * 间距、颜色、添加音乐的图标，设置选中状态时切换图标
     */
    private ImageView imgSpace;
    private ImageView imgColor;
    private ImageView imgMusic;
    private ImageView imgPlay;

    /**
     * 图片选择器
     */
    private LeyiImagePicker imagePicker;
    private LeyiVideoPicker videoPicker;

    /**
     * 隐藏编辑保存图层
     */
    private Button btnHideContentViewFragment;

    /**
     * 存放和合成的视频文件
     */
    private String filePath = "";
    /**
     * Set before compositeVideo runs; onFFmpegCompleted reads it to choose between sharing the new
     * file and playing it.
     */
    private boolean isShare = false;

    /**
     * 指向当前确认编辑的子布局控件，以方便设置属性改变后能正确的改变该空间的属性
     */
    private FrameContentImageView imageView;
    /**
     * Shows the composed output. This activity is both its prepared and completion listener, so
     * the editor is hidden while a video plays and shown again afterwards.
     */
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Order matters: initVariable reads videoView and sizes it, so findView must run first.
        findView();
        initVariable();
        initAds();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void initAds() {
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Only a successful load makes the banner visible here; its starting visibility comes from
        // the layout.
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * 加载各个View控件
     */
    private void findView() {
        imgSpace = (ImageView) findViewById(R.id.img_space);
        imgColor = (ImageView) findViewById(R.id.img_color);
        imgMusic = (ImageView) findViewById(R.id.img_music);
        imgPlay = (ImageView) findViewById(R.id.img_play);

        videoView = (VideoView) findViewById(R.id.videoView);
        // Playback starts in onPrepared rather than in playVideo, and onCompletion restores the
        // editor and the play icon.
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);

        btnHideContentViewFragment = (Button) findViewById(R.id.btn_hide);
        // Stays hidden until a cell is tapped; pressing it closes the cell editor through onClick.
        btnHideContentViewFragment.setVisibility(View.GONE);
        btnHideContentViewFragment.setOnClickListener(this);

        linearLayoutMenuBar = (LinearLayout) findViewById(R.id.linearlayout_menubar);
        frameLayoutMain = (FrameLayout) findViewById(R.id.framelayout_main);

    }

    /**
     * 初始化其他变量及数据
     */
    private void initVariable() {
        fragmentManager = getSupportFragmentManager();
        editorFragment = (EditorFragment) fragmentManager.findFragmentById(R.id.fragment_eidtor);
        spacingFragment = (SpacingFragment) fragmentManager.findFragmentById(R.id.fragment_spacing);
        colorFragment = (ColorFragment) fragmentManager.findFragmentById(R.id.fragment_color);
        musicFragment = (MusicFragment) fragmentManager.findFragmentById(R.id.fragment_music);
        contentViewEditorFragment = (ContentViewEditorFragment) fragmentManager
                .findFragmentById(R.id.fragment_contentview_editor);
        videoClipFragment = (VideoClipFragment) fragmentManager.findFragmentById(R.id.fragment_video_clip);

        // Every panel except the editor starts hidden. Each menu action then shows at most one of
        // spacing, color or music.
        hideFragment(spacingFragment, colorFragment, musicFragment, contentViewEditorFragment, videoClipFragment);
        imagePicker = new LeyiImagePicker(this, this);
        videoPicker = new LeyiVideoPicker(this, this);
        // Marks the collage as changed, so the first play or share always composes a video instead
        // of reusing the empty filePath.
        VideoCollageDatasource.setChange(true);

        // The VideoView takes the editor frame's layout params, centered, so playback appears in
        // the same area as the collage.
        FrameLayout.LayoutParams params = editorFragment.getEditFrameLayoutParams();
        params.gravity = Gravity.CENTER;
        videoView.setLayoutParams(params);
    }

    /**
     * 工具栏中的按钮点击执行的方控
     *
     */
    public void onMenuClick(View v) {
        // Every menu press first resets all four icons, so only the branch that sets a highlighted
        // drawable leaves one lit.
        restoreImageView();

        switch (v.getId()) {
            case R.id.img_frame:
                EasyTracker.getTracker().sendEvent("ui_action", "menu_press", "change_frames", null);
                hideFragment(spacingFragment, colorFragment, musicFragment);
                // The frame button hides the panels and then acts like back: unless the clip panel
                // is open, the editor's paths are saved and the activity finishes.
                onBackPressed();
                break;
            case R.id.img_space:
                EasyTracker.getTracker().sendEvent("ui_action", "menu_press", "change_space", null);
                imgSpace.setImageResource(R.drawable.img_space_hl);
                hideFragment(colorFragment, musicFragment);
                showFragment(spacingFragment);
                break;

            // 颜色设置
            case R.id.img_color:
                EasyTracker.getTracker().sendEvent("ui_action", "menu_press", "change_color", null);
                imgColor.setImageResource(R.drawable.img_color_hl);
                hideFragment(spacingFragment, musicFragment);
                showFragment(colorFragment);
                break;

            case R.id.img_music:
                EasyTracker.getTracker().sendEvent("ui_action", "menu_press", "addMusic", null);
                hideFragment(spacingFragment, colorFragment);
                showFragment(musicFragment);
                imgMusic.setImageResource(R.drawable.img_music_hl);
                break;
            // 播放视频
            case R.id.img_play:
                EasyTracker.getTracker().sendEvent("ui_action", "menu_press", "composite_video", null);
                hideFragment(spacingFragment, colorFragment, musicFragment);
                // Play toggles. While a video plays it stops. Otherwise it composes when the
                // change flag is set, with isShare false so completion leads to playback, or
                // replays filePath when the flag is clear.
                if (checkCanCompositeVideo()) {
                    if (videoView.isPlaying()) {
                        stopVideo();
                    } else {
                        if (VideoCollageDatasource.isChange()) {
                            imgPlay.setImageResource(R.drawable.img_play_hl);
                            isShare = false;
                            compositeVideo();
                        } else {
                            imgPlay.setImageResource(R.drawable.img_play_hl);
                            playVideo();
                        }
                    }
                }
                break;
            // 分享视频
            case R.id.img_share:
                EasyTracker.getTracker().sendEvent("ui_action", "menu_press", "share",
                        null);
                if (checkCanCompositeVideo()) {
                    hideFragment(spacingFragment, colorFragment, musicFragment);
                    // Set before share so that, if composition is needed, onFFmpegCompleted sends
                    // the new file on instead of playing it.
                    isShare = true;
                    share();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns false and shows an information dialog when editorFragment.hasResourceOfView() is
     * false; otherwise returns true with no dialog.
     */
    public boolean checkCanCompositeVideo() {
        boolean canCompositeVideo = true;
        if (!editorFragment.hasResourceOfView()) {
            canCompositeVideo = false;
            new AlertDialog.Builder(CollageActivity.this)
                    .setMessage(R.string.dialog_information)
                    .setPositiveButton(R.string.dialog_btn_ok, null).show();
        }
        return canCompositeVideo;
    }

    private void share() {
        // With no change since the last successful composition, the existing filePath is shared at
        // once. Otherwise sharing waits for onFFmpegCompleted.
        if (VideoCollageDatasource.isChange()) {
            compositeVideo();
        } else {
            shareToOtherAPP();
        }
    }

    private void shareToOtherAPP() {
        Toast.makeText(CollageActivity.this, "Saved Path: " + filePath, Toast.LENGTH_LONG).show();
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM,
                Uri.fromFile(new File(filePath)));
        startActivity(shareIntent);
    }


    /**
     * 合成视屏
     */
    private void compositeVideo() {
        // Each run picks a fresh timestamped output file, so filePath always names the latest
        // composition.
        filePath = getOutputFilePath();
        FFmpegCommand command = new FFmpegCommand(CollageActivity.this);
        String[] commands = command.getCommands(editorFragment.getAbsoluteLayoutFrames(), filePath);
        ffmpegAsyncTask = new FFmpegAsyncTask(CollageActivity.this, CollageActivity.this);
        ffmpegAsyncTask.setCommandStrings(commands);
        // The "sh" argument reaches doInBackground as params, which ignores it and runs the
        // command array.
        ffmpegAsyncTask.execute("sh");
    }

    /**
     * 获取合成视屏的输出路径
     * @return
     */
    private String getOutputFilePath() {
        // The name follows the pattern yyMMdd_HHmmss plus .mp4, so two runs within the same second
        // map to the same file; createNewFile only runs when that file is absent.
        File file = FileUtils.getExtStoragePublicFile("Video",
                "videocollage", updateSavePathName(System.currentTimeMillis()) + ".mp4");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
            }
        }
        return file.getAbsolutePath();
    }


    /**
     * 将Color值转换为命令需要的参数值
     * @param color
     * @return
     */
    private String colorToRGBString(int color) {
        // Builds a 0xRRGGBB string and drops alpha, padding each channel to two hex digits. For
        // example, red 10, green 255, blue 0 gives 0x0aff00.
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        StringBuilder builder = new StringBuilder();
        builder.append("0x");
        if (red >= 0 && red < 16) {
            builder.append("0");
        }
        builder.append(Integer.toHexString(red));
        if (green >= 0 && green < 16) {
            builder.append("0");
        }
        builder.append(Integer.toHexString(green));
        if (blue >= 0 && blue < 16) {
            builder.append("0");
        }
        builder.append(Integer.toHexString(blue));
        return builder.toString();
    }



    /**
     * 隐藏多个Fragment
     * @param fragments
     */
    private void hideFragment(Fragment... fragments) {
        // All listed fragments change in one transaction. commitAllowingStateLoss lets this run
        // after state is saved, for example from onStop, but such a change is not restored with
        // saved state.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragments) {
            fragmentTransaction.hide(fragment);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 显示多个Fragment
     * @param fragments
     */
    private void showFragment(Fragment... fragments) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragments) {
            fragmentTransaction.show(fragment);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 教图片控件还原初始状态点击状态
     */
    private void restoreImageView() {
        imgSpace.setImageResource(R.drawable.img_space);
        imgColor.setImageResource(R.drawable.img_color);
        imgMusic.setImageResource(R.drawable.img_music);
        imgPlay.setImageResource(R.drawable.img_play);

    }

    /**
     * 捕捉back事件，如果是关闭的裁剪控件，仅需要隐藏该控件，并显示原编辑的布局，否则直接结束该Activity
     */
    @Override
    public void onBackPressed() {
        // The clip panel is checked first, so back closes clipping without leaving the activity.
        if (videoClipFragment.isVisible()) {
            videoClipFragment.setNoVisible();
            hideFragment(videoClipFragment);
            frameLayoutMain.setVisibility(View.VISIBLE);
        } else {
            // The editor's paths are saved only on a real exit, not when the clip panel closes.
            editorFragment.saveFilePathInfo();
            super.onBackPressed();
        }
    }

    /**
     * 更新视屏块之间的间距
     */
    @Override
    public void updateSpacingInner(int spacing) {
        editorFragment.setSpacing(spacing);
    }

    /**
     * 更新视频的边框宽度
     */
    @Override
    public void updateSpacingOuter(int spacing) {
        editorFragment.setBorder(spacing);
    }

    /**
     * 更新视屏的背景颜色
     */
    @Override
    public void updateColor(int color) {
        editorFragment.setBackGroundColor(color);
    }

    /**
     * 更新背景纹理
     */
    @Override
    public void updateTexture(int texture) {
        editorFragment.setBackGroundBitmap(texture);
    }

    /**
     * 当点击某个子布局的时候，出来弹出某个编辑按钮的布局
     */
    @Override
    public void onContentViewClick(FrameContentImageView imageView) {
        restoreImageView();
        // Stores the tapped cell. The volume, picker, delete, play and clip callbacks all act on
        // this reference.
        this.imageView = imageView;
        linearLayoutMenuBar.setVisibility(View.INVISIBLE);
        hideFragment(spacingFragment, colorFragment, musicFragment);
        showFragment(contentViewEditorFragment);
        btnHideContentViewFragment.setVisibility(View.VISIBLE);
        // Lets the cell editor show the state of the tapped cell.
        contentViewEditorFragment.updateUI(imageView);
    }

    /**
     * 点击隐藏编辑布局，编辑布局消失，并显示菜单栏工具条
     */
    @Override
    public void onClick(View v) {
        // v is the hide button, the only view registered with this listener.
        v.setVisibility(View.GONE);
        hideFragment(contentViewEditorFragment);
        linearLayoutMenuBar.setVisibility(View.VISIBLE);
    }

    /**
     * 更新音量
     */
    @Override
    public void updateVolume(int volume) {
        imageView.setVolume(volume);
        // A volume change marks the collage as changed, so the next play or share composes again.
        VideoCollageDatasource.setChange(true);
    }

    /**
     * 选中拍照点击事件
     */
    @Override
    public void takePhoto() {
        showPhotoPicker();
    }

    /**
     * 选在视频按钮点击事件
     */
    @Override
    public void takeVideo() {
        // Offers the video picker when getCountOfVideo() is below 2, or when the selected cell
        // already holds a video that would be replaced. For example, with a count of 2, an empty
        // or photo cell gets the limit dialog, while a video cell can still be re-picked.
        if (editorFragment.getCountOfVideo() < 2
                || (!imageView.isPhoto() && imageView.isHasContent())) {
            showVideoPicker();
        } else {
            new AlertDialog.Builder(CollageActivity.this)
                    .setMessage(R.string.dialog_max_information)
                    .setPositiveButton(R.string.dialog_btn_ok, null).show();
        }
    }

    /**
     * 清空选中布局的资源
     */
    @Override
    public void deleteSelectedRes() {
        imageView.clear();
    }

    /**
     * 播放选中布局的资源
     */
    @Override
    public void playSelectedRes() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Turns the cell's resource path into a file URI and opens it with any external viewer for
        // video/mp4.
        Uri uri = Uri.parse("file://" + imageView.getResourcePath());
        intent.setDataAndType(uri, "video/mp4");
        startActivity(intent);
    }

    public void showPhotoPicker() {
        new AlertDialog.Builder(CollageActivity.this)
                .setTitle(getString(R.string.dialog_photo_picker_title))
                .setItems(getResources().getStringArray(R.array.dialog_picker_list), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is an index into dialog_picker_list: 0 opens the album and 1 the
                        // camera. The camera writes to a new timestamped file.
                        if (which == 0) {
                            imagePicker.takePictureFromAlbum();
                        } else if (which == 1) {
                            imagePicker.takePictureFromCamera(getPhotoOutputFile());
                        }
                    }
                })
                .setNegativeButton(getString(R.string.dialog_btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling closes the cell editor and restores the menu bar, the same as
                        // cancelTakePicture.
                        hideFragment(contentViewEditorFragment);
                        linearLayoutMenuBar.setVisibility(View.VISIBLE);
                        btnHideContentViewFragment.setVisibility(View.GONE);
                    }
                }).show();

    }

    public void showVideoPicker() {
        new AlertDialog.Builder(CollageActivity.this)
                .setTitle(getString(R.string.dialog_video_picker_title))
                .setItems(getResources().getStringArray(R.array.dialog_picker_list), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // Same index meaning as in the photo dialog. A picked video later goes
                            // to videoTaken for clipping before it reaches the cell.
                            videoPicker.takeVideoFromAlbum();
                        } else if (which == 1) {
                            videoPicker.takeVideoFromCamera(getVideoOutputFile());
                        }
                    }
                })
                .setNegativeButton(getString(R.string.dialog_btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideFragment(contentViewEditorFragment);
                        linearLayoutMenuBar.setVisibility(View.VISIBLE);
                        btnHideContentViewFragment.setVisibility(View.GONE);
                    }
                }).show();

    }

    /**
     * 获取存放拍照的图片的目标路径和存放视频的目标目录
     * @return
     */
    protected File getPhotoOutputFile() {
        // Millisecond timestamps give each capture its own file name.
        return FileUtils.getExtStoragePicturesFile("VideoCollage", "photo_" + System.currentTimeMillis() + ".png");
    }

    protected File getVideoOutputFile() {
        return FileUtils.getExtStoragePicturesFile("VideoCollage", "video_" + System.currentTimeMillis() + ".mp4");
    }

    private String updateSavePathName(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyMMdd_HHmmss");
        return format.format(new Date(time));
    }

    @Override
    public void pictureTaken(String filepath) {
        // The second argument is true for pictures here and false for clipped videos in
        // clipVideoOK.
        imageView.replaceResourcePath(filepath, true);
        hideFragment(contentViewEditorFragment);
        btnHideContentViewFragment.setVisibility(View.GONE);
        linearLayoutMenuBar.setVisibility(View.VISIBLE);
        VideoCollageDatasource.setChange(true);
    }

    /**
     * 当从相机或者相册取完图片之后的回调监听，如果此时图片为空，则直接隐藏图片选择编辑布局，显示菜单栏
     */
    @Override
    public void cancelTakePicture() {
        hideFragment(contentViewEditorFragment);
        btnHideContentViewFragment.setVisibility(View.GONE);
        linearLayoutMenuBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picker request codes go to the matching picker. The photo picker gets a fresh
        // getPhotoOutputFile() result; every other code goes to the superclass.
        if (requestCode == LeyiImagePicker.REQUEST_TAKE_PICTURE_FROM_ALBUM
                || requestCode == LeyiImagePicker.REQUEST_TAKE_PICTURE_FROM_CAMERA) {
            imagePicker.handleRootActivityResultIntent(requestCode, resultCode, data, getPhotoOutputFile());
        } else if (requestCode == LeyiVideoPicker.REQUEST_TAKE_VIDEO_FROM_ALBUM
                || requestCode == LeyiVideoPicker.REQUEST_TAKE_VIDEO_FROM_CAMERA) {
            videoPicker.handleRootActivityResultIntent(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void videoTaken(String filepath) {
        Log.e("CollageActivity", "filepath:" + filepath);
        // A picked video is not placed in the cell directly. The main frame is hidden and the clip
        // panel is prepared with the file, and clipVideoOK or clipVideoCancel later restore the
        // layout.
        frameLayoutMain.setVisibility(View.INVISIBLE);
        showFragment(videoClipFragment);
        videoClipFragment.prepare(filepath);
        VideoCollageDatasource.setChange(true);
    }

    @Override
    public void cancelTakeVideo() {
        hideFragment(contentViewEditorFragment);
        btnHideContentViewFragment.setVisibility(View.GONE);
        linearLayoutMenuBar.setVisibility(View.VISIBLE);
    }

    /**
     * 视频裁剪之后的确定方法
     * @param filePath
     * @param duration
     */
    @Override
    public void clipVideoOK(String filePath, int duration) {
        Log.e("filePath", filePath);
        // The change flag is not set here because videoTaken already set it before clipping began.
        imageView.replaceResourcePath(filePath, false);
        imageView.setDuration(duration);
        hideFragment(contentViewEditorFragment, videoClipFragment);
        btnHideContentViewFragment.setVisibility(View.GONE);
        linearLayoutMenuBar.setVisibility(View.VISIBLE);
        frameLayoutMain.setVisibility(View.VISIBLE);
    }

    @Override
    public void clipVideoCancel() {
        // Restores the same layout as clipVideoOK but leaves the cell's resource unchanged.
        hideFragment(videoClipFragment, contentViewEditorFragment);
        btnHideContentViewFragment.setVisibility(View.GONE);
        linearLayoutMenuBar.setVisibility(View.VISIBLE);
        frameLayoutMain.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        EasyTracker.getInstance().activityStart(this);
        super.onStart();
        Log.e("CollageActivity", "onStart");
    }

    @Override
    protected void onStop() {
        EasyTracker.getInstance().activityStop(this);
        super.onStop();

        // If the clip panel is still showing when the activity stops, clipping is cancelled and
        // the panel closed, so returning shows the normal editor.
        if (!videoClipFragment.isHidden()) {
            clipVideoCancel();
            videoClipFragment.setNoVisible();
            hideFragment(videoClipFragment);
        }
    }

    @Override
    protected void onDestroy() {
        // Signals a running composition to stop. The task checks this flag only after each line of
        // process output.
        if (ffmpegAsyncTask != null) {
            ffmpegAsyncTask.setTerminate(true);
        }
        super.onDestroy();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops playback and shows the editor again.
        stopVideo();
    }


    @Override
    public void onFFmpegCompleted(String filePath) {
        // The flag is cleared only on success, so after a failed run the next play or share
        // composes again.
        VideoCollageDatasource.setChange(false);
        if (isShare) {
            shareToOtherAPP();
        } else {
            playVideo();
        }
    }

    @Override
    public void onError() {
        // Only result 1 reaches this callback. It resets the play icon because no playback
        // follows.
        imgPlay.setImageResource(R.drawable.img_play);
        Toast.makeText(this, R.string.string_composite_error, Toast.LENGTH_LONG).show();
    }


    public void playVideo() {
        Log.e("CollageActivity", "playVideo");
        // Setting the path only starts preparation; onPrepared starts the video and hides the
        // editor.
        videoView.setVideoPath(filePath);
    }

    public void stopVideo() {
        showFragment(editorFragment);
        imgPlay.setImageResource(R.drawable.img_play);
        videoView.stopPlayback();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Brings back the collage editor that onPrepared hid when playback began.
        showFragment(editorFragment);
        imgPlay.setImageResource(R.drawable.img_play);
    }


    @Override
    public void onPrepared(MediaPlayer mp) {
        videoView.start();
        hideFragment(editorFragment);
        Log.e("CollageActivity", "onPrepared");
    }

}
