/*
 * compose opens the source twice, once per track, so the video and audio read positions move
 * independently. It builds a SampleMuxer that expects audio only when an audio track exists, then
 * polls both TrackSources in one loop until both end or cancel is called. Each round lets the
 * sources drain and feed, reports progress from the video's last written time, and sleeps 10 ms
 * when neither made progress. The finally block releases the sources, muxer and extractors on
 * every exit, exceptions included.
 */
package app.media.track;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.filter.timeline.FilterTimeline;

import java.io.IOException;

/**
 * Writes a new MP4 from a source video: its video track re-encoded through the filter timeline,
 * its audio track, when there is one, passed through. Each track reads its own extractor.
 */
public class TrackComposer {
    public interface ProgressListener {
        /**
         * The share of the video written, from 0 to 1.
         */
        void onProgress(double progress);
    }

    /**
     * volatile, so a cancel from another thread is seen by the loop in compose.
     */
    private volatile boolean canceled;

    public void cancel() {
        this.canceled = true;
    }

    /**
     * Returns false when canceled before the end.
     */
    public boolean compose(String srcPath, String dstPath, int width, int height, int frameRate,
                        FilterTimeline timeline, ProgressListener listener) throws IOException, InterruptedException {
        MediaExtractor videoExtractor = new MediaExtractor();
        MediaExtractor audioExtractor = new MediaExtractor();
        TrackSource video = null;
        TrackSource audio = null;
        SampleMuxer muxer = null;
        try {
            videoExtractor.setDataSource(srcPath);
            audioExtractor.setDataSource(srcPath);
            int videoIndex = findTrack(videoExtractor, "video/");
            // Only a missing video track is an error; without audio, audioIndex stays -1 and the
            // output has video only.
            if (videoIndex < 0) {
                throw new IOException("no video track in " + srcPath);
            }
            int audioIndex = findTrack(audioExtractor, "audio/");
            MediaFormat videoFormat = videoExtractor.getTrackFormat(videoIndex);
            // A source without a duration gets no progress reports until the final 1.0.
            long durationUs = videoFormat.containsKey(MediaFormat.KEY_DURATION)
                    ? videoFormat.getLong(MediaFormat.KEY_DURATION) : 0;
            muxer = new SampleMuxer(new MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4),
                    audioIndex >= 0);
            video = new VideoTrackTranscoder(videoExtractor, videoIndex, muxer, width, height, frameRate, timeline);
            if (audioIndex >= 0) {
                // The video track is selected inside VideoTrackTranscoder; the audio track is
                // selected here.
                audioExtractor.selectTrack(audioIndex);
                audio = new AudioTrackReader(audioExtractor, audioIndex, muxer);
            }
            double progress = 0;
            // Runs until canceled, or until video has ended and audio is absent or ended.
            while (!this.canceled && !(video.isEnded() && (audio == null || audio.isEnded()))) {
                boolean busy = video.readSample();
                if (audio != null && audio.readSample()) {
                    busy = true;
                }
                // Reports only when the time passes the last reported share; with a duration of
                // 10,000,000 us and video at 2,500,000 us, progress becomes 0.25 and stays quiet
                // until the time passes that point.
                if (durationUs > 0 && video.getPresentationTime() > progress * durationUs) {
                    progress = Math.min(1.0, video.getPresentationTime() / (double) durationUs);
                    listener.onProgress(progress);
                }
                if (!busy) {
                    // Keeps the loop from spinning while the codecs have nothing ready.
                    Thread.sleep(10);
                }
            }
            // A canceled run returns false after finally has released everything.
            if (this.canceled) {
                return false;
            }
            listener.onProgress(1.0);
            return true;
        } finally {
            if (video != null) {
                video.release();
            }
            if (audio != null) {
                audio.release();
            }
            if (muxer != null) {
                muxer.release();
            }
            videoExtractor.release();
            audioExtractor.release();
        }
    }

    /**
     * Returns the first track whose MIME starts with the prefix, or -1; tracks without a MIME are
     * skipped.
     */
    private static int findTrack(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                return i;
            }
        }
        return -1;
    }
}
