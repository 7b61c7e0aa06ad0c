/*
 * Works out the navigation bar's height from the platform's own resources, looked up by name at
 * run time.
 */
package app.support;

import android.content.Context;
import android.content.res.Resources;

public class ScreenUtils {

    /**
     * The navigation bar's height in pixels, 0 when the device has none.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int showId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        // getIdentifier returns 0 for an unknown name, so a missing flag counts as no bar.
        if (showId == 0 || !resources.getBoolean(showId)) {
            return 0;
        }
        int heightId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return heightId > 0 ? resources.getDimensionPixelSize(heightId) : 0;
    }
}
