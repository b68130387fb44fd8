package com.valbevan.airport.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valbevan.airport.R;
import com.valbevan.airport.activity.MainActivity;

/**
 * The all-flights tab: Arrivals and Departures as two pages under two tab titles. The page shown
 * is reported with activity.setSelected(0|1), which search and the detail screens read.
 * MyFlights is the same screen with idFragment 1 (the user's own flights).
 */
public class AllFlights extends Fragment {
    String title;
    int idFragment = 0;
    // getItem(0) and getItem(1) return the live Arrivals and Departures pages.
    FragmentPagerAdapter ft;
    private Arrivals arrivals;
    private Departures departures;

    public AllFlights newInstance(String title) {
        AllFlights fragment = new AllFlights();
        fragment.title = title;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.flights_pager, container, false);
        final MainActivity activity = (MainActivity) getActivity();
        activity.getTitleapp().setText(title);
        activity.setIdFragment(idFragment);
        activity.setSelected(0);
        if (ft == null) {
            arrivals = new Arrivals().newInstance(idFragment, title);
            departures = new Departures().newInstance(idFragment);
            ft = new FragmentPagerAdapter(getChildFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    return position == 0 ? arrivals : departures;
                }

                @Override
                public int getCount() {
                    return 2;
                }
            };
        }
        final ViewPager viewPager = view.findViewById(R.id.pager);
        final TextView tabArrivals = view.findViewById(R.id.tab_arrivals);
        final TextView tabDepartures = view.findViewById(R.id.tab_departures);
        viewPager.setAdapter(ft);
        tabArrivals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        tabDepartures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                activity.setSelected(position);
                tabArrivals.setAlpha(position == 0 ? 1f : 0.5f);
                tabDepartures.setAlpha(position == 1 ? 1f : 0.5f);
            }
        });
        // Swipes on the pages turn pages instead of opening the side menu.
        activity.getResideMenu().addIgnoredView(viewPager);
        return view;
    }
}
