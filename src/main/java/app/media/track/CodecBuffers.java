/*
 * Gives index-based access to a MediaCodec's input and output buffers on all API levels. Before
 * Lollipop, the buffer arrays are fetched from the codec once, in the constructor. From Lollipop
 * on, each call asks the codec for the buffer at that index.
 */
package app.media.track;

import android.media.MediaCodec;
import android.os.Build;

import java.nio.ByteBuffer;

class CodecBuffers {
    private final ByteBuffer[] inputBuffers;
    private final MediaCodec codec;
    private final ByteBuffer[] outputBuffers;

    CodecBuffers(MediaCodec mediaCodec) {
        this.codec = mediaCodec;
        // Before Lollipop (API 21), buffer arrays are fetched once here. From then on, buffers are
        // fetched per index on each call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            this.inputBuffers = mediaCodec.getInputBuffers();
            this.outputBuffers = mediaCodec.getOutputBuffers();
            return;
        }
        this.outputBuffers = null;
        this.inputBuffers = null;
    }

    /**
     * The index should be one the codec returned when a buffer was dequeued.
     */
    ByteBuffer getInputBuffer(int i) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return this.codec.getInputBuffer(i);
        }
        return this.inputBuffers[i];
    }

    ByteBuffer getOutputBuffer(int i) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return this.codec.getOutputBuffer(i);
        }
        return this.outputBuffers[i];
    }
}
