/*
 * Converts the screen width from pixels to dp by dividing the system display's pixel width by the
 * context's density, which counts as 1 when the context is null.
 */
package lanlero.pixnet_travel;

import android.content.Context;
import android.content.res.Resources;

public class ScreenUtils {

    public static float pxToDp(float px, Context context) {
        return px / getDensity(context);
    }

    public static float getScreenWidthDp(Context context) {
        return pxToDp(getScreenWidthPx(), context);
    }

    public static int getScreenWidthPx() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static float getDensity(Context context) {

        return (context == null) ? 1.0f : context.getResources().getDisplayMetrics().density;
    }

}
