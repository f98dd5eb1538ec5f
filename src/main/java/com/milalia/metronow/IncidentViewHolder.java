/*
 * Holds one incident row and looks up its three text views and six line-dot image views once, when
 * it is created. IncidentAdapter can then set them on every bind without searching the row again.
 */
package com.milalia.metronow;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class IncidentViewHolder extends RecyclerView.ViewHolder {
    /**
     * The row itself, kept so that the adapter can reach its Context when it formats the updated
     * time.
     */
    public RelativeLayout layout;
    public TextView title;
    public TextView text;
    public TextView updatedTime;
    public ImageView redDot;
    public ImageView orangeDot;
    public ImageView yellowDot;
    public ImageView greenDot;
    public ImageView blueDot;
    public ImageView silverDot;

    public IncidentViewHolder(RelativeLayout incidentRow) {
        super(incidentRow);
        layout = incidentRow;
        // The casts assume the row layout gives each id the matching view type. An id that is
        // absent from the layout leaves its field null.
        title = (TextView) incidentRow.findViewById(R.id.incident_type);
        text = (TextView) incidentRow.findViewById(R.id.incident_text);
        updatedTime = (TextView) incidentRow.findViewById(R.id.updated_time);
        redDot = (ImageView) incidentRow.findViewById(R.id.red_dot);
        orangeDot = (ImageView) incidentRow.findViewById(R.id.orange_dot);
        yellowDot = (ImageView) incidentRow.findViewById(R.id.yellow_dot);
        greenDot = (ImageView) incidentRow.findViewById(R.id.green_dot);
        blueDot = (ImageView) incidentRow.findViewById(R.id.blue_dot);
        silverDot = (ImageView) incidentRow.findViewById(R.id.silver_dot);
    }
}
