/*
 * Runs VideoEncoder under Robolectric against tracks registered with the shadow MediaExtractor, so
 * no real media file is read. encode() wires a listener that records progress values, sets
 * complete or error, and releases a one-count latch that the calling test thread waits on.
 * TimedExtractor replaces the extractor's sample clock so that each sample sits 40 ms after the
 * one before it. The first test checks, from a two-track source, which frame times reach the
 * filter, how progress moves, and which bytes reach the output. The second checks that a source
 * with no video track ends in onError and not onComplete.
 */
package com.video.codec.encoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.daasuu.epf.filter.GlFilter;
import com.filter.timeline.FilterSegment;
import com.filter.timeline.FilterTimeline;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoEncoderTest.TimedExtractor.class)
public class VideoEncoderTest {
    /** The host's extractor gives every sample time 0; this one gives 40 ms steps. */
    @Implements(MediaExtractor.class)
    public static class TimedExtractor extends ShadowMediaExtractor {
        /**
         * Starts at 0, so the first sample reports time 0 before any advance() call.
         */
        private long timeUs;

        @Implementation
        protected boolean advance() {
            // Raised before delegating, so after n advances getSampleTime() gives n * 40000 µs. It
            // rises even on the final advance, when super.advance() returns false.
            timeUs += 40000;
            return super.advance();
        }

        @Implementation
        protected long getSampleTime() {
            return timeUs;
        }
    }

    /**
     * The Robolectric application's cache dir; the file paths built from it are only keys under
     * which ShadowMediaExtractor finds the registered tracks.
     */
    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();
    private final List<Double> progress = new ArrayList<>();
    /**
     * A count of one: whichever of onComplete or onError comes first releases encode(), and the
     * listener fields are read only after that.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    private boolean complete;
    private Exception error;

    private void encode(String srcPath, File output, FilterTimeline timeline) throws InterruptedException {
        VideoEncoder encoder = new VideoEncoder(srcPath, output.getPath());
        // 25 fps is one frame every 40 ms, which matches TimedExtractor's step.
        encoder.setFrameRate(25);
        encoder.setSize(16, 16);
        encoder.setFilter(timeline);
        encoder.setListener(new VideoEncoder.EncoderListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(double value) {
                progress.add(value);
            }

            @Override
            public void onComplete() {
                complete = true;
                done.countDown();
            }

            @Override
            public void onError(Exception exception) {
                error = exception;
                done.countDown();
            }
        });
        encoder.start();
        // await returns false after 20 s, which fails the test instead of letting it hang when
        // neither callback fires.
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    @Test
    public void drawsEveryFrameThroughItsFilterAndMuxesBothTracks() throws Exception {
        String src = new File(dir, "background.mp4").getPath();
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 32, 16);
        // 120000 µs is exactly three 40 ms samples.
        video.setLong(MediaFormat.KEY_DURATION, 120000);
        // The host extractor cuts samples to the reading buffer: the decoder's 512 bytes.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(src), video, new byte[3 * 512]);
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1);
        audio.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 100);
        byte[] audioBytes = new byte[250];
        Arrays.fill(audioBytes, (byte) 7);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(src), audio, audioBytes);

        final List<Long> drawn = new ArrayList<>();
        FilterTimeline timeline = new FilterTimeline(RuntimeEnvironment.getApplication());
        timeline.addSegment(new FilterSegment(0, 1000, new GlFilter() {
            @Override
            public void draw(int texName) {
                drawn.add(GlFilter.frameTimeNs);
            }
        }));
        File output = new File(dir, "out.mp4");
        encode(src, output, timeline);

        assertTrue(complete);
        // These are the sample times 0, 40000 and 80000 µs scaled to nanoseconds, one per 512-byte
        // video sample.
        assertEquals(Arrays.asList(0L, 40000000L, 80000000L), drawn);
        assertEquals(1.0, progress.get(progress.size() - 1), 0);
        // Each progress value must be strictly greater than the one before, not just
        // non-decreasing.
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i) > progress.get(i - 1));
        }
        // Three 16x16 YUV 4:2:0 frames and the audio samples; GL reads black, Y 16.
        byte[] written = Files.readAllBytes(output.toPath());
        // 384 bytes per frame = 256 Y + 64 U + 64 V for 16x16 at 4:2:0.
        assertEquals(3 * 384 + 250, written.length);
        int audioCount = 0;
        int blackLuma = 0;
        for (byte b : written) {
            audioCount += b == 7 ? 1 : 0;
            blackLuma += b == 16 ? 1 : 0;
        }
        assertEquals(250, audioCount);
        // Only the 256 luma bytes of each frame should equal 16. Black chroma sits at 128, and the
        // audio fill byte is 7, so neither is counted here.
        assertEquals(3 * 256, blackLuma);
    }

    @Test
    public void sourceWithoutVideoTrackFails() throws Exception {
        String src = new File(dir, "audio-only.mp4").getPath();
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1);
        audio.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 100);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(src), audio, new byte[10]);

        // An empty timeline is enough, since the failure must come from the missing video track
        // and reach the test through onError, not through a thrown exception.
        encode(src, new File(dir, "none.mp4"), new FilterTimeline(RuntimeEnvironment.getApplication()));

        assertNotNull(error);
        assertFalse(complete);
    }
}
