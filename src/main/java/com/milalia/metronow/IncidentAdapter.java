/*
 * Shows a list of ServiceAlert items in a RecyclerView, one row per alert. Each row is inflated
 * from the incident_dot layout into an IncidentViewHolder. bindIncident then fills in the title,
 * description and updated time, and lights one colored dot for each affected line code. A null
 * list counts as empty.
 */
package com.milalia.metronow;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class IncidentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Raw list: every element must be a ServiceAlert, or the cast in bindIncident throws.
     */
    private ArrayList items;

    public IncidentAdapter(ArrayList items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateIncidentHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindIncident((IncidentViewHolder) holder, position);
    }

    public void bindIncident(IncidentViewHolder incidentHolder, final int position) {
        ServiceAlert serviceAlert = (ServiceAlert)items.get(position);

        final String incidentTitle = serviceAlert.getIncidentType();
        final String incidentText = serviceAlert.getDescription();
        final String updatedTimeStr = serviceAlert.getUpdatedText(incidentHolder.layout.getContext());
        // An empty updated-time string hides its view with GONE so that it takes no space. Any
        // other value makes the view visible again, which matters because holders are reused and
        // may have been hidden by an earlier alert.
        if (updatedTimeStr.equals("")) {
            incidentHolder.updatedTime.setVisibility(View.GONE);
        } else {
            incidentHolder.updatedTime.setVisibility(View.VISIBLE);
        }
        final String[] lines = serviceAlert.getAffectedLines();

        // Set the UI elements in the view holder.
        incidentHolder.title.setText(incidentTitle);
        incidentHolder.text.setText(incidentText);
        incidentHolder.updatedTime.setText(updatedTimeStr);

        // Hide all dots, then make visible all affected lines.
        incidentHolder.redDot.setVisibility(View.GONE);
        incidentHolder.orangeDot.setVisibility(View.GONE);
        incidentHolder.yellowDot.setVisibility(View.GONE);
        incidentHolder.greenDot.setVisibility(View.GONE);
        incidentHolder.blueDot.setVisibility(View.GONE);
        incidentHolder.silverDot.setVisibility(View.GONE);
        // With a null line array no dot shows. Codes other than the six checked are ignored, and a
        // repeated code just sets the same dot again. For example, {"RD", "BL"} lights only the
        // red and blue dots.
        if (lines != null) {
            for (String line : lines) {
                // Turn on the dot for the affected line.
                if (line.equals("RD")) {
                    incidentHolder.redDot.setVisibility(View.VISIBLE);
                }
                if (line.equals("OR")) {
                    incidentHolder.orangeDot.setVisibility(View.VISIBLE);
                }
                if (line.equals("YL")) {
                    incidentHolder.yellowDot.setVisibility(View.VISIBLE);
                }
                if (line.equals("GR")) {
                    incidentHolder.greenDot.setVisibility(View.VISIBLE);
                }
                if (line.equals("BL")) {
                    incidentHolder.blueDot.setVisibility(View.VISIBLE);
                }
                if (line.equals("SV")) {
                    incidentHolder.silverDot.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * viewType is not used, so every row shares one layout. The row is inflated with attachToRoot
     * set to false because the RecyclerView attaches it itself.
     */
    public IncidentViewHolder inflateIncidentHolder(ViewGroup parent, int viewType) {
        RelativeLayout incidentRow = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.incident_dot, parent, false);
        return new IncidentViewHolder(incidentRow);
    }
}
