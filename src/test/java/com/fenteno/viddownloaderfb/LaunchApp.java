/*
 * Starts the app as a launcher would and captures its first two screens. launch() finds the
 * manifest's launcher activity through the package manager, builds it, clicks its imageView1
 * button and builds whatever activity that click started. Each activity is passed to show(), which
 * draws it at the display size, saves it as a PNG and prints its visible text through print(). The
 * media provider and the storage permission are set before the first activity is built, so that
 * activity sees them from its first lifecycle call.
 */
package com.fenteno.viddownloaderfb;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import stubs.MediaStoreProvider;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the app as a phone would, from the manifest's launcher
 * activity with the storage permission granted, taps the main button, and prints and
 * photographs each screen into target/screens/. Surefire doesn't run it by default.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaStoreProvider.register();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // getLaunchIntentForPackage returns the intent for the manifest's MAIN/LAUNCHER activity,
        // and its component gives the class to build; asSubclass throws if that class is not an
        // Activity.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start, resume and makes the activity visible before show() draws
        // it.
        Activity start = show("start", Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get());

        start.findViewById(R.id.imageView1).performClick();
        // Under Robolectric, startActivity only records the intent, so the next screen is built
        // here from that intent; this is null if the click started nothing.
        Intent next = shadowOf(start).getNextStartedActivity();
        show("main", Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
    }

    /**
     * Lays the screen out, writes it to target/screens/NAME.png and prints the text it shows.
     */
    static Activity show(String name, Activity activity) throws Exception {
        // Runs work posted to the main thread, such as runnables queued during resume, so the
        // drawing reflects it.
        shadowOf(getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // The width and height follow the w411dp-h891dp qualifier, converted to pixels by the
        // display density.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // EXACTLY forces the decor view to fill the screen, as a window would, before layout and
        // draw.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // With NATIVE graphics mode, draw renders real pixels into the bitmap.
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " screen (" + activity.getClass().getSimpleName() + "), " + file);
        print(root, "");
        return activity;
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        // AdapterView is tested before ViewGroup because it is also a ViewGroup; every adapter row
        // is built fresh with getView, so off-screen rows print too, each with "  [i] " added to
        // the indent.
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                print(list.getAdapter().getView(i, null, list), indent + "  [" + i + "] ");
            }
        } else if (view instanceof ViewGroup) {
            // Children of a plain layout keep the parent's indent, so only list rows deepen it.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
