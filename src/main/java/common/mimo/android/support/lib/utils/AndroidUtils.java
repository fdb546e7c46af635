/*
 * Static helpers that convert dp to pixels, give ARGB_8888 decode options, and look up resource
 * ids by name in the library's R class through reflection.
 */
package common.mimo.android.support.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class AndroidUtils {
    /** The generated R class of the library's resources. */
    private static final String R_CLASS = "com.miui.zeus.mimo.sdk.R";

    /**
     * Rounds to the nearest pixel; for example, 12 dp at density 3 gives 36 px.
     */
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static BitmapFactory.Options getBitmapOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return options;
    }

    public static int getLayoutId(String name) {
        return getResourceId("layout", name);
    }

    public static int getId(String name) {
        return getResourceId("id", name);
    }

    /** Returns 0, as Resources.getIdentifier does, when no resource has that name. */
    private static int getResourceId(String type, String name) {
        try {
            // Reads the static int field with the given name in the nested class for the type, for
            // example R$layout.
            return Class.forName(R_CLASS + "$" + type).getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }
}
