package com.valbevan.airport.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valbevan.airport.R;
import com.valbevan.airport.activity.MainActivity;

/**
 * A web page (an airline's online check-in, or the flight tracker) shown inside the app under
 * the given title. MainActivity adds it with its own tag and removes it on back.
 */
public class CheckIn extends Fragment {
    String url;
    String title;
    String previousTitle;

    public CheckIn newInstance(String url, String title) {
        CheckIn fragment = new CheckIn();
        fragment.url = url;
        fragment.title = title;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.check_in, container, false);
        TextView titleapp = ((MainActivity) getActivity()).getTitleapp();
        previousTitle = titleapp.getText().toString();
        titleapp.setText(title);
        WebView webView = view.findViewById(R.id.check_in_web);
        webView.getSettings().setJavaScriptEnabled(true);
        // links open in the same view instead of the browser
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        return view;
    }

    /**
     * Gives the screen below its title back, unless another screen has set its own meanwhile.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TextView titleapp = ((MainActivity) getActivity()).getTitleapp();
        if (titleapp.getText().toString().equals(title)) {
            titleapp.setText(previousTitle);
        }
    }
}
