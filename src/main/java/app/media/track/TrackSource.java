/*
 * Contract for a per-track sample source: callers pump readSample until isEnded returns true.
 */
package app.media.track;

interface TrackSource {
    boolean isEnded();

    long getPresentationTime();

    boolean readSample();

    void release();

    void reset();
}
