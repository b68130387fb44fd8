/*
 * Shows a pull-to-refresh list of arriving flights for yesterday, today and tomorrow, loaded from
 * the server either as the full feed (idFragment 0) or as the user's own list (any other id).
 * onCreateView wires the list listeners and sends the first GET, and getRefresh repeats that GET
 * later. Both parse data.flights using the three date keys that setDays builds, and pass each
 * day's array to getData. getData appends to the shared arrayList a header row before each day's
 * first flight, plus ad rows from data.ads, and the list is then wrapped in a new AllAdapter. A
 * tap opens an activated ad's link or a detail fragment, and a long press shows a dialog that
 * posts a reminder subscribe or unsubscribe request and then reloads.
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
import android.widget.FrameLayout;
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

/**
 * Implements Detal.MyInterface, and onTrigger at the end of the class only logs. The row list
 * arrayList is handed to the adapter and to the detail fragments' newInstance calls, so they all
 * work on the same list object.
 */
public class Arrivals extends Fragment implements Detal.MyInterface {
    PullToRefreshListView listView;
    public AllAdapter adapter;
    TextView tv;
    int sc = 0;
    TimeZone tz;

    /**
     * Counts the flights added since the ad cycle last restarted. getData inserts an ad row when
     * the count reaches 3 and again at 6, then sets it back to 0.
     */
    int count = 0;
    String title;
    /**
     * With 0 the fragment loads arrivals-by-date/ and opens Detal2 on a tap. Any other value loads
     * arrivals-by-date/my and opens Detal. newInstance sets it, and onCreateView sets it again
     * from the arguments.
     */
    int idFragment = 0;
    MainActivity activity;
    /**
     * Stays true until getData has added the header row for the day it is parsing. getData sets it
     * back to true at the start of each day's array.
     */
    boolean check = true;
    /**
     * Created in findView and reused by every load and by the subscribe request in the idFragment
     * 0 branch. The other reminder requests build their own client.
     */
    AsyncHttpClient client;
    /**
     * Rows for the screen: headers (type 2), ads (type 1) and flights (type 0), in the order
     * getData appends them. findView creates it empty, and pull-to-refresh and getRefresh clear
     * it.
     */
    ArrayList<AllModel> arrayList;
    boolean check2 = true;
    boolean check3 = true;
    /**
     * Built once per view. Each long press shows it again and replaces the click listeners on its
     * two layouts, so only the latest press's handlers stay attached.
     */
    Dialog myDialog;
    /**
     * Subscribed state of the row most recently long-pressed. The dialog handlers read it to
     * choose between sending a request and showing a toast, and a 200 or 204 reply flips it.
     */
    boolean bool = false;
    AllModel allModel;
    FrameLayout loadingLayout;

    private Calendar calendar;
    private Calendar yesterdayCalendar;
    private Calendar tomorrowCalendar;

    private Date today;
    private Date yesterday;
    private Date tomorrow;

    /**
     * Keys into data.flights in the reply, made by formatting the three dates with dateFormat as a
     * four-digit year, month and day joined by dashes.
     */
    private String todayAsString;
    private String yesterdayAsString;
    private String tomorrowAsString;
    /**
     * Built in onCreateView with a Locale from the app language. setDays uses it, so it must exist
     * before the first setDays call.
     */
    private DateFormat dateFormat;

    private RotateLoading rotateLoading;

    /**
     * Builds a new fragment and leaves the instance it is called on unchanged. id 0 selects the
     * full arrivals feed, and any other value selects the user's own list. The values are kept in
     * the arguments Bundle too, so a fragment the system recreates reads them back in
     * onCreateView.
     */
    public Arrivals newInstance(int id, String title) {
        Arrivals arrivals = new Arrivals();
        arrivals.idFragment = id;
        arrivals.title = title;
        Bundle args = new Bundle();
        args.putInt("idFragment", id);
        args.putString("title", title);
        arrivals.setArguments(args);
        return arrivals;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.arrivals, container, false);
        if (getArguments() != null) {
            idFragment = getArguments().getInt("idFragment");
            title = getArguments().getString("title");
        }
        // findView must run first because it sets activity, client, arrayList and tz, which the
        // code below and every handler depend on.
        findView(view);
        myDialog = new Dialog(getContext());
        myDialog.setContentView(R.layout.reminder_layout);
        // A transparent window background lets only the reminder layout's own drawing show around
        // the dialog content.
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The long-press handler captures these two layouts and attaches new click listeners to
        // them on every press.
        LinearLayout reminder_off_layout = myDialog.findViewById(R.id.reminder_off_layout);
        LinearLayout reminder_on_layout = myDialog.findViewById(R.id.reminder_on_layout);


        // Needs activity from findView. setDays then formats the three date keys with this format,
        // so this line must stay before it.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", new Locale(activity.getLang()));
        setDays();


        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // Cleared here and again inside getRefresh, so the list stays empty while the
                // reload is in flight.
                arrayList.clear();
                getRefresh();

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // For detail activity


                if (activity.getStack() == 0) {


                    // Taps act only while activity.getStack() is 0, and both detail branches set
                    // it to 1, so later taps do nothing until it is set back. The tap position is
                    // one past the arrayList index: position 1 reads arrayList.get(0). Header rows
                    // (type 2) do nothing.
                    if (arrayList.get(position - 1).getType() != 2) {

                        // An ad row (type 1) that is activated opens its url_android through an
                        // ACTION_VIEW Intent. Every other row, including a type 1 row that is not
                        // activated, goes to a detail fragment.
                        if (arrayList.get(position - 1).getType() == 1 && arrayList.get(position - 1).isActivate()) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(arrayList.get(position - 1).getUrl_android())));
                        } else {
                            // Both branches pass the adapter, the shared arrayList, the row's id
                            // and its index. Detal also receives tv.
                            if (idFragment == 0) {
                                activity.setDrawable(1);
                                activity.changeFragmentAdd(new Detal2().newInstance(adapter, arrayList, arrayList.get(position - 1).getId(), position - 1, idFragment));
                                activity.setStack(1);
                            } else {
                                activity.setDrawable(1);
                                activity.changeFragmentAdd(new Detal().newInstanceTV(adapter, arrayList, tv, arrayList.get(position - 1).getId(), position - 1, idFragment));
                                activity.setStack(1);

                            }
                        }
                    }
                }


            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Reminder preferences. The request callbacks capture this editor and store
                // reminder=true once a success reply for subscribe or unsubscribe arrives.
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("REMINDER", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // When the device is offline no dialog opens, and only the connect toast from the
                // else branch at the end is shown.
                if (CheckInternet.isOnline(getContext())) {
                    if (activity.getStack() == 0) {
                        // Uses the same row filter as a tap, so headers and activated ads get no
                        // dialog.
                        if (arrayList.get(position - 1).getType() != 2 && !(arrayList.get(position - 1).getType() == 1 && arrayList.get(position - 1).isActivate())) {
                            // Both branches send the same subscribe and unsubscribe requests. For
                            // idFragment 0 the subscribe request goes through the shared client,
                            // while the other branch builds a new client for every request.
                            if (idFragment == 0) {
                                myDialog.show();
                                // bool is read once, when the dialog is shown, so it holds the
                                // pressed row's state. The handlers below capture position and use
                                // it for the request URL and for the flag update.
                                bool = arrayList.get(position - 1).isSubscriber();
                                reminder_on_layout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // If the row is already subscribed, no request is sent and
                                        // only the already_set toast appears.
                                        if (!bool) {
                                            // If building the JSON fails, entity stays null and
                                            // the POST below is still sent.
                                            StringEntity entity = null;
                                            try {
                                                JSONObject object = new JSONObject();
                                                object.put("online_schedule_id", arrayList.get(position - 1).getId());
                                                object.put("_method", "put");
                                                // The body is a UTF-8 JSON object with
                                                // online_schedule_id set to the row id and _method
                                                // set to "put". It is posted to subscribe/{id}.
                                                entity = new StringEntity(object.toString(), "UTF-8");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            client.setTimeout(120000);
                                            client.addHeader("Device-Token", activity.getToken());
                                            client.addHeader("Content-Language", activity.getLang());
                                            // Goes through the shared client, so the request also
                                            // carries the headers that the earlier loads added to
                                            // it.
                                            client.post(getContext(), MainActivity.BASE_URL + "subscribe/" + arrayList.get(position - 1).getId(), entity, "application/json; charset=utf-8", new AsyncHttpResponseHandler() {
                                                @Override
                                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                                                    // Only 200 marks the row as subscribed. Any other
                                                    // success code skips the flag update but still
                                                    // refreshes and shows the "on" toast (while the
                                                    // fragment is attached) and stores the preference.
                                                    if (statusCode == 200) {
                                                        if (idFragment == 1 && activity.getStack() != 2) {
                                                            getRefresh();
                                                        } else {
                                                            if (adapter != null)
                                                                adapter.notifyDataSetChanged();
                                                        }
                                                        try {
                                                            arrayList.get(position - 1).setSubscriber(true);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        bool = true;
                                                    }
                                                    // Runs for any success status while the fragment is
                                                    // attached. getRefresh fetches the whole list again,
                                                    // so the rows end up holding the server's subscriber
                                                    // values.
                                                    if (getActivity() != null) {
                                                        getRefresh();
                                                        Toast.makeText(getContext(), R.string.remnder_on, Toast.LENGTH_LONG).show();
                                                    }
                                                    editor.putBoolean("reminder", true);
                                                    editor.apply();
                                                }

                                                @Override
                                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                                    // A status of 0 means no HTTP reply arrived.
                                                    // Failures that do carry a status code show nothing.
                                                    if (statusCode == 0) {
                                                        if (getActivity() != null) {

                                                            try {
                                                                Toast.makeText(getActivity(), R.string.connect, Toast.LENGTH_SHORT).show();
                                                            } catch (NullPointerException e) {
                                                                e.printStackTrace();
                                                            }

                                                        }
                                                    }

                                                }
                                            });
                                        } else {
                                            Toast.makeText(getContext(), R.string.already_set, Toast.LENGTH_LONG).show();
                                        }
                                        // Runs as soon as the request is queued, before any reply,
                                        // so the list redraws with the old flag. The reply handler
                                        // redraws it again later.
                                        adapter.notifyDataSetChanged();

                                        myDialog.dismiss();


                                    }
                                });


                                // An unsubscribe request is sent only when bool says the row is
                                // subscribed. Otherwise the no_set toast is shown.
                                reminder_off_layout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (!bool) {
                                            Toast.makeText(getContext(), R.string.no_set, Toast.LENGTH_LONG).show();

                                        } else {
                                            AsyncHttpClient client = new AsyncHttpClient();
                                            client.addHeader("Device-Token", activity.getToken());
                                            client.addHeader("Content-Language", activity.getLang());
                                            client.setTimeout(120000);
                                            // A POST with no body to unsubscribe/{id}. The success
                                            // code this handler checks is 204, not 200.
                                            client.post(MainActivity.BASE_URL + "unsubscribe/" + arrayList.get(position - 1).getId(), new AsyncHttpResponseHandler() {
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
                                                            arrayList.get(position - 1).setSubscriber(false);

                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        bool = false;

                                                    }
                                                    if (getActivity() != null) {
                                                        getRefresh();
                                                        Toast.makeText(getContext(), R.string.remnder_off, Toast.LENGTH_LONG).show();
                                                    }
                                                    // Stores reminder=true after an unsubscribe as well,
                                                    // the same key and value that a subscribe stores.
                                                    editor.putBoolean("reminder", true);
                                                    editor.apply();
                                                }

                                                @Override
                                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                                    if (statusCode == 0) {
                                                        if (getActivity() != null) {
                                                            try {
                                                                Toast.makeText(getActivity(), R.string.connect, Toast.LENGTH_SHORT).show();
                                                            } catch (NullPointerException e) {
                                                                e.printStackTrace();
                                                            }

                                                        }
                                                    }
                                                }
                                            });
                                        }
                                        // The dialog closes right away. The toast and the reload
                                        // come later, from the reply handler.
                                        myDialog.dismiss();
                                        adapter.notifyDataSetChanged();


                                    }
                                });
                            } else {
                                // Branch for the user's list. It mirrors the branch above, except
                                // that every request here uses a new AsyncHttpClient with only the
                                // Device-Token and Content-Language headers.
                                myDialog.show();
                                bool = arrayList.get(position - 1).isSubscriber();
                                reminder_on_layout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (!bool) {
                                            AsyncHttpClient client = new AsyncHttpClient();
                                            StringEntity entity = null;
                                            try {
                                                JSONObject object = new JSONObject();
                                                object.put("online_schedule_id", arrayList.get(position - 1).getId());
                                                object.put("_method", "put");
                                                entity = new StringEntity(object.toString(), "UTF-8");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            client.addHeader("Device-Token", activity.getToken());
                                            client.addHeader("Content-Language", activity.getLang());

                                            client.setTimeout(120000);

                                            client.post(getContext(), MainActivity.BASE_URL + "subscribe/" + arrayList.get(position - 1).getId(), entity, "application/json; charset=utf-8", new AsyncHttpResponseHandler() {
                                                @Override
                                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                                    if (statusCode == 200) {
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
                                                    editor.putBoolean("reminder", true);
                                                    editor.apply();

                                                }

                                                @Override
                                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                                    if (statusCode == 0) {
                                                        if (getActivity() != null) {
                                                            try {
                                                                Toast.makeText(getActivity(), R.string.connect, Toast.LENGTH_SHORT).show();
                                                            } catch (NullPointerException e) {
                                                                e.printStackTrace();
                                                            }

                                                        }
                                                    }


                                                }
                                            });
                                        } else {
                                            Toast.makeText(getContext(), R.string.already_set, Toast.LENGTH_LONG).show();
                                        }
                                        myDialog.dismiss();
                                        adapter.notifyDataSetChanged();


                                    }
                                });


                                reminder_off_layout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (!bool) {
                                            Toast.makeText(getContext(), R.string.no_set, Toast.LENGTH_LONG).show();

                                        } else {
                                            AsyncHttpClient client = new AsyncHttpClient();
                                            client.addHeader("Device-Token", activity.getToken());
                                            client.addHeader("Content-Language", activity.getLang());
                                            client.setTimeout(120000);
                                            client.post(MainActivity.BASE_URL + "unsubscribe/" + arrayList.get(position - 1).getId(), new AsyncHttpResponseHandler() {
                                                @Override
                                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                                    Log.e("unsub Success", "success ");
                                                    if (statusCode == 204) {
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
                                                    if (getActivity() != null) {
                                                        getRefresh();
                                                        Toast.makeText(getContext(), R.string.remnder_off, Toast.LENGTH_LONG).show();
                                                    }
                                                    editor.putBoolean("reminder", true);
                                                    editor.apply();
                                                }

                                                @Override
                                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                                    if (statusCode == 0) {
                                                        if (getActivity() != null) {
                                                            try {
                                                                Toast.makeText(getActivity(), R.string.connect, Toast.LENGTH_SHORT).show();
                                                            } catch (NullPointerException e) {
                                                                e.printStackTrace();
                                                            }

                                                        }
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
                    }

                    // Runs on every online long press, including presses on rows that opened no
                    // dialog.
                    adapter.notifyDataSetChanged();
                    editor.apply();

                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.connect), Toast.LENGTH_SHORT).show();
                }


                // Returning true consumes the long press, so the item click listener does not also
                // fire for it.
                return true;
            }
        });


        // First load for the chosen feed. The headers are added to the shared client and stay on
        // it for later requests.
        if (idFragment == 0) {
            client.addHeader("Device-Token", activity.getToken());
            // Sends the device's zone ID, for example "UTC", taken from TimeZone.getDefault() in
            // findView.
            client.addHeader("Timezone", tz.getID());
            client.addHeader("Accept-Language", activity.getLang());
            client.setTimeout(120000);

            // The parsing below expects data.flights to map each date key to an array of flight
            // objects and data.ads to hold ad objects. Requests sent this way start the rotate
            // spinner in onStart.
            client.get(MainActivity.BASE_URL + "arrivals-by-date/", new AsyncHttpResponseHandler() {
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
                    // Replies other than 200, and replies that arrive after the fragment is
                    // detached, are ignored. This keeps getResources below from running without an
                    // activity.
                    if (statusCode == 200 && getActivity() != null) {
                        try {
                            // Decodes the body with the platform default charset.
                            String str = new String(responseBody);

                            JSONObject jsonObject = new JSONObject(str);
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            JSONObject flights = dataObj.getJSONObject("flights");
                            try {

                                // Today and tomorrow are each parsed inside their own try, so a
                                // missing key only skips that day. Rows are appended in the order
                                // today, tomorrow, yesterday.
                                JSONArray todayArray = flights.getJSONArray(todayAsString);
                                getData(todayArray, today, dataObj, "td");
                            } catch (Exception e) {
                            }

                            Log.d("dasdasf", "1");
                            Log.d("dates", todayAsString);
                            Log.d("dates", tomorrowAsString);
                            Log.d("dates", yesterdayAsString);
                            {
                                try {
                                    JSONArray tomorrowArray = flights.getJSONArray(tomorrowAsString);
                                    getData(tomorrowArray, tomorrow, dataObj, "tm");

                                } catch (Exception e) {
                                }

                            }
                            Log.d("dasdasf", "2");

                            // Yesterday has no try of its own. A missing key throws to the outer
                            // catch, which still shows the rows added for today and tomorrow. For
                            // example, with 4 flights today, no tomorrow key and no ads, the catch
                            // builds the adapter from 5 rows: one header plus four flights.
                            JSONArray yesterdayArray = flights.getJSONArray(yesterdayAsString);
                            getData(yesterdayArray, yesterday, dataObj, "ye");
                            Log.d("dasdasf", "3");


                            // A new AllAdapter is built after every parse rather than updating the
                            // old one. It receives the mode value 0 and idFragment.
                            if ((arrayList.size() != 0) && getActivity() != null) {
                                adapter = new AllAdapter(getActivity(), arrayList, 0, idFragment);
                                listView.setAdapter(adapter);
                                if(tv.getText().toString()!=null){
                                    tv.setVisibility(View.INVISIBLE);
                                    tv.setText(null);
                                }
                            } else {
                                // With no rows, the full feed shows empty_text, while the user's
                                // list shows add_flights.
                                tv.setText(getResources().getString(R.string.empty_text));
                                tv.setVisibility(View.VISIBLE);
                            }


                        } catch (Exception e) {
                            // A parse error falls back to whatever rows were appended before the
                            // failure.
                            e.printStackTrace();
                            Log.e("LOGsa", "onSuccess: " + e);
                            if ((arrayList.size() != 0) && getActivity() != null) {
                                adapter = new AllAdapter(getActivity(), arrayList, 0, idFragment);
                                listView.setAdapter(adapter);
                                if(tv.getText().toString()!=null){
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
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                    // error.getMessage() can be null, and string concatenation then logs it as
                    // "null".
                    Log.d("sadassaf", "fail " + error.getMessage());
                    if (getActivity() != null) {
                        Log.d("fsafasfasf", String.valueOf(error.getMessage()));
                        // For failures the text separates a device that is offline
                        // from a server that could not be reached.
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
            // The user's list uses the same headers and timeout as the full feed, with the path
            // arrivals-by-date/my.
            client.addHeader("Device-Token", activity.getToken());
            client.addHeader("Timezone", tz.getID());
            client.addHeader("Accept-Language", activity.getLang());
            client.setTimeout(120000);

            client.get(MainActivity.BASE_URL + "arrivals-by-date/my", new AsyncHttpResponseHandler() {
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
                    if (statusCode == 200 && getActivity() != null) {
                        try {
                            String str = new String(responseBody);
                            JSONObject jsonObject = new JSONObject(str);
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            JSONObject flights = dataObj.getJSONObject("flights");

                            try {
                                JSONArray todayArray = flights.getJSONArray(todayAsString);
                                getData(todayArray, today, dataObj, "td");
                            } catch (Exception e) {
                            }

                            {
                                try {
                                    JSONArray tomorrowArray = flights.getJSONArray(tomorrowAsString);
                                    getData(tomorrowArray, tomorrow, dataObj, "tm");
                                } catch (Exception e) {
                                }

                            }
                            JSONArray yesterdayArray = flights.getJSONArray(yesterdayAsString);
                            getData(yesterdayArray, yesterday, dataObj, "ye");


                            if ((arrayList.size() != 0) && getActivity() != null) {
                                adapter = new AllAdapter(getActivity(), arrayList, 0, idFragment);
                                listView.setAdapter(adapter);
                                if(tv.getText().toString()!=null){
                                    tv.setVisibility(View.INVISIBLE);
                                    tv.setText(null);
                                }
                            } else {
                                tv.setVisibility(View.VISIBLE);
                                tv.setText(getResources().getString(R.string.add_flights));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("", "onSuccess: " + e);
                            if ((arrayList.size() != 0) && getActivity() != null) {
                                adapter = new AllAdapter(getActivity(), arrayList, 0, idFragment);
                                listView.setAdapter(adapter);
                                if(tv.getText().toString()!=null){
                                    tv.setVisibility(View.INVISIBLE);
                                    tv.setText(null);
                                }
                            } else {

                                tv.setVisibility(View.VISIBLE);
                                tv.setText(getResources().getString(R.string.add_flights));

                            }

                        }
                    }
                    // Logs the body for every success reply, including non-200 replies and replies
                    // that arrive after the fragment is detached.
                    Log.e("dsfds", "onSuccess: " + new String(responseBody));
                }


                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Log.d("sdasdas", "fail");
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


        return view;
    }


    /**
     * Has to run before anything else in onCreateView. It casts the host to MainActivity, which
     * throws ClassCastException for any other activity, sets the activity's title text, and
     * creates the client, the empty arrayList and the view references.
     */
    public void findView(View view) {
        activity = (MainActivity) getActivity();
        activity.getTitleapp().setText(title);
        client = new AsyncHttpClient();
        client.setTimeout(120000);
        arrayList = new ArrayList<>();
        listView = (PullToRefreshListView) view.findViewById(R.id.arrivalslistView);
        tv = (TextView) view.findViewById(R.id.tvArrivals);
        rotateLoading = (RotateLoading) view.findViewById(R.id.rotateloading_arrivals);
        loadingLayout=(FrameLayout) view.findViewById(R.id.loading_layout);
        // The zone is captured once per view, so a zone change on the device is only seen when the
        // view is created again.
        tz = TimeZone.getDefault();
    }


    /**
     * Sets yesterday, today and tomorrow and their "yyyy-MM-dd" keys from the clock. The first
     * load and every getRefresh call it, so a refresh after midnight asks for the new days.
     */
    private void setDays() {
        // Each Calendar starts from now, so the three dates keep the current time of day and
        // differ only by whole days. Only the formatted day part is used as a key.
        yesterdayCalendar = Calendar.getInstance();
        yesterdayCalendar.add(Calendar.DAY_OF_MONTH, -1);
        yesterday = yesterdayCalendar.getTime();

        calendar = Calendar.getInstance();
        today = calendar.getTime();


        tomorrowCalendar = Calendar.getInstance();
        tomorrowCalendar.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow = tomorrowCalendar.getTime();

        // Calendar.add carries across month and year boundaries, so on the last day of a month the
        // tomorrow key falls on the first day of the next month.
        yesterdayAsString = dateFormat.format(yesterday);
        tomorrowAsString = dateFormat.format(tomorrow);
        todayAsString = dateFormat.format(today);
    }

    /**
     * Reload used by pull-to-refresh and after reminder changes. It empties arrayList, tells the
     * adapter, and resets check and count before sending, so the rows, the header flag and the ad
     * cadence all start fresh. Unlike the first load, it does not start the spinner.
     */
    public void getRefresh() {
        // New date keys come first, so the response handlers below look up the current three days.
        setDays();
        arrayList.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        // getData would reset check anyway. count has to be reset here, otherwise ads would be
        // placed using the previous load's count.
        check = true;
        count = 0;
        // Sends the same requests as the first load, and the headers are added to the shared
        // client again each time.
        if (idFragment == 0) {
            client.addHeader("Device-Token", activity.getToken());
            client.addHeader("Timezone", tz.getID());
            client.addHeader("Accept-Language", activity.getLang());
            client.setTimeout(120000);
            client.get(MainActivity.BASE_URL + "arrivals-by-date/", new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Hides the pull indicator whether the request succeeded or failed.
                    listView.onRefreshComplete();
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (statusCode == 200 && getActivity() != null) {
                        try {
                            String str = new String(responseBody);

                            JSONObject jsonObject = new JSONObject(str);
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            JSONObject flights = dataObj.getJSONObject("flights");
                            try {
                                JSONArray todayArray = flights.getJSONArray(todayAsString);
                                getData(todayArray, today, dataObj, "td");
                            } catch (Exception e) {

                            }
                            {
                                try {
                                    JSONArray tomorrowArray = flights.getJSONArray(tomorrowAsString);
                                    getData(tomorrowArray, tomorrow, dataObj, "tm");

                                } catch (Exception e) {
                                }

                            }
                            // As in the first load, a missing yesterday key jumps to the catch,
                            // and the rows for today and tomorrow are kept.
                            JSONArray yesterdayArray = flights.getJSONArray(yesterdayAsString);
                            getData(yesterdayArray, yesterday, dataObj, "ye");


                            if ((arrayList.size() != 0) && getActivity() != null) {
                                adapter = new AllAdapter(getActivity(), arrayList, 0, idFragment);
                                listView.setAdapter(adapter);
                                if(tv.getText().toString()!=null){
                                    tv.setVisibility(View.INVISIBLE);
                                    tv.setText(null);
                                }
                            } else {
                                tv.setText(getResources().getString(R.string.empty_text));
                                tv.setVisibility(View.VISIBLE);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("LOG", "onSuccess: " + e);
                            if ((arrayList.size() != 0) && getActivity() != null) {
                                adapter = new AllAdapter(getActivity(), arrayList, 0, idFragment);
                                listView.setAdapter(adapter);
                                if(tv.getText().toString()!=null){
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
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (getActivity() != null) {
                        if (adapter != null) {
                            // On a failure the shown rows are replaced by an empty
                            // list, so old flights do not stay next to the error text.
                            adapter.update(new ArrayList<>(), 0, idFragment);
                        }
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
            client.addHeader("Device-Token", activity.getToken());
            client.addHeader("Timezone", tz.getID());
            client.addHeader("Accept-Language", activity.getLang());
            client.setTimeout(120000);

            // Reload of the user's list. Its empty and failure texts match the first load of that
            // list.
            client.get(MainActivity.BASE_URL + "arrivals-by-date/my", new AsyncHttpResponseHandler() {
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
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    if (statusCode == 200 && getActivity() != null) {
                        try {
                            String str = new String(responseBody);
                            JSONObject jsonObject = new JSONObject(str);
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            JSONObject flights = dataObj.getJSONObject("flights");
                            try {
                                JSONArray todayArray = flights.getJSONArray(todayAsString);
                                getData(todayArray, today, dataObj, "td");
                            } catch (Exception e) {
                            }
                            {
                                try {
                                    JSONArray tomorrowArray = flights.getJSONArray(tomorrowAsString);
                                    getData(tomorrowArray, tomorrow, dataObj, "tm");

                                } catch (Exception e) {
                                }

                            }
                            JSONArray yesterdayArray = flights.getJSONArray(yesterdayAsString);
                            getData(yesterdayArray, yesterday, dataObj, "ye");
                            if ((arrayList.size() != 0) && getActivity() != null) {
                                adapter = new AllAdapter(getActivity(), arrayList, 0, idFragment);
                                listView.setAdapter(adapter);
                                if(tv.getText().toString()!=null){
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
                            if ((arrayList.size() != 0) && getActivity() != null) {
                                adapter = new AllAdapter(getActivity(), arrayList, 0, idFragment);
                                listView.setAdapter(adapter);
                                if(tv.getText().toString()!=null){
                                    tv.setVisibility(View.INVISIBLE);
                                    tv.setText(null);
                                }
                            } else {
                                tv.setVisibility(View.VISIBLE);
                                tv.setText(getResources().getString(R.string.add_flights));

                            }

                        }
                    }
                    Log.e("dsfds", "onSuccess: " + new String(responseBody));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (getActivity() != null) {
                        if (adapter != null) {
                            adapter.update(new ArrayList<>(), 0, idFragment);
                        }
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
    }

    /**
     * Upper-cases the first letter of each space-separated word and lower-cases the rest, so "aBC
     * dEF" becomes "Abc Def".
     */
    private String capitalizer(String word) {
        // Splits on single spaces. Two spaces in a row give an empty word, which keeps its space
        // but adds no letters, so "a  b" becomes "A  B".
        String[] words = word.split(" ");
        StringBuilder sb = new StringBuilder();
        // If the first word is empty, as with empty input or a leading space, nothing is appended
        // and "" is returned even when later words exist.
        if (words[0].length() > 0) {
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
     * Appends one day's flights from array to arrayList, adding a header row before the first
     * flight and ad rows taken from dataObj's ads. dtype "td", "tm" or "ye" picks the header word,
     * and curDate gives its day and month. It catches its own errors, so the caller moves on to
     * the next day.
     */
    private void getData(JSONArray array, Date curDate, JSONObject dataObj, String dtype) {
        String header;
        // Reset for each day, so each non-empty day gets one header. An empty array adds no
        // header.
        check = true;

        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);

                if (check) {
                    // Formats the header date in the app language as the day of the month followed
                    // by the full month name.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d MMMM", new Locale(activity.getLang()));
                    String dayMonth = simpleDateFormat.format(curDate);
                    // Default header, replaced when dtype matches one of the three codes. An
                    // unknown dtype keeps the today word.
                    header = capitalizer(getResources().getString(R.string.today) + " " + dayMonth);
                    if (dtype.equals("td")) {
                        header = capitalizer(getResources().getString(R.string.today) + " " + dayMonth);
                    } else if (dtype.equals("tm")) {
                        header = capitalizer(getResources().getString(R.string.tomorrow) + " " + dayMonth);
                    } else if (dtype.equals("ye")) {
                        header = capitalizer(getResources().getString(R.string.yesterday) + " " + dayMonth);
                    }

                    // Header row of type 2, which taps and long presses skip.
                    arrayList.add(new AllModel(header, 2));
                    check = false;
                }

                // Flight row of type 0. Any missing or mistyped key throws and ends this day's
                // loop in the catch below. airline_code and direction are each passed in two
                // argument positions.
                allModel = new AllModel(0,
                        obj.getBoolean("is_estimated"),
                        obj.getString("factual"),
                        obj.getString("terminal"),
                        obj.getString("airport_code_from"),
                        obj.getString("destination_from"),
                        obj.getString("city_to"),
                        obj.getString("status_color"),
                        obj.getBoolean("is_factual"),
                        obj.getString("city_from"),
                        obj.getString("airline_code"),
                        obj.getString("flight_time"),
                        obj.getString("plane"),
                        obj.getString("sign"),
                        obj.getString("airline_code"),
                        obj.getString("estimate"),
                        obj.getString("airline_name"),
                        obj.getString("delay"),
                        obj.getBoolean("subscriber"),
                        obj.getString("schedule"),
                        obj.getInt("id"),
                        obj.getString("direction"),
                        obj.getString("iconStatus"),
                        obj.getString("airport_code_to"),
                        obj.getString("direction"),
                        obj.getString("flight_number"),
                        obj.getString("logo"),
                        0);
                arrayList.add(allModel);
                // Counted after the flight is added, so each ad lands right after the 3rd or 6th
                // flight of the cycle.
                count++;


                Log.d("dasdasf", obj.getString("delay"));

                // an ad row follows every third flight, alternating the first two ads
                JSONArray ads = dataObj.optJSONArray("ads");
                // count is a field shared by all three day arrays, and getData never resets it, so
                // the ad cadence runs across days. With five flights today and four tomorrow, ad 0
                // follows today's third flight and ad 1 follows tomorrow's first. Only getRefresh
                // sets it back to 0. An ad that the reply lacks ("ads" missing or shorter) is left
                // out, and the day's flights go on.
                if (count == 3 && ads != null && ads.length() > 0) {

                    // Ad row of type 1 built from the image, url_android and activate fields of
                    // the first ad. Tapping it opens the link when activate is true.
                    JSONObject js = ads.getJSONObject(0);

                    allModel = new AllModel(1,
                            js.getString("image"),
                            js.getString("url_android"),
                            js.getBoolean("activate"));
                    arrayList.add(allModel);
                } else if (count == 6 && ads != null && ads.length() > 1) {

                    JSONObject js = ads.getJSONObject(1);

                    allModel = new AllModel(1,
                            js.getString("image"),
                            js.getString("url_android"),
                            js.getBoolean("activate"));
                    arrayList.add(allModel);
                    // The cycle restarts here, after the second ad. Nine flights with two ads give
                    // ad 0 after the 3rd flight, ad 1 after the 6th, and ad 0 again after the 9th.
                    count = 0;
                }
            }
        } catch (Exception e) {
            // Keeps the rows added before the bad flight and shows them. If there are none,
            // add_flights is shown, including for the full feed.
            e.printStackTrace();
            Log.e("LOGsas", "onSuccess: " + e);
            if ((arrayList.size() != 0) && getActivity() != null) {
                adapter = new AllAdapter(getActivity(), arrayList, 0, idFragment);
                listView.setAdapter(adapter);
                if(tv.getText().toString()!=null){
                    tv.setVisibility(View.INVISIBLE);
                    tv.setText(null);
                }
            } else {
                tv.setVisibility(View.VISIBLE);
                tv.setText(getResources().getString(R.string.add_flights));
            }

        }
    }

    /**
     * Only logs, and the list is not reloaded on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("rgferwger", "onResume: ");
    }


    /**
     * Detal.MyInterface callback, which here only logs.
     */
    @Override
    public void onTrigger() {
        Log.d("ejrjhger", "onTrigger: ");
    }
}
