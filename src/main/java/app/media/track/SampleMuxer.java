/*
 * setOutputFormat adds the tracks and starts the muxer once the video format and, when hasAudio,
 * the audio format are known. From then on, writeSampleData writes each sample straight to the
 * track chosen by its type. Until then, each sample is copied into its own direct buffer, so the
 * codec can reuse its buffer, and the copies are replayed in arrival order at start.
 */
package app.media.track;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Hands the samples of the video and audio tracks to a MediaMuxer. MediaMuxer takes samples only
 * after start, and start only after every track is added, so samples that come before all formats
 * are known are copied and written once it starts.
 */
class SampleMuxer {
    enum SampleType {
        VIDEO,
        AUDIO
    }

    private final MediaMuxer muxer;
    private final boolean hasAudio;
    private MediaFormat videoFormat;
    private MediaFormat audioFormat;
    /**
     * Set by addTrack and meaningful only once started is true.
     */
    private int videoTrack;
    private int audioTrack;
    private boolean started;
    private final List<Sample> pending = new ArrayList<>();

    SampleMuxer(MediaMuxer muxer, boolean hasAudio) {
        this.muxer = muxer;
        this.hasAudio = hasAudio;
    }

    void setOutputFormat(SampleType type, MediaFormat format) {
        if (type == SampleType.VIDEO) {
            this.videoFormat = format;
        } else {
            this.audioFormat = format;
        }
        // Waits until every needed format is in; a format arriving after start is stored but adds
        // no track.
        if (this.started || this.videoFormat == null || (this.hasAudio && this.audioFormat == null)) {
            return;
        }
        this.videoTrack = this.muxer.addTrack(this.videoFormat);
        if (this.hasAudio) {
            this.audioTrack = this.muxer.addTrack(this.audioFormat);
        }
        this.muxer.start();
        this.started = true;
        // Replays through writeSampleData, which now takes the started path.
        for (Sample sample : this.pending) {
            writeSampleData(sample.type, sample.data, sample.info);
        }
        this.pending.clear();
    }

    /**
     * An end-of-stream marker carries no data and is not written.
     */
    void writeSampleData(SampleType type, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
        if (bufferInfo.size == 0) {
            return;
        }
        // Limit first, then position: offset 100 and size 50 give limit 150 and position 100, so
        // exactly 50 bytes are written or copied.
        buffer.limit(bufferInfo.offset + bufferInfo.size).position(bufferInfo.offset);
        if (this.started) {
            int track = type == SampleType.VIDEO ? this.videoTrack : this.audioTrack;
            this.muxer.writeSampleData(track, buffer, bufferInfo);
            return;
        }
        // Copies stay in memory until start.
        this.pending.add(new Sample(type, buffer, bufferInfo));
    }

    private static class Sample {
        final SampleType type;
        final ByteBuffer data;
        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

        Sample(SampleType type, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
            this.type = type;
            // put copies from the buffer's position to its limit, which are the sample's bytes;
            // flip makes the copy readable from 0.
            this.data = ByteBuffer.allocateDirect(bufferInfo.size).put(buffer);
            this.data.flip();
            // The copy begins at index 0, so its offset is 0.
            this.info.set(0, bufferInfo.size, bufferInfo.presentationTimeUs, bufferInfo.flags);
        }
    }

    /**
     * stop is called only after a start; release runs either way.
     */
    void release() {
        if (this.started) {
            this.muxer.stop();
        }
        this.muxer.release();
    }
}
