package android.support.v7.widget;

import android.content.Context;

/** Stand-in for the obfuscated layout manager type: the real LinearLayoutManager. */
public class cl extends LinearLayoutManager {
    public cl(Context context) {
        super(context);
    }
}
