package com.valbevan.airport;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.valbevan.airport.activity.MainActivity;
import com.valbevan.airport.gcm.RegistrationIntentService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import flightserver.FlightServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the app against the stand-in flight server, on a device that is
 * registered for push (a stored token), unless a test says otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AirportTest {
    protected static final String TOKEN = "test-device";
    protected FlightServer server;
    protected MainActivity activity;
    protected ActivityController<MainActivity> controller;

    @Before
    public void setUpServer() {
        server = FlightServer.shared();
        server.reset();
        // The system installs the manifest's providers on a device; Robolectric leaves that to us.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.valbevan.airport.com.squareup.picasso");
        RuntimeEnvironment.getApplication().getSharedPreferences("InfoToken", 0).edit().putString("token", TOKEN).commit();
    }

    protected MainActivity launch() {
        return launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    protected MainActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Plays the system's part: runs the registration service the app started, if any. */
    protected void runStartedService() {
        Intent service = shadowOf(activity).getNextStartedService();
        if (service != null) {
            Robolectric.buildIntentService(RegistrationIntentService.class, service).create().handleIntent();
        }
        idle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Idles the main looper for half a second, so the replies to the requests sent so far arrive. */
    protected void settle() {
        try {
            for (int i = 0; i < 10; i++) {
                Thread.sleep(50);
                idle();
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper while the app's requests run, until the condition holds. */
    protected void waitUntil(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 200; i++) {
                idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(25);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached");
    }

    /** The list that is shown on screen now (the current board, search or my flights page). */
    protected ListView board() {
        return shownList(activity.getWindow().getDecorView());
    }

    protected ListView waitForBoard() {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = board();
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 1;
            }
        });
        return board();
    }

    /** The text of each row of the list's adapter (the header row of the pull list included). */
    protected List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)).trim());
        }
        return rows;
    }

    /** The position of the first row whose text contains the given text. */
    protected int rowWith(ListView list, String text) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row with " + text + " in " + rows);
    }

    protected void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        idle();
    }

    protected void longClick(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, list.getItemIdAtPosition(position));
        idle();
    }

    protected String string(int id) {
        return activity.getResources().getString(id);
    }

    protected static String texts(View view) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + " " : "";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    private static ListView shownList(View view) {
        if (view instanceof ListView && view.isShown() && view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                ListView found = shownList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
