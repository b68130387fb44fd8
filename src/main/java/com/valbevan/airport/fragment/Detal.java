/*
 * Shows one flight's details and lets the user switch its reminder on or off, share a summary and
 * open a flight tracker page. The flight comes either from a list and position given to a factory
 * method, shown by setData, or from the server by notification id in getDataNotification;
 * onCreateView picks between them by whether notification is empty. Both paths map the server's
 * status string to a label and color through the status enum. Both also set bool from the
 * subscriber flag, which later picks subscribe or unsubscribe. After a reminder change on the list
 * path, getRefresh may reload the user's flights into the adapter; onDestroy restores the host's
 * bottom bar and share button.
 */
package com.valbevan.airport.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.roughike.bottombar.BottomBar;
import com.valbevan.airport.R;
import com.valbevan.airport.activity.MainActivity;
import com.valbevan.airport.adapter.AllAdapter;
import com.valbevan.airport.model.AllModel;
import com.squareup.picasso.Picasso;
import com.victor.loading.rotate.RotateLoading;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Needs a host that is a MainActivity, which onCreateView casts to, and that implements
 * MyInterface, which onAttach checks.
 */
public class Detal extends Fragment {

    /**
     * Set in onCreateView and read by every click handler, network callback and onDestroy, so
     * onDestroy assumes onCreateView has run.
     */
    MainActivity activity;

    private TextView fromDetal, toDetal, remnderDetal, cityFromDetal, cityToDetal, directionFromDetal, gate_num,
            directionToDetal, flightNumberTitleDetal, est_schTitle, airportTitleDetal, est_schDetal, est_schDetals,
            flightNumberDetal, airlineTitleDetal, planeTitleDetal, airportDetal, planeDetal, delayDetal,flight_timeDetal,
            statusDetal,statusTitleDetal,detal_titleDelay,flight_radar;
    /**
     * The host's title text from before this fragment changed it. It is saved in onCreateView and
     * written back by onDestroy when the host's stack is 0 or 2.
     */
    String titleApp;
    private ImageView imgDetal, airlineDetal;
    LinearLayout layout_statusDetal,layoutRemnder;
    /**
     * Index of the shown flight in arrayList. The notification fetch and getRefresh reset it to 0
     * when they replace arrayList with a one-row list.
     */
    int pos;
    /**
     * Server id of the flight, used in the subscribe/ and unsubscribe/ URLs and bodies on the list
     * path. The notification path does not set it from the fetched flight; its own reminder
     * listener uses notification instead.
     */
    int id=0;

    /**
     * rotateLoading replaces the reminder icon and text while a reminder request runs;
     * rotateLoading2 covers the content while the notification fetch runs.
     */
    private RotateLoading rotateLoading;
    private RotateLoading rotateLoading2;
    FrameLayout loadingLayout;
    AllModel allModel;
    /**
     * Holds the list object the caller passed, not a copy, so setSubscriber on its row changes the
     * caller's model object too.
     */
    ArrayList<AllModel> arrayList;
    private LinearLayout gate, commonLay;
    private TextView tv;
    AllAdapter adapter;
    /**
     * idFragment decides, together with the host's stack, whether a reminder change calls
     * getRefresh (only for 1) or just notifies the adapter. count is getRefresh's running flight
     * counter that places ad rows.
     */
    int idFragment = 0, count;
    /**
     * Editor for the REMINDER preferences, created once in onCreateView and shared by all reminder
     * callbacks; each success writes the reminder key and calls apply.
     */
    SharedPreferences.Editor editor;
    private BottomBar bottomBar;
    /**
     * Empty, the default, selects the list path in onCreateView; any other value is the id
     * appended to flightitem/ and to the notification path's reminder URLs.
     */
    String notification="";
    private FrameLayout loadingLayout2;

    /**
     * An instance method that returns a new fragment; the receiver itself is left unchanged. State
     * goes into plain fields; the flight shown, id and idFragment go into the arguments Bundle
     * too, so an instance re-created by the framework reads them back in onCreateView.
     */
    public Detal newInstance(AllAdapter allAdapter, ArrayList<AllModel> arrayList, int id, int pos, int idFragment) {
        Detal detal = new Detal();
        detal.arrayList = arrayList;
        detal.id = id;
        detal.pos = pos;
        detal.adapter = allAdapter;
        detal.idFragment = idFragment;
        Bundle args = new Bundle();
        args.putSerializable("flight", arrayList.get(pos));
        args.putInt("id", id);
        args.putInt("idFragment", idFragment);
        detal.setArguments(args);
        return detal;
    }

    /**
     * Same as newInstance, plus tv, where getRefresh shows the add-flights text when the refreshed
     * list is empty. tv is not put in the arguments, so an instance the framework re-creates has
     * none.
     */
    public Detal newInstanceTV(AllAdapter allAdapter, ArrayList<AllModel> arrayList, TextView tv, int id, int pos, int idFragment) {
        Detal detal = new Detal();
        detal.arrayList = arrayList;
        detal.id = id;
        detal.pos = pos;
        detal.adapter = allAdapter;
        detal.idFragment = idFragment;
        detal.tv = tv;
        Bundle args = new Bundle();
        args.putSerializable("flight", arrayList.get(pos));
        args.putInt("id", id);
        args.putInt("idFragment", idFragment);
        detal.setArguments(args);
        return detal;
    }

    /**
     * Only notification is set here, in the arguments too. arrayList, pos and id are set from the
     * flight when it arrives; adapter keeps its default on this path.
     */
    public Detal newInstanceNotification(String notification) {
        Detal detal = new Detal();
        detal.notification=notification;
        Bundle args = new Bundle();
        args.putString("notification", notification);
        detal.setArguments(args);

        return detal;
    }


    /**
     * True while the shown flight is subscribed. It is loaded from the flight's subscriber flag
     * and read by every reminder listener to choose the request. It flips only in a success
     * callback, so after a failed request the next tap repeats the same action.
     */
    boolean bool = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        final View view = inflater.inflate(R.layout.detal, container, false);
        // A fragment the framework re-created has lost its fields: it reads its flight (a list of
        // one) or its notification id back from the arguments.
        if (arrayList == null && getArguments() != null) {
            notification = getArguments().getString("notification", "");
            // A notification instance has no flight key, so its list stays null until the fetch
            // fills it.
            if (getArguments().getSerializable("flight") != null) {
                // pos is not stored in the arguments; its default 0 is the index of this single
                // restored flight.
                arrayList = new ArrayList<>();
                arrayList.add((AllModel) getArguments().getSerializable("flight"));
            }
            id = getArguments().getInt("id");
            idFragment = getArguments().getInt("idFragment");
        }

        // Private preferences file REMINDER; only the reminder key is written here, by the
        // reminder success callbacks.
        SharedPreferences pref = getActivity().getSharedPreferences("REMINDER", Activity.MODE_PRIVATE);
        editor = pref.edit();

        activity = (MainActivity) getActivity();
        // find must run before setData or getDataNotification, which write into the views it looks
        // up, and before bottomBar is hidden just below.
        find(view);
        bottomBar.setVisibility(View.GONE);

        // Read before setData or the fetched flight replace the title with a city name, so that
        // onDestroy can put it back.
        titleApp = activity.getTitleapp().getText().toString();

        activity.getShareFrame().setVisibility(View.VISIBLE);

        // The list path fills the views at once from memory. The notification path fills them only
        // when the fetch returns, keeping the content hidden behind the spinner until then.
        if (notification.isEmpty()) {
            setData();
            Log.d("dasfsdgdfgh","set");
        }

        else {
            Log.d("dasfsdgdfgh","get");
            getDataNotification();
        }

        // This lookup in the inflated layout replaces the one find made in the host's views, so
        // the listener is attached to this fragment's own view.
        flight_radar=view.findViewById(R.id.flight_radar);
        flight_radar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A notification's flight that did not load has no row to track.
                if (arrayList == null) return;
                // Today's date on the device is formatted yyyy-MM-dd in the app language's locale
                // and split on '-' into year, month and day. MM and dd give two digits, so month
                // and day keep a leading zero.
                Date dt=Calendar.getInstance().getTime();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", new Locale(activity.getLang()));
                String reportDate = df.format(dt);

                String date[]=reportDate.split("-");
                String dtYear=date[0];
                String dtMonth=date[1];
                String dtDay=date[2];

                String []split;
                // The flight number's two parts: "AB-123" and "AB 123" both give ["AB", "123"].
                // "AB123", without a separator, is split after its two-character airline code.
                String flNm=arrayList.get(pos).getFlight_number().trim();

                // Only the first two parts are used: "AB-1-2" splits into three, and the URL gets
                // AB and 1. A run of spaces counts as one separator.
                if (flNm.contains("-"))
                {
                    split=flNm.split("-");
                }

                else if (flNm.contains(" ")){
                    split=flNm.split("\\s+");
                }

                else {
                    split=new String[]{flNm.substring(0, 2), flNm.substring(2)};
                }

                // The path gets the two flight number parts, and the query gets today's year,
                // month, day and the row's id. With "AB 123" the path ends in AB/123.
                String url="https://www.flightstats.com/v2/flight-tracker-map/"
                        +split[0]
                        +"/"
                        +split[1]
                        +"?year="+dtYear
                        +"&month="+dtMonth
                        +"&date="+dtDay
                        +"&flightId="+arrayList.get(pos).getId();

                Log.d("dasf",url);

                // The URL and the row's airline name go to CheckIn.newInstance, and the result is
                // added through the host's changeFragmentAdd.
                activity.changeFragmentAdd(new CheckIn().newInstance(url,arrayList.get(pos).getAirline_name()));

            }
        });

        // Registered after setData ran, so on the list path this listener replaces the one setData
        // set. On the notification path a successful fetch replaces it in turn with one keyed by
        // notification.
        layoutRemnder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("subonline", "onClick: " + bool);
                // The layout is disabled and swapped for the spinner until a callback answers, so
                // a second tap cannot send a second request meanwhile. Each callback that handles
                // the reply restores the icon and text and enables it again.
                layoutRemnder.setClickable(false);
                imgDetal.setVisibility(View.INVISIBLE);
                remnderDetal.setVisibility(View.INVISIBLE);
                rotateLoading.start();
                // bool false means not subscribed, so this posts to subscribe/<id>; otherwise the
                // else branch posts to unsubscribe/<id>.
                if (bool == false) {

                    AsyncHttpClient client = new AsyncHttpClient();
                    Log.e("sub online", "onClick: " + bool + "   " + id);
                    StringEntity entity = null;

                    try {
                        JSONObject jsonParams = new JSONObject();
                        // The JSON body carries the flight id and a _method of put, while the
                        // request itself goes out as POST. If building the body throws, entity
                        // stays null and the post is still sent.
                        jsonParams.put("online_schedule_id", id);
                        jsonParams.put("_method", "put");
                        entity = new StringEntity(jsonParams.toString(), "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Each reminder request sends the device token and the app language as
                    // headers.
                    client.addHeader("Device-Token", activity.getToken());
                    client.addHeader("Content-Language", activity.getLang());
                    client.post(getActivity(), MainActivity.BASE_URL + "subscribe/" + id, entity, "application/json; charset=utf-8", new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                            // Only a 200 reply counts as subscribed; the view, the model row, bool
                            // and the preference change only in that case.
                            if (statusCode == 200) {
                                // With idFragment 1 and a host stack other than 2, getRefresh
                                // reloads the list from the server. In any other case the adapter,
                                // if there is one, only redraws its current rows.
                                if (idFragment == 1 && activity.getStack() != 2) {
                                    getRefresh();
                                } else {

                                    if (adapter != null)
                                        adapter.notifyDataSetChanged();
                                }
                                try {
                                    remnderDetal.setText(getActivity().getResources().getString(R.string.remnder_on));
                                    imgDetal.setImageResource(R.drawable.remnder_on);
                                    // getRefresh has only sent its request at this point, so this
                                    // flag is set before its reply arrives. That reply then keeps
                                    // this same row object, flag included, as the one-row list.
                                    arrayList.get(pos).setSubscriber(true);

                                    if (rotateLoading.isStart()) {
                                        imgDetal.setVisibility(View.VISIBLE);
                                        remnderDetal.setVisibility(View.VISIBLE);
                                        rotateLoading.stop();
                                    }
                                    layoutRemnder.setClickable(true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // This sits outside the try, so bool and the preference flip even
                                // when the view update above threw, for example when getActivity
                                // returns null after detaching.
                                bool = true;
                                editor.putBoolean("reminder", false);

                                editor.apply();
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            // Restores the icon, text and click only while the spinner is still
                            // running. bool and the stored flag stay as they were, so the next tap
                            // retries the same request.
                            if (rotateLoading.isStart()) {
                                imgDetal.setVisibility(View.VISIBLE);
                                remnderDetal.setVisibility(View.VISIBLE);
                                rotateLoading.stop();
                                layoutRemnder.setClickable(true);
                            }

                            // Status 0 means no HTTP response arrived, and only then is the
                            // connection message shown; a server error code shows nothing.
                            if (statusCode == 0) {

                                if (getActivity()!=null) {
                                    try {
                                        Toast.makeText(getActivity(), R.string.connect, Toast.LENGTH_SHORT).show();

                                    }
                                    catch (NullPointerException e){
                                        e.printStackTrace();
                                    }
                                }

                            }
                        }
                    });
                } else {
                    // Unsubscribe mirrors subscribe, with _method delete in the body and 204
                    // rather than 200 as the success code.
                    Log.e("unsub online", "onClick: " + bool + "    " + id);
                    StringEntity entity = null;

                    AsyncHttpClient client = new AsyncHttpClient();
                    Log.e("sub online", "onClick: " + bool + "   " + id);
                    try {
                        JSONObject jsonParams = new JSONObject();
                        jsonParams.put("online_schedule_id", id);
                        jsonParams.put("_method", "delete");
                        entity = new StringEntity(jsonParams.toString(), "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    client.addHeader("Device-Token", activity.getToken());
                    client.addHeader("Content-Language", activity.getLang());
                    client.post(getActivity(), MainActivity.BASE_URL + "unsubscribe/" + id, entity, "application/json; charset=utf-8", new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            Log.e("unsub Success", "success ");
                            if (statusCode == 204) {
                                if (idFragment == 1 && activity.getStack() != 2) {
                                    getRefresh();
                                } else {
                                    if (adapter != null)
                                        adapter.notifyDataSetChanged();
                                }

                                try {
                                    remnderDetal.setText(getActivity().getResources().getString(R.string.remnder_off));
                                    imgDetal.setImageResource(R.drawable.remnder_off);
                                    arrayList.get(pos).setSubscriber(false);
                                    if (rotateLoading.isStart()) {
                                        imgDetal.setVisibility(View.VISIBLE);
                                        remnderDetal.setVisibility(View.VISIBLE);
                                        rotateLoading.stop();
                                    }
                                    layoutRemnder.setClickable(true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                bool = false;
                                editor.putBoolean("reminder", true);

                                editor.apply();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            if (rotateLoading.isStart()) {
                                imgDetal.setVisibility(View.VISIBLE);
                                remnderDetal.setVisibility(View.VISIBLE);
                                rotateLoading.stop();
                                layoutRemnder.setClickable(true);
                            }
                            if (statusCode == 0) {
                                if (getActivity()!=null) {
                                    try {

                                        Toast.makeText(getActivity(), R.string.connect, Toast.LENGTH_SHORT).show();
                                    }
                                    catch (NullPointerException e){
                                        e.printStackTrace();
                                    }
                                }

                            }
                        }
                    });

                }

            }
        });

        // The share button lives in the host, so its listener is set each time this view is
        // created, and onDestroy hides the button again.
        activity.getShareFrame().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Built from the views' current texts at tap time, so it shares whatever the
                // screen shows, estimated or factual time included. est_schDetal and est_schDetals
                // join back into one time, "14" and ":35" giving 14:35.
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "BAKU AIRPORT" + "\n" + getResources().getString(R.string.flight_detail) + "\n" + "\n"
                                + cityFromDetal.getText().toString() + " - " + cityToDetal.getText().toString() + "\n" + "\n"
                                + getResources().getString(R.string.status) + ": " + statusDetal.getText().toString() + "\n"
                                + est_schTitle.getText().toString() + ": " + est_schDetal.getText().toString()
                                + est_schDetals.getText().toString() + "\n"
                                + getResources().getString(R.string.delay) + ": " + delayDetal.getText().toString() + "\n"
                                + getResources().getString(R.string.fligt_number) + ": " + flightNumberDetal.getText().toString() + "\n"
                                + getResources().getString(R.string.airport) + ": " + airportDetal.getText().toString() + "\n"
                                + getResources().getString(R.string.plane) + ": " + planeDetal.getText().toString() + "\n" + "\n" + "\n"
                                + getResources().getString(R.string.recommend) + "\n"
                                + "\n"
                                + "https://play.google.com/store/apps/details?id=com.valbevan.airport");

                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share)));

            }
        });

        return view;
    }

    /**
     * Fetches the flight named by notification and fills the views straight from the JSON rather
     * than from AllModel getters. It also makes that flight the one-row arrayList and installs its
     * own reminder listener. The spinner covers the content from onStart until onFinish, which
     * runs after success or failure alike.
     */
    private void getDataNotification() {
        Log.d("dafsdgdfhfg","dasda");
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Device-Token", activity.getToken());
        client.addHeader("Content-Language", activity.getLang());

        Log.d("dasdasf",notification);

        // GET flightitem/<notification> with the device token and language headers; the reply's
        // data object holds the flight fields read below.
        client.get(MainActivity.BASE_URL + "flightitem/" + notification, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                rotateLoading2.start();
                commonLay.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (rotateLoading2.isStart()) {
                    rotateLoading2.stop();

                }

                commonLay.setVisibility(View.VISIBLE);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    Log.d("sdsfafa","suc");
                    // Any missing key or wrong type below throws into the catch at the end. That
                    // skips every later step, including the reminder listener, so the listener
                    // from onCreateView stays in place.
                    JSONObject jsonObject = new JSONObject(new String(responseBody)).getJSONObject("data");
                    // The fetched flight becomes the one-row list, so the tracker link acts on it
                    // as it does on a list row.
                    pos = 0;
                    arrayList = new ArrayList<>();
                    arrayList.add(AllModel.flightItem(jsonObject));

                    // exit_num is read as an int, and the label becomes the gate text, a space and
                    // that number.
                    gate_num.setText(getResources().getString(R.string.gate) + " " + jsonObject.getInt("exit_num"));
                    directionFromDetal.setText(jsonObject.getString("destination_from"));
                    directionToDetal.setText(jsonObject.getString("direction"));
                    flightNumberDetal.setText(jsonObject.getString("flight_number"));
                    airportDetal.setText(jsonObject.getString("terminal"));
                    planeDetal.setText(jsonObject.getString("plane"));

                    est_schTitle.setText(getActivity().getResources().getString(R.string.schedule));
                    // A schedule of "14:35" gives est_schDetal "14" and est_schDetals ":35", and a
                    // third part such as seconds is dropped. It is written first, so it stays when
                    // neither factual nor estimated time is set.
                    StringTokenizer tokenizer1 = new StringTokenizer(jsonObject.getString("schedule"), ":");
                    String firstString = tokenizer1.nextToken();
                    String seconString = tokenizer1.nextToken();
                    est_schDetal.setText(firstString);
                    est_schDetals.setText(":" + seconString);

                    String flightStatus = jsonObject.getString("iconStatus");


                    // Direction comes from the data here, not from the host's selection: a city_to
                    // of Baku in any letter case means inbound, so the title and the from city
                    // take city_from.
                    if (jsonObject.getString("city_to").equalsIgnoreCase("Baku")) {
                        activity.getTitleapp().setText(jsonObject.getString("city_from"));
                        cityFromDetal.setText(jsonObject.getString("city_from").toUpperCase());
                        cityToDetal.setText("BAKU");

                        // These branches run only for inbound flights (destination Baku). The
                        // chain below runs afterwards in every case; its final else keeps a
                        // status set here.
                        if (flightStatus.equals(status.LANDED.toString())) {
                            statusDetal.setText(getResources().getString(R.string.landed));
                            layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.nostatusColor));
                        } else if (flightStatus.equals(status.GO_LANDED.toString())) {
                            statusDetal.setText(getResources().getString(R.string.go_landed));
                            layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.nostatusColor));
                        }
                    } else {
                        activity.getTitleapp().setText(jsonObject.getString("city_to"));
                        cityToDetal.setText(jsonObject.getString("city_to").toUpperCase());
                        cityFromDetal.setText("BAKU");
                        Log.e("detal 1", "setData: ");

                        if (flightStatus.equals(status.BOARDING.toString())) {
                            statusDetal.setText(getResources().getString(R.string.boarding));
                            layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.goloadingColor));
                        } else if (flightStatus.equals(status.BOARDING_COMPLETED.toString())) {
                            statusDetal.setText(getResources().getString(R.string.completed));
                            layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.goloadingColor));
                        }
                    }

                    // Shared chain for both directions, using an exact, case-sensitive match on
                    // the enum text: "Arrived" matches ARRIVED, but "ARRIVED" falls through.
                    if (flightStatus.equals(status.NO_STATUS.toString())) {
                        statusDetal.setText(getResources().getString(R.string.no_status));
                        layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.nostatusColor));
                    } else if (flightStatus.equals(status.ARRIVED.toString())) {
                        statusDetal.setText(getResources().getString(R.string.arrived));
                        layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.goloadingColor));
                    } else if (flightStatus.equals(status.WAITING.toString())) {
                        statusDetal.setText(getResources().getString(R.string.waiting));
                        layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.arrivedColor));
                    } else if (flightStatus.equals(status.DEPARTED.toString())) {
                        statusDetal.setText(getResources().getString(R.string.departed));
                        layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.arrivedColor));
                    } else if (flightStatus.equals(status.TRAP_REMOVED.toString())) {
                        statusDetal.setText(getResources().getString(R.string.trap_removed));
                        layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.trapremovedColor));
                    } else if (flightStatus.equals(status.BAGGAGE_CLAIM.toString())) {
                        statusDetal.setText(getResources().getString(R.string.baggage_claim));
                        layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.baggage_claimColor));
                    } else if (flightStatus.equals(status.CHECK_IN.toString())) {
                        statusDetal.setText(getResources().getString(R.string.check_in));
                        layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.baggage_claimColor));
                    } else if (flightStatus.equals(status.CHECK_IN_COMPLETED.toString())) {
                        statusDetal.setText(getResources().getString(R.string.completed));
                        layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.baggage_claimColor));
                    } else if (flightStatus.equals(status.DETAINED.toString())) {
                        statusDetal.setText(getResources().getString(R.string.detained));
                        layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.nostatusColor));
                    } else if (flightStatus.equals(status.CANCELLED.toString())) {
                        statusDetal.setText(getResources().getString(R.string.cancelled));
                        layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.trapremovedColor));
                    } else if (flightStatus.equals(status.BAGGAGE_CLAIM_COMPLETED.toString())) {
                        statusDetal.setText(getResources().getString(R.string.completed));
                        layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.goloadingColor));
                    } else if (flightStatus.equals(status.GATE_CLOSED.toString())) {
                        statusDetal.setText(getResources().getString(R.string.gate_closed));
                        layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.trapremovedColor));
                    } else if (flightStatus.equals(status.RETURN.toString())) {
                        statusDetal.setText(getResources().getString(R.string.returnr));
                        layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.goloadingColor));
                    } else if (jsonObject.getString("city_to").equalsIgnoreCase("Baku")
                            ? !flightStatus.equals(status.LANDED.toString()) && !flightStatus.equals(status.GO_LANDED.toString())
                            : !flightStatus.equals(status.BOARDING.toString()) && !flightStatus.equals(status.BOARDING_COMPLETED.toString())) {
                        statusDetal.setText(getResources().getString(R.string.no_status));
                        layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.nostatusColor));
                    }

                    // Factual time wins over estimated, which wins over the schedule set earlier,
                    // and the title changes to match. Both use the same ':' split as the schedule.
                    if (jsonObject.getBoolean("is_factual")) {
                        StringTokenizer tokenizer2 = new StringTokenizer(jsonObject.getString("factual"), ":");
                        String firstString2 = tokenizer2.nextToken();
                        String seconString2 = tokenizer2.nextToken();
                        est_schDetal.setText(firstString2);
                        est_schDetals.setText(":" + seconString2);

                        est_schTitle.setText(getActivity().getResources().getString(R.string.factual));
                    } else if (jsonObject.getBoolean("is_estimated")) {
                        StringTokenizer tokenizer2 = new StringTokenizer(jsonObject.getString("estimate"), ":");
                        String firstString2 = tokenizer2.nextToken();
                        String seconString2 = tokenizer2.nextToken();
                        est_schDetal.setText(firstString2);
                        est_schDetals.setText(":" + seconString2);
                        est_schTitle.setText(getActivity().getResources().getString(R.string.estimated));
                    }

                    // Subscription state from the fetched data. The label and icon are set to
                    // match it, and the listener below reads it on each tap.
                    bool = jsonObject.getBoolean("subscriber");
                    if (bool) {
                        remnderDetal.setText(getResources().getString(R.string.remnder_on));
                        imgDetal.setImageResource(R.drawable.remnder_on);
                    } else {
                        remnderDetal.setText(getResources().getString(R.string.remnder_off));
                        imgDetal.setImageResource(R.drawable.remnder_off);
                    }

                    // This variant uses the notification id in the URL and body. It never touches
                    // arrayList, pos or the adapter; the adapter is not set on the notification
                    // path.
                    layoutRemnder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e("subOnline", "onClick: " + bool);
                            layoutRemnder.setClickable(false);
                            imgDetal.setVisibility(View.INVISIBLE);
                            remnderDetal.setVisibility(View.INVISIBLE);
                            rotateLoading.start();

                            // The body's id is the notification string, not the int id, and the
                            // body carries no _method; the URL also ends in notification.
                            if (bool == false) {

                                AsyncHttpClient client = new AsyncHttpClient();
                                StringEntity entity = null;

                                try {
                                    JSONObject jsonParams = new JSONObject();
                                    jsonParams.put("online_schedule_id", notification);
                                    entity = new StringEntity(jsonParams.toString(), "UTF-8");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                client.addHeader("Device-Token", activity.getToken());
                                client.addHeader("Content-Language", activity.getLang());
                                client.post(getActivity(), MainActivity.BASE_URL + "subscribe/" + notification, entity, "application/json; charset=utf-8", new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                                        // Only a 200 reply updates the view and state. This path
                                        // has no model row to mark and no list to refresh.
                                        if (statusCode == 200) {
                                            try {
                                                remnderDetal.setText(getActivity().getResources().getString(R.string.remnder_on));
                                                imgDetal.setImageResource(R.drawable.remnder_on);

                                                if (rotateLoading.isStart()) {
                                                    imgDetal.setVisibility(View.VISIBLE);
                                                    remnderDetal.setVisibility(View.VISIBLE);
                                                    rotateLoading.stop();
                                                }
                                                layoutRemnder.setClickable(true);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            bool = true;
                                            editor.putBoolean("reminder", false);

                                            editor.apply();
                                        }

                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                        if (rotateLoading.isStart()) {
                                            imgDetal.setVisibility(View.VISIBLE);
                                            remnderDetal.setVisibility(View.VISIBLE);
                                            rotateLoading.stop();
                                            layoutRemnder.setClickable(true);
                                        }

                                        if (statusCode == 0) {
                                            if (getActivity()!=null) {
                                                try {
                                                    Toast.makeText(getActivity(), R.string.connect, Toast.LENGTH_SHORT).show();

                                                }
                                                catch (NullPointerException e){
                                                    e.printStackTrace();
                                                }
                                            }

                                        }
                                    }
                                });
                            } else {
                                Log.e("unsub online", "onClick: " + bool + "    " + id);

                                AsyncHttpClient client = new AsyncHttpClient();
                                client.addHeader("Device-Token", activity.getToken());
                                client.addHeader("Content-Language", activity.getLang());
                                // Unsubscribe here posts only the URL and headers, with no body
                                // and no context argument; 204 is the success code.
                                client.post(MainActivity.BASE_URL + "unsubscribe/" + notification, new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                        Log.e("unsub Success", "success ");
                                        if (statusCode == 204) {

                                            try {
                                                remnderDetal.setText(getActivity().getResources().getString(R.string.remnder_off));
                                                imgDetal.setImageResource(R.drawable.remnder_off);
                                                if (rotateLoading.isStart()) {
                                                    imgDetal.setVisibility(View.VISIBLE);
                                                    remnderDetal.setVisibility(View.VISIBLE);
                                                    rotateLoading.stop();
                                                }
                                                layoutRemnder.setClickable(true);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            bool = false;
                                            editor.putBoolean("reminder", true);

                                            editor.apply();
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                        if (rotateLoading.isStart()) {
                                            imgDetal.setVisibility(View.VISIBLE);
                                            remnderDetal.setVisibility(View.VISIBLE);
                                            rotateLoading.stop();
                                            layoutRemnder.setClickable(true);
                                        }
                                        if (statusCode == 0) {
                                            if (getActivity()!=null) {
                                                try {

                                                    Toast.makeText(getActivity(), R.string.connect, Toast.LENGTH_SHORT).show();
                                                }
                                                catch (NullPointerException e){
                                                    e.printStackTrace();
                                                }
                                            }

                                        }
                                    }
                                });
                            }

                        }
                    });

                }

                catch (Exception e){
                    e.printStackTrace();
                    Log.d("sdsfafa","catch"+e.getMessage());
                }

            }

            // A failed fetch leaves the views empty; with no response at all it shows the
            // connection message. onFinish still stops the spinner and shows the content layout.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (statusCode == 0 && getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.connect, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Fills every view from arrayList.get(pos), including the logo, delay and flight time, and
     * sets bool. Any exception, such as a pos out of range or a time without ':', is logged and
     * ends the method early. The later views are then left unfilled and the listener below unset.
     */
    public void setData() {
        try {

            delayDetal.setText(arrayList.get(pos).getDelay());
            // A gate number of 0 is shown as N/A instead of the number.
            if (arrayList.get(pos).getExit_num() == 0) {
                gate_num.setText(getResources().getString(R.string.gate) + " " + "N/A");
            } else {
                gate_num.setText(getResources().getString(R.string.gate) + " " + arrayList.get(pos).getExit_num());
            }
            directionFromDetal.setText(arrayList.get(pos).getDirection_from());
            directionToDetal.setText(arrayList.get(pos).getDirection_to());
            flightNumberDetal.setText(arrayList.get(pos).getFlight_number());
            // Picasso loads the logo in the background and sets it on the view when it arrives.
            Picasso.get().load(arrayList.get(pos).getLogo()).into(airlineDetal);
            airportDetal.setText(arrayList.get(pos).getTerminal());
            planeDetal.setText(arrayList.get(pos).getPlane());

            est_schTitle.setText(getActivity().getResources().getString(R.string.schedule));
            // A schedule of "09:05" shows as "09" in est_schDetal and ":05" in est_schDetals. It
            // is written first so it stays when the flight has neither factual nor estimated time.
            StringTokenizer tokenizer1 = new StringTokenizer(arrayList.get(pos).getSchedule(), ":");
            String firstString = tokenizer1.nextToken();
            String seconString = tokenizer1.nextToken();
            est_schDetal.setText(firstString);
            est_schDetals.setText(":" + seconString);

            String flightStatus = arrayList.get(pos).getStatus();

            // Host selection 0 is the inbound case, the same value getRefresh maps to arrivals:
            // the title and from city take city_from, and the to city is BAKU. Only inbound
            // handles LANDED and GO LANDED, and only outbound handles BOARDING and BOARDING
            // COMPLETED.
            if (activity.getSelected() == 0) {
                activity.getTitleapp().setText(arrayList.get(pos).getCity_from());
                cityFromDetal.setText(arrayList.get(pos).getCity_from().toUpperCase());
                cityToDetal.setText("BAKU");

                if (flightStatus.equals(status.LANDED.toString())) {
                    statusDetal.setText(getResources().getString(R.string.landed));
                    layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.nostatusColor));
                } else if (flightStatus.equals(status.GO_LANDED.toString())) {
                    statusDetal.setText(getResources().getString(R.string.go_landed));
                    layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.nostatusColor));
                }

                Log.e("detal 0", "setData: ");

            } else {
                activity.getTitleapp().setText(arrayList.get(pos).getCity_to());
                cityToDetal.setText(arrayList.get(pos).getCity_to().toUpperCase());
                cityFromDetal.setText("BAKU");
                Log.e("detal 1", "setData: ");

                if (flightStatus.equals(status.BOARDING.toString())) {
                    statusDetal.setText(getResources().getString(R.string.boarding));
                    layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.goloadingColor));
                } else if (flightStatus.equals(status.BOARDING_COMPLETED.toString())) {
                    statusDetal.setText(getResources().getString(R.string.completed));
                    layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.goloadingColor));
                }

            }

            Log.e("status", flightStatus);

            // Runs after the direction block and overwrites its label only when one of these
            // statuses matches exactly, case included.
            if (flightStatus.equals(status.NO_STATUS.toString())) {
                statusDetal.setText(getResources().getString(R.string.no_status));
                layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.nostatusColor));
            } else if (flightStatus.equals(status.ARRIVED.toString())) {
                statusDetal.setText(getResources().getString(R.string.arrived));
                layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.goloadingColor));
            } else if (flightStatus.equals(status.WAITING.toString())) {
                statusDetal.setText(getResources().getString(R.string.waiting));
                layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.arrivedColor));
            } else if (flightStatus.equals(status.DEPARTED.toString())) {
                statusDetal.setText(getResources().getString(R.string.departed));
                layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.arrivedColor));
            } else if (flightStatus.equals(status.TRAP_REMOVED.toString())) {
                statusDetal.setText(getResources().getString(R.string.trap_removed));
                layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.trapremovedColor));
            } else if (flightStatus.equals(status.BAGGAGE_CLAIM.toString())) {
                statusDetal.setText(getResources().getString(R.string.baggage_claim));
                layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.baggage_claimColor));
            } else if (flightStatus.equals(status.CHECK_IN.toString())) {
                statusDetal.setText(getResources().getString(R.string.check_in));
                layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.baggage_claimColor));
            } else if (flightStatus.equals(status.CHECK_IN_COMPLETED.toString())) {
                statusDetal.setText(getResources().getString(R.string.completed));
                layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.baggage_claimColor));
            } else if (flightStatus.equals(status.DETAINED.toString())) {
                statusDetal.setText(getResources().getString(R.string.detained));
                layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.nostatusColor));
            } else if (flightStatus.equals(status.CANCELLED.toString())) {
                statusDetal.setText(getResources().getString(R.string.cancelled));
                layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.trapremovedColor));
            } else if (flightStatus.equals(status.BAGGAGE_CLAIM_COMPLETED.toString())) {
                statusDetal.setText(getResources().getString(R.string.completed));
                layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.goloadingColor));
            } else if (flightStatus.equals(status.GATE_CLOSED.toString())) {
                statusDetal.setText(getResources().getString(R.string.gate_closed));
                layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.trapremovedColor));
            } else if (flightStatus.equals(status.RETURN.toString())) {
                statusDetal.setText(getResources().getString(R.string.returnr));
                layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.goloadingColor));
            } else if (activity.getSelected() == 0
                    ? !flightStatus.equals(status.LANDED.toString()) && !flightStatus.equals(status.GO_LANDED.toString())
                    : !flightStatus.equals(status.BOARDING.toString()) && !flightStatus.equals(status.BOARDING_COMPLETED.toString())) {
                statusDetal.setText(getResources().getString(R.string.no_status));
                layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.nostatusColor));
            }


            // isIs_factual is checked first, so a flight with both flags set shows the factual
            // time under the factual title.
            if (arrayList.get(pos).isIs_factual()) {
                StringTokenizer tokenizer2 = new StringTokenizer(arrayList.get(pos).getFactual(), ":");
                String firstString2 = tokenizer2.nextToken();
                String seconString2 = tokenizer2.nextToken();
                est_schDetal.setText(firstString2);
                est_schDetals.setText(":" + seconString2);

                est_schTitle.setText(getActivity().getResources().getString(R.string.factual));
            } else if (arrayList.get(pos).isIs_estimated()) {
                StringTokenizer tokenizer2 = new StringTokenizer(arrayList.get(pos).getEstimated(), ":");
                String firstString2 = tokenizer2.nextToken();
                String seconString2 = tokenizer2.nextToken();
                est_schDetal.setText(firstString2);
                est_schDetals.setText(":" + seconString2);
                est_schTitle.setText(getActivity().getResources().getString(R.string.estimated));
            }

            // Seeds bool from the model row, which the reminder callbacks also update, so
            // reopening the same row shows the latest state.
            bool = arrayList.get(pos).isSubscriber();
            if (bool) {
                remnderDetal.setText(getResources().getString(R.string.remnder_on));
                imgDetal.setImageResource(R.drawable.remnder_on);
            } else {
                remnderDetal.setText(getResources().getString(R.string.remnder_off));
                imgDetal.setImageResource(R.drawable.remnder_off);
            }

            flight_timeDetal.setText(arrayList.get(pos).getFlight_time());

            // The delay must hold at least two ':'-separated parts; otherwise nextToken throws,
            // the catch ends setData, and the listener below is not set.
            StringTokenizer tokenizer2 = new StringTokenizer(arrayList.get(pos).getDelay(), ":");
            String firstString2 = tokenizer2.nextToken();
            String seconString2 = tokenizer2.nextToken();
            Log.e("delay", "onCreateView: " + firstString2 + ":" + seconString2);

            // Differs from the listener onCreateView sets: subscribe sends no _method, and
            // unsubscribe posts with no body. Its callbacks update the model row, bool and the
            // preference in the same way.
            layoutRemnder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("sub online", "onClick: " + bool);
                    layoutRemnder.setClickable(false);
                    imgDetal.setVisibility(View.INVISIBLE);
                    remnderDetal.setVisibility(View.INVISIBLE);
                    rotateLoading.start();
                    if (bool == false) {

                        AsyncHttpClient client = new AsyncHttpClient();
                        Log.e("sub online", "onClick: " + bool + "   " + id);
                        StringEntity entity = null;

                        try {
                            JSONObject jsonParams = new JSONObject();
                            jsonParams.put("online_schedule_id", id);
                            entity = new StringEntity(jsonParams.toString(), "UTF-8");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        client.addHeader("Device-Token", activity.getToken());
                        client.addHeader("Content-Language", activity.getLang());
                        client.post(getActivity(), MainActivity.BASE_URL + "subscribe/" + id, entity, "application/json; charset=utf-8", new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                                if (statusCode == 200) {
                                    if (idFragment == 1 && activity.getStack() != 2) {
                                        getRefresh();
                                    } else {

                                        if (adapter != null)
                                            adapter.notifyDataSetChanged();
                                    }
                                    try {
                                        remnderDetal.setText(getActivity().getResources().getString(R.string.remnder_on));
                                        imgDetal.setImageResource(R.drawable.remnder_on);
                                        arrayList.get(pos).setSubscriber(true);

                                        if (rotateLoading.isStart()) {
                                            imgDetal.setVisibility(View.VISIBLE);
                                            remnderDetal.setVisibility(View.VISIBLE);
                                            rotateLoading.stop();
                                        }
                                        layoutRemnder.setClickable(true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    bool = true;
                                    editor.putBoolean("reminder", false);

                                    editor.apply();
                                }

                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                if (rotateLoading.isStart()) {
                                    imgDetal.setVisibility(View.VISIBLE);
                                    remnderDetal.setVisibility(View.VISIBLE);
                                    rotateLoading.stop();
                                    layoutRemnder.setClickable(true);
                                }

                                if (statusCode == 0) {

                                    if (getActivity()!=null) {
                                        try {
                                            Toast.makeText(getActivity(), R.string.connect, Toast.LENGTH_SHORT).show();

                                        }
                                        catch (NullPointerException e){
                                            e.printStackTrace();
                                        }
                                    }

                                }
                            }
                        });
                    } else {
                        Log.e("unsub online", "onClick: " + bool + "    " + id);

                        AsyncHttpClient client = new AsyncHttpClient();
                        client.addHeader("Device-Token", activity.getToken());
                        client.addHeader("Content-Language", activity.getLang());
                        client.post(MainActivity.BASE_URL + "unsubscribe/" + id, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                Log.e("unsub Success", "success ");
                                if (statusCode == 204) {
                                    if (idFragment == 1 && activity.getStack() != 2) {
                                        getRefresh();
                                    } else {
                                        if (adapter != null)
                                            adapter.notifyDataSetChanged();
                                    }

                                    try {
                                        remnderDetal.setText(getActivity().getResources().getString(R.string.remnder_off));
                                        imgDetal.setImageResource(R.drawable.remnder_off);
                                        arrayList.get(pos).setSubscriber(false);
                                        if (rotateLoading.isStart()) {
                                            imgDetal.setVisibility(View.VISIBLE);
                                            remnderDetal.setVisibility(View.VISIBLE);
                                            rotateLoading.stop();
                                        }
                                        layoutRemnder.setClickable(true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    bool = false;
                                    editor.putBoolean("reminder", true);

                                    editor.apply();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                if (rotateLoading.isStart()) {
                                    imgDetal.setVisibility(View.VISIBLE);
                                    remnderDetal.setVisibility(View.VISIBLE);
                                    rotateLoading.stop();
                                    layoutRemnder.setClickable(true);
                                }
                                if (statusCode == 0) {
                                    if (getActivity()!=null) {
                                        try {

                                            Toast.makeText(getActivity(), R.string.connect, Toast.LENGTH_SHORT).show();
                                        }
                                        catch (NullPointerException e){
                                            e.printStackTrace();
                                        }
                                    }

                                }
                            }
                        });

                    }

                }
            });


        } catch (Exception e) {
            Log.e("detal error", "setData: ", e);
        }
    }

    /**
     * Looks up each view once per created view. bottomBar and, at first, flight_radar come from
     * the host activity rather than this fragment's layout, so they are found only if the
     * activity's layout has them.
     */
    public void find(View view) {
        gate_num = (TextView) view.findViewById(R.id.gate);
        gate = (LinearLayout) view.findViewById(R.id.gate_layout);

        statusTitleDetal=(TextView)view.findViewById(R.id.status_title_detal);
        statusDetal= (TextView) view.findViewById(R.id.status_detal);
        remnderDetal = (TextView) view.findViewById(R.id.remnder_detal);
        imgDetal = (ImageView) view.findViewById(R.id.img_detal);
        fromDetal = (TextView) view.findViewById(R.id.from_detal);
        toDetal = (TextView) view.findViewById(R.id.to_detal);
        cityFromDetal = (TextView) view.findViewById(R.id.city_from_detal);
        cityToDetal = (TextView) view.findViewById(R.id.city_to_detal);
        directionFromDetal = (TextView) view.findViewById(R.id.direction_from_detal);
        directionToDetal = (TextView) view.findViewById(R.id.direction_to_detal);
        flightNumberTitleDetal = (TextView) view.findViewById(R.id.flight_number_title_detal);
        airlineTitleDetal = (TextView) view.findViewById(R.id.airline_title_detal);
        flightNumberDetal = (TextView) view.findViewById(R.id.flight_number_detal);
        airlineDetal = (ImageView) view.findViewById(R.id.airline_detal);
        airportTitleDetal = (TextView) view.findViewById(R.id.airport_title_detal);
        planeTitleDetal = (TextView) view.findViewById(R.id.plane_title_detal);
        airportDetal = (TextView) view.findViewById(R.id.airport_detal);
        planeDetal = (TextView) view.findViewById(R.id.plane_detal);
        delayDetal = (TextView) view.findViewById(R.id.delay_detal);

        est_schTitle = (TextView) view.findViewById(R.id.est_sch_title);
        est_schDetal = (TextView) view.findViewById(R.id.est_sch_detal);
        est_schDetals = (TextView) view.findViewById(R.id.est_sch_detals);
        flight_timeDetal = (TextView) view.findViewById(R.id.flight_time_detal);
        detal_titleDelay=(TextView)view.findViewById(R.id.detal_title_delay);
        layout_statusDetal = (LinearLayout) view.findViewById(R.id.layout_status_detal);
        layoutRemnder = (LinearLayout) view.findViewById(R.id.layout_remnder);
        rotateLoading = (RotateLoading) view.findViewById(R.id.rotateloading);
        loadingLayout = (FrameLayout) view.findViewById(R.id.loading_layout);
        bottomBar = (BottomBar) getActivity().findViewById(R.id.bottomBar);
        flight_radar = (TextView)getActivity().findViewById(R.id.flight_radar);

        rotateLoading2=(RotateLoading)view.findViewById(R.id.rotateloading_detal);
        loadingLayout2=(FrameLayout)view.findViewById(R.id.loading_detal);
        commonLay=(LinearLayout)view.findViewById(R.id.linearDetal);

    }

    /**
     * Runs when the fragment itself is destroyed, not just its view, and relies on onCreateView
     * having set activity and bottomBar. It shows the bottom bar again, hides the share button and
     * lets the host's MyFlights pages redraw, so reminder changes made here show there.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        bottomBar.setVisibility(View.VISIBLE);

        activity.getShareFrame().setVisibility(View.GONE);
        // The title is restored only when the host's stack is 0 or 2; otherwise the city title
        // stays.
        if (activity.getStack() == 0 || activity.getStack() == 2) {
            activity.getTitleapp().setText(titleApp);
            Log.e("detal", "onDestroy: ");
        }

        // The fragment the host added under the tag fragment; only when it is a MyFlights are its
        // pages redrawn.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("fragment");
        Log.d("wergfregrg", "onDestroy: " + fragment.getClass());

        if (fragment instanceof MyFlights) {
            MyFlights flights = (MyFlights) fragment;
            if (flights != null) {
                // Items 0 and 1 of flights.ft are cast to Arrivals and Departures, and any other
                // type there throws ClassCastException.
                Arrivals arrivals = (Arrivals) flights.ft.getItem(0);
                Log.d("erfger", "onDestroy: " + arrivals);
                Departures departures = (Departures) flights.ft.getItem(1);
                Log.d("erfger2", "onDestroy: " + departures);

                // Both adapters are notified. A page whose list came back empty has no adapter yet.
                if (arrivals != null) {
                    Log.d("qwqwwq", "onDestroy: " + arrivals.adapter);

                    try {
                        arrivals.adapter.notifyDataSetChanged();

                    } catch (NullPointerException e) {
                    }
                }
                if (departures != null && departures.adapter != null) {
                    departures.adapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Reloads the user's own flights for today, choosing arrivals or departures by the host's
     * selection. It rebuilds a row list with ad rows and hands it to adapter.update. In this class
     * it is called from reminder successes when idFragment is 1. The reply arrives in a callback,
     * and before parsing it this fragment's arrayList is cut down to the shown flight.
     */
    public void getRefresh() {
        // count is a field, reset so the ad positions restart for the new list.
        count = 0;
        TimeZone time_zone = TimeZone.getDefault();
        AsyncHttpClient client = new AsyncHttpClient();

        // The branches differ in the endpoint, arrivals or departures, and in the second argument
        // passed to adapter.update.
        if (activity.getSelected() == 0) {
            client.addHeader("Device-Token", activity.getToken());
            // The Timezone header carries the device's default time zone id. The date key below is
            // formatted in that same default zone, so both name the same day.
            client.addHeader("Timezone", time_zone.getID());
            client.get(MainActivity.BASE_URL + "arrivals-by-date/my", new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    // A success reply other than 200 skips parsing, and the body is logged either
                    // way.
                    if (statusCode == 200) {
                        try {
                            // The rebuilt list goes to the adapter. This fragment keeps the flight
                            // it shows as pos 0 of a list of its own: the rebuilt list has other
                            // rows and ad rows, and no longer holds a flight whose reminder was
                            // cleared.
                            Detal.this.arrayList = new ArrayList<>(Collections.singletonList(Detal.this.arrayList.get(pos)));
                            pos = 0;
                            ArrayList<AllModel> list = new ArrayList<>();

                            JSONObject jsonObject = new JSONObject(new String(responseBody)).getJSONObject("data");
                            JSONObject jsonObjectFlights = jsonObject.getJSONObject("flights");
                            // Today's date, yyyy-MM-dd in the app language's locale, is the key of
                            // the day's array inside flights.
                            Date dt = Calendar.getInstance().getTime();
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", new Locale(activity.getLang()));
                            String reportDate = df.format(dt);
                            // If today's key is missing, getJSONArray throws and the catch leaves
                            // the adapter untouched, although arrayList has already been cut to
                            // one row.
                            JSONArray jsonArray1 = jsonObjectFlights.getJSONArray(reportDate);

                            for (int index = 0; index < jsonArray1.length(); index++) {
                                JSONObject jsonObject2 = jsonArray1.getJSONObject(index);
                                // Flight rows are built with 0 as the first constructor argument;
                                // the ad rows below use 1.
                                allModel = new AllModel(0, jsonObject2.getBoolean("is_estimated"), jsonObject2.getString("factual"), jsonObject2.getString("terminal"),
                                        jsonObject2.getString("airport_code_from"), jsonObject2.getString("destination_from"), jsonObject2.getString("city_to"),
                                        jsonObject2.getString("status_color"), jsonObject2.getBoolean("is_factual"), jsonObject2.getString("city_from"),
                                        jsonObject2.getString("airline_code"), jsonObject2.getString("flight_time"), jsonObject2.getString("plane"),
                                        jsonObject2.getString("sign"), jsonObject2.getString("airline_code"), jsonObject2.getString("estimate"),
                                        jsonObject2.getString("airline_name"), jsonObject2.getString("delay"), jsonObject2.getBoolean("subscriber"),
                                        jsonObject2.getString("schedule"), jsonObject2.getInt("id"), jsonObject2.getString("direction"),
                                        jsonObject2.getString("iconStatus"), jsonObject2.getString("airport_code_to"), jsonObject2.getString("direction"),
                                        jsonObject2.getString("flight_number"), jsonObject2.getString("logo"),0);
                                list.add(allModel);
                                count++;

                                Log.d("dasda", String.valueOf(count));

                                // Read on every pass of the loop. An ad that the response lacks
                                // (no "ads", or fewer entries) is left out and the flights go on.
                                JSONArray jsonArray = jsonObject.optJSONArray("ads");

                                // an ad is inserted after the third and the sixth flight of each group of six
                                if (count == 3 && jsonArray != null && jsonArray.length() > 0) {

                                    JSONObject jsonObject3 = jsonArray.getJSONObject(0);
                                    allModel = new AllModel(1, jsonObject3.getString("image"), jsonObject3.getString("url_android"), jsonObject3.getBoolean("activate"));
                                    list.add(allModel);
                                } else if (count == 6 && jsonArray != null && jsonArray.length() > 1) {
                                    JSONObject jsonObject3 = jsonArray.getJSONObject(1);
                                    allModel = new AllModel(1, jsonObject3.getString("image"), jsonObject3.getString("url_android"), jsonObject3.getBoolean("activate"));
                                    list.add(allModel);
                                    count = 0;
                                }

                            }
                            // update is skipped when there is no adapter or the fragment has left
                            // its activity; the second argument is 0 here and 1 on the departures
                            // branch.
                            if (adapter != null && getActivity() != null) {
                                Detal.this.adapter.update(list, 0, idFragment);

                            }


                            // tv is set only by newInstanceTV.
                            if (list.size() == 0) {
                                tv.setVisibility(View.VISIBLE);
                                tv.setText(R.string.add_flights);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("", "onSuccess: " + e);
                        }
                    }
                    Log.e("dsfds", "onSuccess: " + new String(responseBody));
                }

                // A failure changes nothing, so the list and adapter keep their old rows.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }

            });
        } else {

            client.addHeader("Device-Token", activity.getToken());
            client.addHeader("Timezone", time_zone.getID());
            client.get(MainActivity.BASE_URL + "departures-by-date/my", new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    if (statusCode == 200) {
                        try {
                            // Same steps as the arrivals branch above, with departures-by-date/my
                            // as the endpoint.
                            Detal.this.arrayList = new ArrayList<>(Collections.singletonList(Detal.this.arrayList.get(pos)));
                            pos = 0;
                            ArrayList<AllModel> list = new ArrayList<>();
                            JSONObject jsonObject = new JSONObject(new String(responseBody)).getJSONObject("data");
                            JSONObject jsonObjectFlights = jsonObject.getJSONObject("flights");
                            Date dt = Calendar.getInstance().getTime();
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", new Locale(activity.getLang()));
                            String reportDate = df.format(dt);
                            JSONArray jsonArray1 = jsonObjectFlights.getJSONArray(reportDate);

                            for (int index = 0; index < jsonArray1.length(); index++) {
                                JSONObject jsonObject2 = jsonArray1.getJSONObject(index);
                                allModel = new AllModel(0, jsonObject2.getBoolean("is_estimated"), jsonObject2.getString("factual"), jsonObject2.getString("terminal"),
                                        jsonObject2.getString("airport_code_from"), jsonObject2.getString("destination_from"), jsonObject2.getString("city_to"),
                                        jsonObject2.getString("status_color"), jsonObject2.getBoolean("is_factual"), jsonObject2.getString("city_from"),
                                        jsonObject2.getString("airline_code"), jsonObject2.getString("flight_time"), jsonObject2.getString("plane"),
                                        jsonObject2.getString("sign"), jsonObject2.getString("airline_code"), jsonObject2.getString("estimate"),
                                        jsonObject2.getString("airline_name"), jsonObject2.getString("delay"), jsonObject2.getBoolean("subscriber"),
                                        jsonObject2.getString("schedule"), jsonObject2.getInt("id"), jsonObject2.getString("direction"),
                                        jsonObject2.getString("iconStatus"), jsonObject2.getString("airport_code_to"), jsonObject2.getString("direction"),
                                        jsonObject2.getString("flight_number"), jsonObject2.getString("logo"),0);
                                list.add(allModel);
                                count++;

                                JSONArray jsonArray = jsonObject.optJSONArray("ads");

                                if (count == 3 && jsonArray != null && jsonArray.length() > 0) {

                                    JSONObject jsonObject3 = jsonArray.getJSONObject(0);
                                    allModel = new AllModel(1, jsonObject3.getString("image"), jsonObject3.getString("url_android"), jsonObject3.getBoolean("activate"));
                                    list.add(allModel);
                                } else if (count == 6 && jsonArray != null && jsonArray.length() > 1) {
                                    JSONObject jsonObject3 = jsonArray.getJSONObject(1);
                                    allModel = new AllModel(1, jsonObject3.getString("image"), jsonObject3.getString("url_android"), jsonObject3.getBoolean("activate"));
                                    list.add(allModel);
                                    count = 0;
                                }

                            }
                            if (adapter != null && getActivity() != null) {
                                Detal.this.adapter.update(list, 1, idFragment);

                            }

                            if (list.size() == 0) {
                                tv.setVisibility(View.VISIBLE);
                                tv.setText(R.string.add_flights);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("", "onSuccess: " + e);
                        }
                    }
                    Log.e("dsfds", "onSuccess: " + new String(responseBody));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }

            });
        }
    }

    /**
     * The host must implement this; onAttach stores the host as callback.
     */
    public interface MyInterface {
        void onTrigger();

    }

    private MyInterface callback;

    /**
     * Throws ClassCastException naming the host when it does not implement MyInterface, so such a
     * host fails as soon as this fragment attaches.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callback = (MyInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement MyInterface");

        }
    }

    /**
     * Status texts as the server sends them in status or iconStatus. Matches use String.equals on
     * toString, so case and the choice of space or underscore must agree exactly, e.g. "CHECK_IN"
     * but "BAGGAGE CLAIM".
     */
    enum status {
        NO_STATUS("NO STATUS"),
        ARRIVED("Arrived"),
        WAITING("WAITING"),
        DEPARTED("Departed"),
        TRAP_REMOVED("TRAP REMOVED"),
        BAGGAGE_CLAIM("BAGGAGE CLAIM"),
        BAGGAGE_CLAIM_COMPLETED("BAGGAGE CLAIM COMPLETED"),
        CHECK_IN("CHECK_IN"),
        CHECK_IN_COMPLETED("CHECK_IN_COMPLETED"),
        BOARDING("BOARDING"),
        DETAINED("DETAINED"),
        CANCELLED("CANCELLED"),
        BOARDING_COMPLETED("BOARDING COMPLETED"),
        LANDED("LANDED"),
        GO_LANDED("GO LANDED"),
        GATE_CLOSED("GATE_CLOSED"),
        RETURN("Return");


        private final String text;

        status(String s) {
            text = s;
        }


        /**
         * Returns the server text rather than the constant name, which is what every status
         * comparison relies on: BOARDING_COMPLETED gives "BOARDING COMPLETED".
         */
        @Override
        public String toString() {
            return text;
        }
    }
}
