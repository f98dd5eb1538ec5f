package ui.recycler.layout.manager.list;

import android.content.Context;
import android.support.v7.widget.cl;

/** Stand-in for the obfuscated list layout manager: a vertical list through the real one. */
public class ListLayoutManager extends cl {
    public ListLayoutManager(Context context) {
        super(context);
    }
}
