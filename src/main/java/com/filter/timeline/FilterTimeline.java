package com.filter.timeline;

import android.content.Context;

import com.daasuu.epf.filter.GlFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * The filters of a video over time; the encoder asks it for the filter of each frame.
 */
public class FilterTimeline {
    private final List<FilterSegment> segments = new ArrayList<>();

    /**
     * The context is not kept.
     */
    public FilterTimeline(Context context) {
    }

    public void addSegment(FilterSegment segment) {
        segments.add(segment);
    }

    /** The filter of the first segment that holds the time, or null. */
    public GlFilter getFilter(long timeMs) {
        // Segments are searched in insertion order, so where segments overlap the earlier one
        // wins.
        for (FilterSegment segment : segments) {
            if (timeMs >= segment.start && timeMs <= segment.end) {
                return segment.filter;
            }
        }
        return null;
    }

    /**
     * Each segment's filter is released once per segment, so a filter shared by two segments is
     * released twice. The list itself is not cleared.
     */
    public void release() {
        for (FilterSegment segment : segments) {
            segment.filter.release();
        }
    }
}
