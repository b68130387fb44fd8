/*
 * Runs the app once in Robolectric as a JUnit test and reports what appears. It calls
 * FlightServer.shared(), installs Picasso's content provider and a package named
 * com.google.android.gms, launches MainActivity on a 400×800 dp screen, and runs the registration
 * service the activity started. It then idles the main looper until a visible list fills. It
 * prints the title, the selected bottom-bar tab and each list row's shown text, and writes a PNG
 * of the window to the path in the "screenshot" property.
 */
package com.valbevan.airport;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.valbevan.airport.activity.MainActivity;
import com.valbevan.airport.gcm.RegistrationIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import flightserver.FlightServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's harness: starts the stand-in flight server, launches MainActivity on a
 * phone-sized screen of a device with Play services, plays the system's part of running the
 * registration service the app starts, waits for the board, prints what the screen shows and
 * writes a screenshot (system property "screenshot", default target/screenshot.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        FlightServer.shared();
        // The system installs the manifest's providers on a device; Robolectric leaves that to us.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.valbevan.airport.com.squareup.picasso");
        // A bare PackageInfo with only this package name is enough for lookups of that package in
        // the shadow package manager to find it.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Returns null when the activity started no service, and the registration step is then
        // skipped. handleIntent runs onHandleIntent on this thread.
        Intent service = shadowOf(activity).getNextStartedService();
        if (service != null) {
            Robolectric.buildIntentService(RegistrationIntentService.class, service).create().handleIntent();
        }
        View decor = activity.getWindow().getDecorView();
        ListView list = null;
        // Waits for the board, then a little longer for the images Picasso loads.
        for (int i = 0, settled = 0; i < 200 && settled < 4; i++) {
            // Once the list shows more than one child, each round counts as settled and waits 500
            // ms more; four such rounds end the loop, so about two seconds pass after the board
            // appears. Otherwise the loop stops after 200 rounds of at least 100 ms each.
            if (list != null && list.getChildCount() > 1) {
                settled++;
                Thread.sleep(500);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            // Searched again each round, because the list that is shown can change between rounds.
            list = firstVisibleList(decor);
        }

        System.out.println("Title: " + activity.getTitleapp().getText());
        System.out.println("Selected tab: " + selectedTab(activity.bottomBar));
        if (list != null) {
            for (int i = 0; i < list.getChildCount(); i++) {
                String row = texts(list.getChildAt(i)).trim();
                if (!row.isEmpty()) {
                    System.out.println("  | " + row);
                }
            }
        }
        // The decor view is laid out for the configured screen: 400 dp at xhdpi (2×) gives a
        // bitmap 800 px wide.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        String path = System.getProperty("screenshot", "target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + path);
    }

    /**
     * isShown() is true only when this view and all its ancestors are visible, so lists on hidden
     * pages are skipped. Children are searched in order, and the first match wins.
     */
    private static ListView firstVisibleList(View view) {
        if (view instanceof ListView && view.isShown()) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = firstVisibleList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first selected child's text, or "" when no child is selected. The selected child
     * is cast to TextView.
     */
    private static String selectedTab(ViewGroup bar) {
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i).isSelected()) {
                return ((TextView) bar.getChildAt(i)).getText().toString();
            }
        }
        return "";
    }

    /**
     * Each shown TextView contributes its text plus two spaces, in tree order; leaf views that are
     * not TextViews add nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return view.isShown() ? ((TextView) view).getText() + "  " : "";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
