/*
 * Loads departure flights for yesterday, today and tomorrow from the server and shows them in a
 * pull-to-refresh list, either every departure or only the /my list, depending on idFragment. Each
 * load, first or refresh, sends a GET, parses data.flights with the keys that setDays builds, and
 * appends rows to arrayList through getData. getData adds one header row per non-empty day and
 * inserts ad rows from data.ads after counted flights. arrayList is shared with the adapter and
 * with the detail fragment opened on tap. A long press opens one reusable dialog whose buttons
 * subscribe or unsubscribe the pressed flight's reminder and then reload the list. findView must
 * run before setDays and before any request, because it creates the activity reference, the
 * client, the list and the time zone that they use.
 */
package com.valbevan.airport.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class Departures extends Fragment {

    /**
     * Shared by the first load in onCreateView and by every getRefresh. The reminder requests
     * build their own local clients, so their headers never reach this one.
     */
    AsyncHttpClient client;

    PullToRefreshListView listView;
    MainActivity activity;
    Dialog myDialog;
    /**
     * Subscription state of the row shown in the reminder dialog. It is read from the row at each
     * long press and flipped only when subscribe returns 200 or unsubscribe returns 204.
     */
    boolean bool = false;
    TextView tv;
    /**
     * 0 selects the departures-by-date/ endpoint and the empty_text message. Any other value
     * selects departures-by-date/my and add_flights. It also changes which Detal factory a tap
     * uses.
     */
    int idFragment = 0;
    AllModel allModel;
    AllAdapter adapter;
    /**
     * Rows in display order: for each day, a header, then its flights with ads mixed in. The
     * adapter and Detal get this same list object, so clearing it here empties theirs as well.
     */
    ArrayList<AllModel> arrayList;
    /**
     * Being static, this counter is shared by every Departures instance. It counts flights across
     * all days since the last reset, and only getRefresh resets it, so onCreateView starts from
     * whatever value was left.
     */
    static int count;

    TimeZone tz;

    /**
     * getData sets check to true at the start of each day and to false after that day's header, so
     * each day gets at most one header.
     */
    boolean check = true, check2 = true, check3 = true;

    /**
     * yyyy-MM-dd keys that setDays builds. They must be set before any response is parsed, or
     * getJSONArray is called with a null key.
     */
    private String yesterdayAsString = null, todayAsString = null, tomorrowAsString = null;

    private Date today = null, tomorrow = null, yesterday = null;

    private DateFormat dateFormat = null;

    private Calendar calendar = null, tomorrowCalendar = null, yesterdayCalendar = null;

    private RotateLoading rotateLoading;

    /**
     * This is an instance method, so it is called on a spare Departures. id 0 loads all
     * departures. Any other value loads the /my list and shows add_flights when that list is
     * empty. id is kept in the arguments Bundle too, so a fragment the system recreates reads it
     * back in onCreateView.
     */
    public Departures newInstance(int id) {
        Departures fragment = new Departures();
        // The field is set directly and through the Bundle. onCreateView reads the Bundle back
        // whenever arguments exist, so the Bundle value is the one that counts.
        fragment.idFragment = id;
        Bundle args = new Bundle();
        args.putInt("idFragment", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, since the Fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.departures, container, false);
        if (getArguments() != null)
            idFragment = getArguments().getInt("idFragment");
        // Must run first: activity, client, arrayList, tz and the views are all used below. The
        // dateFormat line right after needs activity.getLang().
        findView(view);

        // One dialog per created view. Each long press swaps in fresh click listeners on its two
        // layouts instead of building a new dialog.
        myDialog = new Dialog(getContext());
        myDialog.setContentView(R.layout.reminder_layout);
        // A transparent window background, so only the reminder_layout content is drawn and not
        // the default dialog frame.
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final LinearLayout reminder_off_layout = (LinearLayout) myDialog.findViewById(R.id.reminder_off_layout);
        final LinearLayout reminder_on_layout = (LinearLayout) myDialog.findViewById(R.id.reminder_on_layout);

        // These yyyy-MM-dd strings are the keys looked up in data.flights, so they must match the
        // server's key format.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", new Locale(activity.getLang()));
        // Keys are computed here and again on every refresh, so the first request below always has
        // non-null day keys.
        setDays();


        // A pull gesture clears the list and re-requests it through getRefresh. The spinner is
        // stopped in that request's onFinish through onRefreshComplete.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getRefresh();
            }
        });

        // Taps act only while activity.getStack() returns 0. Opening a detail sets it to 1, so
        // further taps do nothing until it is 0 again.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // positions are shifted by one because of the pull-to-refresh header row
                if (activity.getStack() == 0 && arrayList.get(i - 1).getType() != 2 && arrayList.get(i - 1).getType() != 1) {
                    // Both branches open Detal with the same adapter, list, row id and list index
                    // i - 1. The /my variant also passes tv so Detal can reach the empty-state
                    // text.
                    if (idFragment == 0) {
                        activity.setDrawable(R.drawable.back_main);
                        activity.changeFragmentAdd(new Detal().newInstance(adapter, arrayList, arrayList.get(i - 1).getId(), i - 1, idFragment));
                        activity.setStack(1);
                    } else {
                        activity.setDrawable(R.drawable.back_main);
                        activity.changeFragmentAdd(new Detal().newInstanceTV(adapter, arrayList, tv, arrayList.get(i - 1).getId(), i - 1, idFragment));
                        activity.setStack(1);
                    }


                } else if (activity.getStack() == 0 && arrayList.get(i - 1).getType() == 1)
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(arrayList.get(i - 1).getUrl_android())));
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                // An editor on the private REMINDER preferences. The response handlers below write
                // the reminder flag through it and apply.
                final SharedPreferences.Editor editor = getActivity().getSharedPreferences("REMINDER", Context.MODE_PRIVATE).edit();
                // Offline long presses show the connect toast and open no dialog.
                if (CheckInternet.isOnline(getContext())) {
                    // Header rows (type 2) are never eligible. Ad rows (type 1) pass only when
                    // isActivate() is false. Flight rows pass when getStack() is 0.
                    if (activity.getStack() == 0 && arrayList.get(position - 1).getType() != 2 && (arrayList.get(position - 1).getType() != 1 || !arrayList.get(position - 1).isActivate())) {

                        // The two branches are the same except in the subscribe and unsubscribe
                        // success paths: only this one calls getRefresh inside the status block.
                        if (idFragment == 0) {
                            myDialog.show();
                            // Read before any click, so the dialog buttons test the pressed row's
                            // state as it was at press time.
                            bool = arrayList.get(position - 1).isSubscriber();

                            // setOnClickListener replaces the listener left by the previous long
                            // press. The captured position therefore always refers to the row
                            // pressed last.
                            reminder_on_layout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (!bool) {
                                        // This local client shadows the field. Its Device-Token
                                        // and Content-Language headers apply to this one request
                                        // only.
                                        AsyncHttpClient client = new AsyncHttpClient();
                                        StringEntity entity = null;
                                        try {
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("online_schedule_id", arrayList.get(position - 1).getId());
                                            // The body carries _method=put alongside the id, while
                                            // the request itself is sent as a POST.
                                            jsonObject.put("_method", "put");
                                            // If JSON building or encoding throws, entity stays
                                            // null and the POST below is still sent, without a
                                            // body.
                                            entity = new StringEntity(jsonObject.toString(), "UTF-8");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }


                                        client.addHeader("Device-Token", activity.getToken());
                                        client.addHeader("Content-Language", activity.getLang());
                                        // 120 * 1000 ms = 120000 ms, a two-minute timeout.
                                        client.setTimeout(120 * 1000);

                                        // The row id appears both in the URL path and in the JSON
                                        // body. The content type is given explicitly because the
                                        // entity is raw JSON text.
                                        client.post(getContext(), MainActivity.BASE_URL + "subscribe/" + arrayList.get(position - 1).getId(), entity, "application/json; charset=utf-8", new AsyncHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                                // Only status 200 marks the row subscribed and sets
                                                // bool. Other success codes skip to the reload and
                                                // toast below.
                                                if (i == 200) {
                                                    if (idFragment == 1 && activity.getStack() != 2)
                                                        getRefresh();
                                                    else
                                                    if (adapter != null)
                                                        adapter.notifyDataSetChanged();
                                                    // Once the getRefresh above has run, arrayList is
                                                    // cleared, so this index can be out of range. The
                                                    // try keeps that exception from escaping.
                                                    try {
                                                        arrayList.get(position - 1).setSubscriber(true);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    bool = true;
                                                }

                                                // Reloads the list from the server even when the
                                                // status was not 200, unless the fragment has left
                                                // its activity. It also clears arrayList right away,
                                                // before the new response arrives.
                                                if (getActivity() != null) {
                                                    getRefresh();
                                                    Toast.makeText(getContext(), R.string.remnder_on, Toast.LENGTH_LONG).show();
                                                }
                                                // Written after every success response, whatever the
                                                // status, and even when the fragment has left its
                                                // activity.
                                                editor.putBoolean("reminder", false);
                                                editor.apply();
                                            }

                                            @Override
                                            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                                // A status of 0 means no HTTP response was received.
                                                // Only then, and only while attached, is the connect
                                                // toast shown. Other failures stay silent.
                                                if (i == 0 && getActivity() != null)
                                                    try {
                                                        Toast.makeText(getActivity(), R.string.connect, Toast.LENGTH_SHORT).show();
                                                    }catch (NullPointerException e){
                                                        e.printStackTrace();
                                                    }
                                            }
                                        });
                                    } else Toast.makeText(getContext(), R.string.already_set, Toast.LENGTH_LONG).show();

                                    // This runs as soon as the request is queued, before any
                                    // response, so the list redraws with the old state. The dialog
                                    // closes immediately.
                                    adapter.notifyDataSetChanged();
                                    myDialog.dismiss();
                                }
                            });

                            reminder_off_layout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // With bool false there is nothing to unsubscribe. The no_set
                                    // toast is shown and no request is sent.
                                    if (!bool) {
                                        Toast.makeText(getContext(), R.string.no_set, Toast.LENGTH_LONG).show();
                                    }else{
                                        AsyncHttpClient client = new AsyncHttpClient();

                                        client.addHeader("Device-Token", activity.getToken());
                                        client.addHeader("Content-Language", activity.getLang());
                                        client.setTimeout(120 * 1000);

                                        // The id goes only in the path. This overload sends a POST
                                        // with no body and no explicit context.
                                        client.post(MainActivity.BASE_URL + "unsubscribe/" + arrayList.get(position - 1).getId(), new AsyncHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                                Log.e("unsub Success", "success ");
                                                // Unsubscribe counts as done only on 204. Any other
                                                // 2xx code leaves the row and bool unchanged.
                                                if (i == 204) {
                                                    if (idFragment == 1 && activity.getStack() != 2)
                                                        getRefresh();
                                                    else
                                                    if (adapter != null)
                                                        adapter.notifyDataSetChanged();
                                                    try {
                                                        arrayList.get(position - 1).setSubscriber(false);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    bool = false;
                                                }

                                                // As with subscribe, the list reloads and the
                                                // remnder_off toast shows after any success status,
                                                // as long as the fragment is attached.
                                                if (getActivity() != null) {
                                                    getRefresh();
                                                    Toast.makeText(getContext(), R.string.remnder_off, Toast.LENGTH_LONG).show();
                                                }
                                                editor.putBoolean("reminder", false);
                                                editor.apply();
                                            }

                                            @Override
                                            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                                if (i == 0 && getActivity() != null)
                                                    try {
                                                        Toast.makeText(getActivity(), R.string.connect, Toast.LENGTH_SHORT).show();
                                                    }catch (NullPointerException e){
                                                        e.printStackTrace();
                                                    }
                                            }
                                        });
                                    }
                                    // This runs right after the request is queued, not after it
                                    // completes.
                                    myDialog.dismiss();
                                    adapter.notifyDataSetChanged();
                                }
                            });

                        } else {
                            // For /my lists the dialog flow is the same. The success paths rely on
                            // the single getRefresh below to reload.
                            myDialog.show();
                            bool = arrayList.get(position - 1).isSubscriber();

                            reminder_on_layout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (!bool) {
                                        AsyncHttpClient client = new AsyncHttpClient();
                                        StringEntity entity = null;
                                        try {
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("online_schedule_id", arrayList.get(position - 1).getId());
                                            jsonObject.put("_method", "put");
                                            entity = new StringEntity(jsonObject.toString(), "UTF-8");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }


                                        client.addHeader("Device-Token", activity.getToken());
                                        client.addHeader("Content-Language", activity.getLang());
                                        client.setTimeout(120 * 1000);

                                        // Same subscribe request as in the idFragment == 0 branch:
                                        // the id in the path and in the JSON body, with the same
                                        // two headers.
                                        client.post(getContext(), MainActivity.BASE_URL + "subscribe/" + arrayList.get(position - 1).getId(), entity, "application/json; charset=utf-8", new AsyncHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                                if (i == 200) {
                                                    // The getRefresh below reloads the list, once.
                                                    if (adapter != null)
                                                        adapter.notifyDataSetChanged();
                                                    try {
                                                        arrayList.get(position - 1).setSubscriber(true);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    bool = true;
                                                }

                                                if (getActivity() != null) {
                                                    getRefresh();
                                                    Toast.makeText(getContext(), R.string.remnder_on, Toast.LENGTH_LONG).show();
                                                }
                                                editor.putBoolean("reminder", false);
                                                editor.apply();
                                            }

                                            @Override
                                            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                                if (i == 0 && getActivity() != null)
                                                    try {
                                                        Toast.makeText(getActivity(), R.string.connect, Toast.LENGTH_SHORT).show();
                                                    }catch (NullPointerException e){
                                                        e.printStackTrace();
                                                    }
                                            }
                                        });
                                    } else Toast.makeText(getContext(), R.string.already_set, Toast.LENGTH_LONG).show();
                                    // The dialog closes and the adapter redraws before the server
                                    // has answered.
                                    myDialog.dismiss();
                                    adapter.notifyDataSetChanged();
                                }
                            });

                            reminder_off_layout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!bool) {
                                        Toast.makeText(getContext(), R.string.no_set, Toast.LENGTH_LONG).show();
                                    }else{
                                        AsyncHttpClient client = new AsyncHttpClient();

                                        client.addHeader("Device-Token", activity.getToken());
                                        client.addHeader("Content-Language", activity.getLang());
                                        client.setTimeout(120 * 1000);

                                        // Same body-less unsubscribe POST as the other branch.
                                        client.post(MainActivity.BASE_URL + "unsubscribe/" + arrayList.get(position - 1).getId(), new AsyncHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                                Log.e("unsub Success", "success ");
                                                if (i == 204) {
                                                    // The getRefresh below reloads the list, once.
                                                    if (adapter != null)
                                                        adapter.notifyDataSetChanged();
                                                    try {
                                                        arrayList.get(position - 1).setSubscriber(false);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    bool = false;
                                                }

                                                // Reloads even when the status was not 204, and
                                                // clears arrayList before the new rows arrive.
                                                if (getActivity() != null) {
                                                    getRefresh();
                                                    Toast.makeText(getContext(), R.string.remnder_off, Toast.LENGTH_LONG).show();
                                                }
                                                editor.putBoolean("reminder", false);
                                                editor.apply();
                                            }

                                            @Override
                                            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                                if (i == 0 && getActivity() != null)
                                                   try {
                                                       Toast.makeText(getActivity(), R.string.connect, Toast.LENGTH_SHORT).show();
                                                   }catch (NullPointerException e){
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                    myDialog.dismiss();
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                    // Runs on every online long press, including presses on header or activated-ad
                    // rows for which no dialog opened.
                    adapter.notifyDataSetChanged();
                    editor.apply();
                } else
                    Toast.makeText(getContext(), getResources().getString(R.string.connect), Toast.LENGTH_SHORT).show();
                // Returning true consumes the long press, so onItemClick does not fire for the
                // same gesture.
                return true;
            }
        });


        // The first load. It uses the field client, and the spinner runs from onStart to onFinish,
        // unlike refreshes, which rely on the pull indicator.
        if (idFragment == 0) {
            client.addHeader("Device-Token", activity.getToken());
            // The device's default time zone ID is sent so the server can group flights into the
            // same local days that setDays uses for its keys.
            client.addHeader("Timezone", tz.getID());
            client.addHeader("Accept-Language", activity.getLang());
            client.setTimeout(120 * 1000);

            // The empty path after departures-by-date/ returns every departure. The else branch
            // asks for /my.
            client.get(MainActivity.BASE_URL + "departures-by-date/", new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    rotateLoading.start();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // The isStart guard avoids stopping a spinner that was never started.
                    if (rotateLoading.isStart())
                        rotateLoading.stop();
                }

                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    // Only 200 is parsed, and only while the fragment is attached. Other success
                    // codes leave the list and tv as they were.
                    if (i == 200 && getActivity() != null) {

                        try {
                            // The body is decoded with the platform default charset. Any missing
                            // data or flights object jumps to the catch below with no rows added.
                            JSONObject mainObj = new JSONObject(new String(bytes));
                            JSONObject dataObj = mainObj.getJSONObject("data");
                            JSONObject flightsObj = dataObj.getJSONObject("flights");

                            // Days are parsed today, tomorrow, yesterday, and getData appends in
                            // call order, so the list shows them in that order rather than by
                            // date.
                            JSONArray todayArray = null, tomorrowArray = null, yesterdayArray = null;

                            // If the response has no key for today, getJSONArray throws and the
                            // empty catch skips that day. getData catches its own errors, so they
                            // never reach here.
                            try {
                                todayArray = flightsObj.getJSONArray(todayAsString);
                                getData(todayArray, today, dataObj, "td");

                            }catch (Exception e){ }

                            try {
                                tomorrowArray = flightsObj.getJSONArray(tomorrowAsString);
                                getData(tomorrowArray, tomorrow, dataObj, "tm");
                            }catch (Exception e){ }

                            // Unlike the other two days, a missing yesterday key is not caught
                            // here. It jumps to the outer catch, which still shows any rows
                            // already added for today and tomorrow.
                            yesterdayArray = flightsObj.getJSONArray(yesterdayAsString);
                            getData(yesterdayArray, yesterday, dataObj, "ye");


                            // A new adapter is built over the same arrayList on each successful
                            // load and replaces the previous one on the list.
                            if (arrayList.size() != 0 && getActivity() != null) {
                                adapter = new AllAdapter(getActivity(), arrayList, 1, idFragment);
                                listView.setAdapter(adapter);
                                if (tv.getText().toString() != null) {
                                    tv.setVisibility(View.INVISIBLE);
                                    tv.setText(null);
                                }
                            } else {
                                // No rows at all, for example when every day key is missing or
                                // every day array is empty, gives the empty_text message.
                                tv.setText(getResources().getString(R.string.empty_text));
                                tv.setVisibility(View.VISIBLE);
                            }

                        } catch (Exception e) {

                            // Parse errors still show whatever rows were appended before the
                            // exception. Only a fully empty list gets the message.
                            e.printStackTrace();
                            Log.e("LOG", "onSuccess: " + e);

                            if (arrayList.size() != 0 && getActivity() != null) {
                                adapter = new AllAdapter(getActivity(), arrayList, 1, idFragment);
                                listView.setAdapter(adapter);
                                if (tv.getText().toString() != null) {
                                    tv.setVisibility(View.INVISIBLE);
                                    tv.setText(null);
                                }
                            } else {
                                tv.setText(getResources().getString(R.string.empty_text));
                                tv.setVisibility(View.VISIBLE);
                            }


                        }
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    // Every failure updates tv. The text depends on whether the device is online,
                    // which separates a server problem from no connection.
                    if (getActivity() != null) {
                        // Every failure callback shows tv, as long as the fragment is attached.
                        tv.setVisibility(View.VISIBLE);
                        if (CheckInternet.isOnline(getContext()))
                            tv.setText(getResources().getString(R.string.server_connection));
                        else
                            tv.setText(getResources().getString(R.string.connect));
                    }
                }
            });

        } else {
            client.addHeader("Device-Token", activity.getToken());
            client.addHeader("Timezone", tz.getID());
            client.addHeader("Accept-Language", activity.getLang());
            client.setTimeout(120 * 1000);

            // The user's own flights. The parsing matches the branch above, but an empty result
            // shows add_flights instead of empty_text.
            client.get(MainActivity.BASE_URL + "departures-by-date/my", new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    rotateLoading.start();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (rotateLoading.isStart())
                        rotateLoading.stop();
                }

                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    if (i == 200 && getActivity() != null) {

                        try {
                            JSONObject mainObj = new JSONObject(new String(bytes));
                            JSONObject dataObj = mainObj.getJSONObject("data");
                            JSONObject flightsObj = dataObj.getJSONObject("flights");

                            JSONArray todayArray = null, tomorrowArray = null, yesterdayArray = null;

                            try {
                                todayArray = flightsObj.getJSONArray(todayAsString);
                                getData(todayArray, today, dataObj, "td");

                            }catch (Exception e){ }

                            try {
                                tomorrowArray = flightsObj.getJSONArray(tomorrowAsString);
                                getData(tomorrowArray, tomorrow, dataObj, "tm");
                            }catch (Exception e){ }

                                // A missing yesterday key throws to the outer catch here as well,
                                // after today and tomorrow have already been appended.
                                yesterdayArray = flightsObj.getJSONArray(yesterdayAsString);
                                getData(yesterdayArray, yesterday, dataObj, "ye");


                            if (arrayList.size() != 0 && getActivity() != null) {
                                adapter = new AllAdapter(getActivity(), arrayList, 1, idFragment);
                                listView.setAdapter(adapter);
                                if (tv.getText().toString() != null) {
                                    tv.setVisibility(View.INVISIBLE);
                                    tv.setText(null);
                                }
                            } else {
                                tv.setVisibility(View.VISIBLE);
                                // An empty /my list prompts the user to add flights instead of
                                // reporting no departures.
                                tv.setText(getResources().getString(R.string.add_flights));
                            }

                        } catch (Exception e) {

                            e.printStackTrace();
                            Log.e("LOG", "onSuccess: " + e);

                            if (arrayList.size() != 0 && getActivity() != null) {
                                adapter = new AllAdapter(getActivity(), arrayList, 1, idFragment);
                                listView.setAdapter(adapter);
                                if (tv.getText().toString() != null) {
                                    tv.setVisibility(View.INVISIBLE);
                                    tv.setText(null);
                                }
                            } else {
                                // getResources throws IllegalStateException when the fragment is
                                // not attached. The catch drops the text update in that case.
                                try {
                                    tv.setVisibility(View.VISIBLE);
                                    tv.setText(getResources().getString(R.string.add_flights));
                                }catch (IllegalStateException e1){

                                }

                            }


                        }
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    if (getActivity() != null) {
                        tv.setVisibility(View.VISIBLE);
                        if (CheckInternet.isOnline(getContext()))
                            tv.setText(getResources().getString(R.string.server_connection));
                        else
                            tv.setText(getResources().getString(R.string.connect));
                    }
                }
            });

        }

        return view;
    }

    /**
     * Besides finding views, this resets per-view state: a new client and a new empty arrayList on
     * each onCreateView. It casts the host activity, so hosting in anything but MainActivity
     * throws ClassCastException.
     */
    public void findView(View view) {
        activity = (MainActivity) getActivity();
        client = new AsyncHttpClient();
        arrayList = new ArrayList<>();

        listView = (PullToRefreshListView) view.findViewById(R.id.departureslistView);


        tv = (TextView) view.findViewById(R.id.tvDepartures);
        rotateLoading = (RotateLoading) view.findViewById(R.id.rotateloading_departures);
        // The default time zone is read once per view, so its ID stays the same for every later
        // refresh on this view.
        tz = TimeZone.getDefault();
    }

    /**
     * Sets yesterday, today and tomorrow and their keys from the clock. The first load and every
     * getRefresh call it, so a refresh after midnight asks for the new days.
     */
    private void setDays() {
        // Each day comes from its own Calendar.getInstance(), offset by add(Calendar.DATE, n). add
        // rolls over month and year ends, so the day before the first of a month falls in the
        // previous month.
        yesterdayCalendar = Calendar.getInstance();
        yesterdayCalendar.add(Calendar.DATE,-1);
        yesterday = yesterdayCalendar.getTime();

        calendar = Calendar.getInstance();
        today = calendar.getTime();

        tomorrowCalendar = Calendar.getInstance();
        tomorrowCalendar.add(Calendar.DATE, 1);
        tomorrow = tomorrowCalendar.getTime();

        // All three keys use dateFormat, which must already exist. onCreateView creates it just
        // before the first call.
        yesterdayAsString = dateFormat.format(yesterday);
        tomorrowAsString = dateFormat.format(tomorrow);
        todayAsString = dateFormat.format(today);
    }

    /**
     * Reloads from scratch. Rows are cleared (and the adapter told) and the ad counter is reset
     * before the request is sent, so the list is empty until the response arrives.
     */
    public void getRefresh() {
        // Recomputing the days first means a refresh after midnight asks for the new yesterday,
        // today and tomorrow keys.
        setDays();
        // The adapter is told at once, so the visible rows disappear right away instead of
        // pointing at a list that has changed under them.
        arrayList.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();

        check = true;
        // Resetting the shared ad counter means ads fall after the 3rd and 6th flights of the new
        // list, not after counts carried over from the old one.
        count = 0;

        if (idFragment == 0) {
            // The headers are added to the field client on every refresh, with the same values as
            // the first load.
            client.addHeader("Device-Token", activity.getToken());
            client.addHeader("Timezone", tz.getID());
            client.addHeader("Accept-Language", activity.getLang());
            client.setTimeout(120 * 1000);

            client.get(MainActivity.BASE_URL + "departures-by-date/", new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // onRefreshComplete ends the pull-to-refresh indicator whether the request
                    // succeeded or failed.
                    listView.onRefreshComplete();
                    listView.post(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }

                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    // Parsing and the empty-state text are the same as on the first load. The
                    // spinner is not touched here.
                    if (i == 200 && getActivity() != null) {

                        try {
                            JSONObject mainObj = new JSONObject(new String(bytes));
                            JSONObject dataObj = mainObj.getJSONObject("data");
                            JSONObject flightsObj = dataObj.getJSONObject("flights");

                            JSONArray todayArray = null, tomorrowArray = null, yesterdayArray = null;

                            try {
                                todayArray = flightsObj.getJSONArray(todayAsString);
                                getData(todayArray, today, dataObj, "td");

                            }catch (Exception e){ }

                            try {
                                tomorrowArray = flightsObj.getJSONArray(tomorrowAsString);
                                getData(tomorrowArray, tomorrow, dataObj, "tm");
                            }catch (Exception e){ }

                            // A missing yesterday key throws to the catch below, which still shows
                            // today's and tomorrow's rows.
                            yesterdayArray = flightsObj.getJSONArray(yesterdayAsString);
                            getData(yesterdayArray, yesterday, dataObj, "ye");

                            // A new adapter is built over arrayList, and setAdapter replaces the
                            // one that was told about the clear above.
                            if (arrayList.size() != 0 && getActivity() != null) {
                                adapter = new AllAdapter(getActivity(), arrayList, 1, idFragment);
                                listView.setAdapter(adapter);
                                if (tv.getText().toString() != null) {
                                    tv.setVisibility(View.INVISIBLE);
                                    tv.setText(null);
                                }
                            } else {
                                tv.setText(getResources().getString(R.string.empty_text));
                                tv.setVisibility(View.VISIBLE);
                            }

                        } catch (Exception e) {

                            e.printStackTrace();
                            if (arrayList.size() != 0 && getActivity() != null) {
                                adapter = new AllAdapter(getActivity(), arrayList, 1, idFragment);
                                listView.setAdapter(adapter);
                                if (tv.getText().toString() != null) {
                                    tv.setVisibility(View.INVISIBLE);
                                    tv.setText(null);
                                }
                            } else {
                                tv.setText(getResources().getString(R.string.empty_text));
                                tv.setVisibility(View.VISIBLE);

                            }


                        }
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    if (getActivity() != null) {
                        // On a failure the visible rows are replaced by an empty list so old
                        // flights do not stay under the error text.
                        if (adapter != null)
                            adapter.update(new ArrayList<AllModel>(), 1, idFragment);
                        tv.setVisibility(View.VISIBLE);
                        if (CheckInternet.isOnline(getContext()))
                            tv.setText(getResources().getString(R.string.server_connection));
                        else
                            tv.setText(getResources().getString(R.string.connect));
                    }
                }
            });
        } else {
            // The /my refresh mirrors the branch above, with add_flights as its empty text.
            client.addHeader("Device-Token", activity.getToken());
            client.addHeader("Timezone", tz.getID());
            client.addHeader("Accept-Language", activity.getLang());
            client.setTimeout(120 * 1000);

            client.get(MainActivity.BASE_URL + "departures-by-date/my", new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();

                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    listView.onRefreshComplete();
                    listView.post(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }

                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    if (i == 200 && getActivity() != null) {

                        try {
                            JSONObject mainObj = new JSONObject(new String(bytes));
                            JSONObject dataObj = mainObj.getJSONObject("data");
                            JSONObject flightsObj = dataObj.getJSONObject("flights");

                            JSONArray todayArray = null, tomorrowArray = null, yesterdayArray = null;

                            try {
                                todayArray = flightsObj.getJSONArray(todayAsString);
                                getData(todayArray, today, dataObj, "td");

                            }catch (Exception e){ }

                            try {
                                tomorrowArray = flightsObj.getJSONArray(tomorrowAsString);
                                getData(tomorrowArray, tomorrow, dataObj, "tm");
                            }catch (Exception e){ }

                            // A missing yesterday key is uncaught here too, and ends in the outer
                            // catch.
                            yesterdayArray = flightsObj.getJSONArray(yesterdayAsString);
                            getData(yesterdayArray, yesterday, dataObj, "ye");

                            if (arrayList.size() != 0 && getActivity() != null) {
                                adapter = new AllAdapter(getActivity(), arrayList, 1, idFragment);
                                listView.setAdapter(adapter);
                                if (tv.getText().toString() != null) {
                                    tv.setVisibility(View.INVISIBLE);
                                    tv.setText(null);
                                }
                            } else {
                                tv.setVisibility(View.VISIBLE);
                                tv.setText(getResources().getString(R.string.add_flights));
                            }

                        } catch (Exception e) {

                            e.printStackTrace();
                            Log.e("LOG", "onSuccess: " + e);

                            if (arrayList.size() != 0 && getActivity() != null) {
                                adapter = new AllAdapter(getActivity(), arrayList, 1, idFragment);
                                listView.setAdapter(adapter);
                                if (tv.getText().toString() != null) {
                                    tv.setVisibility(View.INVISIBLE);
                                    tv.setText(null);
                                }
                            } else {

                                tv.setVisibility(View.VISIBLE);
                                tv.setText(getResources().getString(R.string.add_flights));


                            }


                        }
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    if (getActivity() != null) {
                        // Only a list that had an adapter is blanked. Otherwise tv alone reports
                        // the failure.
                        if (adapter != null)
                            adapter.update(new ArrayList<AllModel>(), 1, idFragment);
                        tv.setVisibility(View.VISIBLE);
                        if (CheckInternet.isOnline(getContext()))
                            tv.setText(getResources().getString(R.string.server_connection));
                        else
                            tv.setText(getResources().getString(R.string.connect));
                    }
                }
            });
        }
    }


    /**
     * Upper-cases the first letter of each space-separated word and lower-cases the rest, using
     * the default locale. For example, "hello WORLD" becomes "Hello World". split keeps empty
     * words between double spaces, so "a  b" becomes "A  B", but trailing spaces are dropped. If
     * the first word is empty (empty input or a leading space), the result is "".
     */
    private String capitalizer(String word) {

        String[] words = word.split(" ");
        StringBuilder sb = new StringBuilder();
        if (words[0].length() > 0) {
            sb.append(Character.toUpperCase(words[0].charAt(0))
                    + words[0].subSequence(1, words[0].length()).toString()
                    .toLowerCase());
            for (int i = 1; i < words.length; i++) {
                sb.append(" ");
                if (words[i].length() > 0) {
                    sb.append(Character.toUpperCase(words[i].charAt(0))
                            + words[i].subSequence(1, words[i].length())
                            .toString().toLowerCase());
                }
            }
        }
        return sb.toString();


    }

    /**
     * Appends one day's rows to arrayList. It adds a header before the first flight (none for an
     * empty array), then one row per flight, then an ad row after the 3rd and the 6th counted
     * flight. type selects the header label: "td", "tm" or "ye". A flight with a missing or
     * mistyped field stops this day's loop. The rows added so far stay, and the caller goes on
     * with the next day.
     */
    private void getData(JSONArray jsonArray, Date date, JSONObject dataObj, String type) {

        // Resetting here gives each call, and so each day, its own header.
        check = true;

        try {
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject jsonObject = jsonArray.getJSONObject(j);
                if (check) {
                    // The header date shows the day number and the full month name in the app's
                    // language, not the device locale.
                    String dayMonth = new SimpleDateFormat("d MMMM", new Locale(activity.getLang())).format(date);

                    // This default uses the today label. It only stays when type is none of "td",
                    // "tm" or "ye".
                    String header = capitalizer(getResources().getString(R.string.today) + " " + dayMonth);


                    if (type.equals("td"))
                        header = capitalizer(getResources().getString(R.string.today) + " " + dayMonth);
                    else if (type.equals("tm"))
                        header = capitalizer(getResources().getString(R.string.tomorrow) + " " + dayMonth);
                    else if (type.equals("ye"))
                        header = capitalizer(getResources().getString(R.string.yesterday) + " " + dayMonth);

                    // Header rows are built with type 2. The click and long-click listeners skip
                    // that type.
                    allModel = new AllModel(header, 2);
                    arrayList.add(allModel);

                    check = false;
                }

                // Each getString, getBoolean or getInt throws JSONException when its key is
                // missing or has the wrong type, which ends the loop through the catch below.
                // Every field must be present for a flight to be shown.
                allModel = new AllModel(0, jsonObject.getBoolean("is_estimated"), jsonObject.getString("factual"), jsonObject.getString("terminal"), jsonObject.getString("airport_code_from"), jsonObject.getString("destination_from"),
                        jsonObject.getString("city_to"), jsonObject.getString("status_color"), jsonObject.getBoolean("is_factual"), jsonObject.getString("city_from"), jsonObject.getString("airline_code"),
                        jsonObject.getString("flight_time"), jsonObject.getString("plane"), jsonObject.getString("sign"), jsonObject.getString("airline_code"), jsonObject.getString("estimate"),
                        jsonObject.getString("airline_name"), jsonObject.getString("delay"), jsonObject.getBoolean("subscriber"), jsonObject.getString("schedule"),
                        jsonObject.getInt("id"), jsonObject.getString("direction"), jsonObject.getString("iconStatus"), jsonObject.getString("airport_code_to"),
                        jsonObject.getString("direction"), jsonObject.getString("flight_number"), jsonObject.getString("logo"),
                        0);
                arrayList.add(allModel);

                // count keeps growing across days. With two ads, flights 1 to 6 of today and
                // tomorrow together trigger ad 0 after the 3rd flight and ad 1 after the 6th, and
                // then the count starts again from 0.
                count++;

                // ads is read after each flight is added. An ad that the response lacks (no ads,
                // or fewer entries) is left out, and the day's flights go on. Without a second
                // entry the counter goes on past 6, so it never returns to 0.
                JSONArray ads = dataObj.optJSONArray("ads");


                // Worked example: a day with 7 flights and two ads gives header, F1, F2, F3, ad0,
                // F4, F5, F6, ad1, F7, with count back at 1 after F7.
                if (count == 3 && ads != null && ads.length() > 0) {
                    JSONObject ad = ads.getJSONObject(0);

                    // Ad rows use type 1. They open url_android on tap, and only when activate is
                    // false can they be long-pressed.
                    allModel = new AllModel(1, ad.getString("image"), ad.getString("url_android"), ad.getBoolean("activate"));
                    arrayList.add(allModel);
                } else if (count == 6 && ads != null && ads.length() > 1) {
                    JSONObject ad = ads.getJSONObject(1);

                    allModel = new AllModel(1, ad.getString("image"), ad.getString("url_android"), ad.getBoolean("activate"));
                    arrayList.add(allModel);
                    // The reset happens only after the second ad has been inserted. That is what
                    // makes the 3-then-6 pattern repeat.
                    count = 0;
                }
            }

        } catch (Exception e) {

            // Errors inside a day are handled here and not passed to the caller. The list and tv
            // are updated right away, and the caller may update them again after the remaining
            // days.
            e.printStackTrace();
            Log.e("LOG", "onSuccess: " + e);

            if (arrayList.size() != 0 && getActivity() != null) {
                adapter = new AllAdapter(getActivity(), arrayList, 1, idFragment);
                listView.setAdapter(adapter);
                if (tv.getText().toString() != null) {
                    tv.setVisibility(View.INVISIBLE);
                    tv.setText(null);
                }
            } else {
                // An empty list shows add_flights here for either idFragment, unlike the caller's
                // empty_text for the all-departures list.
                tv.setVisibility(View.VISIBLE);
                tv.setText(getResources().getString(R.string.add_flights));
            }


        }
    }
}
