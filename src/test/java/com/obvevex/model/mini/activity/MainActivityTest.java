/*
 * Drives the main screen under Robolectric against a template server started for each test, whose
 * address goes into the shared static AppConfig.apiBaseUrl before any activity is built. Most
 * tests go through start(), which builds the activity and runs the main looper until the server's
 * counts fill the like text. They then act through clicks or synthetic touches and check views,
 * started intents, dialogs and toasts. serverCount reads the counters back over HTTP to see what
 * the screen reported. Because replies arrive on other threads, waitFor polls a condition while
 * idling the looper.
 */
package com.obvevex.model.mini.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import app.picker.dialog.MessageDialog;
import app.support.FirstRunPrefs;

import com.beautiful.m559.t0vestudio.R;
import com.daasuu.epf.bean.TemplateBean;
import com.obvevex.model.mini.base.AppConfig;
import com.obvevex.model.mini.base.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import stub.server.TemplateServer;
import ui.shadow.ShadowDrawable;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Reassigned in useBeforeLoadRetriesAfterFailedLoad to a server on a new port, so stopServer
     * stops whichever server is current.
     */
    private TemplateServer server;

    @Before
    public void startServer() throws Exception {
        // The port actually in use is read back with getPort rather than fixed, so the base URL
        // follows whatever port the server got.
        server = TemplateServer.start(0);
        // AppConfig.apiBaseUrl is static and shared by every screen, so it must be set before the
        // activity is built; tests that start their own server overwrite it.
        AppConfig.apiBaseUrl = "http://localhost:" + server.getPort();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void opensWithTitlePreviewShapeAndServerCounts() {
        MainActivity activity = start();
        assertEquals("beautiful", text(activity, R.id.main_title));
        // The preview must both end in /video.mp4 and name a file on disk with content, so the
        // VideoView was given a local file rather than only a remote address.
        String path = shadowOf((VideoView) activity.findViewById(R.id.main_video)).getVideoURIString();
        assertTrue(path.endsWith("/video.mp4") && new File(path).length() > 0);
        View shape = activity.findViewById(R.id.main_btn_shape);
        // ShadowDrawable here is the project's ui.shadow class, not a Robolectric shadow.
        assertTrue(shape.getBackground() instanceof ShadowDrawable);
        assertEquals(Animation.INFINITE, shape.getAnimation().getRepeatCount());
        // the record holds 1287 likes and 342 shares
        assertEquals("1.2k", text(activity, R.id.main_love_text));
        assertEquals("342", text(activity, R.id.main_share_text));
    }

    @Test
    public void likeCountsOnServerAndUnlikeOnlyHere() throws Exception {
        MainActivity activity = start();
        // The click raises the shown count at once, from 1287 to 1288, before the server has
        // answered.
        activity.findViewById(R.id.main_love_img).performClick();
        assertEquals("1288", text(activity, R.id.main_love_text));
        // The server's count changes asynchronously, so it is polled until it reaches 1288.
        waitFor(() -> serverCount("like") == 1288);
        // The second click comes one second later on the main looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        activity.findViewById(R.id.main_love_img).performClick();
        assertEquals("1287", text(activity, R.id.main_love_text));
        // Unliking puts the text back to 1287 while the server still holds 1288, so the unlike is
        // never sent.
        assertEquals(1288, serverCount("like"));
    }

    @Test
    public void returnFromShareChooserCountsShare() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.main_share_img).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Returning with RESULT_CANCELED still counts the share, 342 to 343, so the count does not
        // depend on the user picking a target.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals("343", text(activity, R.id.main_share_text));
        waitFor(() -> serverCount("share") == 343);
    }

    @Test
    public void muteAndTapToPauseActOnThePreparedPlayer() {
        MainActivity activity = start();
        VideoView video = activity.findViewById(R.id.main_video);
        // The prepared callback is called by hand with a player that has passed prepare(), giving
        // the mute button and the tap handler a player to act on.
        shadowOf(video).getOnPreparedListener().onPrepared(preparedPlayer());
        // The first click shows volume_off and the second volume_up, so the button toggles the
        // prepared player's sound.
        activity.findViewById(R.id.main_silence).performClick();
        assertEquals(R.mipmap.volume_off, shadowOf(((ImageView) activity.findViewById(R.id.main_silence)).getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.main_silence).performClick();
        assertEquals(R.mipmap.volume_up, shadowOf(((ImageView) activity.findViewById(R.id.main_silence)).getDrawable()).getCreatedFromResId());

        // Starting playback first means the first tap pauses it and shows main_status, and the
        // second resumes it and hides the status again.
        video.start();
        tap(video);
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_status).getVisibility());
        tap(video);
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, activity.findViewById(R.id.main_status).getVisibility());
    }

    @Test
    public void moreShowsPrivacyLink() {
        MainActivity activity = start();
        activity.findViewById(R.id.main_more).performClick();
        View more = activity.findViewById(R.id.main_more_btn);
        assertEquals(View.VISIBLE, more.getVisibility());
        tap(more);
        // Opening the privacy document also hides the menu button again, as the next assertion
        // checks.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("/document/privacy"));
        assertEquals(View.GONE, more.getVisibility());
    }

    @Test
    public void deniedStorageShowsPermissionDialog() {
        MainActivity activity = start();
        // No storage permission has been granted here, so the use button requests one instead of
        // opening the file screen.
        tap(activity.findViewById(R.id.main_btn_use));
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        // The permission names are left null; only the two denied grant results are given, which
        // brings up the explanatory dialog.
        activity.onRequestPermissionsResult(0, new String[2],
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.content)).getText().toString().contains("beautiful"));
        dialog.findViewById(R.id.ok).performClick();
        // The dialog's OK opens the app's own settings page, addressed by a package: URI.
        assertEquals("package:" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());

        // A MessageDialog built directly shows the content it is given, checking setContent apart
        // from the permission flow.
        MessageDialog plain = new MessageDialog(activity).setContent("plain");
        plain.show();
        assertEquals("plain", ((TextView) plain.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void useWithStorageOpensFilesWithTemplateSlots() {
        // Both storage permissions are granted before the screen starts, so the use button goes
        // straight on to the file screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = start();
        tap(activity.findViewById(R.id.main_btn_use));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("tf559", ((TemplateBean) intent.getSerializableExtra("templateBean")).getShortCode());
        // The template has two replaceable slots, the second taking its picture from img_1.png.
        assertEquals(2, AppConfig.replaceableAssets.size());
        assertEquals("img_1.png", AppConfig.replaceableAssets.get(1).getLottiePath());
        assertTrue(new File(AppConfig.workDir).isDirectory());
    }

    @Test
    public void useBeforeLoadRetriesAfterFailedLoad() throws Exception {
        // With the server stopped before the activity is built, the first load fails with the
        // data_load_fail toast.
        server.stop();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.getString(R.string.data_load_fail).equals(ShadowToast.getTextOfLatestToast()));
        // The new server gets a new port, so the base URL has to be updated before the retry.
        server = TemplateServer.start(0);
        AppConfig.apiBaseUrl = "http://localhost:" + server.getPort();
        // With no template loaded, tapping use shows data_load and loads again rather than opening
        // the file screen; the filled like text proves the retry reached the new server.
        tap(activity.findViewById(R.id.main_btn_use));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.data_load), ShadowToast.getTextOfLatestToast());
        waitFor(() -> text(activity, R.id.main_love_text).length() > 0);
    }

    @Test
    public void refusedReplyAndNoNetworkShowTheirToasts() throws Exception {
        // Answers every path, since the context is "/", with status 200 and a body whose code is
        // 1; the screen treats this as a failed load, giving the same toast as an unreachable
        // server.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        refusing.createContext("/", exchange -> {
            byte[] body = "{\"code\":1}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        AppConfig.apiBaseUrl = "http://localhost:" + refusing.getAddress().getPort();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.getString(R.string.data_load_fail).equals(ShadowToast.getTextOfLatestToast()));
        refusing.stop(0);
        Context app = RuntimeEnvironment.getApplication();
        // With the server stopped and no active network, the toast must be network_error rather
        // than data_load_fail.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twoBackCancelsOfLoadingDialogCloseTheScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        VideoView video = activity.findViewById(R.id.main_video);
        // The VideoView's private info listener is read by reflection and fed a buffering-start
        // event, which shows the loading dialog.
        MediaPlayer.OnInfoListener info = ReflectionHelpers.getField(video, "mOnInfoListener");
        info.onInfo(new MediaPlayer(), MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The first back press on the loading dialog leaves the activity running; only the second
        // finishes it.
        loading.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        loading.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstRunFlagOutlivesTheInstance() {
        // A new instance reads false after the shared instance sets it, so the flag lives in the
        // "data" preferences under "isFirst" and is not held in the object.
        assertTrue(new FirstRunPrefs().isFirstRun());
        FirstRunPrefs.getInstance().setFirstRun(false);
        assertFalse(new FirstRunPrefs().isFirstRun());
        assertFalse(MyApplication.appContext.getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("isFirst", true));
    }

    /** Starts the screen and waits until the server's counts are shown. */
    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The like text stays empty until the server reply has been shown, so a non-empty text
        // marks the load as done.
        waitFor(() -> text(activity, R.id.main_love_text).length() > 0);
        return activity;
    }

    /**
     * Fetches the record for id 559 directly, with a sign parameter from ApiSigner over the single
     * id parameter, and returns data.<counter> from the JSON; for example, data.like is 1287
     * before any click.
     */
    private int serverCount(String counter) throws Exception {
        java.net.URL url = new java.net.URL(AppConfig.apiBaseUrl + "/template?id=559&sign="
                + app.support.ApiSigner.sign(null, java.util.Collections.singletonMap("id", "559")));
        try (java.io.InputStream in = url.openStream()) {
            String json = new String(in.readAllBytes(), "UTF-8");
            return new com.google.gson.JsonParser().parse(json).getAsJsonObject()
                    .getAsJsonObject("data").get(counter).getAsInt();
        }
    }

    static MediaPlayer preparedPlayer() {
        // The media info gives the data source "preview" a 1000 ms duration and no preparation
        // delay, so prepare() completes at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("preview"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource("preview");
            player.prepare();
        } catch (Exception e) {
            // Any failure becomes an AssertionError, so callers need no throws clause.
            throw new AssertionError(e);
        }
        return player;
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sends a down and an up at (1,1) with one timestamp through dispatchTouchEvent, so touch
     * listeners see them, unlike performClick, which skips the touch path.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Unlike a plain supplier, ok() may throw, which lets a check make HTTP calls such as
     * serverCount.
     */
    private interface Check {
        boolean ok() throws Exception;
    }

    /** Runs the main looper until the check holds, for at most ten seconds. */
    private static void waitFor(Check check) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!check.ok()) {
                // Fails after ten seconds of wall time; between checks, the looper is idled and
                // the thread sleeps 20 ms of real time so background threads can deliver.
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Exceptions from the check or from sleep become AssertionError; the timeout's own
            // AssertionError is an Error, so it passes this catch unchanged.
            throw new AssertionError(e);
        }
    }
}
