/*
 * Robolectric tests of the flight detail screens, reminders, sharing, the flight tracker page and
 * the My flights tab. Each test checks the detail's texts, status colours and reminder marks on
 * screen against the server's subscription set for TOKEN. A detail opened from the board or a
 * notification is Detal2; one opened from My flights is Detal; top() finds either by the tag
 * "fragment". Reminders are set either from a long-press dialog on a board row or from the
 * detail's toggle, and each change also goes to the server. Tracker checks follow a link into the
 * "checkinfragment" WebView and read the last URL it loaded. The server ids seen here are 106 QR
 * 251, 107 LH 2546, 109 PC 420, 110 J2 075, 103 FZ711 and 118 LH2547.
 */
package com.valbevan.airport;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.roughike.bottombar.BottomBar;
import com.valbevan.airport.activity.MainActivity;
import com.valbevan.airport.fragment.Detal;
import com.valbevan.airport.fragment.Detal2;
import com.valbevan.airport.model.AllModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Flight detail, reminders (long press and detail toggle), My flights and notification launch. */
public class FlightTest extends AirportTest {

    /**
     * Index 0 is the header, so the scan starts at 1. It taps the first row of type 1 that is
     * active, which must start an ACTION_VIEW intent for its link.
     */
    @Test
    public void tapOpensFlightDetailAndActiveAdOpensItsLink() {
        launch();
        ListView board = waitForBoard();
        for (int i = 1; i < board.getAdapter().getCount(); i++) {
            AllModel row = (AllModel) board.getAdapter().getItem(i);
            if (row.getType() == 1 && row.isActivate()) {
                click(board, i);
                break;
            }
        }
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.azal.az/en", link.getDataString());
        openDetail("QR 251");
        assertTrue(top() instanceof Detal2);
        assertEquals("Doha", activity.getTitleapp().getText().toString());
        assertEquals("QR 251", text(R.id.flight_number_detal));
        assertEquals(string(R.string.trap_removed), text(R.id.status_detal));
    }

    /**
     * A detail shows the status its direction sets: the arrival J2-8024 shows landed with
     * nostatusColor, while the departure TK-335 shows boarding with goloadingColor.
     */
    @Test
    public void detailKeepsTheStatusItsDirectionSets() {
        launch();
        waitForBoard();
        openDetail("J2-8024");
        assertStatus(R.string.landed, R.color.nostatusColor);
        activity.onBackPressed();
        idle();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1, false);
        idle();
        waitForBoard();
        openDetail("TK-335");
        assertStatus(R.string.boarding, R.color.goloadingColor);
    }

    /**
     * Covers every case of the long-press dialog: setting a reminder, setting it again, clearing
     * it and clearing it again. Each case is followed by a toast with its own text.
     */
    @Test
    public void longPressReminderDialogSetsAndClearsReminder() {
        launch();
        waitForBoard();
        reminderDialog("LH 2546", R.id.reminder_on_layout);
        waitUntil(shows("LH 2546", true));
        assertTrue(server.subscriptions(TOKEN).contains(107));
        assertEquals(string(R.string.remnder_on), ShadowToast.getTextOfLatestToast());
        // A second "on" for a flight that already has a reminder gives the already_set toast.
        reminderDialog("LH 2546", R.id.reminder_on_layout);
        assertEquals(string(R.string.already_set), ShadowToast.getTextOfLatestToast());
        reminderDialog("LH 2546", R.id.reminder_off_layout);
        waitUntil(shows("LH 2546", false));
        assertFalse(server.subscriptions(TOKEN).contains(107));
        assertEquals(string(R.string.remnder_off), ShadowToast.getTextOfLatestToast());
        reminderDialog("LH 2546", R.id.reminder_off_layout);
        assertEquals(string(R.string.no_set), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The shared text names the route as "DOHA - BAKU" together with the flight number.
     */
    @Test
    public void detailTogglesReminderSharesAndOpensFlightTracker() {
        launch();
        waitForBoard();
        openDetail("QR 251");
        toggle(string(R.string.remnder_on));
        assertTrue(server.subscriptions(TOKEN).contains(106));
        toggle(string(R.string.remnder_off));
        assertFalse(server.subscriptions(TOKEN).contains(106));

        activity.getShareFrame().performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("DOHA - BAKU") && shared.contains("QR 251"));

        assertTracker(R.id.flight_radara, "QR/251", 106);
        // a number without a separator splits after its two-character airline code
        for (String[] flight : new String[][]{{"FZ711", "FZ/711", "103"}, {"LH2547", "LH/2547", "118"}}) {
            // Two presses of back, one for the tracker page and one for the detail, lead back to
            // the board.
            activity.onBackPressed();
            idle();
            activity.onBackPressed();
            idle();
            // LH2547 is a departure, so the pager moves to page 1 before the row is looked up.
            if (flight[0].equals("LH2547")) {
                ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1, false);
                idle();
                waitForBoard();
            }
            openDetail(flight[0]);
            // The tracker link's id depends on the detail type: flight_radara in Detal2,
            // flight_radar otherwise.
            assertTracker(top() instanceof Detal2 ? R.id.flight_radara : R.id.flight_radar, flight[1], Integer.parseInt(flight[2]));
        }
    }

    /**
     * With no subscriptions, the tab shows add_flights in tvArrivals. LH 2546 is left out once the
     * other flights are subscribed, since it was never subscribed.
     */
    @Test
    public void myFlightsShowsSubscribedFlightsOrAddFlights() throws Exception {
        launch();
        waitForBoard();
        myFlightsTab();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return string(R.string.add_flights).equals(text(R.id.tvArrivals));
            }
        });
        subscribe(106);
        subscribe(115);
        subscribe(110);
        subscribe(111);
        // The subscriptions were made over HTTP, so the tab is tapped again to load the new set.
        myFlightsTab();
        String rows = rows(waitForBoard()).toString();
        assertTrue(rows, rows.contains("QR 251") && rows.contains("KC 111") && !rows.contains("LH 2546"));
        // a reminder cleared on this list reloads it once: the flights left show once each
        reminderDialog("QR 251", R.id.reminder_off_layout);
        settle();
        rows = rows(board()).toString();
        assertTrue(rows, !rows.contains("QR 251") && rows.contains("KC 111") && rows.indexOf("KC 111") == rows.lastIndexOf("KC 111"));
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1, false);
        idle();
        waitForBoard();
        // The same once-only reload holds on the departures page of My flights.
        reminderDialog("J2 075", R.id.reminder_off_layout);
        settle();
        rows = rows(waitForBoard()).toString();
        assertTrue(rows, !rows.contains("J2 075") && rows.contains("SU 1855") && rows.indexOf("SU 1855") == rows.lastIndexOf("SU 1855"));
    }

    /**
     * QR 251 and LH 2546 are subscribed before launch, so My flights has both at its first load.
     */
    @Test
    public void myFlightsDetailUnsubscribesAndReloadsTheList() throws Exception {
        subscribe(106);
        subscribe(107);
        launch();
        waitForBoard();
        myFlightsTab();
        waitForBoard();
        openDetail("QR 251");
        // A detail opened from My flights is Detal rather than Detal2.
        assertTrue(top() instanceof Detal);
        assertEquals("Doha", activity.getTitleapp().getText().toString());
        toggle(string(R.string.remnder_off));
        assertFalse(server.subscriptions(TOKEN).contains(106));
        // the list under the detail reloads from the server (a reload answered after back is dropped)
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !rows(board()).toString().contains("QR 251");
            }
        });
        activity.onBackPressed();
        idle();
        String rows = rows(board()).toString();
        assertTrue(rows, rows.contains("LH 2546") && !rows.contains("QR 251"));
        // the reloaded rows are the ones a tap opens
        openDetail("LH 2546");
        assertEquals("Frankfurt", activity.getTitleapp().getText().toString());
    }

    /**
     * QR 251, J2 075 and a third flight are subscribed, so departures holds J2 075 and SU 1855.
     * Clearing J2 075 must leave SU 1855 there.
     */
    @Test
    public void myFlightsDepartureDetailReloadsDeparturesAndKeepsItsFlight() throws Exception {
        subscribe(106);
        subscribe(110);
        subscribe(111);
        launch();
        waitForBoard();
        myFlightsTab();
        waitForBoard();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1, false);
        idle();
        waitForBoard();
        openDetail("J2 075");
        toggle(string(R.string.remnder_off));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String rows = rows(board()).toString();
                return rows.contains("SU 1855") && !rows.contains("J2 075");
            }
        });
        // The reloaded departures list must not pick up QR 251, which is an arrival.
        assertFalse(rows(board()).toString().contains("QR 251"));
        // the detail still tracks its own flight, which the reloaded list no longer holds
        assertTracker(R.id.flight_radar, "J2/075", 110);
    }

    @Test
    public void notificationLaunchShowsThatFlightAndActsOnIt() {
        // The "id" extra opens PC 420's detail straight from launch. The detail fills in after its
        // load, so the test waits for the number.
        launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("id", "109"));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "PC 420".equals(text(R.id.flight_number_detal));
            }
        });
        assertTrue(top() instanceof Detal2);
        assertEquals("Istanbul", activity.getTitleapp().getText().toString());
        assertStatus(R.string.go_landed, R.color.nostatusColor);
        // is_estimated only: the "estimate" key gives the time
        assertEquals(string(R.string.estimated), text(R.id.est_sch_title));
        // The time is split over two TextViews, so they are joined before comparing.
        assertEquals("17:45", text(R.id.est_sch_detal) + text(R.id.est_sch_detals));
        toggle(string(R.string.remnder_on));
        // Exactly one subscription shows that opening from a notification subscribed nothing by
        // itself.
        assertEquals(1, server.subscriptions(TOKEN).size());
        assertTrue(server.subscriptions(TOKEN).contains(109));
        assertTracker(R.id.flight_radara, "PC/420", 109);
    }

    @Test
    public void reminderToggleFollowsTheServersAnswer() throws Exception {
        // A notification for a flight the server does not know: the toggle's request gets 404.
        launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("id", "999"));
        final View toggle = top().getView().findViewById(R.id.layout_remnder);
        toggle.performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return toggle.isClickable() && top().getView().findViewById(R.id.remnder_detal).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(string(R.string.remnder_off), text(R.id.remnder_detal));
        assertTrue(server.subscriptions(TOKEN).isEmpty());
        assertNull(ShadowToast.getTextOfLatestToast());
        // the flight did not load: the tracker link has no flight to open
        top().getView().findViewById(R.id.flight_radara).performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("checkinfragment"));
        activity.onBackPressed();
        idle();
        // 200 sets the flag of the board's row too; 204 clears it.
        openDetail("J2-8024");
        toggle(string(R.string.remnder_on));
        activity.onBackPressed();
        idle();
        // call() is used directly, without waiting: after back and idle, the board row already has
        // to show the new mark.
        assertTrue(shows("J2-8024", true).call());
        openDetail("J2-8024");
        toggle(string(R.string.remnder_off));
        activity.onBackPressed();
        idle();
        assertTrue(shows("J2-8024", false).call());
    }

    /**
     * LH 2546 has a factual time, PC 420 only an estimate and KC 111 only a schedule, so each row
     * shows the time of the highest kind it has. The flight number is the assertion message.
     */
    @Test
    public void detailTimeIsFactualOverEstimateOverSchedule() {
        launch();
        waitForBoard();
        String[][] cases = {{"LH 2546", "05:52", string(R.string.factual)},
                {"PC 420", "17:45", string(R.string.estimated)}, {"KC 111", "09:15", string(R.string.schedule)}};
        for (String[] c : cases) {
            openDetail(c[0]);
            assertEquals(c[0], c[2], text(R.id.est_sch_title));
            assertEquals(c[0], c[1], text(R.id.est_sch_detal) + text(R.id.est_sch_detals));
            activity.onBackPressed();
            idle();
        }
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentByTag("fragment");
    }

    private String text(int id) {
        // The lookup stays inside main_fragment, so views with the same id elsewhere in the window
        // are not matched.
        return ((TextView) activity.getWindow().getDecorView().findViewById(R.id.main_fragment).findViewById(id)).getText().toString();
    }

    private void assertStatus(int text, int color) {
        assertEquals(string(text), text(R.id.status_detal));
        View status = top().getView().findViewById(R.id.layout_status_detal);
        // The colour is read from the status layout's background, which must be a ColorDrawable,
        // not from the text view.
        assertEquals(ContextCompat.getColor(activity, color), ((ColorDrawable) status.getBackground()).getColor());
    }

    private void openDetail(String flight) {
        ListView board = board();
        click(board, rowWith(board, flight));
        // Comparing the detail's number with the tapped flight catches a tap that opened a
        // different row.
        assertEquals(flight, ((TextView) top().getView().findViewById(R.id.flight_number_detal)).getText().toString());
    }

    /** Taps the detail's reminder toggle and waits until it shows the label and is clickable again. */
    private void toggle(final String label) {
        final View detail = top().getView();
        detail.findViewById(R.id.layout_remnder).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView shown = detail.findViewById(R.id.remnder_detal);
                // The label alone could match before the toggle is clickable again, so the wait
                // also requires it to be clickable.
                return label.equals(shown.getText().toString()) && shown.getVisibility() == View.VISIBLE
                        && detail.findViewById(R.id.layout_remnder).isClickable();
            }
        });
    }

    private void assertTracker(int link, String flight, int id) {
        top().getView().findViewById(link).performClick();
        idle();
        // The tracker opens as a fragment tagged "checkinfragment", and its WebView's last loaded
        // URL is what is checked.
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("checkinfragment");
        String url = shadowOf((WebView) page.getView().findViewById(R.id.check_in_web)).getLastLoadedUrl();
        // Only the start, up to "?year=", and the end, "&flightId=<id>", are checked; the query
        // between them is not.
        assertTrue(url, url.startsWith("https://www.flightstats.com/v2/flight-tracker-map/" + flight + "?year=")
                && url.endsWith("&flightId=" + id));
    }

    private void reminderDialog(String flight, int button) {
        ListView board = board();
        longClick(board, rowWith(board, flight));
        // The latest dialog is the one the long press just opened, and the button id picks "on" or
        // "off".
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }

    /** Whether the board shows the flight with (or without) the reminder mark. */
    private Callable<Boolean> shows(final String flight, final boolean marked) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView board = board();
                // The first row whose texts contain the flight decides the result. If no row has
                // it, the condition stays false, so waitUntil keeps polling.
                for (int i = 0; i < board.getAdapter().getCount(); i++) {
                    View row = board.getAdapter().getView(i, null, board);
                    if (texts(row).contains(flight)) {
                        return (row.findViewById(R.id.row_reminder).getVisibility() == View.VISIBLE) == marked;
                    }
                }
                return false;
            }
        };
    }

    private void myFlightsTab() {
        ((BottomBar) activity.findViewById(R.id.bottomBar)).getTabAtPosition(1).performClick();
        idle();
    }

    /**
     * POSTs subscribe/<id> under TOKEN and requires 200, changing only the server's set.
     */
    private void subscribe(int id) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(server.apiUrl() + "subscribe/" + id).openConnection();
        post.setRequestMethod("POST");
        post.setRequestProperty("Device-Token", TOKEN);
        assertEquals(200, post.getResponseCode());
    }
}
