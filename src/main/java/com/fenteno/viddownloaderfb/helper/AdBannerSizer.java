/*
 * Sets the height of the activity's ad container frame to 90 dp on screens ScreenSizeHelper counts
 * as tablets and 50 dp otherwise, turning dp into pixels with the display density.
 */
package com.fenteno.viddownloaderfb.helper;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenteno.viddownloaderfb.R;

public class AdBannerSizer {
    public static void setAdHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);

        ScreenSizeHelper screenSizeHelper = new ScreenSizeHelper();
        FrameLayout adFrameLayout = (FrameLayout) activity.findViewById(R.id.frmAdContainer);
        ViewGroup.MarginLayoutParams myparams = (ViewGroup.MarginLayoutParams) adFrameLayout.getLayoutParams();

        if (screenSizeHelper.isTablet(activity)) {
            // At density 2.0 this is 180 px, and the phone branch gives 100 px.
            myparams.height = (int) (90 * metrics.density);
        } else {
            myparams.height = (int)(50 * metrics.density);
        }
    }
}
