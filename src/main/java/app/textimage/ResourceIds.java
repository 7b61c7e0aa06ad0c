package app.textimage;

public final class ResourceIds {
    /**
     * Raw resource ids used as plain ints; each must match the packaged resource it names.
     */
    public static final int def_vertext = 2131492864;
    public static final int fragment_canying = 2131492865;
    public static final int fragment_flash = 2131492866;
    public static final int fragment_itch = 2131492867;
    public static final int fragment_scale = 2131492868;
    public static final int fragment_shake = 2131492869;
    public static final int fragment_sharder = 2131492870;
    public static final int fragment_soulout = 2131492871;
    public static final int fragment_split4 = 2131492872;
}
