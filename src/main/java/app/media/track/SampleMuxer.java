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
    private int videoTrack;
    private int audioTrack;
    private boolean started;
    private final List<SampleType> pendingTypes = new ArrayList<>();
    private final List<ByteBuffer> pendingData = new ArrayList<>();
    private final List<MediaCodec.BufferInfo> pendingInfos = new ArrayList<>();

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
        if (this.started || this.videoFormat == null || (this.hasAudio && this.audioFormat == null)) {
            return;
        }
        this.videoTrack = this.muxer.addTrack(this.videoFormat);
        if (this.hasAudio) {
            this.audioTrack = this.muxer.addTrack(this.audioFormat);
        }
        this.muxer.start();
        this.started = true;
        for (int i = 0; i < this.pendingTypes.size(); i++) {
            writeSampleData(this.pendingTypes.get(i), this.pendingData.get(i), this.pendingInfos.get(i));
        }
        this.pendingTypes.clear();
        this.pendingData.clear();
        this.pendingInfos.clear();
    }

    /**
     * An end-of-stream marker carries no data and is not written.
     */
    void writeSampleData(SampleType type, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
        if (bufferInfo.size == 0) {
            return;
        }
        buffer.limit(bufferInfo.offset + bufferInfo.size).position(bufferInfo.offset);
        if (this.started) {
            this.muxer.writeSampleData(type == SampleType.VIDEO ? this.videoTrack : this.audioTrack, buffer, bufferInfo);
            return;
        }
        ByteBuffer copy = ByteBuffer.allocateDirect(bufferInfo.size).put(buffer);
        copy.flip();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, bufferInfo.size, bufferInfo.presentationTimeUs, bufferInfo.flags);
        this.pendingTypes.add(type);
        this.pendingData.add(copy);
        this.pendingInfos.add(info);
    }

    void release() {
        if (this.started) {
            this.muxer.stop();
        }
        this.muxer.release();
    }
}
