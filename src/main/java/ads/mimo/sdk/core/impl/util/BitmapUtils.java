package ads.mimo.sdk.core.impl.util;

public class BitmapUtils {
    /** Which corners of a bitmap are rounded. */
    public enum CornerType {
        /**
         * ALL rounds every corner; each other value rounds the two corners on that side.
         */
        ALL,
        LEFT,
        RIGHT,
        TOP,
        BOTTOM
    }
}
