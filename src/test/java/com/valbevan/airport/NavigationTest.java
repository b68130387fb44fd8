/*
 * Robolectric tests of navigation around the main activity: search, late server replies, the
 * check-in and about tabs, the side menu, the call and language dialogs, the launch-count dialog,
 * push registration and the back button. Searches go through editSearch and its search action, and
 * the tests wait for rows in whatever list board() returns. Dialog buttons are found among the
 * dialogs that are showing, so a dismissed dialog yields null, which several assertions rely on.
 * Side-menu items are found by their text after the toolbar's left button opens the menu.
 * Fragments count as shown only when they are visible, so a fragment kept on the back stack does
 * not count.
 */
package com.valbevan.airport;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.valbevan.airport.activity.MainActivity;
import com.valbevan.airport.fragment.AllFlights;
import com.valbevan.airport.fragment.CheckIn;
import com.valbevan.airport.fragment.Detal2;
import com.valbevan.airport.fragment.Search;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NavigationTest extends AirportTest {

    /**
     * An empty query opens no Search fragment. Results hide the bottom bar, and a second query
     * reuses the screen without adding a back-stack entry.
     */
    @Test
    public void searchListsMatchesTakesNewQueriesIgnoresEmptyOnesAndOpensAResult() {
        launch();
        waitForBoard();
        activity.findViewById(R.id.title_bar_right_menu).performClick();
        search("");
        assertNull(shown(Search.class));
        // a query after a first one that got no list still searches
        server.failWith(500);
        // This search gets a 500 answer and no list. settle lets that answer arrive before normal
        // answers are restored.
        search("istanbul");
        settle();
        server.failWith(0);
        search("istanbul");
        String found = rows(waitForRow("PC 420")).toString();
        assertTrue(found, found.contains("TK 338") && !found.contains("QR 251"));
        assertEquals(View.GONE, activity.bottomBar.getVisibility());
        int screens = activity.getSupportFragmentManager().getBackStackEntryCount();
        search("Doha");
        ListView results = waitForRow("QR 251");
        assertFalse(rows(results).toString().contains("PC 420"));
        assertEquals(screens, activity.getSupportFragmentManager().getBackStackEntryCount());
        click(results, rowWith(results, "QR 251"));
        assertNotNull(shown(Detal2.class));
        assertEquals("Doha", title());
    }

    /**
     * Without ads, flights that would sit next to an ad slot, such as PC 420, G9-301 and FZ711,
     * still appear, both on the board and in search results.
     */
    @Test
    public void boardAndSearchShowEveryFlightWhenTheReplyHasNoAds() {
        server.serveAds(false);
        launch();
        String rows = rows(waitForBoard()).toString();
        assertTrue(rows, rows.contains("PC 420") && rows.contains("G9-301") && rows.contains("FZ711"));
        activity.findViewById(R.id.title_bar_right_menu).performClick();
        search("airlines");
        rows = rows(waitForRow("J2-8024")).toString();
        assertTrue(rows, rows.contains("PC 420") && rows.contains("J2-8112"));
    }

    /**
     * Only the last scenario has an assertion. The first two pass if the late replies are
     * delivered without an exception.
     */
    @Test
    public void repliesThatComeAfterTheUserLeftAreDropped() {
        // The stand-in answers nothing while the test holds it, so these replies come after the user left.
        // the board's first load, when the app is closed at once
        synchronized (server) {
            // A separate activity is built and destroyed while the lock is held, so its first load
            // can only be answered after it is gone.
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        }
        settle();
        // a reminder set just before the app is closed
        launch();
        ListView board = waitForBoard();
        synchronized (server) {
            longClick(board, rowWith(board, "LH 2546"));
            ShadowDialog.getLatestDialog().findViewById(R.id.reminder_on_layout).performClick();
            // controller is the launched activity's controller; the activity is torn down before
            // the reminder request can be answered.
            controller.pause().stop().destroy();
        }
        settle();
        // search results, when back is pressed before they come
        launch();
        waitForBoard();
        activity.findViewById(R.id.title_bar_right_menu).performClick();
        synchronized (server) {
            search("Doha");
            activity.onBackPressed();
        }
        settle();
        assertEquals(string(R.string.all_flights), title());
    }

    /**
     * The check-in list has no header row, so its rows equal the airlines array and index 1 is the
     * second airline, whose URL and title follow.
     */
    @Test
    public void checkInTabListsAirlinesAndOpensTheChosenOnesPage() {
        launch();
        activity.bottomBar.getTabAtPosition(2).performClick();
        idle();
        String[] airlines = activity.getResources().getStringArray(R.array.checkin_airlines);
        ListView list = board();
        assertEquals(string(R.string.check_in), title());
        assertEquals(Arrays.asList(airlines).toString(), rows(list).toString());
        click(list, 1);
        CheckIn page = (CheckIn) activity.getSupportFragmentManager().findFragmentByTag("checkinfragment");
        WebView web = (WebView) page.getView().findViewById(R.id.check_in_web);
        assertEquals(activity.getResources().getStringArray(R.array.checkin_urls)[1], shadowOf(web).getLastLoadedUrl());
        assertEquals(airlines[1], title());
    }

    @Test
    public void aboutTabShowsTheAboutText() {
        launch();
        activity.bottomBar.getTabAtPosition(3).performClick();
        idle();
        assertEquals(string(R.string.about_app), title());
        assertTrue(texts(activity.findViewById(R.id.main_fragment)).contains(string(R.string.about_text)));
    }

    /**
     * Parallel arrays: item i must give title i and select only tab tabs[i]. The All flights item
     * comes last so the test ends on the board.
     */
    @Test
    public void sideMenuItemsSelectTheirTabAndCloseTheMenu() {
        launch();
        int[] items = {R.string.my_flights, R.string.check_in_menu, R.string.about_app, R.string.all_flights};
        int[] titles = {R.string.my_flights, R.string.check_in, R.string.about_app, R.string.all_flights};
        int[] tabs = {1, 2, 3, 0};
        for (int i = 0; i < items.length; i++) {
            menuItem(items[i]).performClick();
            idle();
            assertFalse(activity.getResideMenu().isOpened());
            assertEquals(string(titles[i]), title());
            for (int tab = 0; tab < 4; tab++) {
                assertEquals(tab == tabs[i], activity.bottomBar.getTabAtPosition(tab).isSelected());
            }
        }
        assertNotNull(shown(AllFlights.class));
    }

    @Test
    public void callTheAirportDialsOnYesOnly() {
        launch();
        menuItem(R.string.call_to_airport).performClick();
        // Cancel closes the dialog without dialing; only "yes" starts ACTION_DIAL.
        dialogView(R.id.cancelbtn).performClick();
        assertNull(dialogView(R.id.yesbtn));
        assertNull(shadowOf(activity).getNextStartedActivity());
        menuItem(R.string.call_to_airport).performClick();
        dialogView(R.id.yesbtn).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:119", dial.getDataString());
        assertNull(dialogView(R.id.yesbtn));
    }

    /**
     * Each language button must change the title, both tab labels and the search hint, and store
     * the code in "Info". It must also report the code to the server for TOKEN and send a
     * OneSignal tag with Token and Locale, read here from the last log entry.
     */
    @Test
    public void languageButtonsChangeTextsAndTellTheServers() {
        launch();
        String[][] cases = {
                {"ru", "Все рейсы", "Мои рейсы", "Поиск"},
                {"az", "Bütün reyslər", "Mənim reyslərim", "Axtarış"},
                {"en", "All flights", "My flights", "Search"}};
        int[] buttons = {R.id.rubtn, R.id.azbtn, R.id.enbtn};
        for (int i = 0; i < cases.length; i++) {
            // The code is copied to a final local so the polling condition can read it.
            final String lang = cases[i][0];
            menuItem(R.string.lang).performClick();
            dialogView(buttons[i]).performClick();
            idle();
            assertNull(dialogView(buttons[i]));
            assertEquals(cases[i][1], title());
            assertEquals(cases[i][1], activity.bottomBar.getTabAtPosition(0).getText().toString());
            assertEquals(cases[i][2], activity.bottomBar.getTabAtPosition(1).getText().toString());
            assertEquals(cases[i][3], ((EditText) activity.findViewById(R.id.editSearch)).getHint().toString());
            assertEquals(lang, activity.getSharedPreferences("Info", 0).getString("lang", null));
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return lang.equals(server.language(TOKEN));
                }
            });
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("OneSignal");
            String tags = logs.get(logs.size() - 1).msg;
            assertTrue(tags, tags.contains("\"Token\":\"" + TOKEN + "\"") && tags.contains("\"Locale\":\"" + lang + "\""));
        }
    }

    /**
     * The stored counter goes 2, then 3, with no dialog on the first two launches. The third
     * launch shows the dialog, and "yes" opens the store page and sets 4, after which no dialog
     * comes. When 3 is stored and the dialog is cancelled, the counter drops to 1 and nothing is
     * started.
     */
    @Test
    public void reviewDialogComesOnTheThirdLaunchAndAnswersSetTheCounter() {
        launch();
        assertEquals(2, review());
        launch();
        assertEquals(3, review());
        assertNull(dialogView(R.id.review_yes));
        launch();
        dialogView(R.id.review_yes).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.valbevan.airport", market.getDataString());
        assertEquals(4, review());
        launch();
        assertNull(dialogView(R.id.review_yes));
        assertEquals(4, review());

        // commit writes synchronously, so the next launch reads 3.
        RuntimeEnvironment.getApplication().getSharedPreferences("Info", 0).edit().putInt("review", 3).commit();
        launch();
        dialogView(R.id.review_cancel).performClick();
        assertNull(dialogView(R.id.review_cancel));
        assertEquals(1, review());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pushRegistrationNeedsPlayServicesThenStoresAndPostsTheToken() {
        // Clearing "InfoToken" removes any stored token, so registration starts from nothing.
        RuntimeEnvironment.getApplication().getSharedPreferences("InfoToken", 0).edit().clear().commit();
        launch();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // While Play Services is missing, an alert shows and no service is started.
        assertNull(shadowOf(activity).getNextStartedService());

        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // Installing a package under the Play Services name is enough for the next launch to start
        // the registration service.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        launch();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        runStartedService();
        final String token = activity.getToken();
        assertNotNull(token);
        // Receivers left by earlier tests' activities may post their own tokens too: find this one.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The body must contain the token both as "user" and as "token", with type
                // "android".
                return server.pushBodies().contains("{\"user\":\"" + token + "\",\"type\":\"android\",\"token\":\"" + token + "\"}");
            }
        });
    }

    /**
     * Back closes, in turn, a detail, a detail opened from search results, the results, and a
     * check-in page. The activity finishes only on back from the All flights board.
     */
    @Test
    public void backLeadsFromDetailSearchResultsSearchAndCheckInPageBackAndFinishesAtTheBoard() {
        launch();
        ListView board = waitForBoard();
        click(board, rowWith(board, "QR 251"));
        assertEquals("Doha", title());
        activity.onBackPressed();
        idle();
        assertOnBoard();

        activity.findViewById(R.id.title_bar_right_menu).performClick();
        search("Doha");
        ListView results = waitForRow("QR 251");
        click(results, rowWith(results, "QR 251"));
        activity.onBackPressed();
        idle();
        // a detail opened from the results goes back to the results
        assertNull(shown(Detal2.class));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchLayout).getVisibility());
        assertTrue(rows(board()).toString().contains("QR 251"));
        activity.onBackPressed();
        idle();
        assertOnBoard();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.searchLayout).getVisibility());
        assertNull(shown(Search.class));

        activity.bottomBar.getTabAtPosition(2).performClick();
        idle();
        // The check-in list has no header, so row 0 is the first airline.
        click(board(), 0);
        activity.onBackPressed();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("checkinfragment"));
        assertEquals(string(R.string.check_in), title());
        assertTrue(activity.bottomBar.getTabAtPosition(2).isSelected());
        assertFalse(activity.isFinishing());

        activity.bottomBar.getTabAtPosition(0).performClick();
        idle();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private void assertOnBoard() {
        assertNull(shown(Detal2.class));
        assertEquals(string(R.string.all_flights), title());
        assertEquals(R.drawable.hamburgericon, icon(R.id.img_menu));
        assertEquals(R.drawable.search, icon(R.id.img_search));
        assertEquals(View.VISIBLE, activity.bottomBar.getVisibility());
    }

    private void search(String text) {
        // The search action fires through onEditorAction just as the keyboard's search key would.
        EditText edit = (EditText) activity.findViewById(R.id.editSearch);
        edit.setText(text);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    private ListView waitForRow(final String text) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = board();
                // board() may have no list or no adapter yet while the results load, so both are
                // checked before reading rows.
                return list != null && list.getAdapter() != null && rows(list).toString().contains(text);
            }
        });
        return board();
    }

    private String title() {
        return activity.getTitleapp().getText().toString();
    }

    private int review() {
        return activity.getSharedPreferences("Info", 0).getInt("review", 0);
    }

    private int icon(int id) {
        // The shadow reports which drawable resource the ImageView's image was created from.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private Fragment shown(Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Only a fragment that is both of the type and visible counts, so one hidden under
            // another screen gives null.
            if (type.isInstance(fragment) && fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    /** Opens the side menu with the toolbar's left button and returns its item with that title. */
    private View menuItem(int title) {
        activity.findViewById(R.id.title_bar_left_menu).performClick();
        assertTrue(activity.getResideMenu().isOpened());
        ArrayList<View> found = new ArrayList<>();
        activity.getResideMenu().findViewsWithText(found, string(title), View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText returns the text view, and its parent is the item that takes clicks.
        // get(0) fails if no item has that title.
        return (View) found.get(0).getParent();
    }

    /** The view with that id in a dialog that is showing now, or null. */
    private static View dialogView(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs that are showing are searched, so the same id in a dismissed dialog
            // gives null.
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog.findViewById(id);
            }
        }
        return null;
    }
}
