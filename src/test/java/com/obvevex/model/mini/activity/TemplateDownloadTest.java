/*
 * Checks how the file-picking screen fetches, unpacks and copies the template package. The
 * template record comes from a local template server and is applied to AppConfig before each test.
 * Each test builds FilesActivity with the record as its "templateBean" extra and reads the private
 * downloadDone flag to know the work finished, while failures show up as a SelectDialog offering a
 * retry. Packages land in the folder from getDirPath(app, 5), where tests also write broken zips
 * directly. One test serves the package through its own slow server, gated by semaphores, to hold
 * a download part way while the screen is paused, stopped or cancelled.
 */
package com.obvevex.model.mini.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.picker.dialog.LoadingDialog;
import app.picker.dialog.SelectDialog;
import app.support.ApiClient;
import app.support.ApiClientTest;
import app.support.AppUtils;
import app.support.FileUtils2;

import com.beautiful.m559.t0vestudio.R;
import com.daasuu.epf.bean.MediaBean;
import com.daasuu.epf.bean.TemplateBean;
import com.obvevex.model.mini.base.AppConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stub.server.TemplateServer;

@RunWith(RobolectricTestRunner.class)
public class TemplateDownloadTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private TemplateServer server;
    /**
     * Tests change its package URL before each open, and intent() carries the changed record to
     * the next screen.
     */
    private TemplateBean template;
    /**
     * broken.zip and bare.zip are written here, and their URLs then name those files on
     * localhost's default port; the tests expect them to fail at unzip or at the config, not at
     * download.
     */
    private File cache;

    @Before
    public void loadTemplate() throws Exception {
        server = TemplateServer.start(0);
        AppConfig.apiBaseUrl = "http://localhost:" + server.getPort();
        template = ApiClientTest.call(ApiClient::getTemplate, "559").getData();
        // as MainActivity.openEditor does before it opens FilesActivity
        AppUtils.clearAssetLists();
        AppUtils.applyTemplate(template);
        AppConfig.workDir = FileUtils2.getDirPath(app, 4) + "work";
        // The work folder must exist before the screen copies resources into it.
        new File(AppConfig.workDir).mkdirs();
        cache = new File(FileUtils2.getDirPath(app, 5));
    }

    @After
    public void stopServer() {
        b.d.g.a();
        server.stop();
    }

    @Test
    public void openingDownloadsUnpacksAndCopiesTheTemplate() throws Exception {
        FilesActivity activity = open();
        waitFor(() -> ready(activity));

        assertEquals("resources", AppConfig.cpiResources);
        // After ready, the resources folder name is "resources" and resourceDir is the cache
        // folder plus the short code tf559.
        assertEquals(cache + "/tf559/", AppConfig.resourceDir);
        for (String name : new String[]{"config.json", "settings.json", "visual.json", "bg.mp4", "img_0.png", "img_1.png"}) {
            // The file name is the assertion message, so a failure names the missing file.
            assertTrue(name, new File(AppConfig.workDir, name).exists());
        }
    }

    @Test
    public void failuresOpenRetryDialogWhoseRetryDownloadsAgain() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the first open fails straight into the retry dialog; restoring
        // the network before retry lets the same activity finish.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        FilesActivity activity = open();
        Dialog retry = waitForRetryDialog();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        retry.findViewById(R.id.dialog_retry).performClick();
        waitFor(() -> ready(activity));

        // The socket is bound to a free port and closed when the try block ends, leaving a port
        // with nothing listening, so the download is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            template.setEpUrl("http://localhost:" + closed.getLocalPort() + "/package/gone.zip");
        }
        open();
        waitForRetryDialog().dismiss();

        // a package that doesn't unzip, and one without its config
        Files.write(new File(cache, "broken.zip").toPath(), new byte[]{1, 2, 3});
        template.setEpUrl("http://localhost/package/broken.zip");
        open();
        waitForRetryDialog().dismiss();
        // no config is looked for after a failed unzip
        assertEquals(cache + "/tf559/", AppConfig.resourceDir);
        // A zip whose only entry is readme.txt unpacks but has no config, which also ends in the
        // retry dialog.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(cache, "bare.zip")))) {
            zip.putNextEntry(new ZipEntry("readme.txt"));
            zip.write('x');
        }
        template.setEpUrl("http://localhost/package/bare.zip");
        open();
        waitForRetryDialog();

        // With no package URL at all, the screen shows the files_template_fail toast.
        template.setEpUrl(null);
        open();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.files_template_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pauseHoldsTheDownloadRestartResumesItCancelStopsIt() throws Exception {
        byte[] pkg;
        // The real package bytes are read from the template server so the slow server can serve
        // them again.
        try (InputStream in = new URL(template.getEpUrl()).openStream()) {
            pkg = in.readAllBytes();
        }
        Semaphore started = new Semaphore(0);
        Semaphore gate = new Semaphore(0);
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Sends the first 100 bytes and releases started, then blocks on gate before sending the
        // rest; each gate permit lets one request finish, and each started permit marks one
        // request that has begun.
        slow.createContext("/package/", exchange -> {
            exchange.sendResponseHeaders(200, pkg.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(pkg, 0, 100);
                out.flush();
                started.release();
                gate.acquireUninterruptibly();
                out.write(pkg, 100, pkg.length - 100);
            }
        });
        slow.start();
        String base = "http://localhost:" + slow.getAddress().getPort() + "/package/";
        try {
            template.setEpUrl(base + "tf559.zip");
            ActivityController<FilesActivity> controller =
                    Robolectric.buildActivity(FilesActivity.class, intent()).setup();
            assertTrue(started.tryAcquire(10, TimeUnit.SECONDS));
            // Stopped while the download is held; once the rest is released, the test expects no
            // tf559.zip within 500 ms, and only restart and resume bring the screen to ready.
            controller.pause().stop();
            gate.release();
            Thread.sleep(500);
            assertFalse(new File(cache, "tf559.zip").exists());
            controller.restart().start().resume();
            waitFor(() -> ready(controller.get()));

            // paused only, as under another window
            template.setEpUrl(base + "paused.zip");
            ActivityController<FilesActivity> covered =
                    Robolectric.buildActivity(FilesActivity.class, intent()).setup();
            assertTrue(started.tryAcquire(10, TimeUnit.SECONDS));
            // Paused only; the same expectation holds, with resume alone bringing the screen to
            // ready.
            covered.pause();
            gate.release();
            Thread.sleep(500);
            assertFalse(new File(cache, "paused.zip").exists());
            covered.resume();
            waitFor(() -> ready(covered.get()));

            template.setEpUrl(base + "cancelled.zip");
            FilesActivity activity = open();
            assertTrue(started.tryAcquire(10, TimeUnit.SECONDS));
            LoadingDialog progress = ReflectionHelpers.getField(activity, "progressDialog");
            // Back on the progress dialog cancels the download; after the rest is released,
            // neither the zip nor a .part file may remain, and no retry dialog may appear.
            progress.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            gate.release();
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(new File(cache, "cancelled.zip").exists());
            assertFalse(new File(cache, "cancelled.zip.part").exists());
            assertFalse(ShadowDialog.getLatestDialog() instanceof SelectDialog);

            // next, with every slot filled, starts the cancelled download again
            AppConfig.selectedMedia.put(0, new MediaBean(null, null, null));
            AppConfig.selectedMedia.put(1, new MediaBean(null, null, null));
            // Only an ACTION_UP is dispatched, with zero times and coordinates; the next started
            // permit shows that a new request reached the slow server.
            activity.findViewById(R.id.files_next).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            assertTrue(started.tryAcquire(10, TimeUnit.SECONDS));
            progress.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // Cancelled again, and the gate released, so the handler thread is not left blocked
            // when slow.stop runs.
            gate.release();
        } finally {
            slow.stop(0);
        }
    }

    private Intent intent() {
        return new Intent(app, FilesActivity.class).putExtra("templateBean", template);
    }

    private FilesActivity open() {
        return Robolectric.buildActivity(FilesActivity.class, intent()).setup().get();
    }

    private static boolean ready(FilesActivity activity) {
        // True once the screen has downloaded and copied the package, as
        // openingDownloadsUnpacksAndCopiesTheTemplate shows.
        return ReflectionHelpers.<Boolean>getField(activity, "downloadDone");
    }

    private static Dialog waitForRetryDialog() throws Exception {
        // Only a showing dialog counts, so a dismissed one from an earlier open cannot satisfy the
        // wait.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SelectDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Twenty seconds of wall time; here the thread sleeps 50 ms before each idle of the main
        // looper.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
