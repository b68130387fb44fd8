/*
 * Lists flight search results for a text query as a pull-to-refresh list of arrivals or
 * departures, chosen by MainActivity.getSelected(). onCreateView reads the arguments, fixes the
 * yesterday, today and tomorrow date keys, wires the click and refresh listeners and sends the
 * first request. getRefresh sends the same request again for new text, either from a pull or from
 * MainActivity's onEvent. A 200 reply becomes one list of rows: for each day a header and its
 * flights, with ad rows slotted in after certain flights, and days in the order today, tomorrow,
 * yesterday. The row list, adapter, ad counter, header flag and date fields are shared by all
 * handlers.
 */
package com.valbevan.airport.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valbevan.airport.R;
import com.valbevan.airport.activity.MainActivity;
import com.valbevan.airport.adapter.AllAdapter;
import com.valbevan.airport.model.AllModel;
import com.victor.loading.rotate.RotateLoading;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as MainActivity's custom event listener in onCreateView, so new search text
 * from the activity arrives through onEvent. Almost every field is set in onCreateView and read
 * later by callbacks, so getRefresh and onEvent must not run before that method has.
 */
public class Search extends Fragment implements MainActivity.OnCustomEventListener {

    /**
     * Rows in display order: day headers (type 2), flights (type 0) and ads (type 1). Each 200
     * reply replaces it with a new list. It stays null until the first such reply, and the click
     * handler ignores taps while it is null.
     */
    ArrayList<AllModel> arrayList;
    /**
     * Message view for the no-result and connection texts. It is hidden with empty text while rows
     * are shown, and made visible again by the handlers when a reply has no rows or the request
     * fails.
     */
    TextView tv;
    /**
     * Set true before each day's loop and cleared once that day's header row is added. A day
     * therefore gets exactly one header, and only when its array holds at least one flight.
     */
    boolean check = true;
    PullToRefreshListView listView;
    /**
     * Built anew from arrayList after each reply that yields rows, and handed to a detail screen
     * when a flight is tapped. It stays null until then, which is why onEvent checks it before
     * notifying.
     */
    AllAdapter adapter;
    /**
     * Created once per view in onCreateView and reused by getRefresh. The three headers are set on
     * it again before every request, so the token and language are read from the activity at the
     * time of each call.
     */
    AsyncHttpClient client;
    AllModel allModel;
    /**
     * Flights added since the last reset. An ad goes in when it reaches 3 and again at 6, after
     * which it drops back to 0. It carries across the day sections of one reply. getRefresh zeroes
     * it before its request; onCreateView does not, so the first reply starts from the field's
     * current value, which is 0 on a new instance.
     */
    int count = 0;
    /**
     * Device default time zone, sent by its ID in the Timezone header. The Calendar instances in
     * onCreateView use the same default zone, so the date keys and the header agree.
     */
    TimeZone tz;
    /**
     * Search text for the first request, taken from the "strtext" argument when a Bundle exists,
     * otherwise as set directly by newInstance or update. getRefresh takes its text as a parameter
     * and never writes this field.
     */
    String strtext;
    /**
     * Chooses the detail screen for a tapped flight: 0 opens Detal2 and any other value opens
     * Detal. It is 0 when no "id" argument was given.
     */
    int id=0;
    /**
     * Cached in onCreateView. getRefresh, the click listener and onDestroyView all dereference it,
     * so none of them may run before onCreateView.
     */
    MainActivity activity;
    /**
     * Spinner started in each request's onStart and stopped in its onFinish, so it is shown for
     * exactly the life of one request.
     */
    private RotateLoading rotateLoading;

    /**
     * This instance method returns a different, new fragment and leaves the receiver unchanged.
     * The values are kept in the arguments Bundle too, so a fragment the system recreates reads
     * them back in onCreateView.
     */
    public Search newInstance(int fragmentId, String text) {
        Search search = new Search();
        // Both fields are set directly as well as in the Bundle. onCreateView overwrites them from
        // the arguments, so the Bundle copy is the one that counts.
        search.strtext = text;
        search.id=fragmentId;
        Bundle args = new Bundle();
        args.putString("strtext", text);
        args.putInt("id", fragmentId);
        search.setArguments(args);
        return search;
    }

    /**
     * Returns a new fragment with only strtext set and no arguments Bundle. onCreateView then
     * skips the argument read and keeps this field, and id stays 0, so a tapped flight opens
     * Detal2.
     */
    public Search update(String text){
        Search newSearch=new Search();
        newSearch.strtext=text;
        return newSearch;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // R.layout.arrivals serves both directions; the list, the message view and the spinner
        // below all come from it.
        final View view = inflater.inflate(R.layout.arrivals, container, false);
        // Arguments take precedence over fields set directly. Without a Bundle, as with a fragment
        // from update, strtext and id keep whatever values they already had.
        if (getArguments() != null) {
            strtext = getArguments().getString("strtext");
            id = getArguments().getInt("id");
        }
        // getActivity() is cast to MainActivity, and a different host throws ClassCastException
        // here, before any request is made.
        activity = (MainActivity) getActivity();
        // From here MainActivity can call onEvent on this fragment with new search text.
        activity.setOnCustomEventListener(this);
        // The bottom bar is hidden for as long as this view exists and shown again in
        // onDestroyView; the two calls must stay paired.
        activity.bottomBar.setVisibility(View.GONE);
        // A new client per view. getRefresh reuses it rather than making its own, so a refresh
        // requires that this line has run.
        client = new AsyncHttpClient();
        listView = (PullToRefreshListView) view.findViewById(R.id.arrivalslistView);
        tv = (TextView) view.findViewById(R.id.tvArrivals);
        rotateLoading = (RotateLoading) view.findViewById(R.id.rotateloading_arrivals);
        // Looked up in the activity's layout, not in this fragment's view. A pull refresh
        // therefore sends the current text of the activity's search field rather than strtext.
        final EditText editSearch = (EditText) activity.findViewById(R.id.editSearch);


        // The date fields below are filled once, here. getRefresh reuses them, so both the lookup
        // keys and the day labels stay those of the moment this view was created, even after
        // midnight passes.
        tz = TimeZone.getDefault();
        yesterdayCalendar = Calendar.getInstance();
        // add with DAY_OF_MONTH and -1 rolls across month and year ends, so on the first of a
        // month yesterday falls on the last day of the previous month; tomorrow rolls forward the
        // same way.
        yesterdayCalendar.add(Calendar.DAY_OF_MONTH, -1);
        yesterday = yesterdayCalendar.getTime();
        calendar = Calendar.getInstance();
        today = calendar.getTime();
        tomorrowCalendar = Calendar.getInstance();
        tomorrowCalendar.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow = tomorrowCalendar.getTime();
        // Keys into data.flights are built with the yyyy-MM-dd pattern, a four-digit year and
        // two-digit month and day. The server's keys must match these strings exactly or that day
        // is skipped.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", new Locale(activity.getLang()));
        yesterdayAsString = dateFormat.format(yesterday);
        tomorrowAsString = dateFormat.format(tomorrow);
        todayAsString = dateFormat.format(today);

        // A pull calls getRefresh with the current text of editSearch. The pull indicator is ended
        // by getRefresh's onFinish, once the request is done either way.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                getRefresh(editSearch.getText().toString());
            }
        });
        Log.e("search", "in: " + strtext);
        // Taps act only while activity.getStack() is 1 and only after a reply has set arrayList.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // arrayList is indexed with position - 1 throughout, so list position 1 maps to
                // the first row, arrayList[0].
                if (activity.getStack() == 1) {
                    if (arrayList != null) {
                        // Type 2 rows are day headers and do nothing when tapped.
                        if (arrayList.get(position - 1).getType() != 2) {
                            if (arrayList.get(position - 1).getType() == 1) {
                                // Type 1 rows are ads. Their url_android is parsed as a Uri and
                                // opened with ACTION_VIEW by whichever app handles it.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(arrayList.get(position - 1).getUrl_android())));
                            } else {
                                // setStack(2) runs before the detail fragment is added. While the
                                // stack value stays 2, the getStack check above makes further taps
                                // on this list do nothing.
                                activity.setStack(2);
                                // Search.this is needed because the listener's own long id
                                // parameter hides the field. Both screens get the adapter, the
                                // whole list, the flight's id from the row, the row's index in
                                // arrayList and activity.getIdFragment().
                                if (Search.this.id == 0) {
                                    activity.changeFragmentAdd(new Detal2().newInstance(adapter, arrayList, arrayList.get(position - 1).getId(), position - 1, activity.getIdFragment()));
                                } else {
                                    activity.changeFragmentAdd(new Detal().newInstance(adapter, arrayList, arrayList.get(position - 1).getId(), position - 1, activity.getIdFragment()));
                                }

                            }
                        }
                    }
                }
            }
        });

        // getSelected() 0 loads arrivals and any other value loads departures. Both branches build
        // the list the same way; they differ in the URL.
        if (activity.getSelected() == 0) {
            // Token and language are read from the activity each time a request is built, so a
            // change in either applies to the next request.
            client.addHeader("Device-Token", activity.getToken());
            client.addHeader("Timezone", tz.getID());
            client.addHeader("Accept-Language", activity.getLang());
            // Two minutes, 120000 ms, for connecting and for waiting on the response before
            // onFailure is called.
            client.setTimeout(120000);
            // The search text is appended as the s query parameter of arrivals-by-date, and the
            // reply is handled by the anonymous handler below.
            client.get(MainActivity.BASE_URL + "arrivals-by-date/?s=" + strtext, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    // onStart runs before the request goes out. The spinner keeps turning until
                    // onFinish.
                    rotateLoading.start();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish follows both onSuccess and onFailure, so the spinner stops
                    // whichever way the request ends. isStart avoids stopping a spinner that is
                    // not running.
                    if (rotateLoading.isStart()) {
                        rotateLoading.stop();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Only 200 is parsed, and only while the fragment is attached. Any other success
                    // status leaves the list and the message exactly as they were.
                    if (statusCode == 200 && getActivity() != null) {
                        try {
                            // A new list, not a cleared one, so the adapter built from the
                            // previous reply keeps its own rows until it is replaced below.
                            arrayList = new ArrayList<>();
                            // Decoded with the platform default charset, which is UTF-8 on
                            // Android.
                            String answer = new String(responseBody);
                            JSONObject object = new JSONObject(answer);
                            // Expected shape: data.flights is an object keyed by yyyy-MM-dd
                            // strings, each holding an array of flights, and data.ads is an
                            // optional array. A missing data or flights object throws here and
                            // lands in the outer catch, which shows no_result.
                            JSONObject data = object.getJSONObject("data");//data
                            JSONObject flights = data.getJSONObject("flights");//flights

                            // Each day is parsed in its own try. A missing key or a bad flight
                            // ends only that day; the rows added before the failure stay in the
                            // list, and the later days are still read.
                            try {
                                check = true;
                                // getJSONArray throws JSONException when the reply has no key for
                                // today. The loop and its header are then skipped, and control
                                // goes on to tomorrow.
                                for (int i = 0; i < flights.getJSONArray(todayAsString).length(); i++) {
                                    if (check) {
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d MMMM", new Locale(activity.getLang()));
                                        String dayMonth = simpleDateFormat.format(today);
                                        // Header row, type 2, holding the localized word for today
                                        // plus the date as day number and full month name in the
                                        // app language. capitalizer then upper-cases the first
                                        // letter of every word and lower-cases the rest.
                                        arrayList.add(new AllModel(capitalizer(getResources().getString(R.string.today) + " " + dayMonth), 2));
                                        check = false;
                                    }
                                    JSONArray todayArray = flights.getJSONArray(todayAsString);
                                    JSONObject one = todayArray.getJSONObject(i);
                                    // Type 0 flight row. Every key read here must be present:
                                    // getString, getBoolean and getInt throw on a missing key,
                                    // which ends this day's loop after the rows already added. The
                                    // last argument is 0 for every flight.
                                    allModel = new AllModel(0, one.getBoolean("is_estimated"), one.getString("factual"), one.getString("terminal"), one.getString("airport_code_from"), one.getString("destination_from"), one.getString("city_to"), one.getString("status_color"), one.getBoolean("is_factual"),
                                            one.getString("city_from"), one.getString("airline_code"), one.getString("flight_time"), one.getString("plane"), one.getString("sign"),
                                            one.getString("airline_code"), one.getString("estimate"), one.getString("airline_name"), one.getString("delay"), one.getBoolean("subscriber"),
                                            one.getString("schedule"), one.getInt("id"), one.getString("direction"), one.getString("iconStatus"), one.getString("airport_code_to"), one.getString("direction"), one.getString("flight_number"), one.getString("logo"), 0);
                                    arrayList.add(allModel);
                                    // count keeps running across today, tomorrow and yesterday, so
                                    // ad slots follow the running flight count of the whole reply,
                                    // not that of each day.
                                    count++;

                                    // "ads" is read on every pass, after the flight row is added.
                                    // If it is absent, or has fewer entries than the index asked
                                    // for, that ad is left out and the day's flights go on.
                                    JSONArray ads = data.optJSONArray("ads");
                                    // With two ads, flights 1 to 7 come out as f1 f2 f3 ad0 f4 f5
                                    // f6 ad1 f7, with count at 1 after f7. With one ad, ad0
                                    // follows the third flight, count passes 6 without a reset
                                    // because the second branch needs two entries, and no further
                                    // ad is added in this reply.
                                    if (count == 3 && ads != null && ads.length() > 0) {
                                        JSONObject jsonObject = ads.getJSONObject(0);
                                        // Ad row, type 1, built from image, url_android and
                                        // activate. A missing key throws here and ends the day
                                        // just like a bad flight would.
                                        allModel = new AllModel(1, jsonObject.getString("image"), jsonObject.getString("url_android"), jsonObject.getBoolean("activate"));
                                        arrayList.add(allModel);
                                    } else if (count == 6 && ads != null && ads.length() > 1) {
                                        JSONObject jsonObject = ads.getJSONObject(1);
                                        allModel = new AllModel(1, jsonObject.getString("image"), jsonObject.getString("url_android"), jsonObject.getBoolean("activate"));
                                        arrayList.add(allModel);
                                        // Reset only after the second ad is added, which starts
                                        // the 3-then-6 cycle again with the next flight.
                                        count = 0;
                                    }
                                }
                            } catch (Exception e) {

                            }

                            try {
                                // check is set true again so tomorrow gets its own header, while
                                // count carries over from where today stopped.
                                check = true;
                                for (int i = 0; i < flights.getJSONArray(tomorrowAsString).length(); i++) {
                                    if (check) {
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d MMMM", new Locale(activity.getLang()));
                                        String dayMonth = simpleDateFormat.format(tomorrow);
                                        // The tomorrow string resource is paired with the tomorrow
                                        // Date, so the label and the key both name the day after
                                        // this view's creation date.
                                        arrayList.add(new AllModel(capitalizer(getResources().getString(R.string.tomorrow) + " " + dayMonth), 2));
                                        check = false;
                                    }
                                    JSONArray tomorrowArray = flights.getJSONArray(tomorrowAsString);
                                    JSONObject one = tomorrowArray.getJSONObject(i);
                                    allModel = new AllModel(0, one.getBoolean("is_estimated"), one.getString("factual"), one.getString("terminal"), one.getString("airport_code_from"), one.getString("destination_from"), one.getString("city_to"), one.getString("status_color"), one.getBoolean("is_factual"),
                                            one.getString("city_from"), one.getString("airline_code"), one.getString("flight_time"), one.getString("plane"), one.getString("sign"),
                                            one.getString("airline_code"), one.getString("estimate"), one.getString("airline_name"), one.getString("delay"), one.getBoolean("subscriber"),
                                            one.getString("schedule"), one.getInt("id"), one.getString("direction"), one.getString("iconStatus"), one.getString("airport_code_to"), one.getString("direction"), one.getString("flight_number"), one.getString("logo"), 0);
                                    arrayList.add(allModel);
                                    // Counts tomorrow's flights toward the same ad slots; for
                                    // example, two flights today and one tomorrow put ad0 right
                                    // after that tomorrow flight.
                                    count++;
                                    JSONArray ads = data.optJSONArray("ads");
                                    if (count == 3 && ads != null && ads.length() > 0) {
                                        JSONObject jsonObject = ads.getJSONObject(0);
                                        allModel = new AllModel(1, jsonObject.getString("image"), jsonObject.getString("url_android"), jsonObject.getBoolean("activate"));
                                        arrayList.add(allModel);
                                    } else if (count == 6 && ads != null && ads.length() > 1) {
                                        JSONObject jsonObject = ads.getJSONObject(1);
                                        allModel = new AllModel(1, jsonObject.getString("image"), jsonObject.getString("url_android"), jsonObject.getBoolean("activate"));
                                        arrayList.add(allModel);
                                        count = 0;
                                    }
                                }
                            } catch (Exception e) {

                            }

                            try {
                                // Yesterday is read last, so its flights sit at the bottom of the
                                // list, below tomorrow's.
                                check = true;
                                for (int i = 0; i < flights.getJSONArray(yesterdayAsString).length(); i++) {
                                    if (check) {
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d MMMM", new Locale(activity.getLang()));
                                        String dayMonth = simpleDateFormat.format(yesterday);
                                        // The header carries the yesterday resource and
                                        // yesterday's Date, formatted the same way as the other
                                        // two days.
                                        arrayList.add(new AllModel(capitalizer(getResources().getString(R.string.yesterday) + " " + dayMonth), 2));
                                        check = false;
                                    }
                                    JSONArray yesterdayArray = flights.getJSONArray(yesterdayAsString);
                                    JSONObject one = yesterdayArray.getJSONObject(i);
                                    allModel = new AllModel(0, one.getBoolean("is_estimated"), one.getString("factual"), one.getString("terminal"), one.getString("airport_code_from"), one.getString("destination_from"), one.getString("city_to"), one.getString("status_color"), one.getBoolean("is_factual"),
                                            one.getString("city_from"), one.getString("airline_code"), one.getString("flight_time"), one.getString("plane"), one.getString("sign"),
                                            one.getString("airline_code"), one.getString("estimate"), one.getString("airline_name"), one.getString("delay"), one.getBoolean("subscriber"),
                                            one.getString("schedule"), one.getInt("id"), one.getString("direction"), one.getString("iconStatus"), one.getString("airport_code_to"), one.getString("direction"), one.getString("flight_number"), one.getString("logo"), 0);
                                    arrayList.add(allModel);
                                    count++;

                                    JSONArray ads = data.optJSONArray("ads");
                                    if (count == 3 && ads != null && ads.length() > 0) {
                                        JSONObject jsonObject = ads.getJSONObject(0);
                                        allModel = new AllModel(1, jsonObject.getString("image"), jsonObject.getString("url_android"), jsonObject.getBoolean("activate"));
                                        arrayList.add(allModel);
                                    } else if (count == 6 && ads != null && ads.length() > 1) {
                                        JSONObject jsonObject = ads.getJSONObject(1);
                                        allModel = new AllModel(1, jsonObject.getString("image"), jsonObject.getString("url_android"), jsonObject.getBoolean("activate"));
                                        arrayList.add(allModel);


                                        count = 0;
                                    }
                                }
                            } catch (Exception e) {

                            }
                            // The adapter is built only when at least one row exists. Otherwise no
                            // adapter is set, the list view keeps whatever adapter it already had,
                            // and the no_result text is shown.
                            if (arrayList.size() != 0) {
                                // AllAdapter also receives getSelected and getIdFragment, read
                                // when the reply is parsed, not when the request was sent.
                                adapter = new AllAdapter(Objects.requireNonNull(getActivity()), arrayList, activity.getSelected(), activity.getIdFragment());
                                listView.setAdapter(adapter);

                                // With rows to show, the message is hidden and its text cleared.
                                if (tv.getText().toString() != null) {
                                    tv.setVisibility(View.INVISIBLE);
                                    tv.setText(null);
                                }
                            } else {
                                tv.setVisibility(View.VISIBLE);
                                tv.setText(getResources().getString(R.string.no_result));
                            }

                        } catch (Exception e) {
                            // Reached when the body is not JSON or lacks data or flights; errors
                            // within a single day are caught by the day-level catches above and
                            // never reach here.
                            e.printStackTrace();
                            Log.e("", "onSuccess: " + e);
                            tv.setVisibility(View.VISIBLE);

                            tv.setText(getResources().getString(R.string.no_result));
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // No reply and an HTTP error status both show the text. The getActivity check
                    // matters because getResources throws once the fragment is detached, and a
                    // slow reply can arrive after that.
                    if (getActivity() != null) {
                        Log.d("fasfasf", "fail");
                        tv.setVisibility(View.VISIBLE);
                        if (CheckInternet.isOnline(getContext())) {
                            tv.setText(getResources().getString(R.string.server_connection));
                        } else {
                            tv.setText(getResources().getString(R.string.connect));
                        }
                    }

                }
            });
        } else {
            // Departures branch: the same steps as the arrivals branch above, differing only in
            // the URL path. A change to the parsing has to be made in both branches, and in both
            // copies in getRefresh, for the screens to stay alike.
            client.addHeader("Device-Token", activity.getToken());
            client.addHeader("Timezone", tz.getID());
            client.addHeader("Accept-Language", activity.getLang());

            client.setTimeout(120000);
            // departures-by-date with the same s parameter. The reply is expected to have the same
            // shape, data.flights keyed by date, with optional data.ads.
            client.get(MainActivity.BASE_URL + "departures-by-date/?s=" + strtext, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    rotateLoading.start();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (rotateLoading.isStart()) {
                        rotateLoading.stop();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Same guard as for arrivals: any other success status, or a detached
                    // fragment, leaves the list and the message as they were.
                    if (statusCode == 200 && getActivity() != null) {
                        try {
                            // A fresh row list for this reply; the click handler reads this field,
                            // so after parsing it indexes the departures rows.
                            arrayList = new ArrayList<>();
                            String answer = new String(responseBody);
                            JSONObject object = new JSONObject(answer);
                            JSONObject data = object.getJSONObject("data");//data
                            JSONObject flights = data.getJSONObject("flights");//flights

                            try {
                                check = true;
                                // Today's departures first; a missing key for today skips straight
                                // to tomorrow through the catch below.
                                for (int i = 0; i < flights.getJSONArray(todayAsString).length(); i++) {
                                    if (check) {
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d MMMM", new Locale(activity.getLang()));
                                        String dayMonth = simpleDateFormat.format(today);
                                        arrayList.add(new AllModel(capitalizer(getResources().getString(R.string.today) + " " + dayMonth), 2));
                                        check = false;
                                    }
                                    JSONArray todayArray = flights.getJSONArray(todayAsString);
                                    JSONObject one = todayArray.getJSONObject(i);
                                    allModel = new AllModel(0, one.getBoolean("is_estimated"), one.getString("factual"), one.getString("terminal"), one.getString("airport_code_from"), one.getString("destination_from"), one.getString("city_to"), one.getString("status_color"), one.getBoolean("is_factual"),
                                            one.getString("city_from"), one.getString("airline_code"), one.getString("flight_time"), one.getString("plane"), one.getString("sign"),
                                            one.getString("airline_code"), one.getString("estimate"), one.getString("airline_name"), one.getString("delay"), one.getBoolean("subscriber"),
                                            one.getString("schedule"), one.getInt("id"), one.getString("direction"), one.getString("iconStatus"), one.getString("airport_code_to"), one.getString("direction"), one.getString("flight_number"), one.getString("logo"), 0);
                                    arrayList.add(allModel);
                                    count++;
                                    JSONArray ads = data.optJSONArray("ads");
                                    // Same ad rule as for arrivals: ad0 after the third counted
                                    // flight and ad1 after the sixth, then count goes back to 0.
                                    if (count == 3 && ads != null && ads.length() > 0) {
                                        JSONObject jsonObject = ads.getJSONObject(0);
                                        allModel = new AllModel(1, jsonObject.getString("image"), jsonObject.getString("url_android"), jsonObject.getBoolean("activate"));
                                        arrayList.add(allModel);
                                    } else if (count == 6 && ads != null && ads.length() > 1) {
                                        JSONObject jsonObject = ads.getJSONObject(1);
                                        allModel = new AllModel(1, jsonObject.getString("image"), jsonObject.getString("url_android"), jsonObject.getBoolean("activate"));
                                        arrayList.add(allModel);


                                        count = 0;
                                    }
                                }
                            } catch (Exception e) {

                            }
                            try {
                                check = true;
                                // Tomorrow's departures follow today's, with count carried over
                                // from the today loop.
                                for (int i = 0; i < flights.getJSONArray(tomorrowAsString).length(); i++) {
                                    if (check) {
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d MMMM", new Locale(activity.getLang()));
                                        String dayMonth = simpleDateFormat.format(tomorrow);
                                        arrayList.add(new AllModel(capitalizer(getResources().getString(R.string.tomorrow) + " " + dayMonth), 2));
                                        check = false;
                                    }
                                    JSONArray tomorrowArray = flights.getJSONArray(tomorrowAsString);
                                    JSONObject one = tomorrowArray.getJSONObject(i);
                                    allModel = new AllModel(0, one.getBoolean("is_estimated"), one.getString("factual"), one.getString("terminal"), one.getString("airport_code_from"), one.getString("destination_from"), one.getString("city_to"), one.getString("status_color"), one.getBoolean("is_factual"),
                                            one.getString("city_from"), one.getString("airline_code"), one.getString("flight_time"), one.getString("plane"), one.getString("sign"),
                                            one.getString("airline_code"), one.getString("estimate"), one.getString("airline_name"), one.getString("delay"), one.getBoolean("subscriber"),
                                            one.getString("schedule"), one.getInt("id"), one.getString("direction"), one.getString("iconStatus"), one.getString("airport_code_to"), one.getString("direction"), one.getString("flight_number"), one.getString("logo"), 0);
                                    arrayList.add(allModel);
                                    count++;
                                    JSONArray ads = data.optJSONArray("ads");
                                    if (count == 3 && ads != null && ads.length() > 0) {
                                        JSONObject jsonObject = ads.getJSONObject(0);
                                        allModel = new AllModel(1, jsonObject.getString("image"), jsonObject.getString("url_android"), jsonObject.getBoolean("activate"));
                                        arrayList.add(allModel);
                                    } else if (count == 6 && ads != null && ads.length() > 1) {
                                        JSONObject jsonObject = ads.getJSONObject(1);
                                        allModel = new AllModel(1, jsonObject.getString("image"), jsonObject.getString("url_android"), jsonObject.getBoolean("activate"));
                                        arrayList.add(allModel);
                                        count = 0;
                                    }
                                }
                            } catch (Exception e) {

                            }
                            try {
                                check = true;
                                // Yesterday's departures come last.
                                for (int i = 0; i < flights.getJSONArray(yesterdayAsString).length(); i++) {
                                    if (check) {
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d MMMM", new Locale(activity.getLang()));
                                        String dayMonth = simpleDateFormat.format(yesterday);
                                        arrayList.add(new AllModel(capitalizer(getResources().getString(R.string.yesterday) + " " + dayMonth), 2));
                                        check = false;
                                    }
                                    JSONArray yesterdayArray = flights.getJSONArray(yesterdayAsString);
                                    JSONObject one = yesterdayArray.getJSONObject(i);
                                    allModel = new AllModel(0, one.getBoolean("is_estimated"), one.getString("factual"), one.getString("terminal"), one.getString("airport_code_from"), one.getString("destination_from"), one.getString("city_to"), one.getString("status_color"), one.getBoolean("is_factual"),
                                            one.getString("city_from"), one.getString("airline_code"), one.getString("flight_time"), one.getString("plane"), one.getString("sign"),
                                            one.getString("airline_code"), one.getString("estimate"), one.getString("airline_name"), one.getString("delay"), one.getBoolean("subscriber"),
                                            one.getString("schedule"), one.getInt("id"), one.getString("direction"), one.getString("iconStatus"), one.getString("airport_code_to"), one.getString("direction"), one.getString("flight_number"), one.getString("logo"), 0);
                                    arrayList.add(allModel);
                                    count++;
                                    JSONArray ads = data.optJSONArray("ads");
                                    if (count == 3 && ads != null && ads.length() > 0) {
                                        JSONObject jsonObject = ads.getJSONObject(0);
                                        allModel = new AllModel(1, jsonObject.getString("image"), jsonObject.getString("url_android"), jsonObject.getBoolean("activate"));
                                        arrayList.add(allModel);
                                    } else if (count == 6 && ads != null && ads.length() > 1) {
                                        JSONObject jsonObject = ads.getJSONObject(1);
                                        allModel = new AllModel(1, jsonObject.getString("image"), jsonObject.getString("url_android"), jsonObject.getBoolean("activate"));
                                        arrayList.add(allModel);


                                        count = 0;
                                    }
                                }
                            } catch (Exception e) {

                            }
                            // No adapter is set for an empty result, so the message is the only
                            // change on screen.
                            if (arrayList.size() != 0) {
                                adapter = new AllAdapter(Objects.requireNonNull(getActivity()), arrayList, activity.getSelected(), activity.getIdFragment());
                                listView.setAdapter(adapter);

                                if (tv.getText().toString() != null) {
                                    tv.setVisibility(View.INVISIBLE);
                                    tv.setText(null);
                                }
                            } else {

                                tv.setVisibility(View.VISIBLE);

                                tv.setText(getResources().getString(R.string.no_result));
                            }

                        } catch (
                                Exception e) {
                            // Catches body, data or flights errors for departures and shows the
                            // same no_result text.
                            e.printStackTrace();
                            Log.e("", "onSuccess: " + e);
                            tv.setVisibility(View.VISIBLE);
                            tv.setText(getResources().getString(R.string.no_result));
                        }
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // In this handler the log line runs before the attach check, so it is written
                    // even when the fragment is detached.
                    Log.d("fasfasf", "fail");
                    if (getActivity() != null) {
                        tv.setVisibility(View.VISIBLE);
                        // CheckInternet.isOnline chooses between the server_connection text and
                        // the connect text.
                        if (CheckInternet.isOnline(getContext())) {
                            tv.setText(getResources().getString(R.string.server_connection));
                        } else {
                            tv.setText(getResources().getString(R.string.connect));
                        }
                    }

                }
            });
        }


        return view;
    }

    private Calendar calendar;
    private Date today;
    private String todayAsString;
    private Date yesterday;
    private String yesterdayAsString;
    private Date tomorrow;
    private String tomorrowAsString;
    private DateFormat dateFormat;
    private Calendar yesterdayCalendar;
    private Calendar tomorrowCalendar;

    /**
     * Sends a search for text in the direction getSelected() gives now, then refreshes an open
     * MyFlights screen's lists. The date keys and labels come from the fields set in onCreateView.
     * It returns before the reply arrives; the list changes only inside the handlers.
     */
    public void getRefresh(String text) {

        // Reset before the request so this reply's first ad lands after its third flight; check is
        // set true again per day in any case.
        check = true;
        count = 0;

        if (activity.getSelected() == 0) {
            // The headers are set again before this request, as in onCreateView, using the
            // activity's current token and language.
            client.addHeader("Device-Token", activity.getToken());
            client.addHeader("Timezone", tz.getID());
            client.addHeader("Accept-Language", activity.getLang());
            client.setTimeout(120000);
            // Uses the text parameter, not strtext, which keeps the first search's text.
            client.get(MainActivity.BASE_URL + "arrivals-by-date/?s=" + text, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    rotateLoading.start();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Ends the pull indicator whether the request succeeded or failed, and also
                    // when this refresh came from onEvent rather than from a pull.
                    listView.onRefreshComplete();

                    listView.post(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                    // Stops the spinner started in onStart; isStart guards against stopping it
                    // twice.
                    if (rotateLoading.isStart()) {
                        rotateLoading.stop();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Only a 200 reply on an attached fragment is parsed; otherwise the previous
                    // rows stay on screen.
                    if (statusCode == 200 && getActivity() != null) {
                        try {
                            // A new list each time. The adapter cleared by onEvent still holds the
                            // old one until a new adapter replaces it below.
                            arrayList = new ArrayList<>();
                            String answer = new String(responseBody);
                            JSONObject object = new JSONObject(answer);
                            JSONObject data = object.getJSONObject("data");//data
                            JSONObject flights = data.getJSONObject("flights");//flights

                            try {
                                check = true;
                                // Missing today key: JSONException, the loop is skipped and no
                                // header is added for today.
                                for (int i = 0; i < flights.getJSONArray(todayAsString).length(); i++) {
                                    if (check) {
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d MMMM", new Locale(activity.getLang()));
                                        String dayMonth = simpleDateFormat.format(today);
                                        arrayList.add(new AllModel(capitalizer(getResources().getString(R.string.today) + " " + dayMonth), 2));
                                        check = false;
                                    }
                                    JSONArray todayArray = flights.getJSONArray(todayAsString);
                                    JSONObject one = todayArray.getJSONObject(i);
                                    // Same required keys as in onCreateView; a missing one ends
                                    // today's rows at that flight.
                                    allModel = new AllModel(0, one.getBoolean("is_estimated"), one.getString("factual"), one.getString("terminal"), one.getString("airport_code_from"), one.getString("destination_from"), one.getString("city_to"), one.getString("status_color"), one.getBoolean("is_factual"),
                                            one.getString("city_from"), one.getString("airline_code"), one.getString("flight_time"), one.getString("plane"), one.getString("sign"),
                                            one.getString("airline_code"), one.getString("estimate"), one.getString("airline_name"), one.getString("delay"), one.getBoolean("subscriber"),
                                            one.getString("schedule"), one.getInt("id"), one.getString("direction"), one.getString("iconStatus"), one.getString("airport_code_to"), one.getString("direction"), one.getString("flight_number"), one.getString("logo"), 0);
                                    arrayList.add(allModel);
                                    count++;

                                    JSONArray ads = data.optJSONArray("ads");
                                    // count began at 0 in this call, so the first ad follows the
                                    // third flight of this reply.
                                    if (count == 3 && ads != null && ads.length() > 0) {
                                        JSONObject jsonObject = ads.getJSONObject(0);
                                        allModel = new AllModel(1, jsonObject.getString("image"), jsonObject.getString("url_android"), jsonObject.getBoolean("activate"));
                                        arrayList.add(allModel);
                                    } else if (count == 6 && ads != null && ads.length() > 1) {
                                        JSONObject jsonObject = ads.getJSONObject(1);
                                        allModel = new AllModel(1, jsonObject.getString("image"), jsonObject.getString("url_android"), jsonObject.getBoolean("activate"));
                                        arrayList.add(allModel);
                                        count = 0;
                                    }
                                }
                            } catch (Exception e) {

                            }

                            try {
                                check = true;
                                // Tomorrow's flights continue the same count, and get their own
                                // header through check.
                                for (int i = 0; i < flights.getJSONArray(tomorrowAsString).length(); i++) {
                                    if (check) {
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d MMMM", new Locale(activity.getLang()));
                                        String dayMonth = simpleDateFormat.format(tomorrow);
                                        arrayList.add(new AllModel(capitalizer(getResources().getString(R.string.tomorrow) + " " + dayMonth), 2));
                                        check = false;
                                    }
                                    JSONArray tomorrowArray = flights.getJSONArray(tomorrowAsString);
                                    JSONObject one = tomorrowArray.getJSONObject(i);
                                    allModel = new AllModel(0, one.getBoolean("is_estimated"), one.getString("factual"), one.getString("terminal"), one.getString("airport_code_from"), one.getString("destination_from"), one.getString("city_to"), one.getString("status_color"), one.getBoolean("is_factual"),
                                            one.getString("city_from"), one.getString("airline_code"), one.getString("flight_time"), one.getString("plane"), one.getString("sign"),
                                            one.getString("airline_code"), one.getString("estimate"), one.getString("airline_name"), one.getString("delay"), one.getBoolean("subscriber"),
                                            one.getString("schedule"), one.getInt("id"), one.getString("direction"), one.getString("iconStatus"), one.getString("airport_code_to"), one.getString("direction"), one.getString("flight_number"), one.getString("logo"), 0);
                                    arrayList.add(allModel);
                                    count++;
                                    JSONArray ads = data.optJSONArray("ads");
                                    if (count == 3 && ads != null && ads.length() > 0) {
                                        JSONObject jsonObject = ads.getJSONObject(0);
                                        allModel = new AllModel(1, jsonObject.getString("image"), jsonObject.getString("url_android"), jsonObject.getBoolean("activate"));
                                        arrayList.add(allModel);
                                    } else if (count == 6 && ads != null && ads.length() > 1) {
                                        JSONObject jsonObject = ads.getJSONObject(1);
                                        allModel = new AllModel(1, jsonObject.getString("image"), jsonObject.getString("url_android"), jsonObject.getBoolean("activate"));
                                        arrayList.add(allModel);
                                        count = 0;
                                    }
                                }
                            } catch (Exception e) {

                            }

                            try {
                                check = true;
                                // Yesterday's flights, placed last in the list.
                                for (int i = 0; i < flights.getJSONArray(yesterdayAsString).length(); i++) {
                                    if (check) {
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d MMMM", new Locale(activity.getLang()));
                                        String dayMonth = simpleDateFormat.format(yesterday);
                                        arrayList.add(new AllModel(capitalizer(getResources().getString(R.string.yesterday) + " " + dayMonth), 2));
                                        check = false;
                                    }
                                    JSONArray yesterdayArray = flights.getJSONArray(yesterdayAsString);
                                    JSONObject one = yesterdayArray.getJSONObject(i);
                                    allModel = new AllModel(0, one.getBoolean("is_estimated"), one.getString("factual"), one.getString("terminal"), one.getString("airport_code_from"), one.getString("destination_from"), one.getString("city_to"), one.getString("status_color"), one.getBoolean("is_factual"),
                                            one.getString("city_from"), one.getString("airline_code"), one.getString("flight_time"), one.getString("plane"), one.getString("sign"),
                                            one.getString("airline_code"), one.getString("estimate"), one.getString("airline_name"), one.getString("delay"), one.getBoolean("subscriber"),
                                            one.getString("schedule"), one.getInt("id"), one.getString("direction"), one.getString("iconStatus"), one.getString("airport_code_to"), one.getString("direction"), one.getString("flight_number"), one.getString("logo"), 0);
                                    arrayList.add(allModel);
                                    count++;

                                    JSONArray ads = data.optJSONArray("ads");
                                    if (count == 3 && ads != null && ads.length() > 0) {
                                        JSONObject jsonObject = ads.getJSONObject(0);
                                        allModel = new AllModel(1, jsonObject.getString("image"), jsonObject.getString("url_android"), jsonObject.getBoolean("activate"));
                                        arrayList.add(allModel);
                                    } else if (count == 6 && ads != null && ads.length() > 1) {
                                        JSONObject jsonObject = ads.getJSONObject(1);
                                        allModel = new AllModel(1, jsonObject.getString("image"), jsonObject.getString("url_android"), jsonObject.getBoolean("activate"));
                                        arrayList.add(allModel);


                                        count = 0;
                                    }
                                }
                            } catch (Exception e) {

                            }
                            // A non-empty list gets a new adapter, which replaces the one onEvent
                            // cleared.
                            if (arrayList.size() != 0) {
                                adapter = new AllAdapter(Objects.requireNonNull(getActivity()), arrayList, activity.getSelected(), activity.getIdFragment());
                                listView.setAdapter(adapter);

                                if (tv.getText().toString() != null) {
                                    tv.setVisibility(View.INVISIBLE);
                                    tv.setText(null);
                                }
                            } else {
                                tv.setVisibility(View.VISIBLE);
                                tv.setText(getResources().getString(R.string.no_result));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("", "onSuccess: " + e);
                            tv.setVisibility(View.VISIBLE);

                            tv.setText(getResources().getString(R.string.no_result));
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // As in the first request, getResources is only reached while the fragment is
                    // attached.
                    if (getActivity() != null) {
                        tv.setVisibility(View.VISIBLE);
                        if (CheckInternet.isOnline(getContext())) {
                            tv.setText(getResources().getString(R.string.server_connection));
                        } else {
                            tv.setText(getResources().getString(R.string.connect));
                        }
                    }

                }
            });
        } else {
            // Departures refresh: the same steps as the arrivals refresh, with departures-by-date
            // in the URL.
            client.addHeader("Device-Token", activity.getToken());
            client.addHeader("Timezone", tz.getID());
            client.addHeader("Accept-Language", activity.getLang());

            client.setTimeout(120000);
            // The text parameter is sent as s, the same as for arrivals.
            client.get(MainActivity.BASE_URL + "departures-by-date/?s=" + text, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    rotateLoading.start();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // The pull indicator is ended here too, since a pull can happen in either
                    // direction.
                    listView.onRefreshComplete();

                    listView.post(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                    if (rotateLoading.isStart()) {
                        rotateLoading.stop();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Parses only a 200 reply while the fragment is attached.
                    if (statusCode == 200 && getActivity() != null) {
                        try {
                            arrayList = new ArrayList<>();
                            String answer = new String(responseBody);
                            JSONObject object = new JSONObject(answer);
                            JSONObject data = object.getJSONObject("data");//data
                            JSONObject flights = data.getJSONObject("flights");//flights

                            try {
                                check = true;
                                // Today's departures come first; a missing key skips to tomorrow.
                                for (int i = 0; i < flights.getJSONArray(todayAsString).length(); i++) {
                                    if (check) {
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d MMMM", new Locale(activity.getLang()));
                                        String dayMonth = simpleDateFormat.format(today);
                                        arrayList.add(new AllModel(capitalizer(getResources().getString(R.string.today) + " " + dayMonth), 2));
                                        check = false;
                                    }
                                    JSONArray todayArray = flights.getJSONArray(todayAsString);
                                    JSONObject one = todayArray.getJSONObject(i);
                                    allModel = new AllModel(0, one.getBoolean("is_estimated"), one.getString("factual"), one.getString("terminal"), one.getString("airport_code_from"), one.getString("destination_from"), one.getString("city_to"), one.getString("status_color"), one.getBoolean("is_factual"),
                                            one.getString("city_from"), one.getString("airline_code"), one.getString("flight_time"), one.getString("plane"), one.getString("sign"),
                                            one.getString("airline_code"), one.getString("estimate"), one.getString("airline_name"), one.getString("delay"), one.getBoolean("subscriber"),
                                            one.getString("schedule"), one.getInt("id"), one.getString("direction"), one.getString("iconStatus"), one.getString("airport_code_to"), one.getString("direction"), one.getString("flight_number"), one.getString("logo"), 0);
                                    arrayList.add(allModel);
                                    count++;
                                    JSONArray ads = data.optJSONArray("ads");
                                    // The ad rule is the same: ad0 at the third flight, ad1 at the
                                    // sixth, then count is reset.
                                    if (count == 3 && ads != null && ads.length() > 0) {
                                        JSONObject jsonObject = ads.getJSONObject(0);
                                        allModel = new AllModel(1, jsonObject.getString("image"), jsonObject.getString("url_android"), jsonObject.getBoolean("activate"));
                                        arrayList.add(allModel);
                                    } else if (count == 6 && ads != null && ads.length() > 1) {
                                        JSONObject jsonObject = ads.getJSONObject(1);
                                        allModel = new AllModel(1, jsonObject.getString("image"), jsonObject.getString("url_android"), jsonObject.getBoolean("activate"));
                                        arrayList.add(allModel);


                                        count = 0;
                                    }
                                }
                            } catch (Exception e) {

                            }
                            try {
                                check = true;
                                // Tomorrow's departures continue the count from today.
                                for (int i = 0; i < flights.getJSONArray(tomorrowAsString).length(); i++) {
                                    if (check) {
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d MMMM", new Locale(activity.getLang()));
                                        String dayMonth = simpleDateFormat.format(tomorrow);
                                        arrayList.add(new AllModel(capitalizer(getResources().getString(R.string.tomorrow) + " " + dayMonth), 2));
                                        check = false;
                                    }
                                    JSONArray tomorrowArray = flights.getJSONArray(tomorrowAsString);
                                    JSONObject one = tomorrowArray.getJSONObject(i);
                                    allModel = new AllModel(0, one.getBoolean("is_estimated"), one.getString("factual"), one.getString("terminal"), one.getString("airport_code_from"), one.getString("destination_from"), one.getString("city_to"), one.getString("status_color"), one.getBoolean("is_factual"),
                                            one.getString("city_from"), one.getString("airline_code"), one.getString("flight_time"), one.getString("plane"), one.getString("sign"),
                                            one.getString("airline_code"), one.getString("estimate"), one.getString("airline_name"), one.getString("delay"), one.getBoolean("subscriber"),
                                            one.getString("schedule"), one.getInt("id"), one.getString("direction"), one.getString("iconStatus"), one.getString("airport_code_to"), one.getString("direction"), one.getString("flight_number"), one.getString("logo"), 0);
                                    arrayList.add(allModel);
                                    count++;
                                    JSONArray ads = data.optJSONArray("ads");
                                    if (count == 3 && ads != null && ads.length() > 0) {
                                        JSONObject jsonObject = ads.getJSONObject(0);
                                        allModel = new AllModel(1, jsonObject.getString("image"), jsonObject.getString("url_android"), jsonObject.getBoolean("activate"));
                                        arrayList.add(allModel);
                                    } else if (count == 6 && ads != null && ads.length() > 1) {
                                        JSONObject jsonObject = ads.getJSONObject(1);
                                        allModel = new AllModel(1, jsonObject.getString("image"), jsonObject.getString("url_android"), jsonObject.getBoolean("activate"));
                                        arrayList.add(allModel);
                                        count = 0;
                                    }
                                }
                            } catch (Exception e) {

                            }
                            try {
                                check = true;
                                // Yesterday's departures come last.
                                for (int i = 0; i < flights.getJSONArray(yesterdayAsString).length(); i++) {
                                    if (check) {
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d MMMM", new Locale(activity.getLang()));
                                        String dayMonth = simpleDateFormat.format(yesterday);
                                        arrayList.add(new AllModel(capitalizer(getResources().getString(R.string.yesterday) + " " + dayMonth), 2));
                                        check = false;
                                    }
                                    JSONArray yesterdayArray = flights.getJSONArray(yesterdayAsString);
                                    JSONObject one = yesterdayArray.getJSONObject(i);
                                    allModel = new AllModel(0, one.getBoolean("is_estimated"), one.getString("factual"), one.getString("terminal"), one.getString("airport_code_from"), one.getString("destination_from"), one.getString("city_to"), one.getString("status_color"), one.getBoolean("is_factual"),
                                            one.getString("city_from"), one.getString("airline_code"), one.getString("flight_time"), one.getString("plane"), one.getString("sign"),
                                            one.getString("airline_code"), one.getString("estimate"), one.getString("airline_name"), one.getString("delay"), one.getBoolean("subscriber"),
                                            one.getString("schedule"), one.getInt("id"), one.getString("direction"), one.getString("iconStatus"), one.getString("airport_code_to"), one.getString("direction"), one.getString("flight_number"), one.getString("logo"), 0);
                                    arrayList.add(allModel);
                                    count++;
                                    JSONArray ads = data.optJSONArray("ads");
                                    if (count == 3 && ads != null && ads.length() > 0) {
                                        JSONObject jsonObject = ads.getJSONObject(0);
                                        allModel = new AllModel(1, jsonObject.getString("image"), jsonObject.getString("url_android"), jsonObject.getBoolean("activate"));
                                        arrayList.add(allModel);
                                    } else if (count == 6 && ads != null && ads.length() > 1) {
                                        JSONObject jsonObject = ads.getJSONObject(1);
                                        allModel = new AllModel(1, jsonObject.getString("image"), jsonObject.getString("url_android"), jsonObject.getBoolean("activate"));
                                        arrayList.add(allModel);


                                        count = 0;
                                    }
                                }
                            } catch (Exception e) {

                            }
                            // The adapter is built only when some row was added; otherwise the
                            // no_result message is shown.
                            if (arrayList.size() != 0) {
                                adapter = new AllAdapter(Objects.requireNonNull(getActivity()), arrayList, activity.getSelected(), activity.getIdFragment());
                                listView.setAdapter(adapter);

                                if (tv.getText().toString() != null) {
                                    tv.setVisibility(View.INVISIBLE);
                                    tv.setText(null);
                                }
                            } else {

                                tv.setVisibility(View.VISIBLE);

                                tv.setText(getResources().getString(R.string.no_result));
                            }

                        } catch (
                                Exception e) {
                            // Parse failures of the body show no_result for the departures refresh
                            // as well.
                            e.printStackTrace();
                            Log.e("", "onSuccess: " + e);
                            tv.setVisibility(View.VISIBLE);
                            tv.setText(getResources().getString(R.string.no_result));
                        }
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // The attach check guards getResources and getContext against a reply that
                    // arrives after detach.
                    if (getActivity() != null) {
                        tv.setVisibility(View.VISIBLE);
                        if (CheckInternet.isOnline(getContext())) {
                            tv.setText(getResources().getString(R.string.server_connection));
                        } else {
                            tv.setText(getResources().getString(R.string.connect));
                        }
                    }

                }
            });
        }

        // refresh the lists of an open MyFlights screen
        try {
            // Runs right after the request is sent, not after its reply. A null activity, no
            // fragment with the tag "fragment" (fragment.getClass() then throws), or a null
            // adapter ends this block through the NullPointerException catch.
            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("fragment");
            Log.d("wergfregrg", "onDestroy: " + fragment.getClass());

            // instanceof is false for null, so only a MyFlights found by the tag reaches the casts
            // below.
            if (fragment instanceof MyFlights) {
                MyFlights myFlights = (MyFlights) fragment;
                if (myFlights != null) {
                    // Items 0 and 1 of ft are cast to Arrivals and Departures. Their adapters are
                    // notified so those lists redraw from their own data.
                    Arrivals arrivals = (Arrivals) myFlights.ft.getItem(0);
                    Log.d("erfger", "onDestroy: " + arrivals);
                    Departures departures = (Departures) myFlights.ft.getItem(1);
                    Log.d("erfger2", "onDestroy: " + departures);
                    if (arrivals != null) {
                        Log.d("qwqwwq", "onDestroy: " + arrivals.adapter);
                        arrivals.adapter.notifyDataSetChanged();
                    }
                    if (departures != null) {
                        departures.adapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (NullPointerException e) {


        }
    }


    /**
     * Splits on single spaces and rebuilds with one space between the pieces, each piece's first
     * char upper-cased and the rest lower-cased. Empty pieces from doubled spaces stay empty, so
     * "a  b" gives "A  B". A leading space makes words[0] empty and the result "". A trailing
     * space is dropped by split, so "a " gives "A".
     */
    private String capitalizer(String line) {
        String[] words = line.split(" ");
        StringBuilder sb = new StringBuilder();
        if (words[0].length() > 0) {
            // toLowerCase() without an argument uses the default locale, while
            // Character.toUpperCase uses no locale at all.
            sb.append(Character.toUpperCase(words[0].charAt(0)) + words[0].subSequence(1, words[0].length()).toString().toLowerCase());
            for (int i = 1; i < words.length; i++) {
                sb.append(" ");
                if (words[i].length() > 0) {
                    sb.append(Character.toUpperCase(words[i].charAt(0)) + words[i].subSequence(1, words[i].length()).toString().toLowerCase());
                }
            }
        }
        return sb.toString();
    }


    /**
     * Called by MainActivity with new search text. arrayList and adapter exist only after a
     * successful parse; before that there is nothing to clear. getRefresh only starts the request,
     * so the notify here shows the cleared list until the reply installs a new adapter.
     */
    @Override
    public void onEvent(String text) {
        if (arrayList != null)
            arrayList.clear();
        Log.i("LOSA", "lssfa");
        // The message is hidden while the new request runs. The handlers show it again if the
        // reply has no rows or the request fails.
        tv.setVisibility(View.INVISIBLE);
        getRefresh(text);
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Shows the bottom bar that onCreateView hid, using the activity cached there.
        activity.bottomBar.setVisibility(View.VISIBLE);
    }
}
