/*
 * Robolectric tests of the flight board screen. Each test launches the activity through the base
 * class, waits for the list, and compares row texts, colours and visibility with what the test
 * server answers. Helpers turn a ListView into comparable strings, with ad rows written as "ad
 * <image name>". Other helpers send touch gestures through the activity (drag, pull), switch pager
 * pages while drawing frames until the scroll settles (page), and build polling conditions for
 * waitUntil (refreshed, shows). Server state such as subscriptions is changed over HTTP with
 * subscribe before a load, so that load reflects it. Day headers are built from the current date
 * in English, so the expected headers follow the clock the tests run under.
 */
package com.valbevan.airport;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.special.ResideMenu.ResideMenu;
import com.valbevan.airport.model.AllModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BoardTest extends AirportTest {

    /**
     * Runs under a Russian device configuration. The first launch with no stored "lang" stores
     * "ru" and shows Russian texts. After "en" is stored, the relaunch is in English, so a stored
     * language wins over the device one.
     */
    @Test
    @Config(qualifiers = "ru")
    public void startPicksTheDeviceLanguageUnlessOneIsStoredAndLoadsAllFlights() {
        launch();
        // Index 0 of rows is the pull-to-refresh header, so index 1 is the first day header and
        // index 2 the first flight.
        List<String> rows = rows(waitForBoard());
        assertEquals("ru", RuntimeEnvironment.getApplication().getSharedPreferences("Info", 0).getString("lang", ""));
        assertEquals("Все рейсы", activity.getTitleapp().getText().toString());
        activity.getResideMenu().openMenu(ResideMenu.DIRECTION_LEFT);
        assertTrue(texts(activity.getResideMenu()), texts(activity.getResideMenu()).contains("Мои рейсы"));
        assertTrue(activity.bottomBar.getTabAtPosition(0).isSelected());
        assertEquals("Все рейсы", activity.bottomBar.getTabAtPosition(0).getText().toString());
        assertTrue(rows.toString(), rows.get(1).startsWith("Сегодня "));
        assertTrue(rows.toString(), rows.get(2).contains("QR 251"));

        // commit writes synchronously, so the launch right after already reads "en".
        RuntimeEnvironment.getApplication().getSharedPreferences("Info", 0).edit().putString("lang", "en").commit();
        launch();
        assertEquals("All flights", activity.getTitleapp().getText().toString());
        assertTrue(rows(waitForBoard()).get(1).startsWith("Today "));
    }

    /**
     * One ad row follows every third flight, and the count runs across day headers. Today's fourth
     * flight, PC 420, is flight 4; KC 111 and G9-301 are 5 and 6, so an ad follows G9-301; FZ711
     * is flight 9, so an ad closes Yesterday. Days come in the order Today, Tomorrow, Yesterday.
     */
    @Test
    public void arrivalsBoardShowsTodayTomorrowYesterdayWithAnAdAfterEveryThirdFlight() {
        launch();
        assertEquals(Arrays.asList(day("Today", 0),
                "01:44 QR 251 Doha Stairs removed", "05:52 LH 2546 Frankfurt Baggage claim",
                "10:07 J2-8024 Nakhchivan Landed", "ad ad-azal", "17:45 PC 420 Istanbul Landing",
                day("Tomorrow", 1), "09:15 KC 111 Almaty Expected", "16:50 G9-301 Sharjah No status", "ad ad-duty-free",
                day("Yesterday", -1), "05:58 TK 338 Istanbul Arrived", "12:03 J2-8112 Moscow Completed",
                "15:20 FZ711 Dubai Cancelled", "ad ad-azal"), shown(waitForBoard()));
    }

    /**
     * Rows within a day keep the server's order rather than being sorted by time: Tomorrow lists
     * 09:30 before 07:15.
     */
    @Test
    public void departuresBoardIsThePageOfFlightsLeavingBaku() {
        launch();
        List<String> flights = shown(page(R.id.tab_departures, R.id.departureslistView));
        // removeAll drops every ad row, so the comparison covers only headers and flights. It
        // works on the copy that shown returns.
        flights.removeAll(Arrays.asList("ad ad-azal", "ad ad-duty-free"));
        assertEquals(Arrays.asList(day("Today", 0),
                "07:45 J2 075 Paris Gate closed", "12:30 SU 1855 Moscow Completed", "14:55 TK-335 Istanbul Boarding",
                "18:40 EK 2225 Dubai Completed", "22:05 J2-101 New York Check-in",
                day("Tomorrow", 1), "09:30 J2 8111 Moscow Delayed", "07:15 LH2547 Frankfurt No status",
                day("Yesterday", -1), "08:42 J2 011 London Departed", "20:24 A9-172 Tbilisi Returned"), flights);
    }

    /**
     * A leftward swipe from x 300 to x 20 moves the pager to page 1. page(0, ...) taps no tab and
     * only waits for the pager to settle.
     */
    @Test
    public void swipingAndTabTitlesSwitchTheArrivalsAndDeparturesPages() {
        launch();
        ListView arrivals = waitForBoard();
        drag(arrivals, 300, 200, 20, 200);
        assertEquals(1, activity.getSelected());
        assertTrue(rows(page(0, R.id.departureslistView)).toString().contains("J2 075"));
        // assertSame shows that going back to arrivals keeps the same ListView instance instead of
        // building a new one.
        assertSame(arrivals, page(R.id.tab_arrivals, R.id.arrivalslistView));
        assertEquals(0, activity.getSelected());
        page(R.id.tab_departures, R.id.departureslistView);
        assertEquals(1, activity.getSelected());
    }

    /**
     * Checks that a pull reloads from the server on both pages, picking up a subscription made on
     * the server after the first load.
     */
    @Test
    public void pullingTheListDownReloadsItFromTheServer() throws Exception {
        launch();
        ListView list = waitForBoard();
        List<String> before = shown(list);
        int lh = rowWith(list, "LH 2546");
        assertEquals(View.INVISIBLE, list.getAdapter().getView(lh, null, list).findViewById(R.id.row_reminder).getVisibility());
        // The subscription is made only on the server, so the mark on LH 2546 can appear only
        // through the reload.
        subscribe(107);
        PullToRefreshListView pull = pull(list);
        // the list hears at once that the reload emptied its rows, so a scroll or tap meanwhile is safe
        assertEquals(list.getAdapter().getCount(), list.getCount());
        waitUntil(refreshed(pull));
        // The list is looked up again after the refresh, so the checks read whichever ListView the
        // board shows now.
        list = board();
        // Index lh still points at LH 2546 because the reloaded layout equals the first one, as
        // the next assertion confirms.
        assertEquals(View.VISIBLE, list.getAdapter().getView(lh, null, list).findViewById(R.id.row_reminder).getVisibility());
        // getRefresh starts the ad cadence afresh, so the rows are laid out as on the first load.
        assertEquals(before, shown(list));
        ListView departures = page(R.id.tab_departures, R.id.departureslistView);
        pull = pull(departures);
        assertEquals(departures.getAdapter().getCount(), departures.getCount());
        waitUntil(refreshed(pull));
    }

    /**
     * The same status text can take different colours by direction: "Completed" is goloadingColor
     * on the arrival J2-8112 but baggage_claimColor on the departure EK 2225.
     */
    @Test
    public void statusTextsAndColoursOnTheRows() {
        launch();
        ListView list = waitForBoard();
        assertStatus(list, "QR 251", R.string.trap_removed, R.color.trapremovedColor);
        assertStatus(list, "LH 2546", R.string.baggage_claim, R.color.baggage_claimColor);
        assertStatus(list, "KC 111", R.string.waiting, R.color.arrivedColor);
        assertStatus(list, "TK 338", R.string.arrived, R.color.goloadingColor);
        assertStatus(list, "J2-8112", R.string.completed, R.color.goloadingColor);
        assertStatus(list, "G9-301", R.string.no_status, R.color.nostatusColor);
        list = page(R.id.tab_departures, R.id.departureslistView);
        assertStatus(list, "EK 2225", R.string.completed, R.color.baggage_claimColor);
        assertStatus(list, "J2 8111", R.string.detained, R.color.nostatusColor);
    }

    /**
     * Only QR 251 (id 106) is subscribed, so the My flights tab (position 1) shows a Today header
     * and nothing under Tomorrow or Yesterday.
     */
    @Test
    public void aDayWithoutFlightsGetsNoHeader() throws Exception {
        subscribe(106);
        launch();
        activity.bottomBar.getTabAtPosition(1).performClick();
        waitForBoard();
        assertEquals(Arrays.asList(day("Today", 0), "01:44 QR 251 Doha Stairs removed"), shown(board()));
    }

    @Test
    public void anEmptyAnswerShowsEmptyTextOnFirstLoadAndOnRefresh() {
        // A 200 answer without data: no day key at all, as for a day-less result.
        server.failWith(200);
        launch();
        TextView tv = activity.findViewById(R.id.tvArrivals);
        waitUntil(shows(tv, string(R.string.empty_text)));
        // failWith(0) brings back normal answers, as the QR 251 row found after this refresh
        // shows.
        server.failWith(0);
        waitUntil(refreshed(pull(board())));
        assertEquals(View.INVISIBLE, tv.getVisibility());
        assertTrue(shown(board()).contains("01:44 QR 251 Doha Stairs removed"));
        server.failWith(200);
        waitUntil(refreshed(pull(board())));
        assertEquals(string(R.string.empty_text), tv.getText().toString());
        assertEquals(View.VISIBLE, tv.getVisibility());
    }

    /**
     * Both a 500 answer and failWith(-1) lead to server_connection. Only when the network is
     * reported as disconnected does the text switch to connect.
     */
    @Test
    public void aFailedLoadTellsServerFromConnection() {
        launch();
        waitForBoard();
        TextView tv = activity.findViewById(R.id.tvArrivals);
        server.failWith(500);
        waitUntil(refreshed(pull(board())));
        assertEquals(string(R.string.server_connection), tv.getText().toString());
        // A successful refresh in between replaces the 500 message, so the server_connection text
        // awaited next comes from the -1 answer.
        server.failWith(0);
        waitUntil(refreshed(pull(board())));
        server.failWith(-1);
        // No wait on refreshed here: the text shown is the condition, and it is polled directly.
        pull(board());
        waitUntil(shows(tv, string(R.string.server_connection)));
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        pull(board());
        waitUntil(shows(tv, string(R.string.connect)));
    }

    /**
     * Builds the row afresh through getView with a null convertView. The status background must be
     * a ColorDrawable for the cast. The flight number serves as the assertion message.
     */
    private void assertStatus(ListView list, String flight, int text, int color) {
        TextView status = list.getAdapter().getView(rowWith(list, flight), null, list).findViewById(R.id.row_status);
        assertEquals(flight, string(text), status.getText().toString());
        assertEquals(flight, ContextCompat.getColor(activity, color), ((ColorDrawable) status.getBackground()).getColor());
    }

    /** The rows below the pull header: texts, and "ad" with the image name for ad rows. */
    private List<String> shown(ListView list) {
        // Ad rows have no text, so their label comes from the item's image path: the part between
        // the last '/' and the last '.', so a path ending "/ad-azal.png" gives "ad ad-azal".
        // Adapter item i matches row i, and the header at 0 is skipped.
        List<String> rows = rows(list);
        for (int i = 1; i < rows.size(); i++) {
            if (rows.get(i).isEmpty()) {
                String image = ((AllModel) list.getAdapter().getItem(i)).getImage();
                rows.set(i, "ad " + image.substring(image.lastIndexOf('/') + 1, image.lastIndexOf('.')));
            }
        }
        // The result is copied out of the subList view so callers such as removeAll can change it
        // without touching rows.
        return new ArrayList<>(rows.subList(1, rows.size()));
    }

    /**
     * Day offsets go through Calendar.add, so month and year ends roll over. The format gives an
     * unpadded day and the full English month name.
     */
    private static String day(String word, int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return word + " " + new SimpleDateFormat("d MMMM", Locale.ENGLISH).format(calendar.getTime());
    }

    /**
     * POSTs to the server's subscribe/<id> endpoint under TOKEN and requires a 200 answer. Nothing
     * on screen changes until the app loads again.
     */
    private void subscribe(int id) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.apiUrl() + "subscribe/" + id).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Device-Token", TOKEN);
        assertEquals(200, connection.getResponseCode());
    }

    /** A finger drags down from the top of the list, as a user pulls it: the list starts refreshing. */
    private PullToRefreshListView pull(ListView list) {
        // Drags straight down 200 px from 5 px below the list's top, at its horizontal centre. The
        // cast requires the ListView's parent to be the PullToRefreshListView.
        drag(list, list.getWidth() / 2, 5, list.getWidth() / 2, 205);
        PullToRefreshListView pull = (PullToRefreshListView) list.getParent();
        // Without this check, a gesture that never started a refresh would make refreshed() true
        // at once and let the caller's wait pass.
        assertTrue(pull.isRefreshing());
        return pull;
    }

    /** A drag in five steps through the activity, from and to points given inside the view. */
    private void drag(View view, int x1, int y1, int x2, int y2) {
        int[] at = new int[2];
        // dispatchTouchEvent takes window coordinates, so the view's window offset is added to
        // every point.
        view.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x1, at[1] + y1, 0));
        // The moves are 20 ms apart and split the path in fifths, multiplying before dividing. For
        // x 300→20 they give 244, 188, 132, 76 and 20. All events share the down time t, and UP
        // comes at t+120.
        for (int i = 1; i <= 5; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
                    at[0] + x1 + (x2 - x1) * i / 5, at[1] + y1 + (y2 - y1) * i / 5, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, at[0] + x2, at[1] + y2, 0));
    }

    /** Taps a page's tab title (none: 0) and draws frames, as the screen does, until the pager settles on it. */
    private ListView page(int tab, final int list) {
        if (tab != 0) {
            activity.findViewById(tab).performClick();
        }
        final View decor = activity.getWindow().getDecorView();
        // One bitmap sized to the window is reused for every frame drawn while polling.
        final Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        final ViewPager pager = activity.findViewById(R.id.pager);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Drawing the window lets the ViewPager run its scroll step during draw, which it
                // needs to reach the target page.
                decor.draw(new Canvas(frame));
                // The pager is settled when the scroll offset is exactly page × width; for
                // example, page 1 at width 480 needs scrollX 480.
                return pager.getScrollX() == pager.getCurrentItem() * pager.getWidth();
            }
        });
        // The ids passed in name the pull-to-refresh wrapper, so the check is made on board()'s
        // parent.
        assertEquals(list, ((View) board().getParent()).getId());
        return waitForBoard();
    }

    private static Callable<Boolean> refreshed(final PullToRefreshListView pull) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // True once refreshing has stopped, whether the load succeeded or failed.
                return !pull.isRefreshing();
            }
        };
    }

    private static Callable<Boolean> shows(final TextView tv, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both parts are needed: the text alone could match while the view is still
                // hidden.
                return tv.getVisibility() == View.VISIBLE && tv.getText().toString().equals(text);
            }
        };
    }
}
