/*
 * Runs the app start under Robolectric and prints what it finds instead of asserting. It prints
 * the splash title, the home toolbar title, each tab label and each row of both home lists. The
 * launcher activity is set up, and the main looper is moved six seconds ahead so the splash's
 * delayed work can start the next activity. The captured intent then builds the home activity.
 * printList reads rows from the static adapters that the list fragments set in onCreateView.
 */
package meldavo.audiocutter.mediaconvertercutter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import meldavo.videocon.officehive.fragemnt.AudioListFragment;
import meldavo.videocon.officehive.fragemnt.SlidingTabLayout;
import meldavo.videocon.officehive.fragemnt.VideoListFragment;

/**
 * The app's start under Robolectric (README: the start command): opens the launcher activity,
 * lets the splash run out, and prints what the home screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {

    @Test
    public void start() {
        // The media store is set up before any activity queries it.
        TestMedia.registerMediaStore();

        Activity splash = Robolectric.buildActivity(ConverterLuncher.class).setup().get();
        System.out.println("Splash: " + splash.getTitle());
        // idleFor moves the looper's virtual clock ahead and runs the posts that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(AndroidHomeConverter.class, next).setup().get();
        // Runs pending work so the pager's fragments build their views and set the static adapters
        // read below.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Home screen: " + ((TextView) home.findViewById(R.id.toolbar_title)).getText());
        // Child 0 is the tab strip, the only child the SlidingTabLayout constructor adds.
        ViewGroup tabs = (ViewGroup) ((SlidingTabLayout) home.findViewById(R.id.sliding_tabs)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            System.out.println("Tab: " + ((TextView) tabs.getChildAt(i)).getText());
        }
        printList("Video", VideoListFragment.adapter, home);
        printList("Audio", AudioListFragment.adapter, home);
    }

    private static void printList(String tab, ListAdapter adapter, Activity home) {
        System.out.println(tab + " list: " + adapter.getCount() + " rows");
        for (int i = 0; i < adapter.getCount(); i++) {
            // With no convertView, each call builds a fresh row.
            View row = adapter.getView(i, null, null);
            // Each line shows name, duration and size as the row's TextViews show them.
            System.out.println("  " + ((TextView) row.findViewById(R.id.tv_videoName)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.fileduration)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.filesize)).getText());
        }
    }
}
