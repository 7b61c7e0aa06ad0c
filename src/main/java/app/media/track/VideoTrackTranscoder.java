/*
 * Each readSample call drains every ready encoder output into the muxer, then moves decoded frames
 * through the renderer into encoder inputs, then feeds at most one extractor sample to the
 * decoder. It returns whether any step made progress. Both codecs are used synchronously with zero
 * timeouts, so no call blocks. End of stream passes from the extractor to the decoder input, out
 * of the decoder into the encoder input, and out of the encoder, which sets isEnded. The renderer
 * binds its EGL context to the constructing thread, so every call must come from that thread.
 */
package app.media.track;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.filter.timeline.FilterTimeline;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes the video track to YUV buffers, draws each frame through a FrameRenderer and encodes the
 * result as AVC at the output size and frame rate, handing the encoded samples to the muxer.
 */
class VideoTrackTranscoder implements TrackSource {
    private static final String OUTPUT_MIME = "video/avc";
    private static final int FLEXIBLE_YUV = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible;

    private final MediaExtractor extractor;
    private final SampleMuxer sink;
    private final MediaCodec decoder;
    private final MediaCodec encoder;
    private final CodecBuffers decoderBuffers;
    private final CodecBuffers encoderBuffers;
    private final FrameRenderer renderer;
    /**
     * Kept between calls: it describes the frame held in decodedIndex.
     */
    private final MediaCodec.BufferInfo decodedInfo = new MediaCodec.BufferInfo();
    private final MediaCodec.BufferInfo encodedInfo = new MediaCodec.BufferInfo();
    private final int width;
    private final int height;
    /**
     * -1 means no decoded buffer is held.
     */
    private int decodedIndex = -1;
    /**
     * Each end flag marks end of stream one stage further along: extractor, decoder output,
     * encoder output.
     */
    private boolean extractorEnded;
    private boolean decoderEnded;
    private boolean endOfStream;
    /**
     * Microseconds of the last non-empty encoded sample; used for progress.
     */
    private long lastPresentationTime;

    VideoTrackTranscoder(MediaExtractor extractor, int trackIndex, SampleMuxer sink, int width, int height,
                         int frameRate, FilterTimeline timeline) throws IOException {
        this.extractor = extractor;
        this.sink = sink;
        this.width = width;
        this.height = height;
        // Selected before any read, so readSampleData returns only this track's samples.
        extractor.selectTrack(trackIndex);
        MediaFormat format = extractor.getTrackFormat(trackIndex);
        // Defaults to 0 when the container records no rotation.
        int rotation = format.containsKey(MediaFormat.KEY_ROTATION) ? format.getInteger(MediaFormat.KEY_ROTATION) : 0;
        this.renderer = new FrameRenderer(width, height, format.getInteger(MediaFormat.KEY_WIDTH),
                format.getInteger(MediaFormat.KEY_HEIGHT), rotation, timeline);

        MediaFormat outputFormat = MediaFormat.createVideoFormat(OUTPUT_MIME, width, height);
        outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, FLEXIBLE_YUV);
        // A fifth of the pixels per second: 1280x720 at 30 fps gives 5,529,600 bit/s.
        outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, width * height * frameRate / 5);
        outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // One key frame per second.
        outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        this.encoder = MediaCodec.createEncoderByType(OUTPUT_MIME);
        this.encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        this.encoder.start();
        this.encoderBuffers = new CodecBuffers(this.encoder);

        // Asks for flexible YUV so getOutputImage can give an Image for upload.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, FLEXIBLE_YUV);
        this.decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        this.decoder.configure(format, null, null, 0);
        this.decoder.start();
        this.decoderBuffers = new CodecBuffers(this.decoder);
    }

    @Override
    public boolean isEnded() {
        return this.endOfStream;
    }

    @Override
    public long getPresentationTime() {
        return this.lastPresentationTime;
    }

    @Override
    public boolean readSample() {
        boolean busy = false;
        while (drainEncoder()) {
            busy = true;
        }
        while (drainDecoder()) {
            busy = true;
        }
        // Feeds after draining, one sample per call.
        return feedDecoder() || busy;
    }

    private boolean feedDecoder() {
        if (this.extractorEnded) {
            return false;
        }
        // Zero timeout returns at once when no input buffer is free.
        int index = this.decoder.dequeueInputBuffer(0);
        if (index < 0) {
            return false;
        }
        int size = this.extractor.readSampleData(this.decoderBuffers.getInputBuffer(index), 0);
        // A negative size means no samples are left, so an empty buffer flagged end of stream is
        // queued in their place.
        if (size < 0) {
            this.decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            this.extractorEnded = true;
        } else {
            // The sample time travels with the decoded frame to the renderer and then the encoder.
            this.decoder.queueInputBuffer(index, 0, size, this.extractor.getSampleTime(), 0);
            this.extractor.advance();
        }
        return true;
    }

    /**
     * Moves one decoded frame through the renderer into an encoder input buffer. A decoded frame
     * waits in decodedIndex until the encoder has an input buffer free.
     */
    private boolean drainDecoder() {
        if (this.decoderEnded) {
            return false;
        }
        if (this.decodedIndex < 0) {
            int index = this.decoder.dequeueOutputBuffer(this.decodedInfo, 0);
            if (index < 0) {
                // A format or buffers change is progress; only "try again" is not.
                return index != MediaCodec.INFO_TRY_AGAIN_LATER;
            }
            // Held until an encoder input is free; later calls skip the dequeue and retry with
            // this buffer.
            this.decodedIndex = index;
        }
        int input = this.encoder.dequeueInputBuffer(0);
        if (input < 0) {
            // Returning false ends the drain loop with the frame still held.
            return false;
        }
        int size = 0;
        // An empty decoded buffer, such as the end-of-stream one, goes through with size 0, so
        // only its flag reaches the encoder.
        if (this.decodedInfo.size > 0) {
            Image image = this.decoder.getOutputImage(this.decodedIndex);
            // Without an Image, the previous upload is drawn again.
            if (image != null) {
                this.renderer.upload(image);
                image.close();
            }
            this.renderer.draw(this.decodedInfo.presentationTimeUs);
            size = writeFrame(input);
        }
        // The end flag rides on the same encoder input that carries the decoder's last buffer.
        this.decoderEnded = (this.decodedInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
        // The decoded timestamp is kept, so output frames keep the source times whatever frameRate
        // the encoder was given.
        this.encoder.queueInputBuffer(input, 0, size, this.decodedInfo.presentationTimeUs,
                this.decoderEnded ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
        // The frame was already copied out through the Image, so it is released without rendering
        // to a surface.
        this.decoder.releaseOutputBuffer(this.decodedIndex, false);
        this.decodedIndex = -1;
        return true;
    }

    /**
     * Writes the drawn frame into the encoder's input image, or, where the codec gives none, into
     * its buffer laid out as planar YUV 4:2:0.
     */
    private int writeFrame(int index) {
        // The Image planes supply the strides the encoder expects.
        Image image = this.encoder.getInputImage(index);
        if (image != null) {
            Image.Plane[] planes = image.getPlanes();
            this.renderer.read(planes[0].getBuffer(), planes[0].getRowStride(), planes[1].getBuffer(),
                    planes[2].getBuffer(), planes[1].getRowStride(), planes[1].getPixelStride());
        } else {
            ByteBuffer buffer = this.encoderBuffers.getInputBuffer(index);
            // Planar fallback: a width by height Y plane, U after it, V a quarter further;
            // 1280x720 puts U at 921,600 and V at 1,152,000.
            int lumaSize = this.width * this.height;
            this.renderer.read(plane(buffer, 0), this.width, plane(buffer, lumaSize),
                    plane(buffer, lumaSize * 5 / 4), this.width / 2, 1);
        }
        // Returns the 4:2:0 frame size either way: 1280x720 gives 1,382,400 bytes.
        return this.width * this.height * 3 / 2;
    }

    /**
     * duplicate then slice gives a view whose index 0 is at offset, so read's absolute puts land
     * in the right plane without moving the codec buffer's position.
     */
    private static ByteBuffer plane(ByteBuffer buffer, int offset) {
        ByteBuffer plane = buffer.duplicate();
        plane.position(offset);
        return plane.slice();
    }

    private boolean drainEncoder() {
        if (this.endOfStream) {
            return false;
        }
        int index = this.encoder.dequeueOutputBuffer(this.encodedInfo, 0);
        // The muxer starts once this format and any audio format have arrived.
        if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            this.sink.setOutputFormat(SampleMuxer.SampleType.VIDEO, this.encoder.getOutputFormat());
        }
        // Other negative codes, including the format change, count as progress.
        if (index < 0) {
            return index != MediaCodec.INFO_TRY_AGAIN_LATER;
        }
        // Set before writing; an empty end-of-stream buffer is passed on and dropped by the muxer
        // because of its size.
        this.endOfStream = (this.encodedInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
        // Codec config data already reached the muxer in the output format.
        if ((this.encodedInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
            this.sink.writeSampleData(SampleMuxer.SampleType.VIDEO, this.encoderBuffers.getOutputBuffer(index),
                    this.encodedInfo);
            // Empty buffers leave the progress time unchanged.
            if (this.encodedInfo.size > 0) {
                this.lastPresentationTime = this.encodedInfo.presentationTimeUs;
            }
        }
        this.encoder.releaseOutputBuffer(index, false);
        return true;
    }

    @Override
    public void release() {
        // The codecs stop before the renderer tears down its EGL context.
        this.decoder.stop();
        this.decoder.release();
        this.encoder.stop();
        this.encoder.release();
        this.renderer.release();
    }

    @Override
    public void reset() {
    }
}
