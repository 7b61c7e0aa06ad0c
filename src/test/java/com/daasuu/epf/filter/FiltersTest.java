/*
 * Exercises the GL filter layer under Robolectric. FilterType.getGlFilter builds a filter from a
 * FilterTypeBean whose optional value is a JSON list of effects. GlFilterGroup runs child filters
 * inside a FilterTimeline, the base filter turns GIF and text effects into frames, textures and
 * placement, and TextBitmapDrawable renders text into a fixed box. Recording children log each
 * setup, draw and release into the shared calls list, so the group test can check their order.
 * Tests set static fields such as AppConfig.workDir and GlFilter.frameTimeNs themselves before
 * building or drawing filters.
 */
package com.daasuu.epf.filter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import app.drawable.ImageAnimator;
import app.textimage.TextBitmapDrawable;

import b.b.a.GifDecoder;

import com.daasuu.epf.bean.EffectBean;
import com.daasuu.epf.bean.FilterTypeBean;
import com.daasuu.epf.bean.PointBean;
import com.filter.timeline.FilterSegment;
import com.filter.timeline.FilterTimeline;
import com.obvevex.model.mini.base.AppConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FiltersTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every Recording filter appends to this list in call order. JUnit gives each test a new
     * instance, so the list starts empty.
     */
    private final List<String> calls = new ArrayList<>();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Two 1x1 frames: red for 100 ms, then blue for 200 ms. */
    private static byte[] gif() {
        int[] bytes = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0x80, 0, 0, 0xff, 0, 0, 0, 0, 0xff,
                0x21, 0xf9, 4, 0, 10, 0, 0, 0, 0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0,
                0x21, 0xf9, 4, 0, 20, 0, 0, 0, 0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x4c, 1, 0, 0x3b};
        // Values such as 0xff don't fit a Java byte literal, so the table is kept as ints and each
        // one is narrowed with a cast, which keeps its low eight bits.
        byte[] gif = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            gif[i] = (byte) bytes[i];
        }
        return gif;
    }

    /**
     * Child filter that logs its lifecycle into calls under its name; start and end go into the
     * inherited startTime and endTime.
     */
    private class Recording extends GlFilter {
        private final String name;

        Recording(String name, long start, long end) {
            this.name = name;
            startTime = start;
            endTime = end;
        }

        @Override
        public void initProgramHandle() {
            // The parent setup runs first, so the log entry follows the real program setup.
            super.initProgramHandle();
            calls.add("setup " + name);
        }

        @Override
        protected void onDraw() {
            // Drawing is replaced by a log entry alone, so no GL output is needed.
            calls.add("draw " + name);
        }

        @Override
        public void release() {
            super.release();
            calls.add("release " + name);
        }
    }

    @Test
    public void getGlFilterGivesEachTypesFilter() {
        // The image animator is pointed at the temporary folder, with an empty JSON object, before
        // any filter is built.
        ImageAnimator.initialize(folder.getRoot().getPath(), "{}");
        for (FilterType type : FilterType.values()) {
            FilterTypeBean bean = new FilterTypeBean(type, 1000, 2000);
            // Every type gets the same single font effect; its position is checked only for BASE.
            bean.setOptionalValue("[{\"type\":\"font\",\"position\":\"0,0;100,50\"}]");
            GlFilter filter = FilterType.getGlFilter(bean, context);
            assertEquals(type, filter.getFilterType());
            if (type == FilterType.BASE) {
                assertEquals("0,0;100,50", filter.getEffectBeanList().get(0).getPosition());
            }
            // For SPX_4SPLIT the bean's end time of 2000 must reach the filter unchanged, and
            // setup must complete.
            if (type == FilterType.SPX_4SPLIT) {
                assertEquals(2000, filter.endTime);
                filter.setup();
            }
        }
    }

    @Test
    public void groupRunsItsFiltersInOrderWithinTheirSpans() {
        // b is active only from 500 to 900, while a and c span the whole range.
        GlFilterGroup group = new GlFilterGroup(Arrays.asList(
                new Recording("a", 0, Long.MAX_VALUE), new Recording("b", 500, 900), new Recording("c", 0, Long.MAX_VALUE)));
        FilterTimeline timeline = new FilterTimeline(context);
        timeline.addSegment(new FilterSegment(0L, 6000000L, group));
        // The segment's end, 6000000, is still inside it; one past it nothing is found.
        assertSame(group, timeline.getFilter(6000000L));
        assertNull(timeline.getFilter(6000001L));

        group.setup();
        group.setFrameSize(720, 1280);
        // At 600 ms, inside b's span, all three draw in list order. At 1000 ms, after the span,
        // only a and c draw, which gives the two draw runs in the expected log.
        GlFilter.frameTimeNs = 600 * 1000000L;
        timeline.getFilter(600).draw(7);
        GlFilter.frameTimeNs = 1000 * 1000000L;
        timeline.getFilter(1000).draw(7);
        // Releasing the timeline reaches the group and then each child in list order.
        timeline.release();
        assertEquals(Arrays.asList("setup a", "setup b", "setup c", "draw a", "draw b", "draw c",
                "draw a", "draw c", "release a", "release b", "release c"), calls);
    }

    @Test
    public void baseFilterLoadsGifFramesAndText() throws Exception {
        File gifFile = new File(folder.getRoot(), "sticker.gif");
        try (FileOutputStream out = new FileOutputStream(gifFile)) {
            out.write(gif());
        }
        // The JSON file paths are relative and the GIF is written into the temporary folder, so
        // the work directory must point there. The 540 by 960 template size drives the placement
        // checked below.
        AppConfig.workDir = folder.getRoot().getPath();
        AppConfig.templateWidth = 540;
        AppConfig.templateHeight = 960;
        FilterTypeBean bean = new FilterTypeBean(FilterType.BASE, 0, 5000);
        bean.setOptionalValue("[{\"type\":\"gif\",\"position\":\"0,0;54,96\","
                + "\"source\":{\"fileName\":\"sticker.gif\",\"filePath\":\"sticker.gif\"}},"
                + "{\"type\":\"font\",\"position\":\"10,20;210,80\",\"opacity\":100,\"source\":{\"filePath\":\"\"},"
                + "\"font\":{\"text\":\"Hi\",\"color\":\"#00FF00\",\"size\":40,\"weight\":\"Bold\",\"align\":\"left\"}}]");
        GlFilter filter = FilterType.getGlFilter(bean, context);
        filter.setup();
        EffectBean gifEffect = filter.getEffectBeanList().get(0);
        // The two frame delays are 100 and 200, and the total is their sum, 300.
        assertArrayEquals(new int[]{100, 200}, gifEffect.getEffectGifTime());
        assertEquals(300, gifEffect.getGifAddTime());
        assertEquals(2, gifEffect.getEffectGifList().length);
        assertNotEquals(0, filter.getEffectBeanList().get(1).getEffectImageNum());
        PointBean point = filter.getEffectBeanList().get(1).getPointBean();
        // The font box "10,20;210,80" is 200 wide and 60 high, so the expected scales are 540 /
        // 200 = 2.7 and 960 / 60 = 16. Its corner sits at 10 / 540 and 20 / 960 of the template.
        assertArrayEquals(new float[]{2.7f, 16f, 10 / 540f, 20 / 960f},
                new float[]{point.getWideTimes(), point.getLongTimes(), point.getWidePoint(), point.getLongPoint()}, 1e-6f);
        filter.release();

        // Decoding the same bytes directly must return 0 and give frames whose single pixel is red
        // first and blue second.
        GifDecoder decoder = new GifDecoder();
        assertEquals(0, decoder.read(new ByteArrayInputStream(gif())));
        assertEquals(Color.BLUE, decoder.getFrame(1).getPixel(0, 0));
        assertEquals(Color.RED, decoder.getFrame(0).getPixel(0, 0));
    }

    @Test
    public void baseFilterDrawsGifsWithoutFramesAsTheirImage() throws Exception {
        // The frameless file is built from the first 19 bytes of gif() plus one more byte.
        File frameless = new File(folder.getRoot(), "frameless.gif");
        try (FileOutputStream out = new FileOutputStream(frameless)) {
            out.write(Arrays.copyOf(gif(), 19));
            out.write(0x3b);
        }
        AppConfig.workDir = folder.getRoot().getPath();
        FilterTypeBean bean = new FilterTypeBean(FilterType.BASE, 0, 5000);
        // There are three effects: a GIF whose file does not exist, the frameless GIF, and a text
        // effect with an empty weight and no file path.
        bean.setOptionalValue("[{\"type\":\"gif\",\"position\":\"0,0;54,96\",\"source\":{\"fileName\":\"missing.gif\",\"filePath\":\"missing.gif\"}},"
                + "{\"type\":\"gif\",\"position\":\"0,0;54,96\",\"source\":{\"fileName\":\"frameless.gif\",\"filePath\":\"frameless.gif\"}},"
                + "{\"type\":\"font\",\"position\":\"0,0;200,60\",\"source\":{\"fileName\":\"back.gif\",\"filePath\":\"\"},"
                + "\"font\":{\"text\":\"Hi\",\"color\":\"#00FF00\",\"size\":40,\"weight\":\"\",\"align\":\"left\"}}]");
        GlFilter filter = FilterType.getGlFilter(bean, context);
        filter.setup();
        // Both GIF effects are checked after one draw at time 0, and each must then hold the
        // filter's placeholderTexture.
        GlFilter.frameTimeNs = 0;
        filter.draw(1);
        GlBaseFilter base = (GlBaseFilter) filter;
        assertEquals(base.placeholderTexture, filter.getEffectBeanList().get(0).getEffectImageNum());
        assertEquals(base.placeholderTexture, filter.getEffectBeanList().get(1).getEffectImageNum());
        filter.release();
    }

    /**
     * For each alignment the bitmap must keep the 200 by 60 box size, have more than 50 visible
     * pixels, and put most of them in the half named by the alignment.
     */
    @Test
    public void textIsDrawnInsideItsBox() {
        for (String align : new String[]{"left", "right"}) {
            Bitmap bitmap = new TextBitmapDrawable(context, "Hello there, a long line", 100, "", "#FF0000",
                    false, 100, align, 200, 60).getBitmap();
            assertEquals(200, bitmap.getWidth());
            assertEquals(60, bitmap.getHeight());
            int left = 0, right = 0;
            for (int x = 0; x < 200; x++) {
                for (int y = 0; y < 60; y++) {
                    if (Color.alpha(bitmap.getPixel(x, y)) > 0) {
                        if (x < 100) left++; else right++;
                    }
                }
            }
            assertTrue(left + right > 50);
            assertTrue(align.equals("left") ? left > right : right > left);
        }
        // Passing 50 where the calls above pass 100 must cap the alpha on row 30 at 127, half of
        // 255 rounded down.
        Bitmap half = new TextBitmapDrawable(context, "Hello", 40, "", "#FF0000", false, 50, "left", 200, 60).getBitmap();
        int alpha = 0;
        for (int x = 0; x < 200; x++) {
            alpha = Math.max(alpha, Color.alpha(half.getPixel(x, 30)));
        }
        assertEquals(127, alpha);
    }
}
