package com.valbevan.airport.fragment;

/**
 * The my-flights tab: the AllFlights screen over the user's subscribed flights (idFragment 1).
 */
public class MyFlights extends AllFlights {

    public MyFlights newInstance(String title) {
        MyFlights fragment = new MyFlights();
        fragment.idFragment = 1;
        fragment.title = title;
        return fragment;
    }
}
