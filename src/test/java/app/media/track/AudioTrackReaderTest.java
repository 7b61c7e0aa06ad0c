/*
 * Checks that AudioTrackReader stops at the end of a seek range given in milliseconds. It uses a
 * shadowed extractor that holds one audio track and a muxer stub that records each write.
 */
package app.media.track;

import static org.junit.Assert.assertEquals;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.video.codec.encoder.VideoEncoderTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoEncoderTest.TimedExtractor.class)
public class AudioTrackReaderTest {

    @Test
    public void seekRangeEndsTheTrackAtItsEndInMilliseconds() throws Exception {
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1);
        audio.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 100);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("audio.m4a"), audio, new byte[250]);
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource("audio.m4a");
        extractor.selectTrack(0);
        final List<Long> written = new ArrayList<>();
        AudioTrackReader reader = new AudioTrackReader(extractor, 0, new SampleMuxer(null, true) {
            @Override
            void writeSampleData(SampleType type, ByteBuffer buffer, MediaCodec.BufferInfo info) {
                // Empty writes are recorded as -1, so the end-of-track write stands apart from
                // real sample times.
                written.add(info.size > 0 ? info.presentationTimeUs : -1);
            }
        });
        // samples at 0, 40 and 80 ms; the range ends at 50 ms
        reader.seekTo(40000, 50);
        while (!reader.isEnded()) {
            reader.readSample();
        }
        // The range end is 50 ms, or 50000 µs, so the sample at 80000 µs is not written. The
        // samples at 0 and 40000 µs are written, followed by the empty end write.
        assertEquals(Arrays.asList(0L, 40000L, -1L), written);
    }
}
