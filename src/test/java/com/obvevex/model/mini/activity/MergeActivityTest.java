/*
 * Exercises the render-and-share screen against a work folder prepared before each test. The
 * packed template resources are copied in, Robolectric's media extractor and codec shadows get a
 * video track and an encoder, and the activity manager reports this screen as the front task.
 * Tests build the activity in stages and wait in real time for background threads. First the
 * HeadPicture.jpg file appears in the work folder; then render progress and results come through
 * the main looper. Progress, playback, sharing, back navigation and a failed render are checked
 * through views, started intents and toasts.
 */
package com.obvevex.model.mini.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import app.support.FileUtils2;

import com.beautiful.m559.t0vestudio.R;
import com.obvevex.model.mini.base.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MergeActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** The unpacked template's resources and the user's crops in the editing folder, as FilesActivity leaves them. */
    @Before
    public void prepareWorkDir() {
        // The same expression TemplateDownloadTest uses for the editing folder, so both suites
        // work in one place.
        AppConfig.workDir = FileUtils2.getDirPath(app, 4) + "work";
        FileUtils2.copyDirectory("stubs/stub/server/package/resources", AppConfig.workDir, true);
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 32, 16);
        // KEY_DURATION is in microseconds, so 120000 is 0.12 s of video for the extractor to
        // report.
        video.setLong(MediaFormat.KEY_DURATION, 120000);
        // The track for bg.mp4 is backed by 1536 bytes of sample data.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(AppConfig.workDir + "/bg.mp4"), video, new byte[3 * 512]);
        // the host's codecs hold 512 bytes; a 720x1280 frame needs more
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1382400, 1382400, (in, out) -> out.put(in)));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MergeActivity.class);
        // Activity-manager task queries now return a single task whose top activity is
        // MergeActivity.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    @Test
    public void rendersThenPlaysSharesAndTogglesTheResult() {
        ActivityController<MergeActivity> controller = Robolectric.buildActivity(MergeActivity.class).create();
        // the result's playing clears the editing folder, so the header picture is looked for first
        waitForHeader();
        // Start, resume and visible come only after the header exists, since playing the result
        // clears the editing folder.
        MergeActivity activity = controller.start().resume().visible().get();
        TextView progress = activity.findViewById(R.id.render_progress);
        // A progress text of "100.0%" together with a visible shape group marks the render as
        // finished.
        waitFor(() -> "100.0%".contentEquals(progress.getText())
                && activity.findViewById(R.id.shape_group).getVisibility() == View.VISIBLE);
        VideoView video = activity.findViewById(R.id.merge_video);
        String result = shadowOf(video).getVideoPath();
        assertTrue(new File(result).length() > 0);
        assertTrue(video.isPlaying());

        // Tapping share pauses playback and starts a chooser for a result; the wrapped intent's
        // stream is a content URI under the app's fileprovider authority whose path ends in the
        // result file's name.
        tap(activity.findViewById(R.id.merge_shape));
        assertFalse(video.isPlaying());
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(app.getPackageName() + ".fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith(new File(result).getName()));

        // Each click on the video toggles playback; playing hides merge_status.
        video.performClick();
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, activity.findViewById(R.id.merge_status).getVisibility());
        video.performClick();
        assertFalse(video.isPlaying());

        activity.findViewById(R.id.merge_back).performClick();
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP sends the user back to an existing main screen rather than stacking a new one.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void backWhileRenderingClosesTheScreen() throws InterruptedException {
        // the main looper has not run, so the render's completion can't have landed
        MergeActivity activity = Robolectric.buildActivity(MergeActivity.class).create().get();
        activity.findViewById(R.id.merge_back).performClick();
        assertTrue(activity.isFinishing());
        // its header thread must not write into the next test's editing folder, nor its render
        // report to the next test's main looper
        waitForHeader();
        // Threads are matched by the name "VideoEncoder", and each is waited on for at most 20 s.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("VideoEncoder")) {
                thread.join(20000);
            }
        }
    }

    @Test
    public void failedRenderSaysSoAndClosesTheScreen() throws Exception {
        // settings.json is overwritten so the background names a file the extractor has no track
        // for; the render fails, the screen shows video_fail and then finishes.
        Files.write(new File(AppConfig.workDir, "settings.json").toPath(),
                "{\"backgroundVideo\": \"unreadable.mp4\", \"duration\": 2000, \"order\": 0}".getBytes());
        MergeActivity activity = Robolectric.buildActivity(MergeActivity.class).create().get();
        waitForHeader();
        waitFor(activity::isFinishing);
        assertEquals(app.getString(R.string.video_fail), ShadowToast.getTextOfLatestToast());
    }

    /** Real time: the host's SystemClock.sleep only moves its clock. */
    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static void waitForHeader() {
        // length() is 0 for a missing file as well as an empty one, so one test covers both.
        File header = new File(AppConfig.workDir, "HeadPicture.jpg");
        // At most 500 rounds of 20 ms, about ten seconds, before the assertion fails.
        for (int i = 0; i < 500 && header.length() == 0; i++) {
            sleep();
        }
        assertTrue(header.length() > 0);
    }

    private static void tap(View view) {
        // A down and an up with one timestamp through dispatchTouchEvent, so touch listeners see
        // the tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private interface Check {
        boolean ok();
    }

    private static void waitFor(Check check) {
        // Allows twenty seconds of wall time; ok() cannot throw here, so no exception handling is
        // needed.
        long end = System.currentTimeMillis() + 20000;
        while (!check.ok()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }
}
