package com.filter.timeline;

import com.daasuu.epf.filter.GlFilter;

/**
 * A filter applied from start to end, in ms, both included.
 */
public class FilterSegment {
    /**
     * Both bounds are inclusive, so a segment whose start is greater than its end never matches.
     */
    final long start;
    final long end;
    final GlFilter filter;

    public FilterSegment(long start, long end, GlFilter filter) {
        this.start = start;
        this.end = end;
        this.filter = filter;
    }
}
