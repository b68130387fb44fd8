/*
 * Hosts the airport app's screens: it picks and applies a UI language before inflating the layout,
 * counts launches to prompt for a store review, and registers for push tokens. A side menu and a
 * bottom bar swap fragments into the main_fragment container, and a toolbar search field opens a
 * Search fragment or forwards later queries to a listener. The int fields stack, drawable and
 * checkSearch act as shared toolbar-mode flags. The editor listener, changeFragmentAdd, the two
 * title-bar buttons and onBackPressed set and read these flags to choose between hamburger, back
 * and search states. onCreate must run changeLang before setContentView, checkServic before
 * registerReceiver, and findView before setUpMenu and setUpBottomBar.
 */
package com.valbevan.airport.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.onesignal.OneSignal;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;
import com.valbevan.airport.R;
import com.valbevan.airport.fragment.AboutApp;
import com.valbevan.airport.fragment.AllFlights;
import com.valbevan.airport.fragment.CheckIn;
import com.valbevan.airport.fragment.CheckInFragment;
import com.valbevan.airport.fragment.Detal;
import com.valbevan.airport.fragment.Detal2;
import com.valbevan.airport.fragment.MyFlights;
import com.valbevan.airport.fragment.Search;
import com.valbevan.airport.gcm.RegistrationIntentService;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;
import com.yandex.metrica.YandexMetrica;

import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the side-menu items; Detal.MyInterface lets Detal fragments
 * call onTrigger.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, Detal.MyInterface {
    private ResideMenu resideMenu;
    private ResideMenuItem allFlights;
    private ResideMenuItem myFlights;
    private ResideMenuItem checkIn;
    private ResideMenuItem callToAirport;
    private ResideMenuItem language;
    private ResideMenuItem aboutApp;
    private Locale myLocale;
    /**
     * The menu click handler and setUpMenu drive fragment switching through this bar by selecting
     * tab positions 0 to 3.
     */
    public BottomBar bottomBar;
    private EditText editSearch;
    private TextView titleapp;
    private FrameLayout titlebarrightMenu;
    private FrameLayout titlebarleftMenu;
    ImageView imgMenu;
    ImageView imgSearch;
    ImageView imgShare;
    private FrameLayout searchLayout;
    private FrameLayout shareFrame;
    private ProgressBar shareProgres;
    /**
     * Key under which the chosen language code is stored in the "Info" preferences; the review
     * counter shares the same file.
     */
    public static final String LANGUAGE = "lang";
    boolean check = false;
    /**
     * Toolbar mode flag: 0 means top level with the hamburger icon, and any nonzero value means a
     * pushed screen with a back icon. Only zero versus nonzero is ever tested, so changeFragment's
     * storing of a resource id here still just means "nonzero".
     */
    int drawable = 0;
    String strtitleApp;
    private Toolbar toolbar_layout;
    /**
     * Depth of the pushed search or detail state: 0 is top level and 1 is one level. onBackPressed
     * reduces any other value, such as the 2 tested in changeFragmentAdd, to 1; such values arrive
     * only through setStack.
     */
    int stack = 0;
    int id;
    /**
     * Set to 1 once a Search fragment is on screen, so later submissions go to
     * onCustomEventListener instead of stacking another Search fragment.
     */
    int checkSearch = 0;
    /**
     * Passed to Search.newInstance with each query; a language change resets it to 0.
     */
    int selected = 0;
    /**
     * Starts at 1 and becomes 0 when a tab that hides search is chosen; onTabSelected then
     * restores the search icon before handling the next tab.
     */
    int search = 1;

    public void setOnCustomEventListener(OnCustomEventListener onCustomEventListener) {
        this.onCustomEventListener = onCustomEventListener;
    }

    /**
     * May be null; onEditorAction swallows the resulting NullPointerException, so with no listener
     * a repeat query only updates the toolbar.
     */
    private OnCustomEventListener onCustomEventListener;

    /**
     * Receives the raw query text typed into the toolbar field after a Search fragment is already
     * showing.
     */
    public interface OnCustomEventListener {
        void onEvent(String check);
    }

    public int getIdFragment() {
        return idFragment;
    }

    public void setIdFragment(int idFragment) {
        this.idFragment = idFragment;
    }

    /**
     * onCreate opens a notification's detail with Detal2 when this is 0 and with Detal otherwise.
     * onBackPressed leaves the search icon blank when it is 1.
     */
    int idFragment = 0;

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public int getStack() {
        return stack;
    }

    public void setStack(int stack) {
        this.stack = stack;
    }

    public int getCheckSearch() {
        return checkSearch;
    }

    public void setCheckSearch(int checkSearch) {
        this.checkSearch = checkSearch;
    }

    public int getDrawable() {
        return drawable;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }

    public TextView getTitleapp() {
        return titleapp;
    }

    public FrameLayout getShareFrame() {
        return shareFrame;
    }

    // Both servers come from settings (Java system properties), so a run can point them elsewhere.
    public static final String BASE_URL = System.getProperty("airport.api", "https://api.example/api/v2.0/");
    public static final String PUSH_URL = System.getProperty("airport.push", "https://203.0.113.10:3001/subscribe/");

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("language", "onCreate: " + Locale.getDefault().getLanguage());

        // An empty saved language means none was chosen yet. Only en, ru and az are supported, so
        // any other device language falls back to en. For example, a device language of de gives
        // changeLang("en"), which also saves "en", so the next launch takes the else branch.
        if (getLangs().isEmpty()) {
            if (Locale.getDefault().getLanguage().equals("en")) {
                changeLang("en");
            } else if (Locale.getDefault().getLanguage().equals("ru")) {
                changeLang("ru");
            } else if (Locale.getDefault().getLanguage().equals("az")) {
                changeLang("az");
            } else {
                changeLang("en");
            }
        } else {
            changeLang(getLangs());
        }
        // Inflated after changeLang so the layout's strings come from the chosen locale.
        setContentView(R.layout.activity_main);
        // Runs on every creation, so the review counter advances once per onCreate, including
        // recreations.
        reviewDialog();
        toolbar_layout = (Toolbar) findViewById(R.id.toolbar_layout);
        setSupportActionBar(toolbar_layout);
        // Creates mRegistrationBroadcastReceiver, which registerReceiver on the next line
        // registers; reversing the two calls would register a null receiver.
        checkServic();
        registerReceiver();
        // Looks up the toolbar views and bottom bar that setUpMenu, the editor listener and
        // setUpBottomBar all use, so it must come before them.
        findView();
        setUpMenu();
        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String text = editSearch.getText().toString();
                Log.e("search", "onEditorAction: " + actionId + " " + event + "   " + getSelected());
                // The first submission with non-empty text opens a Search fragment. Any submission
                // after that, even an empty one, goes to the listener instead.
                if (getCheckSearch() != 1) {
                    if (!text.isEmpty()) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
                        // The flags are set before changeFragmentAdd, which reads drawable to show
                        // the back icon. The two lines after it re-show the search bar and the
                        // clear icon, which changeFragmentAdd hides and blanks while the field is
                        // focused.
                        setStack(1);
                        setDrawable(1);
                        setCheckSearch(1);
                        changeFragmentAdd(new Search().newInstance(getSelected(), text));
                        searchLayout.setVisibility(View.VISIBLE);
                        imgSearch.setImageResource(R.drawable.clear);
                    }
                } else {
                    Log.i("event", "fassf");
                    new Search().newInstance(getSelected(), text);
                    setStack(1);
                    setDrawable(1);
                    setCheckSearch(1);

                    try {
                        // Hands the new query to whatever registered through
                        // setOnCustomEventListener, so the Search fragment already on screen can
                        // be refreshed rather than replaced.
                        onCustomEventListener.onEvent(text);
                    } catch (NullPointerException ex) {
                    }
                    searchLayout.setVisibility(View.VISIBLE);
                    imgSearch.setImageResource(R.drawable.clear);
                    if (getDrawable() != 0) {
                        imgMenu.setImageResource(R.drawable.back_main);
                    }
                    Log.e("custom event", "onEditorAction: ");
                }
                // Returning false leaves the action unconsumed, so the platform's default handling
                // for the IME action still runs.
                return false;
            }

        });
        setUpBottomBar();
        // A launch from a push notification carries an "id" extra. A non-empty id opens that
        // item's detail on top of the default tab in pushed mode, so the back button pops it.
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                Log.e("intent", "onCreate: " + extras.getString("id"));
                if (extras.getString("id") != null && !extras.getString("id").isEmpty()) {
                    if (idFragment == 0) {
                        setDrawable(1);
                        changeFragmentAdd(new Detal2().newInstanceNotification(extras.getString("id")));
                        setStack(1);
                    } else {
                        setDrawable(1);
                        changeFragmentAdd(new Detal().newInstanceNotification(extras.getString("id")));
                        setStack(1);
                    }
                }
            }

        } catch (Exception e) {
            Log.d("dasasfdsgd", e.getMessage());
        }
        editSearch.setHint(getResources().getString(R.string.search));


    }


    /**
     * Callback from Detal through Detal.MyInterface; here it only logs.
     */
    @Override
    public void onTrigger() {
        Log.d("wefwefweeqw", "onTrigger: ");
    }

    /**
     * Uses a launch counter stored as "review" in "Info", which defaults to 1. Launches 1 and 2
     * only count it up to 3, and launch 3 shows the dialog. Yes stores 4, after which neither
     * branch changes it and the dialog never returns. Cancel stores 1, so the dialog comes back on
     * the third launch after that.
     */
    public void reviewDialog() {
        if (getReview() == 3) {
            final Dialog reviewDialog = new Dialog(MainActivity.this, R.style.FullHeightDialog);
            reviewDialog.setContentView(R.layout.review_dialog);
            reviewDialog.setCancelable(true);
            reviewDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Outside taps are ignored, but the back key can still cancel the dialog. That path
            // saves nothing, so the counter stays at 3 and the dialog shows again on the next
            // launch.
            reviewDialog.setCanceledOnTouchOutside(false);
            Button yesbtn = (Button) reviewDialog.findViewById(R.id.review_yes);
            Button cancelbtn = (Button) reviewDialog.findViewById(R.id.review_cancel);
            yesbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reviewDialog.dismiss();
                    // Stores 4 before leaving, so the prompt is permanently retired even if the
                    // store cannot be opened.
                    saveReView(4);
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // NO_HISTORY keeps the store screen out of this app's back stack. NEW_DOCUMENT
                    // together with MULTIPLE_TASK opens it as a separate task.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        // no market app installed, fall back to the browser
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    }


                }
            });
            cancelbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveReView(1);
                    reviewDialog.dismiss();
                }
            });
            reviewDialog.show();
        } else {
            if (getReview() <= 3) {
                int count = getReview();
                saveReView(count + 1);
            }
        }
    }


    /**
     * Builds the receiver that reports a saved push token to PUSH_URL once registration completes,
     * then starts token registration if no token is saved yet.
     */
    public void checkServic() {

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                Log.e("notification", "onReceive: ");
                // Runs on the "registrationComplete" local broadcast. Nothing is sent while no
                // token is saved under "InfoToken".
                if (getToken() != null) {
                    AsyncHttpClient client = new AsyncHttpClient();
                    StringEntity entity = null;
                    try {
                        JSONObject params = new JSONObject();
                        // The saved token is sent both as the user identifier and as the token
                        // itself, with the fixed type "android".
                        params.put("user", getToken());
                        params.put("type", "android");
                        params.put("token", getToken());
                        entity = new StringEntity(params.toString(), "UTF-8");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    client.addHeader("Authorization", "YOUR_AUTHORIZATION_KEY");
                    // Both callbacks are empty, so the outcome of the subscription request is
                    // neither retried nor reported.
                    client.post(getApplicationContext(), PUSH_URL, entity, "application/json; charset=utf-8", new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        }
                    });
                }
            }

        };

        // The Play services check runs first because of short-circuiting; it may show a resolution
        // dialog or finish the activity. The service starts only when services are available and
        // no token is saved.
        if (checkPlayServices() && getToken() == null) {
            Log.e("token null", "checkServic: ");
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }

    }


    /**
     * Guards against registering the same receiver twice within one activity instance.
     */
    private boolean isReceiverRegistered;
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    private void registerReceiver() {
        if (!isReceiverRegistered) {
            // Uses LocalBroadcastManager, so only broadcasts sent inside this app with the action
            // "registrationComplete" reach the receiver.
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter("registrationComplete"));
            isReceiverRegistered = true;
        }
    }

    private final int PERMISSION_REQUEST_CODE = 78;

    /**
     * Request code given to the Play services error dialog so its result can be matched.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with pauseSession in onPause so the metrics library tracks only the time this
        // activity is in the foreground.
        YandexMetrica.resumeSession(this);
    }

    @Override
    protected void onPause() {
        YandexMetrica.pauseSession(this);
        super.onPause();
    }

    /**
     * Returns true only on ConnectionResult.SUCCESS. A user-resolvable error shows the platform's
     * fix-it dialog, any other error closes the activity, and both cases return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("checkPlayServices", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {
                    int FirstPermission = grantResults[0];
                }
                break;
        }
    }


    public void findView() {
        bottomBar = (BottomBar) findViewById(R.id.bottomBar);
        // Most views are searched under toolbar_layout, so onCreate must have assigned it before
        // this runs.
        titleapp = (TextView) toolbar_layout.findViewById(R.id.titleapp);
        titlebarrightMenu = (FrameLayout) toolbar_layout.findViewById(R.id.title_bar_right_menu);
        titlebarleftMenu = (FrameLayout) toolbar_layout.findViewById(R.id.title_bar_left_menu);
        searchLayout = (FrameLayout) toolbar_layout.findViewById(R.id.searchLayout);
        editSearch = (EditText) toolbar_layout.findViewById(R.id.editSearch);
        shareFrame = (FrameLayout) toolbar_layout.findViewById(R.id.share);
        imgShare = (ImageView) toolbar_layout.findViewById(R.id.share_img);
        imgMenu = (ImageView) toolbar_layout.findViewById(R.id.img_menu);
        imgSearch = (ImageView) toolbar_layout.findViewById(R.id.img_search);
        // Sets the top-level icon state that the back paths restore: hamburger on the left, search
        // on the right.
        imgMenu.setImageResource(R.drawable.hamburgericon);
        imgSearch.setImageResource(R.drawable.search);
        editSearch.setHint(getResources().getString(R.string.search));
    }

    private static final String SHARED_PREF_TOKEN = "InfoToken";

    /**
     * Returns null when no token has been saved; checkServic treats null as "not yet registered".
     */
    public String getToken() {
        SharedPreferences sp = getSharedPreferences(SHARED_PREF_TOKEN, Activity.MODE_PRIVATE);
        return sp.getString("token", null);
    }

    /**
     * Called from onCreate and again after each language change. Each call builds a new ResideMenu
     * and new items, so labels and tab titles pick up the current locale's strings.
     */
    public void setUpMenu() {
        resideMenu = new ResideMenu(this);
        resideMenu.setUse3D(false);
        resideMenu.setBackground(R.drawable.bg_bakuairport);
        resideMenu.attachToActivity(this);
        resideMenu.setMenuListener(menuListener);
        resideMenu.setScaleValue(0.6f);

//        create menu items;
        allFlights = new ResideMenuItem(this, R.drawable.plane, getResources().getString(R.string.all_flights));
        myFlights = new ResideMenuItem(this, R.drawable.myflights_main, getResources().getString(R.string.my_flights));
        checkIn = new ResideMenuItem(this, R.drawable.group, getResources().getString(R.string.check_in_menu));
        callToAirport = new ResideMenuItem(this, R.drawable.call_main, getResources().getString(R.string.call_to_airport));
        language = new ResideMenuItem(this, R.drawable.language_main, getResources().getString(R.string.lang));
        aboutApp = new ResideMenuItem(this, R.drawable.about_main, getResources().getString(R.string.about_app));


        // Tab titles are set from resources here, so they follow the locale applied by changeLang.
        bottomBar.getTabAtPosition(0).setTitle(getResources().getString(R.string.all_flights));
        bottomBar.getTabAtPosition(1).setTitle(getResources().getString(R.string.my_flights));
        bottomBar.getTabAtPosition(2).setTitle(getResources().getString(R.string.check_in_menu));
        bottomBar.getTabAtPosition(3).setTitle(getResources().getString(R.string.about_app));

        // set up default status
        bottomBar.setDefaultTabPosition(0);

        allFlights.setOnClickListener(this);
        myFlights.setOnClickListener(this);
        checkIn.setOnClickListener(this);
        callToAirport.setOnClickListener(this);
        language.setOnClickListener(this);
        aboutApp.setOnClickListener(this);

        resideMenu.addMenuItem(allFlights, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(myFlights, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(checkIn, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(callToAirport, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(language, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(aboutApp, ResideMenu.DIRECTION_LEFT);


        // The left title button has three modes, checked in order. It acts as back in pushed mode
        // (drawable and stack both nonzero). It closes the search field while that field is
        // focused. Otherwise it opens the side menu. setUpTitleBarMenu repeats the same logic.
        titlebarleftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("search stack", "onClick: " + getStack());
                if (getDrawable() != 0 && getStack() != 0) {
                    onBackPressed();
                    Log.e("search 1", "onClick: " + strtitleApp);
                } else if (editSearch.isFocused()) {
                    editSearch.clearFocus();
                    searchLayout.setVisibility(View.INVISIBLE);
                    imgMenu.setImageResource(R.drawable.hamburgericon);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
                    imgSearch.setImageResource(R.drawable.search);
                    Log.e("search 2", "onClick: " + strtitleApp);
                } else {
                    resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
                    Log.e("search 3", "onClick: " + strtitleApp);
                }
            }
        });
        // At top level (stack 0), the right button opens the search field. It first saves the
        // current title in strtitleApp so onBackPressed can restore it. Deeper in, the same button
        // only clears the field.
        titlebarrightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getStack() == 0) {

                    if (editSearch.isFocused()) {
                        editSearch.setText("");
                    }
                    // The saved title is what onBackPressed writes back when leaving search;
                    // anything that changes titleapp while searching is lost on back.
                    strtitleApp = getTitleapp().getText().toString();
                    Log.e("titleapp", strtitleApp);
                    searchLayout.setVisibility(View.VISIBLE);
                    imgMenu.setImageResource(R.drawable.back_main);
                    imgSearch.setImageResource(R.drawable.clear);
                    editSearch.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editSearch, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    editSearch.setText("");
                }
            }
        });

    }

    /**
     * Four menu items map to bottom-bar positions 0 to 3. Selecting a tab fires onTabSelected,
     * which swaps the fragment. The call and language items open dialogs and leave the menu open.
     */
    @Override
    public void onClick(View view) {

        if (view == allFlights) {
            resideMenu.closeMenu();
            bottomBar.selectTabAtPosition(0);

        } else if (view == myFlights) {
            resideMenu.closeMenu();
            bottomBar.selectTabAtPosition(1);
        } else if (view == checkIn) {
            resideMenu.closeMenu();
            bottomBar.selectTabAtPosition(2);
        } else if (view == callToAirport) {
            setCallToAirport();
        } else if (view == language) {


            setLanguage();
        } else if (view == aboutApp) {
            resideMenu.closeMenu();
            bottomBar.selectTabAtPosition(3);
        }


    }

    private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
        @Override
        public void openMenu() {

        }

        @Override
        public void closeMenu() {

        }
    };

    /**
     * Replaces the content and adds the transaction to the back stack. The previous fragment is
     * removed from the container, unlike changeFragmentAdd.
     */
    public void changeFragment(Fragment targetFragment) {
        // Drops the menu's list of views that are excluded from swipe handling, since it belonged
        // to the outgoing screen.
        resideMenu.clearIgnoredViewList();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment, targetFragment, "fragment")
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .addToBackStack(null)


                .commit();
        if (getDrawable() != 0) {
            setDrawable(R.drawable.back_main);
        }

    }

    /**
     * Adds the fragment over the current one, which stays underneath, and records it on the back
     * stack. CheckIn fragments get the tag "checkinfragment" so onBackPressed can find and remove
     * them. The search icon is blanked, the back icon is shown when drawable is nonzero, and the
     * search bar and keyboard are hidden when the field is focused or stack is 2.
     */
    public void changeFragmentAdd(Fragment targetFragment) {
        resideMenu.clearIgnoredViewList();
        Log.d("irgegerg", "changeFragmentAdd: " + targetFragment);
        if (targetFragment instanceof CheckIn) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_fragment, targetFragment, "checkinfragment")
                    .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .addToBackStack(null)
                    .commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_fragment, targetFragment, "fragment")
                    .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .addToBackStack(null)
                    .commit();
        }
        imgSearch.setImageResource(0);
        if (getDrawable() != 0) {
            imgMenu.setImageResource(R.drawable.back_main);

        }
        if (editSearch.isFocused() || getStack() == 2) {
            searchLayout.setVisibility(View.INVISIBLE);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
        }

    }

    public ResideMenu getResideMenu() {
        return resideMenu;
    }

    @Override
    public void onBackPressed() {
        // A tagged check-in fragment is removed and the back stack popped first, before the
        // toolbar-state handling below.
        CheckIn fragment = (CheckIn) getSupportFragmentManager().findFragmentByTag("checkinfragment");
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .remove(fragment)
                    .commit();
            getSupportFragmentManager().popBackStack();

        }
        // In pushed mode, stack 1 returns to top level: it clears and hides search, resets all
        // three flags, restores the saved title and the hamburger icon. Any other stack drops to 1
        // and re-shows the search bar, returning to the results. For example, with stack 2 and
        // drawable 1, the first back gives stack 1 with search visible. The second back resets
        // everything.
        if (getDrawable() != 0 && getStack() != 0) {
            if (getStack() == 1) {
                Log.e("stack 5", "onBackPressed: " + strtitleApp);

                if (getStack() != 0) {

                    editSearch.setText("");
                    searchLayout.setVisibility(View.INVISIBLE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
                }
                setStack(0);
                setDrawable(0);
                setCheckSearch(0);
                titleapp.setText(strtitleApp);
                if (getIdFragment() != 1) {
                    imgSearch.setImageResource(R.drawable.search);
                }
                imgMenu.setImageResource(R.drawable.hamburgericon);

            } else {
                setStack(1);


                setCheckSearch(1);
                searchLayout.setVisibility(View.VISIBLE);
                imgSearch.setImageResource(R.drawable.clear);
                Log.e("stack 6", "onBackPressed: " + strtitleApp);

            }
            // Pops this transaction's back-stack entry through the default handling after the
            // toolbar has been reset.
            super.onBackPressed();
        } else {
            // Outside pushed mode, the activity closes only if no check-in fragment was found;
            // when one was removed, that removal is the whole back action.
            if (fragment == null) {
                finish();
            }
        }
    }

    /**
     * Each language button runs the same sequence. changeLang comes first so that the hint, the
     * rebuilt menu and the AllFlights title are all read in the new locale. The content is then
     * replaced, and the choice is reported to the server and to OneSignal tags.
     */
    public void setLanguage() {
        final Dialog languageDialog = new Dialog(MainActivity.this, R.style.FullHeightDialog);
        languageDialog.setContentView(R.layout.language_dialog);
        languageDialog.setCancelable(true);
        languageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        languageDialog.setCanceledOnTouchOutside(true);
        Button azbtn = (Button) languageDialog.findViewById(R.id.azbtn);
        Button enbtn = (Button) languageDialog.findViewById(R.id.enbtn);
        Button rubtn = (Button) languageDialog.findViewById(R.id.rubtn);
        azbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                changeLang("az");
                editSearch.setHint(getResources().getString(R.string.search));
                resideMenu.closeMenu();
                setUpMenu();
                setSelected(0);
                changeFragment(new AllFlights().newInstance(getString(R.string.all_flights)));

                languageDialog.dismiss();
                sendLang("az");
                sendTag();
            }
        });
        enbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                changeLang("en");
                editSearch.setHint(getResources().getString(R.string.search));
                resideMenu.closeMenu();
                setUpMenu();
                setSelected(0);
                changeFragment(new AllFlights().newInstance(getString(R.string.all_flights)));
                languageDialog.dismiss();
                sendLang("en");
                sendTag();
            }
        });
        rubtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeLang("ru");
                editSearch.setHint(getResources().getString(R.string.search));
                resideMenu.closeMenu();
                setUpMenu();
                setSelected(0);
                changeFragment(new AllFlights().newInstance(getString(R.string.all_flights)));
                languageDialog.dismiss();
                sendLang("ru");
                sendTag();

            }
        });
        languageDialog.show();

    }

    /**
     * Pushes the saved token and the saved language as OneSignal tags. getLang returns what
     * changeLang has just stored. With no token saved, org.json's put with a null value leaves
     * "Token" out of the object.
     */
    public void sendTag() {

        JSONObject tag = new JSONObject();

        try {
            tag.put("Token", getToken());
            tag.put("Locale", getLang());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OneSignal.sendTags(tag);
    }

    /**
     * Reports the language through request headers only, with the device token and
     * Content-Language, on a GET to BASE_URL plus "language". The response is ignored.
     */
    private void sendLang(String lang) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Device-Token", getToken());
        client.addHeader("Content-Language", lang);
        client.get(BASE_URL + "language", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });

    }

    public void setCallToAirport() {
        final Dialog calltoairportDialog = new Dialog(MainActivity.this, R.style.FullHeightDialog);
        calltoairportDialog.setContentView(R.layout.calltoairport_dialog);
        calltoairportDialog.setCancelable(true);
        calltoairportDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        calltoairportDialog.setCanceledOnTouchOutside(true);
        Button yesbtn = (Button) calltoairportDialog.findViewById(R.id.yesbtn);
        Button cancelbtn = (Button) calltoairportDialog.findViewById(R.id.cancelbtn);
        yesbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in, so the user still
                // confirms the call and no call permission is required.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:119"));
                startActivity(intent);
                calltoairportDialog.dismiss();
            }
        });
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                calltoairportDialog.dismiss();
            }
        });
        calltoairportDialog.show();


    }


    /**
     * Saves the code first, then updates the app resources' configuration. Only strings loaded
     * afterwards change; views already on screen keep their old text. That is why setLanguage
     * re-sets the hint and rebuilds the menu.
     */
    public void changeLang(String lang) {
        myLocale = new Locale(lang);
        Log.e("CH ", lang);

        saveLocale(lang);
        Configuration conf = new Configuration();
        conf.locale = myLocale;
        getResources().updateConfiguration(conf, getResources().getDisplayMetrics());

    }


    public void saveLocale(String lang) {
        String langPref = "Info";
        SharedPreferences prefs = getSharedPreferences(langPref, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(LANGUAGE, lang);
        // commit writes synchronously, so the next onCreate reads the new value even if the
        // process is killed soon after.
        editor.commit();

    }

    public void saveReView(int review) {
        String langPref = "Info";
        SharedPreferences prefs = getSharedPreferences(langPref, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("review", review);
        editor.commit();

    }


    /**
     * Returns an empty string when nothing is saved; onCreate treats that as "choose from the
     * device language". getLang below reads the same key the same way.
     */
    public String getLangs() {
        SharedPreferences prefs = getSharedPreferences("Info", Activity.MODE_PRIVATE);
        return prefs.getString(LANGUAGE, "");
    }

    public String getLang() {
        SharedPreferences prefs = getSharedPreferences("Info", Activity.MODE_PRIVATE);
        return prefs.getString(LANGUAGE, "");
    }

    /**
     * Defaults to 1, the start of the count that reviewDialog advances by one per launch until it
     * reaches 3.
     */
    public int getReview() {
        SharedPreferences prefs = getSharedPreferences("Info", Activity.MODE_PRIVATE);
        return prefs.getInt("review", 1);
    }


    /**
     * Every touch goes to resideMenu, which must already exist; setUpMenu creates it during
     * onCreate. The activity's own default dispatch is not called here, so views receive touches
     * only through what resideMenu does with them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return resideMenu.dispatchTouchEvent(ev);
    }


    /**
     * Colors the tabs and maps each tab id to its fragment through changeFragment. Every tab
     * except All Flights also blanks the search icon and disables the right title button.
     */
    private void setUpBottomBar() {
        bottomBar.setActiveTabColor(ContextCompat.getColor(this, R.color.bgColor));
        bottomBar.setInActiveTabColor(getResources().getColor(R.color.bottombarinactivecolor));

        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(@IdRes int tabId) {
                // When the previous choice hid search, the icon and button are restored before the
                // switch. search is never set back to 1, so after the first such tab every later
                // selection restores them and the chosen case hides them again if needed.
                if (search == 0) {
                    imgSearch.setImageResource(R.drawable.search);
                    titlebarrightMenu.setClickable(true);
                }
                Log.d("tabId", "onTabSelected: " + tabId);
                switch (tabId) {
                    case R.id.allFlights:
                        changeFragment(new AllFlights().newInstance(getString(R.string.all_flights)));
                        break;
                    case R.id.myFlights:
                        search = 0;
                        imgSearch.setImageResource(0);
                        titlebarrightMenu.setClickable(false);

                        changeFragment(new MyFlights().newInstance(getString(R.string.my_flights)));
                        break;
                    case R.id.checkIn:
                        search = 0;
                        imgSearch.setImageResource(0);
                        titlebarrightMenu.setClickable(false);
                        changeFragment(new CheckInFragment().newInstance(getString(R.string.check_in)));
                        break;
                    case R.id.aboutApp:
                        search = 0;
                        changeFragment(new AboutApp().newInstance(getString(R.string.about_app)));
                        imgSearch.setImageResource(0);
                        titlebarrightMenu.setClickable(false);

                        break;

                }
            }
        });
    }

    /**
     * Repeats the left title button's three-way logic so it can be invoked without a click: back
     * in pushed mode, close search while the field is focused, or open the side menu.
     */
    public void setUpTitleBarMenu() {


        Log.e("search stack", "onClick: " + getStack());
        if (getDrawable() != 0 && getStack() != 0) {

            onBackPressed();
            Log.e("search 1", "onClick: " + strtitleApp);
        } else if (editSearch.isFocused()) {
            editSearch.clearFocus();
            searchLayout.setVisibility(View.INVISIBLE);
            imgMenu.setImageResource(R.drawable.hamburgericon);

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
            imgSearch.setImageResource(R.drawable.search);
            Log.e("search 2", "onClick: " + strtitleApp);
        } else {
            resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);

            Log.e("search 3", "onClick: " + strtitleApp);
        }
    }
}
