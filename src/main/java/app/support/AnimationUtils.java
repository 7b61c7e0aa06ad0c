/*
 * Builds an ObjectAnimator for one float property of a view with a given duration and start delay,
 * and leaves it unstarted for the caller.
 */
package app.support;

import android.animation.ObjectAnimator;
import android.view.View;

public class AnimationUtils {

    public static ObjectAnimator createFloatAnimator(View view, String property, float from, float to, long duration, long startDelay) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, property, from, to);
        animator.setDuration(duration);
        animator.setStartDelay(startDelay);
        return animator;
    }
}
