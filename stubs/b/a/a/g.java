package b.a.a;

import com.airbnb.lottie.LottieImageAsset;

/**
 * Stand-in for Lottie's image asset (com.airbnb.lottie.LottieImageAsset): hands on to it.
 */
public class g {
    private final LottieImageAsset asset;

    g(LottieImageAsset asset) {
        this.asset = asset;
    }

    /** The asset's file name. */
    public String b() {
        return asset.getFileName();
    }
}
