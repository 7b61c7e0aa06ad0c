/*
 * Maps the four right-angle rotations to their degree values. fromDegrees returns NORMAL for any
 * other value, such as 45 or -90.
 */
package app.scale;

public enum Rotation {
    NORMAL(0),
    ROTATION_90(90),
    ROTATION_180(180),
    ROTATION_270(270);
    private final int degrees;

    private Rotation(int degrees) {
        this.degrees = degrees;
    }

    public int getDegrees() {
        return this.degrees;
    }

    public static Rotation fromDegrees(int degrees) {
        for (Rotation rotation : values()) {
            if (degrees == rotation.getDegrees()) {
                return rotation;
            }
        }
        return NORMAL;
    }
}
