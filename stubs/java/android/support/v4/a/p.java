package android.support.v4.a;

import android.support.v4.app.FragmentManager;

/**
 * Stand-in for the support library's FragmentManager under its obfuscated name; holds the real
 * manager of com.google.android:support-v4.
 */
public class p {
    final FragmentManager manager;

    public p(FragmentManager manager) {
        this.manager = manager;
    }
}
