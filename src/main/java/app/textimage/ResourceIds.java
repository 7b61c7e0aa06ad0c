/*
 * Copies nine raw resource ids from the app's generated R class into constants of this package.
 */
package app.textimage;

import com.beautiful.m559.t0vestudio.R;

public final class ResourceIds {
    /**
     * The raw shader resources' ids.
     */
    public static final int def_vertext = R.raw.def_vertext;
    /**
     * Each constant equals the build-assigned id of the raw resource with the same name, so
     * renaming a resource file needs a matching change here.
     */
    public static final int fragment_canying = R.raw.fragment_canying;
    public static final int fragment_flash = R.raw.fragment_flash;
    public static final int fragment_itch = R.raw.fragment_itch;
    public static final int fragment_scale = R.raw.fragment_scale;
    public static final int fragment_shake = R.raw.fragment_shake;
    public static final int fragment_sharder = R.raw.fragment_sharder;
    public static final int fragment_soulout = R.raw.fragment_soulout;
    public static final int fragment_split4 = R.raw.fragment_split4;
}
