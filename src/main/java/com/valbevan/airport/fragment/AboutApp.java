/*
 * Shows the about screen: onCreateView puts the title given to newInstance on the activity's
 * shared title bar and inflates about_app.
 */
package com.valbevan.airport.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valbevan.airport.R;
import com.valbevan.airport.activity.MainActivity;

/**
 * The about tab: the app's description (about_text) under the given title.
 */
public class AboutApp extends Fragment {
    String title;

    /**
     * Can be called on any instance; it builds and returns a fresh fragment, so the title is set
     * on the returned fragment, not on the receiver.
     */
    public AboutApp newInstance(String title) {
        AboutApp fragment = new AboutApp();
        fragment.title = title;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((MainActivity) getActivity()).getTitleapp().setText(title);
        return inflater.inflate(R.layout.about_app, container, false);
    }
}
