package com.daasuu.epf.filter;

import android.content.Context;

/**
 * The logo layer of a rendered video. The app ships no logo picture, so the frame passes through
 * unchanged.
 */
public class GlLogoFilter extends GlFilter {

    /**
     * The context argument is ignored; only the no-argument parent constructor runs.
     */
    public GlLogoFilter(Context context) {
        super();
    }
}
