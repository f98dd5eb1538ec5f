package android.support.v7.widget;

import android.view.ViewGroup;

/**
 * Stand-in for the obfuscated name of RecyclerView.Adapter: the real adapter, whose calls reach
 * the short names the app's adapter implements.
 */
public abstract class cb extends RecyclerView.Adapter<da> {
    public abstract int a();

    public abstract da a(ViewGroup parent, int viewType);

    public abstract void a(da holder, int position);

    @Override
    public int getItemCount() {
        return a();
    }

    @Override
    public da onCreateViewHolder(ViewGroup parent, int viewType) {
        return a(parent, viewType);
    }

    @Override
    public void onBindViewHolder(da holder, int position) {
        a(holder, position);
    }
}
