package com.daasuu.epf.filter;

import android.content.Context;

import app.drawable.ImageAnimator;

import com.daasuu.epf.bean.EffectBean;
import com.daasuu.epf.bean.FilterTypeBean;
import com.daasuu.epf.bean.PointBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvevex.model.mini.base.AppConfig;

import java.util.ArrayList;

/**
 * The filter types a template's visual.json names.
 */
public enum FilterType {
    DEFAULT, BASE, SPX_4SPLIT, LOTTIE, LOTTIE2;

    /**
     * The filter for a visual.json entry. A BASE entry carries its effects as a JSON list in its
     * optional value; each effect's files are read from the editing folder, and its box
     * "x1,y1;x2,y2" in the template's pixels gives its point on the frame.
     */
    public static GlFilter getGlFilter(FilterTypeBean bean, Context context) {
        switch (bean.getSourceId()) {
            case BASE:
                // Gson gives null for a null or empty value, so the list falls back to empty.
                ArrayList<EffectBean> effects = new Gson().fromJson(bean.getOptionalValue(),
                        new TypeToken<ArrayList<EffectBean>>() {
                        }.getType());
                if (effects == null) {
                    effects = new ArrayList<>();
                }
                for (EffectBean effect : effects) {
                    // Both separators are split at once. Example: "10,20;110,70" gives 10, 20,
                    // 110, 70.
                    String[] box = effect.getPosition().split("[,;]");
                    float x1 = Float.parseFloat(box[0]);
                    float y1 = Float.parseFloat(box[1]);
                    // The trailing "/" lets source file paths be appended directly.
                    effect.setTempPath(AppConfig.workDir + "/");
                    // The first two values are the template size over the box size; the last two
                    // are the box's top-left as a fraction of the template. Example: template
                    // width 1000 and box x 100..300 give 1000 / 200 = 5 and 100 / 1000 = 0.1. A
                    // box of zero width divides to float infinity and does not throw.
                    effect.setPointBean(new PointBean(AppConfig.templateWidth / (Float.parseFloat(box[2]) - x1),
                            AppConfig.templateHeight / (Float.parseFloat(box[3]) - y1),
                            x1 / AppConfig.templateWidth, y1 / AppConfig.templateHeight));
                }
                return new GlBaseFilter(context, effects);
            case SPX_4SPLIT:
                return new Gl4SplitFilter(context, bean);
            case LOTTIE:
                return new LottieFilter(context, ImageAnimator.getInstance());
            case LOTTIE2:
                return new Lottie2Filter(context, ImageAnimator.getInstance());
            default:
                // DEFAULT and any other source id get this filter.
                return new GlXYfilter2(context);
        }
    }
}
