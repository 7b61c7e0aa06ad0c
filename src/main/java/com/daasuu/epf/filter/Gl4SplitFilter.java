/*
 * Wraps GlFilter with the shared vertex shader and fragment_split4 shader resources, reports
 * SPX_4SPLIT, and the bean constructor copies the bean's start and end into the inherited times.
 */
package com.daasuu.epf.filter;

import android.content.Context;

import app.textimage.ResourceIds;

import com.daasuu.epf.bean.FilterTypeBean;

public class Gl4SplitFilter extends GlFilter {

    public Gl4SplitFilter(Context context) {
        super(context, ResourceIds.def_vertext, ResourceIds.fragment_split4);
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.SPX_4SPLIT;
    }

    public Gl4SplitFilter(Context context, FilterTypeBean bean) {
        this(context);
        startTime = bean.getStart();
        endTime = bean.getEnd();
    }
}
