package meldavo.audiocutter.mediaconvertercutter;

import android.content.res.Resources;

/**
 * Screen size and unit conversion helpers.
 */
public class DisplayUtils {

    /**
     * The screen width in pixels.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int dpToPx(int dp) {
        // Uses the system display metrics. For example, 10 dp at density 1.5 is 15 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
