/*
 * Turns a list of AllModel rows into ListView rows of three layouts, chosen by each row's type:
 * day headers, ads with a Picasso-loaded image, and flights. getItemViewType hands the row type to
 * the ListView, so a recycled convertView always matches the layout that getView fills. For a
 * flight, getView picks which time to show and which city to show by direction, and setStatus maps
 * the status text to a label and a background colour. update replaces the rows in place and
 * redraws.
 */
package com.valbevan.airport.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valbevan.airport.R;
import com.valbevan.airport.model.AllModel;

import java.util.ArrayList;

/**
 * Draws the flight lists: day headers (type 2), flights (type 0) and ads (type 1). The list is
 * the caller's own, so changes the caller makes show after notifyDataSetChanged().
 * direction 0 shows where an arrival comes from, 1 where a departure goes. The rows look the
 * same on both tabs, so idFragment (0 all flights, 1 mine) is taken but not kept.
 */
public class AllAdapter extends BaseAdapter {
    /**
     * Used for the inflater and for turning colour resource ids into colour values in setStatus.
     */
    private Context context;
    private ArrayList<AllModel> list;
    private int direction;

    public AllAdapter(Context context, ArrayList<AllModel> list, int direction, int idFragment) {
        this.context = context;
        this.list = list;
        this.direction = direction;
    }

    /**
     * Copies the rows into the caller's list the adapter was made with, so the caller's list and
     * its row positions stay the ones shown.
     */
    public void update(ArrayList<AllModel> list, int direction, int idFragment) {
        // This check matters when the caller passes the very list it gave the constructor: clear()
        // would empty that list first, addAll would then copy nothing, and zero rows would be
        // left.
        if (list != this.list) {
            this.list.clear();
            this.list.addAll(list);
        }
        this.direction = direction;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id does not follow a flight when update reorders the rows.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct row types, because the ListView keeps one recycle pool
        // per type.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Each row's type must lie in 0..2, the range that getViewTypeCount allows, or the
        // ListView's recycler fails.
        return list.get(position).getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AllModel model = list.get(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        // A layout is inflated only when convertView is null. A non-null convertView came from
        // this type's pool, so it already holds this layout's views.
        if (model.getType() == 2) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_header, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.row_title)).setText(model.getTitle());
        } else if (model.getType() == 1) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_ad, parent, false);
            }
            Picasso.get().load(model.getImage()).into((ImageView) convertView.findViewById(R.id.row_ad_image));
        } else {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_flight, parent, false);
            }
            TextView time = convertView.findViewById(R.id.row_time);
            // Shows the most current time: the factual time if there is one, else the estimate,
            // else the schedule. For example, is_factual false and is_estimated true shows
            // getEstimated().
            if (model.isIs_factual()) {
                time.setText(model.getFactual());
            } else if (model.isIs_estimated()) {
                time.setText(model.getEstimated());
            } else {
                time.setText(model.getSchedule());
            }
            ((TextView) convertView.findViewById(R.id.row_flight_number)).setText(model.getFlight_number());
            // Picasso binds each load to its ImageView, so a recycled row's earlier load is
            // replaced rather than landing on another flight.
            Picasso.get().load(model.getLogo()).into((ImageView) convertView.findViewById(R.id.row_logo));
            ((TextView) convertView.findViewById(R.id.row_city)).setText(direction == 0 ? model.getCity_from() : model.getCity_to());
            setStatus((TextView) convertView.findViewById(R.id.row_status), model.getStatus());
            // INVISIBLE rather than GONE keeps the icon's space, so rows line up whether or not
            // the flight is followed.
            convertView.findViewById(R.id.row_reminder).setVisibility(model.isSubscriber() ? View.VISIBLE : View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * The same status texts, strings and colours as the detail screens (Detal.status).
     */
    private void setStatus(TextView view, String status) {
        // Statuses not listed below keep both defaults. DETAINED, LANDED and GO LANDED change only
        // the text and keep the no-status colour.
        int text = R.string.no_status;
        int color = R.color.nostatusColor;
        // Matching is exact and case-sensitive ("Arrived" but "LANDED"). A null status throws
        // NullPointerException, as any switch on a null String does.
        switch (status) {
            case "Arrived":
                text = R.string.arrived;
                color = R.color.goloadingColor;
                break;
            case "WAITING":
                text = R.string.waiting;
                color = R.color.arrivedColor;
                break;
            case "Departed":
                text = R.string.departed;
                color = R.color.arrivedColor;
                break;
            case "TRAP REMOVED":
                text = R.string.trap_removed;
                color = R.color.trapremovedColor;
                break;
            case "BAGGAGE CLAIM":
                text = R.string.baggage_claim;
                color = R.color.baggage_claimColor;
                break;
            case "CHECK_IN":
                text = R.string.check_in;
                color = R.color.baggage_claimColor;
                break;
            case "CHECK_IN_COMPLETED":
                text = R.string.completed;
                color = R.color.baggage_claimColor;
                break;
            case "DETAINED":
                text = R.string.detained;
                break;
            case "CANCELLED":
                text = R.string.cancelled;
                color = R.color.trapremovedColor;
                break;
            case "BAGGAGE CLAIM COMPLETED":
                text = R.string.completed;
                color = R.color.goloadingColor;
                break;
            case "GATE_CLOSED":
                text = R.string.gate_closed;
                color = R.color.trapremovedColor;
                break;
            case "Return":
                text = R.string.returnr;
                color = R.color.goloadingColor;
                break;
            case "LANDED":
                text = R.string.landed;
                break;
            case "GO LANDED":
                text = R.string.go_landed;
                break;
            case "BOARDING":
                text = R.string.boarding;
                color = R.color.goloadingColor;
                break;
            case "BOARDING COMPLETED":
                text = R.string.completed;
                color = R.color.goloadingColor;
                break;
        }
        view.setText(text);
        // The colour id is resolved through the context because setBackgroundColor takes a colour
        // value, not a resource id.
        view.setBackgroundColor(ContextCompat.getColor(context, color));
    }
}
