package com.valbevan.airport;

import android.widget.ListView;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AirportTest {

    @Test
    public void startShowsTheAllFlightsBoardWithArrivals() {
        launch();
        ListView board = waitForBoard();
        List<String> rows = rows(board);
        assertEquals(string(R.string.all_flights), activity.getTitleapp().getText().toString());
        assertTrue(rows.toString(), rows.get(1).startsWith("Today"));
        assertTrue(rows.toString(), rows.toString().contains("QR 251"));
    }
}
