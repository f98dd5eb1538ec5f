/*
 * Builds one row of a train prediction list. The constructor inflates pid_item_dot into a new
 * RelativeLayout, fills the car count, destination and minutes text from a four-string array, and
 * sets a coloured dot chosen from the line code. lineColorResource maps codes to dot drawables,
 * and getLayout hands the finished row to the caller.
 */
package com.milalia.metronow;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PredictionRowView {
    RelativeLayout layout;
    ImageView lineDot;
    TextView numCarsText;
    TextView destinationText;
    TextView predictionText;

    /**
     * Returns the dot drawable resource for the given line code, or -1 if unknown.
     */
    public int lineColorResource(String lineCode) {
        // Compares the code against each known line code in turn; any code not listed gives -1.
        if (lineCode.equals("BL"))
            return R.drawable.blue_dot;
        else if (lineCode.equals("GR"))
            return R.drawable.green_dot;
        else if (lineCode.equals("OR"))
            return R.drawable.orange_dot;
        else if (lineCode.equals("RD"))
            return R.drawable.red_dot;
        else if (lineCode.equals("SV"))
            return R.drawable.silver_dot;
        else if (lineCode.equals("YL"))
            return R.drawable.yellow_dot;
        else if (lineCode.equals("YR"))
            return R.drawable.yellow_dot_plus;
        else
            return -1;
    }

    RelativeLayout getLayout() { return layout; }

    /**
     * predictionValues must hold at least four strings: [0] car count, [1] line code, [2]
     * destination name and [3] minutes.
     */
    public PredictionRowView(Context context, String[] predictionValues) {
        layout = new RelativeLayout(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with layout as the root attaches the item views to it, so the findViewById
        // calls below search inside this row.
        inflater.inflate(R.layout.pid_item_dot, layout);

        numCarsText = (TextView)layout.findViewById(R.id.num_cars);
        lineDot = (ImageView) layout.findViewById(R.id.line_dot);
        destinationText = (TextView)layout.findViewById(R.id.destination_name);
        predictionText = (TextView)layout.findViewById(R.id.prediction_min);
        numCarsText.setText(predictionValues[0]);

        // For example, a "YL" train bound for Greenbelt gets the yellow_dot_plus image through the
        // "YR" code, while any other yellow destination gets yellow_dot.
        if (predictionValues[1].equals("YL")) {
            // The yellow line serves two destinations, and needs to be specified separately.
            if (predictionValues[2].equals("Greenbelt") || predictionValues[2].equals("Franconia-Springfield"))
                lineDot.setImageResource(lineColorResource("YR"));
            else
                lineDot.setImageResource(lineColorResource("YL"));
        } else  lineDot.setImageResource(lineColorResource(predictionValues[1]));

        destinationText.setText(predictionValues[2]);
        predictionText.setText(predictionValues[3]);
    }
}
