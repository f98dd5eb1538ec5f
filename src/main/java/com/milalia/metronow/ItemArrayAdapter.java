/*
 * getView returns the stored item at a position as its row, ignoring convertView and parent. Every
 * item added must therefore be a View, or the cast throws.
 */
package com.milalia.metronow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * Adapter whose items are the views themselves.
 */
class ItemArrayAdapter extends ArrayAdapter {
    final MainActivity activity;

    ItemArrayAdapter(MainActivity activity, Context context, int resourceId) {
        super(context, resourceId);
        this.activity = activity;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return (View) getItem(position);
    }
}
