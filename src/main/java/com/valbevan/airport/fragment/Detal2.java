/*
 * Shows the detail screen for one flight, taken either from a caller's list (arrayList and pos) or
 * fetched by getDataNotification() when a notification value is given. onCreateView() first
 * rebuilds state from the arguments if the fields are empty, then binds views through find() and
 * fills them with setData() or the fetch, both mapping the status text through the status enum to
 * a label and a background color. The reminder control posts a subscribe or unsubscribe request
 * for id, and on success writes the new state into the model, into bool and into the REMINDER
 * preferences. It then either reloads the user's flights with getRefresh() or redraws the caller's
 * adapter. While shown, the activity's bottom bar is hidden and its share frame is visible;
 * onDestroy() reverses both and redraws the MyFlights adapters.
 */
package com.valbevan.airport.fragment;

import android.content.Context;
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
 * Holds the view references set by find() and the state that both load paths and every click
 * handler share: arrayList and pos select the shown flight, id names it in requests, and bool
 * mirrors its reminder state.
 */
public class Detal2 extends Fragment {
    /**
     * Host activity, cast to MainActivity in onCreateView(). It supplies the device token, the
     * language, getSelected(), getStack(), the title view and the share frame that the requests
     * and screen changes here depend on.
     */
    MainActivity activity;
    private TextView statusTitleDetal;
    private TextView statusDetal;
    private TextView remnderDetal;
    private TextView detal_titleDelay;
    private ImageView imgDetal;
    private TextView fromDetal;
    private TextView toDetal;
    private TextView cityFromDetal;
    private TextView cityToDetal;
    private TextView directionFromDetal;
    private TextView directionToDetal;
    private TextView flightNumberTitleDetal;
    private TextView airlineTitleDetal;
    private TextView flightNumberDetal;
    private ImageView airlineDetal;
    private TextView airportTitleDetal;
    private TextView planeTitleDetal;
    private TextView airportDetal;
    private TextView planeDetal;
    private TextView delayDetal;
    private TextView est_schTitle;
    private TextView est_schDetal;
    private TextView est_schDetals;
    private TextView flight_timeDetal;
    /**
     * The activity's bottom bar, looked up in the activity's views rather than in this fragment's
     * view; hidden in onCreateView() and shown again in onDestroy().
     */
    private BottomBar bottomBar;
    LinearLayout layoutRemnder;
    private LinearLayout gate;
    /**
     * rotateLoading replaces the reminder icon and text while a subscribe or unsubscribe request
     * runs; rotateLoading2 spins while the notification's flight loads.
     */
    private RotateLoading rotateLoading;
    private RotateLoading rotateLoading2;
    private FrameLayout loadingLayout2;
    FrameLayout loadingLayout;
    /**
     * Scratch holder reused by getRefresh() for each flight or ad row it builds before adding it
     * to the new list.
     */
    AllModel allModel;
    /**
     * Flights this fragment reads from, of which only arrayList.get(pos) is shown. It starts as
     * the caller's list and becomes a one-element list after a notification load, a re-creation
     * from the arguments, or a successful getRefresh().
     */
    ArrayList<AllModel> arrayList;
    /**
     * Server id of the flight, used in the subscribe and unsubscribe URLs and as
     * online_schedule_id in their bodies. It is 0 until a factory, the arguments or the
     * notification load sets it.
     */
    int id = 0;
    /**
     * Index of the shown flight in arrayList; reset to 0 whenever arrayList is replaced by a
     * one-element list.
     */
    int pos;
    /**
     * Passed on to adapter.update(). With value 1, and a getStack() value other than 2, a
     * confirmed reminder change reloads the user's flights through getRefresh() instead of only
     * redrawing the adapter.
     */
    int idFragment = 0;
    LinearLayout layout_statusDetal;
    /**
     * Adapter of the list that opened this fragment. It is null for a notification fragment or a
     * re-created one, which is why each use checks it first.
     */
    AllAdapter adapter;
    /**
     * Flights added since the last second ad in getRefresh(). It is reset to 0 at the start of
     * each refresh and again right after the ad that follows the sixth flight.
     */
    int count;
    /**
     * Path segment for the flightitem request. The empty default selects the list path in
     * onCreateView().
     */
    String notification = "";
    /**
     * Activity title read before this screen overwrites it with a city name; onDestroy() writes it
     * back when getStack() is 0 or 2.
     */
    String titleApp;
    /**
     * Whether the shown flight has a reminder. It is set from the model or the loaded JSON,
     * decides whether a click subscribes or unsubscribes, and changes only when the server
     * confirms the request.
     */
    boolean bool = false;
    private TextView flight_radar;
    private MyInterface callback;
    /**
     * Status texts compared with the flight's status string. Matching uses toString() with
     * case-sensitive equals, so ARRIVED matches only "Arrived" and WAITING only "WAITING"; any
     * other spelling reaches the final no_status branch unless a direction-specific status catches
     * it.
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
        status(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Empty public constructor, which the fragment framework calls when it re-creates this
     * fragment; the state then comes only from the arguments Bundle.
     */
    public Detal2() {
    }

    public interface MyInterface {
        void onTrigger();
    }
    /**
     * Builds a fragment for arrayList.get(pos). The list is kept by reference, so reminder changes
     * are written back into the caller's model. This is an instance method that always returns a
     * new fragment. The flight, id and idFragment go into the arguments too, so a fragment the
     * framework re-creates reads them back in onCreateView().
     */
    public Detal2 newInstance(AllAdapter adapter, ArrayList<AllModel> arrayList, int id, int pos, int idFragment) {
        Detal2 fragment = new Detal2();
        fragment.arrayList = arrayList;
        fragment.id = id;
        fragment.pos = pos;
        fragment.adapter = adapter;
        fragment.idFragment = idFragment;
        Bundle args = new Bundle();
        args.putSerializable("flight", arrayList.get(pos));
        args.putInt("id", id);
        args.putInt("idFragment", idFragment);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * A non-empty notification makes onCreateView() load the flight with this value as the
     * flightitem path segment. In that path arrayList, pos and id are set from the loaded flight.
     * The value goes into the arguments too.
     */
    public Detal2 newInstanceNotification(String notification) {
        Detal2 fragment = new Detal2();
        // Only notification is set here. adapter and idFragment stay unset, so a reminder change
        // on this path neither reloads a list nor redraws an adapter.
        fragment.notification = notification;
        Bundle args = new Bundle();
        args.putString("notification", notification);
        fragment.setArguments(args);

        return fragment;
    }
    /**
     * Empty-list message view of the caller. getRefresh() shows it with add_flights when the
     * reloaded list has no rows; only newInstanceTV() sets it.
     */
    private TextView tv;
    /**
     * Same as newInstance(), plus the tv message view. tv is not put into the arguments, so a
     * fragment the framework re-creates has no tv.
     */
    public Detal2 newInstanceTV(AllAdapter adapter, ArrayList<AllModel> arrayList, TextView tv, int id, int pos, int idFragment) {
        Detal2 fragment = new Detal2();
        fragment.arrayList = arrayList;
        fragment.id = id;
        fragment.pos = pos;
        fragment.adapter = adapter;
        fragment.idFragment = idFragment;
        fragment.tv = tv;
        Bundle args = new Bundle();
        args.putSerializable("flight", arrayList.get(pos));
        args.putInt("id", id);
        args.putInt("idFragment", idFragment);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment framework adds the returned view to
        // container itself.
        View view = inflater.inflate(R.layout.fragment_detal2, container, false);
        // A fragment the framework re-created has lost its fields: it reads its flight (a list of
        // one) or its notification back from the arguments.
        if (arrayList == null && getArguments() != null) {
            // The default "" keeps notification non-null, so the isEmpty() test below still works
            // when the key is absent.
            notification = getArguments().getString("notification", "");
            if (getArguments().getSerializable("flight") != null) {
                arrayList = new ArrayList<>();
                arrayList.add((AllModel) getArguments().getSerializable("flight"));
            }
            // getInt() gives 0 for a missing key, which is the case for a notification fragment's
            // id and idFragment.
            id = getArguments().getInt("id");
            idFragment = getArguments().getInt("idFragment");
        }
        // The host must be MainActivity, otherwise this cast throws ClassCastException.
        activity = (MainActivity) getActivity();
        // find() must run before any view field is used, including bottomBar on the next line.
        find(view);
        bottomBar.setVisibility(View.GONE);
        // Read before setData() or getDataNotification() replaces the title with a city name, so
        // that onDestroy() can restore it.
        titleApp = activity.getTitleapp().getText().toString();
        activity.getShareFrame().setVisibility(View.VISIBLE);
        // A non-empty notification means the flight must still be fetched; otherwise arrayList and
        // pos already hold it.
        if (notification.isEmpty()) {
            setData();
            Log.d("dasfsdgdfgh", "set");
        } else {
            Log.d("dasfsdgdfgh", "get");
            getDataNotification();
        }
        // flight_radar is looked up here rather than in find(). A click opens a flight-tracker map
        // for the shown flight.
        flight_radar = view.findViewById(R.id.flight_radara);
        flight_radar.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // A notification's flight that did not load has no row to track.
                if (arrayList == null) return;
                // Today's date is formatted in the app language's locale and split on "-" into
                // year, month and day parts for the tracker URL's query.
                Date c = Calendar.getInstance().getTime();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", new Locale(activity.getLang()));
                String days = df.format(c);
                String[] words = days.split("-");
                String year= words[0];
                String month= words[1];
                String date= words[2];
                // trim() keeps a leading or trailing space from producing an empty part when the
                // number is split on whitespace.
                String string = arrayList.get(pos).getFlight_number().trim();
                String[] flwords;
                // "AB-123" and "AB 123" both give ["AB", "123"]. A number without a separator,
                // "AB123", is split after its two-character airline code.
                if (string.contains("-")){
                    flwords = string.split("-");
                } else {
                    if(string.contains(" ")){
                        flwords = string.split("\\s+");
                    } else {
                        // A number shorter than two characters makes substring() throw
                        // StringIndexOutOfBoundsException, and a number of exactly two characters
                        // such as "AB" gives an empty second part.
                        flwords = new String[]{string.substring(0, 2), string.substring(2)};
                    }
                }
                // The URL carries the airline part, the number part, the three date parts and the
                // flight id. A number split into more than two parts, such as "AB-12-3",
                // contributes only its first two.
                String linka = "https://www.flightstats.com/v2/flight-tracker-map/"+flwords[0]+"/"+flwords[1]+"?year="+year+"&month="+month+"&date="+date+"&flightId="+arrayList.get(pos).getId();
                Log.d("dasf",linka);
                // The link and the airline name go to CheckIn.newInstance(), and the activity
                // shows that fragment through changeFragmentAdd().
                CheckIn checkIn = new CheckIn().newInstance(linka, arrayList.get(pos).getAirline_name());
                activity.changeFragmentAdd(checkIn);
            }
        });
        layoutRemnder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The REMINDER preferences editor is created before the request and used inside
                // the callbacks to store the last confirmed state under "reminder".
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("REMINDER", Context.MODE_PRIVATE).edit();
                Log.e("subonline", "onClick: "+bool );
                // Clicks are blocked and the spinner replaces the icon and text until a response
                // arrives, so a second request cannot start meanwhile; the failure callback and
                // the expected success code restore the control.
                layoutRemnder.setClickable(false);
                imgDetal.setVisibility(View.INVISIBLE);
                remnderDetal.setVisibility(View.INVISIBLE);
                rotateLoading.start();
                // With bool false the click subscribes, with bool true it unsubscribes.
                if (!bool) {
                    AsyncHttpClient client = new AsyncHttpClient();
                    StringEntity entity = null;
                    Log.e("sub online", "onClick: "+bool+"   "+id );
                    try {
                        // The body names the flight and carries _method put. If building it
                        // throws, entity stays null and the post is still sent.
                        JSONObject jsonParams = new JSONObject();
                        jsonParams.put("online_schedule_id", id);
                        jsonParams.put("_method","put");
                        entity = new StringEntity(jsonParams.toString(), "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Both reminder requests identify the device by its token and ask for
                    // responses in the app language.
                    client.addHeader("Device-Token",activity.getToken());
                    client.addHeader("Content-Language",activity.getLang());
                    // Posted to subscribe/ plus the id, with the JSON body sent as
                    // application/json in UTF-8; the callbacks below run when the response
                    // arrives.
                    client.post(getActivity(),MainActivity.BASE_URL + "subscribe/"+id,entity, "application/json; charset=utf-8",new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            // Only status 200 applies the change; any other success code changes
                            // nothing here.
                            if (i == 200) {
                                // With idFragment 1 and a getStack() value other than 2, the
                                // user's list is reloaded from the server; otherwise the caller's
                                // adapter, if any, is redrawn.
                                if (idFragment == 1 && activity.getStack() != 2) {
                                    getRefresh();
                                } else {
                                    if(adapter!=null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                // Views and getActivity() are used inside this try, so a fragment
                                // that is already detached throws and skips them, while bool and
                                // the preference below are still updated.
                                try {
                                    remnderDetal.setText(getActivity().getResources().getString(R.string.remnder_on));
                                    imgDetal.setImageResource(R.drawable.remnder_on);
                                    // Written into the shared model, so the list that opened this
                                    // screen shows the reminder as on too.
                                    arrayList.get(pos).setSubscriber(true);
                                    if (rotateLoading.isStart()) {
                                        imgDetal.setVisibility(View.VISIBLE);
                                        remnderDetal.setVisibility(View.VISIBLE);
                                        rotateLoading.stop();
                                    }
                                    layoutRemnder.setClickable(true);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                // bool changes only after the server confirms, so the next click
                                // sends the opposite request.
                                bool = true;
                                editor.putBoolean("reminder", true);
                                editor.apply();
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            // On a failure the control is restored if the spinner is still
                            // running.
                            if (rotateLoading.isStart()) {
                                imgDetal.setVisibility(View.VISIBLE);
                                remnderDetal.setVisibility(View.VISIBLE);
                                rotateLoading.stop();
                                layoutRemnder.setClickable(true);
                            }
                            // Status 0 means no HTTP response arrived. Only then is the connection
                            // message shown, and only while an activity is attached.
                            if (i == 0) {
                                if (getActivity() != null) {
                                   try {
                                       Toast.makeText(getActivity(), R.string.connect, Toast.LENGTH_SHORT).show();
                                   }catch (NullPointerException e){
                                       e.printStackTrace();
                                   }
                                }
                            }
                        }

                    });
                } else {
                    Log.e("unsub online", "onClick: "+bool+"    "+id );
                    AsyncHttpClient client = new AsyncHttpClient();
                    StringEntity entity = null;
                    try {
                        JSONObject jsonParams = new JSONObject();
                        jsonParams.put("online_schedule_id", id);
                        // Same body as for subscribing, with _method delete.
                        jsonParams.put("_method","delete");
                        entity = new StringEntity(jsonParams.toString(), "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    client.addHeader("Device-Token",activity.getToken());
                    client.addHeader("Content-Language",activity.getLang());
                    // Posted to unsubscribe/ plus the id, with the same headers and content type
                    // as subscribing.
                    client.post(getActivity(),MainActivity.BASE_URL + "unsubscribe/"+id, entity, "application/json; charset=utf-8",new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            Log.e("unsub Success", "success ");
                            // Here success is status 204, no content. Otherwise the steps mirror
                            // the subscribe path, with the reminder set off in the view, the
                            // model, bool and the preference.
                            if (i == 204) {
                                if (idFragment == 1 && activity.getStack() != 2) {
                                    getRefresh();
                                } else {
                                    if(adapter!=null) {
                                        adapter.notifyDataSetChanged();
                                    }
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
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                bool = false;
                                editor.putBoolean("reminder", false);
                                editor.apply();
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            if (rotateLoading.isStart()) {
                                imgDetal.setVisibility(View.VISIBLE);
                                remnderDetal.setVisibility(View.VISIBLE);
                                rotateLoading.stop();
                                layoutRemnder.setClickable(true);
                            }
                            if (i == 0) {
                                if (getActivity() != null) {
                                    try{
                                        Toast.makeText(getActivity(), R.string.connect, Toast.LENGTH_SHORT).show();
                                    }catch (NullPointerException e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                    });
                }
            }
        });
        // Set on the activity's share frame, which replaces any listener set there before; the
        // frame is hidden again in onDestroy().
        activity.getShareFrame().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares plain text built from what the views show at click time. It reflects
                // whichever load path filled them and has empty parts for views a load has not set
                // yet.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "BAKU AIRPORT\n" +getResources().getString(R.string.flight_detail)+"\n\n"+
                        cityFromDetal.getText().toString()+" - "+cityToDetal.getText().toString()+ "\n\n" +
                        getResources().getString(R.string.status)+": "+statusDetal.getText().toString()+"\n"+
                        est_schTitle.getText().toString()+": "+est_schDetal.getText().toString()+est_schDetals.getText().toString()+"\n"+
                        getResources().getString(R.string.delay)+": "+delayDetal.getText().toString()+"\n"+
                        getResources().getString(R.string.fligt_number)+": "+flightNumberDetal.getText().toString()+"\n"+
                        getResources().getString(R.string.airport)+": "+airportDetal.getText().toString() + "\n" +
                        getResources().getString(R.string.plane)+": "+planeDetal.getText().toString() +"\n\n\n" +
                        getResources().getString(R.string.recommend)+"\n\n"+
                        "https://play.google.com/store/apps/details?id=com.valbevan.airport"
                );
                // createChooser() lets the user pick the receiving app, titled with the share
                // string.
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share)));
            }
        });
        return view;
    }

    private void getDataNotification() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Device-Token",activity.getToken());
        client.addHeader("Content-Language",activity.getLang());
        // GET flightitem/ plus the notification value, with the same token and language headers as
        // the reminder requests.
        client.get(MainActivity.BASE_URL + "flightitem/"+notification, new AsyncHttpResponseHandler() {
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
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    Log.d("sdsfafa","suc");
                    // The body is parsed as a JSON object whose data object holds the flight. A
                    // missing key throws JSONException, which the catch below logs, leaving the
                    // later views unset.
                    JSONObject jsonObject = new JSONObject(new String(bytes));
                    JSONObject data = jsonObject.getJSONObject("data");
                    // The fetched flight becomes the one-row list, so the reminder toggle and the
                    // tracker link act on it as they do on a list row.
                    id = data.getInt("id");
                    pos = 0;
                    arrayList = new ArrayList<>();
                    arrayList.add(AllModel.flightItem(data));
                    // Unlike setData(), this path fills the direction texts from destination_from
                    // and direction, and sets no delay, logo or flight time.
                    directionFromDetal.setText(data.getString("destination_from"));
                    directionToDetal.setText(data.getString("direction"));
                    flightNumberDetal.setText(data.getString("flight_number"));
                    airportDetal.setText(data.getString("terminal"));
                    planeDetal.setText(data.getString("plane"));
                    est_schTitle.setText(getActivity().getResources().getString(R.string.schedule));
                    // Times are split on ':', so "14:30" shows "14" in est_schDetal and ":30" in
                    // est_schDetals. A time without ':' makes the second nextToken() throw
                    // NoSuchElementException, ending the try.
                    StringTokenizer stringTokenizer = new StringTokenizer(data.getString("schedule"), ":");
                    String est_sch = stringTokenizer.nextToken();
                    String est_schs = stringTokenizer.nextToken();
                    est_schDetal.setText(est_sch);
                    est_schDetals.setText(":" + est_schs);
                    String flightStatus = data.getString("iconStatus");
                    // Here the direction comes from city_to, compared to "Baku" ignoring case, and
                    // not from getSelected() as in setData(). When it matches, the title and
                    // from-city take city_from and the to-city reads BAKU; otherwise it is the
                    // reverse.
                    if (data.getString("city_to").equalsIgnoreCase("Baku")) {
                        activity.getTitleapp().setText(data.getString("city_from"));
                        cityFromDetal.setText(data.getString("city_from").toUpperCase());
                        cityToDetal.setText("BAKU");
                        if(flightStatus.equals(status.LANDED.toString())) {
                            statusDetal.setText(getResources().getString(R.string.landed));
                            layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.nostatusColor));
                        }
                        else if(flightStatus.equals(status.GO_LANDED.toString())) {
                            statusDetal.setText(getResources().getString(R.string.go_landed));
                            layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.nostatusColor));
                        }
                    } else {
                        activity.getTitleapp().setText(data.getString("city_to"));
                        cityToDetal.setText(data.getString("city_to").toUpperCase());
                        cityFromDetal.setText("BAKU");
                        Log.e("detal 1", "setData: ");
                        if(flightStatus.equals(status.BOARDING.toString())) {
                            statusDetal.setText(getResources().getString(R.string.boarding));
                            layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.goloadingColor));
                        }
                        else if(flightStatus.equals(status.BOARDING_COMPLETED.toString())) {
                            statusDetal.setText(getResources().getString(R.string.completed));
                            layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.goloadingColor));
                        }
                    }
                    // An iconStatus matched neither by this chain nor by the direction branch
                    // above shows no_status with nostatusColor. The comparison uses
                    // case-sensitive equals against the enum text.
                    if (flightStatus.equals(status.NO_STATUS.toString())) {
                        statusDetal.setText(getResources().getString(R.string.no_status));
                        layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.nostatusColor));
                    } else if(flightStatus.equals(status.ARRIVED.toString())) {
                        statusDetal.setText(getResources().getString(R.string.arrived));
                        layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.goloadingColor));
                    }else if(flightStatus.equals(status.WAITING.toString())) {
                        statusDetal.setText(getResources().getString(R.string.waiting));
                        layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.arrivedColor));
                    }
                    else if(flightStatus.equals(status.DEPARTED.toString())) {
                        statusDetal.setText(getResources().getString(R.string.departed));
                        layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.arrivedColor));
                    }
                    else if(flightStatus.equals(status.TRAP_REMOVED.toString())) {
                        statusDetal.setText(getResources().getString(R.string.trap_removed));
                        layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.trapremovedColor));
                    }
                    else if(flightStatus.equals(status.BAGGAGE_CLAIM.toString())) {
                        statusDetal.setText(getResources().getString(R.string.baggage_claim));
                        layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.baggage_claimColor));
                    }
                    else if(flightStatus.equals(status.CHECK_IN.toString())) {
                        statusDetal.setText(getResources().getString(R.string.check_in));
                        layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.baggage_claimColor));
                    }
                    else if(flightStatus.equals(status.CHECK_IN_COMPLETED.toString())) {
                        statusDetal.setText(getResources().getString(R.string.completed));
                        layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.baggage_claimColor));
                    }
                    else if(flightStatus.equals(status.DETAINED.toString())) {
                        statusDetal.setText(getResources().getString(R.string.detained));
                        layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.nostatusColor));
                    }
                    else if(flightStatus.equals(status.CANCELLED.toString())) {
                        statusDetal.setText(getResources().getString(R.string.cancelled));
                        layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.trapremovedColor));
                    }
                    else if(flightStatus.equals(status.BAGGAGE_CLAIM_COMPLETED.toString())) {
                        statusDetal.setText(getResources().getString(R.string.completed));
                        layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.goloadingColor));
                    }
                    else if(flightStatus.equals(status.GATE_CLOSED.toString())) {
                        statusDetal.setText(getResources().getString(R.string.gate_closed));
                        layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.trapremovedColor));
                    }
                    else if(flightStatus.equals(status.RETURN.toString())) {
                        statusDetal.setText(getResources().getString(R.string.returnr));
                        layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.goloadingColor));
                    }
                    else if(data.getString("city_to").equalsIgnoreCase("Baku")
                            ? !flightStatus.equals(status.LANDED.toString()) && !flightStatus.equals(status.GO_LANDED.toString())
                            : !flightStatus.equals(status.BOARDING.toString()) && !flightStatus.equals(status.BOARDING_COMPLETED.toString())) {
                        statusDetal.setText(getResources().getString(R.string.no_status));
                        layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.nostatusColor));
                    }
                    // A factual time takes precedence over an estimated one, and either replaces
                    // the schedule time and the title. For example, is_factual true with factual
                    // "14:45" shows "14" and ":45" under the factual title; with neither flag set,
                    // the schedule stays.
                    if (data.getBoolean("is_factual")) {
                        StringTokenizer stringTokenizers = new StringTokenizer(data.getString("factual"), ":");
                        String est_schf = stringTokenizers.nextToken();
                        String est_schss = stringTokenizers.nextToken();
                        est_schDetal.setText(est_schf);
                        est_schDetals.setText(":" + est_schss);
                        est_schTitle.setText(getActivity().getResources().getString(R.string.factual));

                    } else if (data.getBoolean("is_estimated")) {
                        StringTokenizer stringTokenizers = new StringTokenizer(data.getString("estimate"), ":");
                        String est_schf = stringTokenizers.nextToken();
                        String est_schss = stringTokenizers.nextToken();
                        est_schDetal.setText(est_schf);
                        est_schDetals.setText(":" + est_schss);
                        est_schTitle.setText(getActivity().getResources().getString(R.string.estimated));
                    }
                    // The reminder state comes from the server's subscriber flag, so the first
                    // toggle sends the request that flips it.
                    bool = data.getBoolean("subscriber");
                    if (bool) {
                        remnderDetal.setText(getResources().getString(R.string.remnder_on));
                        imgDetal.setImageResource(R.drawable.remnder_on);
                    } else {
                        remnderDetal.setText(getResources().getString(R.string.remnder_off));
                        imgDetal.setImageResource(R.drawable.remnder_off);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Log.d("sdsfafa","catch"+e.getMessage());
                }
            }

            // With no response at all the connection message is shown; the views stay empty.
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (i == 0 && getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.connect, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * All fields are filled inside one try block, so the first exception stops the rest, and is
     * logged.
     */
    public void setData() {
        try {
            // Every value comes from arrayList.get(pos). A null arrayList or a pos outside it
            // throws here, so nothing at all is filled.
            delayDetal.setText(arrayList.get(pos).getDelay());
            directionFromDetal.setText(arrayList.get(pos).getDirection_from());
            directionToDetal.setText(arrayList.get(pos).getDirection_to());
            flightNumberDetal.setText(arrayList.get(pos).getFlight_number());
            // Picasso loads the airline logo asynchronously into airlineDetal; the remaining
            // fields are set without waiting for it.
            Picasso.get().load(arrayList.get(pos).getLogo()).into(airlineDetal);
            airportDetal.setText(arrayList.get(pos).getTerminal());
            planeDetal.setText(arrayList.get(pos).getPlane());
            est_schTitle.setText(getActivity().getResources().getString(R.string.schedule));
            // Same split as in getDataNotification(): "09:05" gives "09" and ":05".
            StringTokenizer stringTokenizer = new StringTokenizer(arrayList.get(pos).getSchedule(), ":");
            String est_sch = stringTokenizer.nextToken();
            String est_schs = stringTokenizer.nextToken();
            est_schDetal.setText(est_sch);
            est_schDetals.setText(":" + est_schs);
            String flightStatus = arrayList.get(pos).getStatus();
            // With getSelected() 0, the destination reads BAKU and the title is the origin city;
            // with any other value, the origin reads BAKU and the title is the destination. The
            // direction-specific statuses are matched here before the shared chain.
            if(activity.getSelected()==0){
                activity.getTitleapp().setText(arrayList.get(pos).getCity_from());
                cityFromDetal.setText(arrayList.get(pos).getCity_from().toUpperCase());
                cityToDetal.setText("BAKU");
                if(flightStatus.equals(status.LANDED.toString())) {
                    statusDetal.setText(getResources().getString(R.string.landed));
                    layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.nostatusColor));
                }
                else if(flightStatus.equals(status.GO_LANDED.toString())) {
                    statusDetal.setText(getResources().getString(R.string.go_landed));
                    layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.nostatusColor));
                }
                Log.e("detal 0", "setData: ");
            }else {
                activity.getTitleapp().setText(arrayList.get(pos).getCity_to());
                cityToDetal.setText(arrayList.get(pos).getCity_to().toUpperCase());
                cityFromDetal.setText("BAKU");
                Log.e("detal 1", "setData: ");
                if(flightStatus.equals(status.BOARDING.toString())) {
                    statusDetal.setText(getResources().getString(R.string.boarding));
                    layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.goloadingColor));
                }
                else if(flightStatus.equals(status.BOARDING_COMPLETED.toString())) {
                    statusDetal.setText(getResources().getString(R.string.completed));
                    layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.goloadingColor));
                }
            }
            Log.e("status", flightStatus);
            // The same chain as in getDataNotification(): a status that neither it nor the
            // direction branch above matches shows no_status.
            if (flightStatus.equals(status.NO_STATUS.toString())) {
                statusDetal.setText(getResources().getString(R.string.no_status));
                layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.nostatusColor));
            } else if(flightStatus.equals(status.ARRIVED.toString())) {
                statusDetal.setText(getResources().getString(R.string.arrived));
                layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.goloadingColor));
            }else if(flightStatus.equals(status.WAITING.toString())) {
                statusDetal.setText(getResources().getString(R.string.waiting));
                layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.arrivedColor));
            }
            else if(flightStatus.equals(status.DEPARTED.toString())) {
                statusDetal.setText(getResources().getString(R.string.departed));
                layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.arrivedColor));
            }
            else if(flightStatus.equals(status.TRAP_REMOVED.toString())) {
                statusDetal.setText(getResources().getString(R.string.trap_removed));
                layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.trapremovedColor));
            }
            else if(flightStatus.equals(status.BAGGAGE_CLAIM.toString())) {
                statusDetal.setText(getResources().getString(R.string.baggage_claim));
                layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.baggage_claimColor));
            }
            else if(flightStatus.equals(status.CHECK_IN.toString())) {
                statusDetal.setText(getResources().getString(R.string.check_in));
                layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.baggage_claimColor));
            }
            else if(flightStatus.equals(status.CHECK_IN_COMPLETED.toString())) {
                statusDetal.setText(getResources().getString(R.string.completed));
                layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.baggage_claimColor));
            }
            else if(flightStatus.equals(status.DETAINED.toString())) {
                statusDetal.setText(getResources().getString(R.string.detained));
                layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.nostatusColor));
            }
            else if(flightStatus.equals(status.CANCELLED.toString())) {
                statusDetal.setText(getResources().getString(R.string.cancelled));
                layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.trapremovedColor));
            }
            else if(flightStatus.equals(status.BAGGAGE_CLAIM_COMPLETED.toString())) {
                statusDetal.setText(getResources().getString(R.string.completed));
                layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.goloadingColor));
            }
            else if(flightStatus.equals(status.GATE_CLOSED.toString())) {
                statusDetal.setText(getResources().getString(R.string.gate_closed));
                layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.trapremovedColor));
            }
            else if(flightStatus.equals(status.RETURN.toString())) {
                statusDetal.setText(getResources().getString(R.string.returnr));
                layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.goloadingColor));
            }
            else if(activity.getSelected()==0
                    ? !flightStatus.equals(status.LANDED.toString()) && !flightStatus.equals(status.GO_LANDED.toString())
                    : !flightStatus.equals(status.BOARDING.toString()) && !flightStatus.equals(status.BOARDING_COMPLETED.toString())) {
                statusDetal.setText(getResources().getString(R.string.no_status));
                layout_statusDetal.setBackgroundColor(getActivity().getResources().getColor(R.color.nostatusColor));
            }

            // A factual time, or else an estimated one, replaces the schedule time and its title,
            // in the same order as in getDataNotification().
            if (arrayList.get(pos).isIs_factual()) {
                StringTokenizer stringTokenizers = new StringTokenizer(arrayList.get(pos).getFactual(), ":");
                String est_schf = stringTokenizers.nextToken();
                String est_schss = stringTokenizers.nextToken();
                est_schDetal.setText(est_schf);
                est_schDetals.setText(":" + est_schss);
                est_schTitle.setText(getActivity().getResources().getString(R.string.factual));

            } else if (arrayList.get(pos).isIs_estimated()) {
                StringTokenizer stringTokenizers = new StringTokenizer(arrayList.get(pos).getEstimated(), ":");
                String est_schf = stringTokenizers.nextToken();
                String est_schss = stringTokenizers.nextToken();
                est_schDetal.setText(est_schf);
                est_schDetals.setText(":" + est_schss);
                est_schTitle.setText(getActivity().getResources().getString(R.string.estimated));
            }
            // bool starts from the model, so the first click sends the request that flips the
            // model's current state.
            bool = arrayList.get(pos).isSubscriber();
            if (bool) {
                remnderDetal.setText(getResources().getString(R.string.remnder_on));
                imgDetal.setImageResource(R.drawable.remnder_on);
            } else {
                remnderDetal.setText(getResources().getString(R.string.remnder_off));
                imgDetal.setImageResource(R.drawable.remnder_off);
            }

            flight_timeDetal.setText(arrayList.get(pos).getFlight_time());
            // The delay is split only to log its two parts. Because this runs last, a delay
            // without ':' throws only after every view is already set.
            StringTokenizer stringTokenizers = new StringTokenizer(arrayList.get(pos).getDelay(), ":");
            String flight_timef = stringTokenizers.nextToken();
            String flight_times = stringTokenizers.nextToken();
            Log.e("delay", "onCreateView: "+flight_timef+":"+flight_times );
        } catch (Exception e){
            Log.e("detal error", "setData: ", e);
        }
    }
    /**
     * Binds every view field from the inflated layout. bottomBar alone comes from the activity's
     * views, so the activity layout must contain R.id.bottomBar.
     */
    public void find(View v){
        gate = (LinearLayout) v.findViewById(R.id.gate_layout);
        statusTitleDetal = (TextView) v.findViewById(R.id.status_title_detal);
        statusDetal = (TextView) v.findViewById(R.id.status_detal);
        remnderDetal = (TextView) v.findViewById(R.id.remnder_detal);
        imgDetal = (ImageView) v.findViewById(R.id.img_detal);
        fromDetal = (TextView) v.findViewById(R.id.from_detal);
        toDetal = (TextView) v.findViewById(R.id.to_detal);
        cityFromDetal = (TextView) v.findViewById(R.id.city_from_detal);
        cityToDetal = (TextView) v.findViewById(R.id.city_to_detal);
        directionFromDetal = (TextView) v.findViewById(R.id.direction_from_detal);
        directionToDetal = (TextView) v.findViewById(R.id.direction_to_detal);
        flightNumberTitleDetal = (TextView) v.findViewById(R.id.flight_number_title_detal);
        airlineTitleDetal = (TextView) v.findViewById(R.id.airline_title_detal);
        flightNumberDetal = (TextView) v.findViewById(R.id.flight_number_detal);
        airlineDetal = (ImageView) v.findViewById(R.id.airline_detal);
        airportTitleDetal = (TextView) v.findViewById(R.id.airport_title_detal);
        planeTitleDetal = (TextView) v.findViewById(R.id.plane_title_detal);
        airportDetal = (TextView) v.findViewById(R.id.airport_detal);
        planeDetal = (TextView) v.findViewById(R.id.plane_detal);
        delayDetal = (TextView) v.findViewById(R.id.delay_detal);
        est_schTitle = (TextView) v.findViewById(R.id.est_sch_title);
        est_schDetal = (TextView) v.findViewById(R.id.est_sch_detal);
        est_schDetals = (TextView) v.findViewById(R.id.est_sch_detals);
        flight_timeDetal = (TextView) v.findViewById(R.id.flight_time_detal);
        detal_titleDelay = (TextView) v.findViewById(R.id.detal_title_delay);
        layout_statusDetal = (LinearLayout) v.findViewById(R.id.layout_status_detal);
        layoutRemnder = (LinearLayout) v.findViewById(R.id.layout_remnder);
        rotateLoading = (RotateLoading) v.findViewById(R.id.rotateloading);
        rotateLoading2  = (RotateLoading) v.findViewById(R.id.rotateloading_detal2);
        loadingLayout2 = (FrameLayout) v.findViewById(R.id.loading_detal2);
        loadingLayout = (FrameLayout) v.findViewById(R.id.loading_layout);
        bottomBar = (BottomBar)getActivity().findViewById(R.id.bottomBar);
        // commonLay wraps the content that is hidden while the notification's flight loads.
        commonLay = (LinearLayout)v.findViewById(R.id.linearDetal2);
    }

    private LinearLayout commonLay;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes what onCreateView() did: the bottom bar reappears and the share frame is hidden.
        bottomBar.setVisibility(View.VISIBLE);
        activity.getShareFrame().setVisibility(View.GONE);
        // The saved title is written back only for getStack() values 0 and 2.
        if(activity.getStack()==0 || activity.getStack()==2) {
            activity.getTitleapp().setText(titleApp);
            Log.e("detal", "onDestroy: ");
        }
        // The fragment under the tag "fragment" decides whether any list needs a redraw.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("fragment");
        Log.d("wergfregrg", "onDestroy: "+fragment.getClass());
        // When the current fragment is MyFlights, its list adapter is redrawn so reminder changes
        // made here appear. Both the arrivals and the departures adapter are redrawn.
        if  (fragment instanceof MyFlights){
            MyFlights flights = (MyFlights) fragment;
            if (flights!=null){
               // Items 0 and 1 from flights.ft.getItem() are cast to Arrivals and Departures; a
               // different type at either index throws ClassCastException.
               Arrivals arrivals = (Arrivals) flights.ft.getItem(0);
                Log.d("erfger", "onDestroy: "+arrivals);
               Departures departures = (Departures) flights.ft.getItem(1);
                Log.d("erfger2", "onDestroy: "+departures);
                if (arrivals!=null){
                    Log.d("qwqwwq", "onDestroy: "+arrivals.adapter);
                    arrivals.adapter.notifyDataSetChanged();
                }
                if (departures!=null && departures.adapter!=null){
                    departures.adapter.notifyDataSetChanged();
                }
            }

        }
    }

    public void getRefresh() {
        // count restarts so that ad placement begins again at the first flight of the new list.
        count = 0;
        // The default time zone's id goes into the Timezone header of the request.
        TimeZone tz = TimeZone.getDefault();
        AsyncHttpClient client = new AsyncHttpClient();
        // With getSelected() 0, arrivals/my is reloaded and 0 is passed to adapter.update(); any
        // other value reloads departures/my and passes 1.
        if (activity.getSelected() == 0) {
            client.addHeader("Device-Token",activity.getToken());
            client.addHeader("Timezone",tz.getID());
            client.get(MainActivity.BASE_URL + "arrivals/my", new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    // Only status 200 rebuilds the list.
                    if (i == 200) {
                        try {
                            // The rebuilt list goes to the adapter. This fragment keeps the flight
                            // it shows as pos 0 of a list of its own: the rebuilt list has other
                            // rows and ad rows, and no longer holds a flight whose reminder was
                            // cleared.
                            arrayList = new ArrayList<>(Collections.singletonList(arrayList.get(pos)));
                            pos = 0;
                            ArrayList<AllModel> list = new ArrayList<>();
                            JSONObject jsonObject = new JSONObject(new String(bytes));
                            JSONObject data = jsonObject.getJSONObject("data");
                            JSONObject flights = data.getJSONObject("flights");
                            Date c = Calendar.getInstance().getTime();
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", new Locale(activity.getLang()));
                            String formattedDate = df.format(c);
                            // Flights are keyed by today's date in yyyy-MM-dd form, formatted with
                            // the app language's Locale. If there is no key for today, a
                            // JSONException is thrown and caught. By then arrayList already holds
                            // only the flight shown.
                            JSONArray jsonArray = flights.getJSONArray(formattedDate);
                            for (int index = 0; index < jsonArray.length(); index++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(index);
                                // First argument 0 builds a flight row from the JSON fields. A
                                // missing field throws JSONException and the catch drops the whole
                                // rebuild, so the adapter keeps its old rows.
                                allModel = new AllModel(0, jsonObject1.getBoolean("is_estimated"),
                                        jsonObject1.getString("factual"),
                                        jsonObject1.getString("terminal"),
                                        jsonObject1.getString("airport_code_from"),
                                        jsonObject1.getString("destination_from"),
                                        jsonObject1.getString("city_to"),
                                        jsonObject1.getString("status_color"),
                                        jsonObject1.getBoolean("is_factual"),
                                        jsonObject1.getString("city_from"),
                                        jsonObject1.getString("airline_code"),
                                        jsonObject1.getString("flight_time"),
                                        jsonObject1.getString("plane"),
                                        jsonObject1.getString("sign"),
                                        jsonObject1.getString("airline_code"),
                                        jsonObject1.getString("estimate"),
                                        jsonObject1.getString("airline_name"),
                                        jsonObject1.getString("delay"),
                                        jsonObject1.getBoolean("subscriber"),
                                        jsonObject1.getString("schedule"),
                                        jsonObject1.getInt("id"),
                                        jsonObject1.getString("direction"),
                                        jsonObject1.getString("iconStatus"),
                                        jsonObject1.getString("airport_code_to"),
                                        jsonObject1.getString("direction"),
                                        jsonObject1.getString("flight_number"),
                                        jsonObject1.getString("logo"),
                                        0
                                );
                                list.add(allModel);
                                count++;
                                Log.d("dasda", String.valueOf(count));
                                // ads are inserted after the 3rd and 6th flight of each group of six
                                JSONArray array = data.optJSONArray("ads");
                                // Example: seven flights give the rows f1 f2 f3 ad0 f4 f5 f6 ad1
                                // f7. An ad that "ads" lacks (no array, or fewer entries) is left
                                // out, and the flights go on.
                                if (count == 3 && array != null && array.length() > 0) {
                                    JSONObject tempJson = array.getJSONObject(0);
                                    allModel = new AllModel(1, tempJson.getString("image"),
                                            tempJson.getString("url_android"), tempJson.getBoolean("activate"));
                                    list.add(allModel);
                                } else {
                                    if (count == 6 && array != null && array.length() > 1) {
                                        JSONObject tempJson = array.getJSONObject(1);
                                        allModel = new AllModel(1, tempJson.getString("image"),
                                                tempJson.getString("url_android"), tempJson.getBoolean("activate"));
                                        list.add(allModel);
                                        count = 0;
                                    }
                                }
                            }
                            // The adapter is updated only while one exists and the fragment is
                            // attached; idFragment is passed along with the list.
                            if(adapter!=null&&getActivity() != null) {
                                adapter.update(list, 0, idFragment);
                            }
                            // With no flights for today and so no ads, the list is empty and the
                            // caller's message view shows add_flights. tv is set only by
                            // newInstanceTV().
                            if (list.size() == 0) {
                                tv.setVisibility(View.VISIBLE);
                                tv.setText(R.string.add_flights);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("", "onSuccess: " + e);
                        }
                    }
                    // The raw body is logged for any status, including ones other than 200.
                    Log.e("dsfds", "onSuccess: " + new String(bytes));
                }

                // A failed refresh does nothing: the adapter, arrayList and pos stay as they were.
                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                }
            });
        } else {
            client.addHeader("Device-Token",activity.getToken());
            client.addHeader("Timezone",tz.getID());
            client.get(MainActivity.BASE_URL + "departures/my", new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    // Same rebuild as in the arrivals branch, from the departures/my response.
                    if (i == 200) {
                        try {
                            arrayList = new ArrayList<>(Collections.singletonList(arrayList.get(pos)));
                            pos = 0;
                            ArrayList<AllModel> list = new ArrayList<>();
                            JSONObject jsonObject = new JSONObject(new String(bytes));
                            JSONObject data = jsonObject.getJSONObject("data");
                            JSONObject flights = data.getJSONObject("flights");
                            Date c = Calendar.getInstance().getTime();
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", new Locale(activity.getLang()));
                            String formattedDate = df.format(c);
                            // As for arrivals, today's yyyy-MM-dd key selects the flights; a
                            // missing key throws and is caught below.
                            JSONArray jsonArray = flights.getJSONArray(formattedDate);
                            for (int index = 0; index < jsonArray.length(); index++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(index);
                                allModel = new AllModel(0, jsonObject1.getBoolean("is_estimated"),
                                        jsonObject1.getString("factual"),
                                        jsonObject1.getString("terminal"),
                                        jsonObject1.getString("airport_code_from"),
                                        jsonObject1.getString("destination_from"),
                                        jsonObject1.getString("city_to"),
                                        jsonObject1.getString("status_color"),
                                        jsonObject1.getBoolean("is_factual"),
                                        jsonObject1.getString("city_from"),
                                        jsonObject1.getString("airline_code"),
                                        jsonObject1.getString("flight_time"),
                                        jsonObject1.getString("plane"),
                                        jsonObject1.getString("sign"),
                                        jsonObject1.getString("airline_code"),
                                        jsonObject1.getString("estimate"),
                                        jsonObject1.getString("airline_name"),
                                        jsonObject1.getString("delay"),
                                        jsonObject1.getBoolean("subscriber"),
                                        jsonObject1.getString("schedule"),
                                        jsonObject1.getInt("id"),
                                        jsonObject1.getString("direction"),
                                        jsonObject1.getString("iconStatus"),
                                        jsonObject1.getString("airport_code_to"),
                                        jsonObject1.getString("direction"),
                                        jsonObject1.getString("flight_number"),
                                        jsonObject1.getString("logo"),
                                        0
                                );
                                list.add(allModel);
                                count++;
                                Log.d("dasda", String.valueOf(count));
                                // ads are inserted after the 3rd and 6th flight of each group of six
                                JSONArray array = data.optJSONArray("ads");
                                // Same ad placement as for arrivals: ad 0 after the third flight
                                // and ad 1 after the sixth, when "ads" has them.
                                if (count == 3 && array != null && array.length() > 0) {
                                    JSONObject tempJson = array.getJSONObject(0);
                                    allModel = new AllModel(1, tempJson.getString("image"),
                                            tempJson.getString("url_android"), tempJson.getBoolean("activate"));
                                    list.add(allModel);
                                } else {
                                    if (count == 6 && array != null && array.length() > 1) {
                                        JSONObject tempJson = array.getJSONObject(1);
                                        allModel = new AllModel(1, tempJson.getString("image"),
                                                tempJson.getString("url_android"), tempJson.getBoolean("activate"));
                                        list.add(allModel);
                                        count = 0;
                                    }
                                }
                            }
                            if(adapter!=null&&getActivity() != null) {
                                // The value 1 tells the adapter that these rows are departures.
                                adapter.update(list, 1, idFragment);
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
                    Log.e("dsfds", "onSuccess: " + new String(bytes));
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                }
            });

        }
    }
}
