package b.a.a;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;

/**
 * Stand-in for Lottie's composition (com.airbnb.lottie.LottieComposition) and its factory:
 * hands the parsing to the served Lottie.
 */
public class d_2 {
    final LottieComposition composition;

    d_2(LottieComposition composition) {
        this.composition = composition;
    }

    public static class a_2 {
        /** The composition of the JSON text, or null when it does not parse. */
        public static d_2 a(String json) {
            LottieComposition composition = LottieCompositionFactory.fromJsonStringSync(json, null).getValue();
            return composition == null ? null : new d_2(composition);
        }
    }
}
