package com.video.codec.encoder;

import app.media.track.TrackComposer;

import com.filter.timeline.FilterTimeline;

/**
 * Renders a source video into a new MP4 at a set size and frame rate, each frame drawn through the
 * filter of its time, on a thread of its own.
 */
public class VideoEncoder {
    public interface EncoderListener {
        void onStart();

        /**
         * From 0 to 1.
         */
        void onProgress(double progress);

        void onComplete();

        void onError(Exception exception);
    }

    private final String srcPath;
    private final String dstPath;
    private final TrackComposer composer = new TrackComposer();
    /**
     * Stays 0 until setFrameRate is called and is passed to compose unchecked.
     */
    private int frameRate;
    private int width;
    private int height;
    private FilterTimeline filter;
    private EncoderListener listener;

    public VideoEncoder(String srcPath, String dstPath) {
        this.srcPath = srcPath;
        this.dstPath = dstPath;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setFilter(FilterTimeline filter) {
        this.filter = filter;
    }

    public void setListener(EncoderListener listener) {
        this.listener = listener;
    }

    /**
     * Each call starts a new thread. The listener must be set first, or onStart throws on that
     * thread.
     */
    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // All listener callbacks run on the encoder thread.
                listener.onStart();
                boolean finished;
                try {
                    finished = composer.compose(srcPath, dstPath, width, height, frameRate, filter,
                            new TrackComposer.ProgressListener() {
                                @Override
                                public void onProgress(double progress) {
                                    listener.onProgress(progress);
                                }
                            });
                } catch (Exception exception) {
                    // Exceptions thrown from listener.onProgress also land here and are reported
                    // through onError.
                    listener.onError(exception);
                    return;
                }
                // When compose returns false, as after cancel, the thread ends with no callback.
                if (finished) {
                    listener.onComplete();
                }
            }
        }, "VideoEncoder").start();
    }

    /**
     * Stops the render after the step in progress; the listener hears nothing more.
     */
    public void cancel() {
        composer.cancel();
    }
}
