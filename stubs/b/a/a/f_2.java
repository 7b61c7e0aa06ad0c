package b.a.a;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;

/**
 * Stand-in for Lottie's drawable (com.airbnb.lottie.LottieDrawable) under its shortened names:
 * hands the work to the served Lottie.
 */
public class f_2 extends LottieDrawable {
    /** Shows the frame at the given time in ms, held at the last frame past the end. */
    public void a(float timeMs) {
        LottieComposition composition = getComposition();
        setProgress(composition == null ? 0f : timeMs / composition.getDuration());
    }

    public void a() {
        cancelAnimation();
    }

    public void a(d_2 composition) {
        setComposition(composition.composition);
    }

    public void a(final b_2 imageLoader) {
        setImageAssetDelegate(asset -> imageLoader.a(new g(asset)));
    }
}
