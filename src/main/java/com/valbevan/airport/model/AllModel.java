/*
 * Holds one list row, filled by one of three constructors according to the row kind, with getters
 * for the adapter and the detail screens. Fields that a constructor does not set keep Java's
 * defaults (null, false, 0), so only the getters that fit the row's type return meaningful values.
 * flightItem builds a flight straight from a JSON reply. subscriber is the only field that can
 * change after construction.
 */
package com.valbevan.airport.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One row of the flight lists: type 0 a flight, 1 an ad, 2 a day header. Serializable, so a
 * detail screen keeps its flight in its arguments.
 */
public class AllModel implements Serializable {
    /**
     * Row kind: 0 flight, 1 ad, 2 day header. AllAdapter uses it as the view type, so it must stay
     * within 0..2.
     */
    private int type;
    private String title;
    private String image;
    private String url_android;
    private boolean activate;
    /**
     * When both is_factual and is_estimated hold, AllAdapter shows the factual time.
     */
    private boolean is_estimated;
    private String factual;
    private String terminal;
    private String direction_from;
    private String city_to;
    private boolean is_factual;
    private String city_from;
    private String flight_time;
    private String plane;
    private String estimated;
    private String airline_name;
    private String delay;
    private boolean subscriber;
    private String schedule;
    /**
     * The "id" read from the reply; 0 for header and ad rows.
     */
    private int id;
    private String direction_to;
    private String status;
    private String flight_number;
    private String logo;
    /**
     * The gate number, read from "exit_num"; 0 for header and ad rows.
     */
    private int exit_num;

    /**
     * A day header (type 2).
     */
    public AllModel(String title, int type) {
        // Every flight and ad field stays null, false or 0 here; only getTitle and getType carry
        // data.
        this.title = title;
        this.type = type;
    }

    /**
     * An ad (type 1); url is the link an activated ad opens.
     */
    public AllModel(int type, String image, String url, boolean activate) {
        // The ad's link is stored as url_android.
        this.type = type;
        this.image = image;
        this.url_android = url;
        this.activate = activate;
    }

    /**
     * A flight (type 0), in the argument order of the parsers. Arguments the app never reads
     * (airport codes, status colour, airline code, sign, direction) are accepted and dropped.
     */
    public AllModel(int type, boolean is_estimated, String factual, String terminal, String airport_code_from,
                    String destination_from, String city_to, String status_color, boolean is_factual, String city_from,
                    String airline_code, String flight_time, String plane, String sign, String airline_code2,
                    String estimate, String airline_name, String delay, boolean subscriber, String schedule, int id,
                    String direction_to, String status, String airport_code_to, String direction,
                    String flight_number, String logo, int exit_num) {
        // Some parameter names differ from the fields they fill: destination_from goes to
        // direction_from, and estimate goes to estimated. The unused arguments are simply not
        // stored.
        this.type = type;
        this.is_estimated = is_estimated;
        this.factual = factual;
        this.terminal = terminal;
        this.direction_from = destination_from;
        this.city_to = city_to;
        this.is_factual = is_factual;
        this.city_from = city_from;
        this.flight_time = flight_time;
        this.plane = plane;
        this.estimated = estimate;
        this.airline_name = airline_name;
        this.delay = delay;
        this.subscriber = subscriber;
        this.schedule = schedule;
        this.id = id;
        this.direction_to = direction_to;
        this.status = status;
        this.flight_number = flight_number;
        this.logo = logo;
        this.exit_num = exit_num;
    }

    /**
     * The flight of a flightitem reply's "data" object, which also carries the gate ("exit_num").
     */
    public static AllModel flightItem(JSONObject data) throws JSONException {
        // Each getString, getBoolean or getInt call throws JSONException when its key is missing,
        // so one absent key fails the whole row. Some keys feed more than one parameter or differ
        // from the field name: "airline_code" and "direction" are each read twice, direction_to
        // comes from "direction", and status comes from "iconStatus".
        return new AllModel(0, data.getBoolean("is_estimated"), data.getString("factual"),
                data.getString("terminal"), data.getString("airport_code_from"),
                data.getString("destination_from"), data.getString("city_to"), data.getString("status_color"),
                data.getBoolean("is_factual"), data.getString("city_from"), data.getString("airline_code"),
                data.getString("flight_time"), data.getString("plane"), data.getString("sign"),
                data.getString("airline_code"), data.getString("estimate"), data.getString("airline_name"),
                data.getString("delay"), data.getBoolean("subscriber"), data.getString("schedule"),
                data.getInt("id"), data.getString("direction"), data.getString("iconStatus"),
                data.getString("airport_code_to"), data.getString("direction"),
                data.getString("flight_number"), data.getString("logo"), data.getInt("exit_num"));
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getUrl_android() {
        return url_android;
    }

    public boolean isActivate() {
        return activate;
    }

    public boolean isIs_estimated() {
        return is_estimated;
    }

    public String getFactual() {
        return factual;
    }

    public String getTerminal() {
        return terminal;
    }

    public String getDirection_from() {
        return direction_from;
    }

    public String getCity_to() {
        return city_to;
    }

    public boolean isIs_factual() {
        return is_factual;
    }

    public String getCity_from() {
        return city_from;
    }

    public String getFlight_time() {
        return flight_time;
    }

    public String getPlane() {
        return plane;
    }

    public String getEstimated() {
        return estimated;
    }

    public String getAirline_name() {
        return airline_name;
    }

    public String getDelay() {
        return delay;
    }

    public boolean isSubscriber() {
        return subscriber;
    }

    /**
     * The only mutator in the class. AllAdapter reads isSubscriber in getView, so the new value
     * shows once the list redraws.
     */
    public void setSubscriber(boolean subscriber) {
        this.subscriber = subscriber;
    }

    public String getSchedule() {
        return schedule;
    }

    public int getId() {
        return id;
    }

    public String getDirection_to() {
        return direction_to;
    }

    public String getStatus() {
        return status;
    }

    public String getFlight_number() {
        return flight_number;
    }

    public String getLogo() {
        return logo;
    }

    public int getExit_num() {
        return exit_num;
    }
}
