/*
 * Drives the picture picker activity under Robolectric against a local template server and a
 * content provider registered under the media authority. setUp starts the server, fetches template
 * "559", applies it through AppUtils and points the work directory at a fresh folder. It then
 * fills Media with four generated JPEGs in two folders, and open() starts FilesActivity with that
 * template and waits for its grid. Tests pick pictures by tapping grid cells, which fill the
 * template's slots in AppConfig.selectedMedia, and check the spinner, slot list, toasts, cropped
 * output files and back handling. Helpers lay out the window and run the main looper so that
 * background loading and posted work finish before views are read.
 */
package com.obvevex.model.mini.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.picker.adapter.FileListAdapter;
import app.picker.dialog.SelectDialog;
import app.support.ApiClient;
import app.support.ApiClientTest;
import app.support.AppUtils;
import app.support.FileUtils2;

import com.beautiful.m559.t0vestudio.R;
import com.daasuu.epf.bean.TemplateBean;
import com.obvevex.model.mini.base.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import stub.server.TemplateServer;

@RunWith(RobolectricTestRunner.class)
public class FilesActivityTest {
    /**
     * Each color leaves its 0xC0 channel room for the noise added in picture(): 0xC0 + 47 = 239
     * stays below 255, so no channel carries into its neighbor.
     */
    private static final int RED = 0xFFC00000, BLUE = 0xFF0000C0;
    private final Context app = RuntimeEnvironment.getApplication();
    private TemplateServer server;
    /**
     * Fetched anew in setUp, with its package URL removed.
     */
    private TemplateBean template;
    /**
     * Kept so that the test which must reach MergeActivity can put the URL back.
     */
    private String packageUrl;

    /** MediaStore's images as a provider: one row a picture, its id the index + 1. */
    public static class Media extends ContentProvider {
        /**
         * Static, so the test and the provider instance Robolectric creates see the same list;
         * pictures.get(i) is served with id i + 1.
         */
        static final List<File> pictures = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the external images URI gets rows; any other URI yields null.
            if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                return null;
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "_display_name", "_size", "_id"});
            for (int i = 0; i < pictures.size(); i++) {
                File file = pictures.get(i);
                cursor.addRow(new Object[]{file.getPath(), file.getName(), file.length(), i + 1});
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Ids start at 1, so id 3 opens pictures.get(2), which is b.jpg.
            return ParcelFileDescriptor.open(pictures.get((int) ContentUris.parseId(uri) - 1), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public boolean onCreate() { return true; }
        /**
         * Writes are ignored: insert gives null, and delete and update change zero rows.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        // The server starts with port 0 and reports the port it actually uses, which becomes the
        // API base URL.
        server = TemplateServer.start(0);
        AppConfig.apiBaseUrl = "http://localhost:" + server.getPort();
        template = ApiClientTest.call(ApiClient::getTemplate, "559").getData();
        packageUrl = template.getEpUrl();
        template.setEpUrl(null);
        // as MainActivity does before it opens FilesActivity
        AppUtils.clearAssetLists();
        AppUtils.applyTemplate(template);
        // The nanoTime suffix gives each test its own work directory, so a test never reads output
        // files from another.
        AppConfig.workDir = FileUtils2.getDirPath(app, 4) + System.nanoTime();

        // MediaStore's URIs use the "media" authority, so the activity's queries reach Media.
        Robolectric.setupContentProvider(Media.class, "media");
        File camera = new File(app.getFilesDir(), "DCIM/Camera"), download = new File(app.getFilesDir(), "Download");
        // The list is static, so it is emptied before being filled again; pictures get ids 1 to 4
        // in the order added.
        Media.pictures.clear();
        // a landscape picture stored sideways: upright, its left (red) half is on top
        Media.pictures.add(picture(new File(camera, "a.jpg"), 400, 300, ExifInterface.ORIENTATION_ROTATE_90));
        // small.jpg is the only picture the grid leaves out: the tests expect 3 cells for 4
        // pictures, and 2 for the Camera folder.
        Media.pictures.add(picture(new File(camera, "small.jpg"), 40, 30, ExifInterface.ORIENTATION_NORMAL));
        Media.pictures.add(picture(new File(camera, "b.jpg"), 400, 300, ExifInterface.ORIENTATION_NORMAL));
        Media.pictures.add(picture(new File(download, "c.jpg"), 400, 300, ExifInterface.ORIENTATION_NORMAL));
    }

    @After
    public void tearDown() {
        b.d.g.a();
        server.stop();
    }

    /**
     * Spinner entry 0 covers every folder, followed by one entry per folder. Camera holds a.jpg
     * and b.jpg, and Download holds only c.jpg.
     */
    @Test
    public void spinnerListsAllAndEachFolderAndGridShowsTheChosenOne() throws Exception {
        FilesActivity activity = open();
        Spinner spinner = activity.findViewById(R.id.files_spinner);
        List<Object> folders = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            folders.add(spinner.getItemAtPosition(i));
        }
        assertEquals(Arrays.asList(app.getString(R.string.files_all), "Camera", "Download"), folders);
        assertEquals(3, ((GridLayoutManager) grid(activity).getLayoutManager()).getSpanCount());
        assertEquals(3, grid(activity).getAdapter().getItemCount());

        // Changing the folder reloads the grid in the background, hence the waits for its new
        // count.
        spinner.setSelection(1);
        waitFor(activity, () -> grid(activity).getAdapter().getItemCount() == 2);
        spinner.setSelection(2);
        waitFor(activity, () -> grid(activity).getAdapter().getItemCount() == 1);
        // The only cell left is c.jpg, the fourth picture, and it fills slot 0.
        tap(activity, 0);
        assertEquals(Media.pictures.get(3).getPath(), AppConfig.selectedMedia.get(0).getFilePath());
    }

    @Test
    public void tapsFillFirstFreeSlotsUntilFullAndClearingFreesOne() throws Exception {
        FilesActivity activity = open();
        // The template gives two slots. Taps on cells 0 and 1 fill them with a.jpg and b.jpg, and
        // the third tap, with no slot free, only shows the finish toast.
        tap(activity, 0);
        tap(activity, 1);
        tap(activity, 2);
        assertEquals(app.getString(R.string.files_click_finish), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("a.jpg", "b.jpg"), names());

        RecyclerView slots = activity.findViewById(R.id.files_recyclerview);
        // Clearing slot 0 must null that slot and hide a.jpg's grid sign, while b.jpg keeps its
        // own.
        slots.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.files_list_clear).performClick();
        layout(activity);
        assertNull(AppConfig.selectedMedia.get(0));
        assertEquals(View.GONE, sign(activity, 0));
        assertEquals(View.VISIBLE, sign(activity, 1));
        // The freed slot 0 is the first free one, so c.jpg lands there, ahead of b.jpg.
        tap(activity, 2);
        assertEquals(Arrays.asList("c.jpg", "b.jpg"), names());
    }

    @Test
    public void slotImageGoesToTheHolderNowShowingTheSlot() {
        FileListAdapter adapter = new FileListAdapter(app, AppConfig.replaceableAssets);
        RecyclerView parent = new RecyclerView(app);
        parent.setLayoutManager(new LinearLayoutManager(app));
        FileListAdapter.FileViewHolder recycled = (FileListAdapter.FileViewHolder) adapter.onCreateViewHolder(parent, 0);
        FileListAdapter.FileViewHolder current = (FileListAdapter.FileViewHolder) adapter.onCreateViewHolder(parent, 0);
        // recycled is bound to slot 0 and then rebound to slot 1, so current is the only holder
        // still showing slot 0 and the only one whose clear button may appear.
        adapter.onBindViewHolder(recycled, 0);
        adapter.onBindViewHolder(recycled, 1);
        adapter.onBindViewHolder(current, 0);
        adapter.setItemImage(0, Uri.fromFile(Media.pictures.get(0)));
        assertEquals(View.VISIBLE, current.clearView.getVisibility());
        assertEquals(View.GONE, recycled.clearView.getVisibility());
    }

    @Test
    public void nextWithTooFewPicturesAsksForMore() throws Exception {
        FilesActivity activity = open();
        // One picture for two slots must show the failure toast and start nothing.
        tap(activity, 0);
        next(activity);
        assertEquals(app.getString(R.string.files_choose_fail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void nextCropsEachPictureUprightToItsSlotAndOpensMerge() throws Exception {
        // The package URL is restored only here, for the one test that goes on to MergeActivity.
        template.setEpUrl(packageUrl);
        FilesActivity activity = open();
        tap(activity, 0);
        tap(activity, 1);
        next(activity);
        waitFor(activity, () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MergeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // a.jpg stands upright as 300 by 400 with red on top, so its 270 by 480 output must be red
        // at both top corners and blue at both bottom ones.
        Bitmap first = BitmapFactory.decodeFile(AppConfig.workDir + "/img_0.png");
        assertEquals(270, first.getWidth());
        assertEquals(480, first.getHeight());
        for (int[] at : new int[][]{{10, 10, RED}, {260, 10, RED}, {10, 470, BLUE}, {260, 470, BLUE}}) {
            int pixel = first.getPixel(at[0], at[1]);
            // The red check reads bits 16 to 23 and the blue check bits 0 to 7. Both sources sit
            // at 0xC0 plus noise, leaving a margin above 150 for JPEG loss, and the message names
            // the failing point.
            assertTrue(Arrays.toString(at), at[2] == RED ? (pixel >> 16 & 0xFF) > 150 : (pixel & 0xFF) > 150);
        }
        Bitmap second = BitmapFactory.decodeFile(AppConfig.workDir + "/img_1.png");
        // 270 x 480, and not rotated: its red half stays on the left
        assertEquals(270 * 480, second.getWidth() * second.getHeight());
        assertTrue((second.getPixel(10, 470) >> 16 & 0xFF) > 150);
    }

    @Test
    public void backClosesWithoutSelectionAndAsksFirstWithOne() throws Exception {
        FilesActivity empty = open();
        // With nothing picked, the back button finishes the activity at once.
        empty.findViewById(R.id.files_back).performClick();
        assertTrue(empty.isFinishing());

        FilesActivity activity = open();
        tap(activity, 0);
        // With one picture picked, the back key only opens a SelectDialog, and its cancel button
        // then finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        SelectDialog dialog = (SelectDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.findViewById(R.id.dialog_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    private static File picture(File file, int width, int height, int orientation) throws Exception {
        // The noise is seeded from the file name, so each file gets the same noise on every run.
        // For example, a noise value of 47 adds 0x2F2F2F, turning RED into 0xFFEF2F2F.
        Random noise = new Random(file.getName().hashCode());
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // Columns left of width / 2 are red and the rest blue, with the same noise added to
            // all three color channels.
            pixels[i] = (i % width < width / 2 ? RED : BLUE) + noise.nextInt(48) * 0x010101;
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The orientation tag is written into the saved JPEG afterwards, leaving the pixel data as
        // generated.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    private FilesActivity open() throws Exception {
        Intent intent = new Intent(app, FilesActivity.class).putExtra("templateBean", template);
        // setup() runs the activity through create, start and resume. The grid fills later, so the
        // wait needs an adapter and at least one laid-out child.
        FilesActivity activity = Robolectric.buildActivity(FilesActivity.class, intent).setup().get();
        waitFor(activity, () -> grid(activity).getAdapter() != null && grid(activity).getChildCount() > 0);
        return activity;
    }

    private static RecyclerView grid(FilesActivity activity) { return activity.findViewById(R.id.files_grid); }

    /**
     * Returns the visibility of the grid_sign view in the grid cell at position.
     */
    private static int sign(FilesActivity activity, int position) {
        return grid(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.grid_sign).getVisibility();
    }

    private static void tap(FilesActivity activity, int position) {
        // The click runs on the main thread, and idling the looper runs whatever it posted before
        // the test reads the result.
        grid(activity).findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void next(FilesActivity activity) {
        // Sends only an ACTION_UP event at 0, 0, not a click.
        activity.findViewById(R.id.files_next).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < AppConfig.selectedMedia.size(); i++) {
            names.add(new File(AppConfig.selectedMedia.get(i).getFilePath()).getName());
        }
        return names;
    }

    private static void layout(FilesActivity activity) {
        View root = activity.getWindow().getDecorView();
        // An exact 320 by 470 window lets the RecyclerViews lay out their cells, so
        // findViewHolderForAdapterPosition can find them.
        root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 320, 470);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(FilesActivity activity, BooleanSupplier condition) throws Exception {
        // Polls every 50 ms for up to 20 s, laying out between checks so new adapter data is
        // bound. Past the limit the assertion fails with "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            layout(activity);
        }
    }
}
