package android.support.v4.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the obfuscated name the app's dialogs extend: the real support DialogFragment under
 * the short names they call. The framework calls the real lifecycle methods, which call the short
 * ones; a subclass's super call on a short one reaches the real one.
 */
public class l extends DialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        a(savedInstanceState);
    }

    public void a(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        q();
    }

    public void q() {
        super.onResume();
    }

    @Override
    public void onPause() {
        r();
    }

    public void r() {
        super.onPause();
    }

    public void g(Bundle args) {
        setArguments(args);
    }

    public Bundle g() {
        return getArguments();
    }

    public void a(int style, int theme) {
        setStyle(style, theme);
    }

    public FragmentActivity h() {
        return getActivity();
    }

    public View p() {
        return getView();
    }

    public String a(int resId) {
        return getString(resId);
    }
}
