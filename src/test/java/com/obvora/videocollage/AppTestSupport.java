/*
 * Helpers for Robolectric tests that drive the app as a user would. awaitStart resets the collage
 * statics of VideoCollageDatasource, and openCollage goes through MainActivity's frame grid to
 * build CollageActivity from the Intent the launcher started. The media helpers make real files
 * with ffmpeg and register their duration and size with Robolectric's media shadows.
 * addToMediaStore and MediaStoreProvider let a picked content Uri resolve to a file path, while
 * installAppFor and answer let a test satisfy a request for a result. Work posted to the main
 * looper runs only when click, tap or waitUntil idles it.
 */
package com.obvora.videocollage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.GridView;

import com.lorritia.vediocollage.entity.FilePathInfo;
import com.lorritia.vediocollage.entity.VideoCollageDatasource;
import com.lorritia.videocollage.widget.FrameContentImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Shared steps of the job tests: the app's start, media the device would hold, answers and gestures. */
public final class AppTestSupport {

    /** Waits for LeyiApplication's start threads, then clears the collage state that outlives a test in statics. */
    public static void awaitStart() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Thread-N is the name Java gives unnamed threads; each other such thread is joined
            // for at most 20 seconds, so its work does not land after the reset below.
            if (thread != Thread.currentThread() && thread.getName().startsWith("Thread-")) {
                thread.join(20000);
            }
        }
        // Statics outlive a test in the same JVM, so each is reset: no cells, colour 0xffffffff
        // (opaque white), no music, zero start and end time, and a 1:1 scale.
        VideoCollageDatasource.FILEPATH_INFO = new ArrayList<>();
        VideoCollageDatasource.setColor(0xffffffff);
        VideoCollageDatasource.setHasBackGroundMusic(false);
        VideoCollageDatasource.setStartTime(0);
        VideoCollageDatasource.setEndTime(0);
        VideoCollageDatasource.saveCurrentScale(new int[] { 1, 1 });
    }

    /** Opens the collage of the frame at that grid position from the launcher, as a user does. */
    public static CollageActivity openCollage(int position) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) main.findViewById(R.id.grdiview_frame);
        // A null view is enough because only the position and id reach the grid's item click
        // listener; the id just repeats the position.
        grid.performItemClick(null, position, position);
        Intent started = shadowOf(main).getNextStartedActivity();
        // The collage is built from the exact Intent the launcher started, taken from the
        // launcher's shadow.
        return Robolectric.buildActivity(CollageActivity.class, started).setup().get();
    }

    /** Opens the collage with these cells filled, as a return to the collage restores them. */
    public static CollageActivity openCollage(int position, FilePathInfo... cells) {
        // Copied into an ArrayList because Arrays.asList gives a fixed-size list on which add or
        // remove would throw.
        VideoCollageDatasource.FILEPATH_INFO = new ArrayList<>(Arrays.asList(cells));
        return openCollage(position);
    }

    public static AbsoluteLayout frames(Activity activity) {
        return (AbsoluteLayout) activity.findViewById(R.id.absoluteLayout_frames);
    }

    public static FrameContentImageView cell(Activity activity, int index) {
        return (FrameContentImageView) frames(activity).getChildAt(index);
    }

    /** A real picture file, made with the machine's ffmpeg. */
    public static File makePhoto(String name, String color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // The lavfi colour source renders one 160x120 frame of the named colour; the file name's
        // extension picks the image format.
        ffmpeg("-f", "lavfi", "-i", "color=c=" + color + ":s=160x120", "-frames:v", "1", file.getPath());
        return file;
    }

    /** A real mp4 with sound, made with the machine's ffmpeg and made known to Robolectric's media shadows, with a frame of its size for the thumbnail. */
    public static File makeVideo(String name, int seconds) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // A test pattern at 10 frames a second plus a sine tone, cut to the given seconds and
        // encoded as H.264 in yuv420p with AAC sound.
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x120:rate=10", "-f", "lavfi", "-i", "sine", "-t",
                String.valueOf(seconds), "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", file.getPath());
        // The shadows do not decode the file, so its duration is registered by hand in
        // milliseconds: 3 seconds becomes 3000.
        registerMedia(file.getPath(), seconds * 1000);
        // A blank 160x120 bitmap answers a frame request for this path at time 1.
        ShadowMediaMetadataRetriever.addFrame(file.getPath(), 1, Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888));
        return file;
    }

    public static void registerMedia(String path, int durationMs) {
        // The same duration goes to MediaPlayer, with no preparation delay, and as a string to
        // MediaMetadataRetriever, together with the 160x120 size makeVideo encodes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "120");
    }

    /** Runs the machine's ffmpeg with these arguments and expects it to succeed. */
    static void ffmpeg(String... args) throws Exception {
        ArrayList<String> command = new ArrayList<>();
        command.add("ffmpeg");
        // -nostdin keeps ffmpeg off the test's input, -loglevel error limits its output to errors
        // and -y overwrites a file left by an earlier run.
        command.add("-nostdin");
        command.add("-loglevel");
        command.add("error");
        command.add("-y");
        for (String arg : args) {
            command.add(arg);
        }
        // inheritIO puts ffmpeg's errors in the test output; a nonzero exit code fails the test,
        // and start throws when no ffmpeg can be run.
        assertTrue(new ProcessBuilder(command).inheritIO().start().waitFor() == 0);
    }

    /** Plays the device's media store: a content Uri whose DATA column gives the path. */
    public static Uri addToMediaStore(String path) {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // PATHS is never cleared here, so numbering runs on across tests: with no entries the Uri
        // ends in /1, with one entry in /2.
        Uri uri = Uri.parse("content://media/external/file/" + (MediaStoreProvider.PATHS.size() + 1));
        MediaStoreProvider.PATHS.put(uri, path);
        return uri;
    }

    /** Installs an app that answers the intent. */
    public static void installAppFor(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.answer";
        info.activityInfo.name = "Answer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** Answers the activity's last request for a result. */
    public static void answer(Activity activity, int resultCode, Intent data) {
        // Takes the next started-for-result Intent not yet consumed; receiveResult then delivers
        // the result to onActivityResult with the request code that Intent was started with.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, resultCode, data);
    }

    /** Runs the main looper until the condition holds, as background work ends. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 120000;
        // Idled once before the first check so messages already posted, such as a background
        // thread's handler messages, are handled.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep gives background threads time before the looper runs again; the deadline
            // is two minutes.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        // dispatchTouchEvent goes through the view's own intercept and touch handling, so a view
        // group may keep the event rather than pass it to a child.
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public static void tap(View view) {
        // Down and up at the same point with no move, so views that need a move past the touch
        // slop to start a drag see a tap; the idle then runs posted click work.
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        touch(view, MotionEvent.ACTION_UP, 5, 5);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static class MediaStoreProvider extends ContentProvider {
        static final Map<Uri, String> PATHS = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // _data is the column name behind MediaStore.MediaColumns.DATA; a registered Uri gets
            // one row and any other an empty cursor, whose moveToFirst fails and so yields a null
            // path.
            MatrixCursor cursor = new MatrixCursor(new String[] { "_data" });
            if (PATHS.containsKey(uri)) {
                cursor.addRow(new Object[] { PATHS.get(uri) });
            }
            return cursor;
        }

        /**
         * The remaining operations do nothing and return null or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
