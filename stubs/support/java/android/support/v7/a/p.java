package android.support.v7.a;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Stand-in for the obfuscated name of the support AlertDialog.Builder: the real builder under the
 * short names the app calls.
 */
public class p extends AlertDialog.Builder {
    public p(Context context) {
        super(context);
    }

    public p b(int messageId) {
        setMessage(messageId);
        return this;
    }

    public p a(int titleId) {
        setTitle(titleId);
        return this;
    }

    public p a(int textId, DialogInterface.OnClickListener listener) {
        setPositiveButton(textId, listener);
        return this;
    }

    public AlertDialog b() {
        return create();
    }
}
