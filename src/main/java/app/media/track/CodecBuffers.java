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
        // Before API 21, buffer arrays are fetched once here. From 21 on, buffers are fetched per
        // index on each call.
        if (Build.VERSION.SDK_INT < 21) {
            ByteBuffer[] codecInputBuffers = mediaCodec.getInputBuffers();
            this.outputBuffers = mediaCodec.getOutputBuffers();
            this.inputBuffers = codecInputBuffers;
            return;
        }
        this.outputBuffers = null;
        this.inputBuffers = null;
    }

    ByteBuffer getInputBuffer(int i) {
        if (Build.VERSION.SDK_INT >= 21) {
            return this.codec.getInputBuffer(i);
        }
        return this.inputBuffers[i];
    }

    ByteBuffer getOutputBuffer(int i) {
        if (Build.VERSION.SDK_INT >= 21) {
            return this.codec.getOutputBuffer(i);
        }
        return this.outputBuffers[i];
    }
}
