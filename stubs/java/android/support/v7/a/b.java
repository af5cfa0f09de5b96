package android.support.v7.a;

import android.support.v4.a.p;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

/**
 * Stand-in for the support library's activity base under its obfuscated name; hands on to
 * FragmentActivity of com.google.android:support-v4 and the framework's action bar. a(Toolbar)
 * makes the toolbar the action bar; e() gives the fragment manager.
 */
public class b extends FragmentActivity {
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public p e() {
        return new p(getSupportFragmentManager());
    }
}
