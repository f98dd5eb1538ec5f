package android.support.v7.widget;

import android.view.View;

/** Stand-in for the obfuscated name of RecyclerView.ViewHolder: the real view holder. */
public class da extends RecyclerView.ViewHolder {
    public da(View itemView) {
        super(itemView);
    }
}
