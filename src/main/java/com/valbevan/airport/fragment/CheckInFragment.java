package com.valbevan.airport.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valbevan.airport.R;
import com.valbevan.airport.activity.MainActivity;

/**
 * The check-in tab: the airlines of res/values/arrays.xml; a tap opens that airline's online
 * check-in page in CheckIn, over this list like a flight detail.
 */
public class CheckInFragment extends Fragment {
    String title;

    public CheckInFragment newInstance(String title) {
        CheckInFragment fragment = new CheckInFragment();
        fragment.title = title;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.check_in_list, container, false);
        final MainActivity activity = (MainActivity) getActivity();
        activity.getTitleapp().setText(title);
        final String[] names = getResources().getStringArray(R.array.checkin_airlines);
        final String[] urls = getResources().getStringArray(R.array.checkin_urls);
        ListView listView = view.findViewById(R.id.check_in_list);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stack and drawable stay 0: MainActivity.onBackPressed then removes just the
                // CheckIn page and this list stays (with stack 1 it would also pop this tab).
                activity.changeFragmentAdd(new CheckIn().newInstance(urls[position], names[position]));
            }
        });
        return view;
    }
}
