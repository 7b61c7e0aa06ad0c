package com.daasuu.epf.filter;

import android.content.Context;

/**
 * The logo layer of a rendered video. The app ships no logo picture, so the frame passes through
 * unchanged.
 */
public class GlLogoFliter extends GlFilter {

    public GlLogoFliter(Context context) {
        super();
    }
}
