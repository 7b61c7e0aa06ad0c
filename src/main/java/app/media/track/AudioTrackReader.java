/*
 * Copies compressed audio samples from one extractor track into a SampleMuxer without decoding,
 * one sample per readSample call. The constructor reads the track format, registers it with the
 * muxer as the AUDIO output format, and sizes a direct buffer from the format's max input size.
 * Each readSample call does one of three things: writes one sample, writes an end-of-stream marker
 * and latches endOfStream, or returns false when the next sample belongs to another track. Call
 * seekTo before reading to copy only a time range.
 */
package app.media.track;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class AudioTrackReader implements TrackSource {
    private final MediaCodec.BufferInfo bufferInfo;
    private ByteBuffer buffer;
    private final SampleMuxer.SampleType trackType = SampleMuxer.SampleType.AUDIO;
    private final MediaExtractor extractor;
    private final SampleMuxer sink;
    private final int trackIndex;
    private MediaFormat format;
    /**
     * Once set, this stays true, and every later readSample call returns false without touching
     * the extractor.
     */
    private boolean endOfStream;
    private long seekStartUs;
    /**
     * Kept in milliseconds and multiplied by 1000 wherever it is compared with sample times in
     * microseconds.
     */
    private long seekEndMs;
    /**
     * Presentation time in microseconds of the last written sample, or 0 before any sample is
     * written.
     */
    private long lastPresentationTime;
    private int maxInputSize;

    AudioTrackReader(MediaExtractor mediaExtractor, int trackIndex, SampleMuxer sink) {
        this.bufferInfo = new MediaCodec.BufferInfo();
        this.extractor = mediaExtractor;
        this.trackIndex = trackIndex;
        this.sink = sink;
        this.format = this.extractor.getTrackFormat(this.trackIndex);
        sink.setOutputFormat(this.trackType, this.format);
        // The buffer is sized to the largest sample the format declares, so readSampleData can
        // fill it with any single sample.
        this.maxInputSize = this.format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
        this.buffer = ByteBuffer.allocateDirect(this.maxInputSize).order(ByteOrder.nativeOrder());
    }

    /**
     * Example: a start of 2_000_000 µs and an end of 5000 ms give 5_000_000 > 2_000_000, so the
     * range is valid. With both at their default 0, 0 > 0 is false, so the range is ignored and
     * the whole track is copied.
     */
    private boolean hasValidSeekRange() {
        return this.seekEndMs * 1000 > this.seekStartUs && this.seekStartUs >= 0;
    }

    /**
     * seekStartUs is in microseconds and seekEndMs in milliseconds. Reading may start before
     * seekStartUs, at the previous sync sample.
     */
    public void seekTo(long seekStartUs, long seekEndMs) {
        this.seekStartUs = seekStartUs;
        this.seekEndMs = seekEndMs;
        this.extractor.seekTo(seekStartUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
    }

    @Override
    public boolean isEnded() {
        return this.endOfStream;
    }

    @Override
    public long getPresentationTime() {
        return this.lastPresentationTime;
    }

    @SuppressLint("Assert")
    @Override
    public boolean readSample() {
        if (!this.endOfStream) {
            int sampleTrackIndex = this.extractor.getSampleTrackIndex();
            boolean keyFrame = true;
            // A negative index means the extractor has no samples left.
            if (sampleTrackIndex < 0) {
                this.buffer.clear();
                this.bufferInfo.set(0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                this.sink.writeSampleData(this.trackType, this.buffer, this.bufferInfo);
                this.endOfStream = true;
            } else if (sampleTrackIndex == this.trackIndex) {
                this.buffer.clear();
                // readSampleData returns a negative size when no sample can be read.
                int sampleSize = this.extractor.readSampleData(this.buffer, 0);
                if ((this.extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) == 0) {
                    keyFrame = false;
                }
                long sampleTime = this.extractor.getSampleTime();
                // Past the end of the track (a negative size) or of the seek range: write an
                // end-of-stream marker instead.
                if (sampleSize >= 0 && (sampleTime <= this.seekEndMs * 1000 || !hasValidSeekRange())) {
                    this.bufferInfo.set(0, sampleSize, sampleTime, keyFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                    this.sink.writeSampleData(this.trackType, this.buffer, this.bufferInfo);
                    this.lastPresentationTime = this.bufferInfo.presentationTimeUs;
                    // The extractor advances only after a sample has been written, so a sample is
                    // never skipped or sent twice.
                    this.extractor.advance();
                } else {
                    this.buffer.clear();
                    // Unselecting the track stops the extractor from returning its samples after
                    // the range has ended.
                    this.extractor.unselectTrack(this.trackIndex);
                    this.bufferInfo.set(0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    this.sink.writeSampleData(this.trackType, this.buffer, this.bufferInfo);
                    this.endOfStream = true;
                }
            } else {
                // The sample belongs to another track and is left unread at the extractor's
                // current position, so the caller has to let that track's reader consume it.
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void release() {
    }

    @Override
    public void reset() {
    }
}
