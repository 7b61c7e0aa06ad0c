package com.daasuu.epf.filter;

import android.content.Context;

import app.drawable.ImageAnimator;

import com.daasuu.epf.bean.EffectBean;
import com.daasuu.epf.bean.FilterTypeBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The filter types a template's visual.json names.
 */
public enum FilterType {
    DEFAULT, BASE, SPX_4SPLIT, LOTTIE, LOTTIE2;

    /**
     * The filter for a visual.json entry. A BASE entry carries its effects as a JSON list in its
     * optional value.
     */
    public static GlFilter getGlFilter(FilterTypeBean bean, Context context) {
        switch (bean.getSourceId()) {
            case BASE:
                ArrayList<EffectBean> effects = new Gson().fromJson(bean.getOptionalValue(),
                        new TypeToken<ArrayList<EffectBean>>() {
                        }.getType());
                return new GlBaseFliter(context, effects == null ? new ArrayList<>() : effects);
            case SPX_4SPLIT:
                return new Gl4SplitFilter(context, bean);
            case LOTTIE:
                return new LottieFliter(context, ImageAnimator.getInstance());
            case LOTTIE2:
                return new Lottie2Fliter(context, ImageAnimator.getInstance());
            default:
                return new GlXYfilter2(context);
        }
    }
}
