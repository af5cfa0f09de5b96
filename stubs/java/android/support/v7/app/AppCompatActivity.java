package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

/**
 * Stand-in for the appcompat library's AppCompatActivity, which no registry here serves; hands on
 * to FragmentActivity of com.google.android:support-v4 and the framework's action bar.
 */
public class AppCompatActivity extends FragmentActivity {
    /** Makes the toolbar the action bar. */
    public void setSupportActionBar(Toolbar toolbar) {
        // The toolbar becomes the framework action bar, reached through getActionBar().
        setActionBar(toolbar);
    }
}
