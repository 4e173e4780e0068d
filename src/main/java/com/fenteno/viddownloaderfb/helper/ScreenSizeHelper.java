package com.fenteno.viddownloaderfb.helper;

import android.app.Activity;
import android.content.res.Configuration;

public class ScreenSizeHelper {
    /**
     * Large and extra-large screens count as tablets; every other size class, undefined included,
     * does not.
     */
    boolean isTablet(Activity activity) {
        boolean xlarge = ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        if (xlarge || large) {
            return true;
        } else {
            return false;
        }
    }
}
