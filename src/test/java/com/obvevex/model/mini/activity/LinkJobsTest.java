/*
 * Checks that MainActivity's share and use buttons, its preview video and MergeActivity's more
 * button open VIEW links and log the matching Firebase Analytics events. Every event check reads
 * FirebaseAnalytics.events, which is cleared before each test, and lastEvent looks only at its
 * final entry. The use button's path depends on a remote config flag and on whether OTHER_APP is
 * installed in Robolectric's package manager. With the flag off, it opens the link directly when
 * the app is installed and confirms through a BottomDialog otherwise.
 */
package com.obvevex.model.mini.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import app.picker.dialog.BottomDialog;

import com.beautiful.m559.t0vestudio.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.obvevex.model.mini.base.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LinkJobsTest {
    /**
     * Whether this package is installed is logged as the "installed" value of the click event.
     */
    private static final String OTHER_APP = "com.showcut.showtime.mememaker";
    // the long link after MainActivity's domain prefix
    private static final String TEMPLATE_LINK = "/?link="
            + Uri.encode("https://www.google.com?id=559") + "&apn=" + OTHER_APP;

    @Before
    public void clearEvents() {
        // The list is static, so events from earlier tests are dropped before each test.
        FirebaseAnalytics.events.clear();
    }

    @Test
    public void shapeOpensTemplateLinkAndLogsShareClick() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(activity.findViewById(R.id.main_btn_shape));

        assertOpened(activity, TEMPLATE_LINK);
        // Nothing is installed in this test, so the share click logs installed as "false".
        assertClick("share", "false");
    }

    @Test
    public void useWithFeatureOffOpensTemplateLinkWhenAppInstalled() {
        PackageInfo info = new PackageInfo();
        info.packageName = OTHER_APP;
        // Installing a PackageInfo through the shadow package manager makes the package look
        // present to the activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        MainActivity activity = startWithFeatureOff();
        tap(activity.findViewById(R.id.main_btn_use));

        assertOpened(activity, TEMPLATE_LINK);
        assertClick("use", "true");
    }

    @Test
    public void useWithFeatureOffAndNoAppConfirmsDownloadFirst() {
        MainActivity activity = startWithFeatureOff();
        tap(activity.findViewById(R.id.main_btn_use));

        // Before the user confirms, a BottomDialog is showing and no activity has started.
        BottomDialog dialog = (BottomDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        dialog.findViewById(R.id.dialog_btn).performClick();

        assertOpened(activity, TEMPLATE_LINK);
        assertClick("use", "false");
    }

    @Test
    public void previewLogsPlayEvent() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric's player needs MediaInfo registered for a data source before prepare
        // succeeds; here it gets a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("preview"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("preview");
        player.prepare();
        VideoView video = activity.findViewById(R.id.main_video);
        // Calling the VideoView's own prepared listener directly makes the activity react as if
        // the preview had loaded.
        shadowOf(video).getOnPreparedListener().onPrepared(player);

        assertEquals("559", lastEvent(AppConfig.eventVideoPlay).getString(AppConfig.keyTemplateId));
    }

    @Test
    public void mergeMoreOpensAppsLinkAndLogsIt() {
        // The work directory is set to the cache folder before MergeActivity is built.
        AppConfig.workDir = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        MergeActivity activity = Robolectric.buildActivity(MergeActivity.class).setup().get();
        tap(activity.findViewById(R.id.merge_more));

        assertOpened(activity, "https://links.example/?link="
                + Uri.encode("https://www.google.com?id=-1") + "&apn=com.example.videoapp");
        assertEquals(AppConfig.moreAppsValue, lastEvent(AppConfig.moreAppsEvent).getString(AppConfig.paramKey));
    }

    /** Starts MainActivity with the remote feature value set false before the fetch completes. */
    private static MainActivity startWithFeatureOff() {
        // Only create runs at first. The remote default is set and the main looper idled before
        // start, so the activity carries on with the flag false.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        Map<String, Object> remote = new HashMap<>();
        remote.put("com_beautiful_m559_t0vestudio_fun_enabled", false);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(remote);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.start().postCreate(null).resume().visible().get();
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A full press, DOWN then UP at 1, 1 with the same time, so the click is delivered through
        // touch handling.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static void assertOpened(Activity activity, String link) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Only the end of the data string is compared, since the link begins with a domain prefix;
        // on failure the message shows the whole string.
        assertTrue(intent.getDataString(), intent.getDataString().endsWith(link));
    }

    private static void assertClick(String action, String installed) {
        Bundle params = lastEvent(AppConfig.eventClick);
        assertEquals("559", params.getString(AppConfig.keyTemplateId));
        assertEquals(action, params.getString(AppConfig.keyAction));
        // The installed flag is logged as the string "true" or "false".
        assertEquals(installed, params.getString(AppConfig.keyInstalled));
    }

    private static Bundle lastEvent(String name) {
        // With no recorded events the index is -1, and get throws.
        Pair<String, Bundle> event = FirebaseAnalytics.events.get(FirebaseAnalytics.events.size() - 1);
        assertEquals(name, event.first);
        return event.second;
    }
}
