package com.milalia.metronow;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class IncidentsDialogFragment extends DialogFragment {
    int num;

    private MainActivity activity;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private LinearLayoutManager layoutManager;
    private ArrayList alerts;
    private Context appContext;

    /**
     * The number travels in the argument Bundle under "num" and is read back with the same key in
     * onCreate(Bundle).
     */
    static IncidentsDialogFragment newInstance(int num) {
        IncidentsDialogFragment f = new IncidentsDialogFragment();

        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);

        return f;
    }

    /**
     * This relies on alerts and appContext, which are set in onCreate(Bundle).
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_incidents_dialog, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.incidents_recycler_view);
        recyclerView.setHasFixedSize(false);

        // Lay the alerts out as a list.
        layoutManager = new LinearLayoutManager(appContext);
        recyclerView.setLayoutManager(layoutManager);

        if (alerts == null) {
            alerts = new ArrayList();
        }
        adapter = new IncidentAdapter(alerts);
        recyclerView.setAdapter(adapter);

        // The adapter holds this same list object, so the placeholder added after setAdapter still
        // shows as one row.
        if (alerts == null || alerts.size() == 0) {
            ServiceAlert alert = new ServiceAlert("No Delays", "WMATA reports no alerts or delays at this time. When one is reported, the alert button will light up.", null, null);
            alerts.add(alert);
        }

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        num = getArguments().getInt("num");

        // Normal style with the app's dialog theme.
        setStyle(STYLE_NORMAL, R.style.DialogTheme);

        // The cast throws unless getActivity() returns a MainActivity.
        activity = (MainActivity) getActivity();
        alerts = activity.getAlerts();
        appContext = activity.getApplicationContext();
    }

    @Override
    public void onPause() {
        // Release the orientation lock.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        super.onPause();
    }

}
