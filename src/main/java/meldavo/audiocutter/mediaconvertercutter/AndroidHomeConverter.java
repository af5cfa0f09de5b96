/*
 * Runs the home screen: a two-page ViewPager with Video and Audio tabs, a toolbar, an add button
 * and two popup menus offering edit, delete and share. onCreate creates the storage folders,
 * builds both popups, wires the pager to the tabs, and stores the pager and its adapter in
 * HomeFragmentHolder's static fields. List code calls showVideoOptions or showAudioOptions, which
 * record the tapped item's uri, path and position in shared fields before opening a popup. The
 * popup listeners read those fields to edit, delete or share. Back presses step a counter kept in
 * SharedPreferences, which decides whether a rate-us dialog appears before the activity closes.
 */
package meldavo.audiocutter.mediaconvertercutter;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import meldavo.widget.popup.ActionPopupMenu;
import meldavo.widget.popup.FormatItem;
import meldavo.app.allmodel.MusicListAdapter;
import meldavo.app.allmodel.VideoListAdapter;
import meldavo.videocon.officehive.fragemnt.AudioListFragment;
import meldavo.videocon.officehive.fragemnt.HomeFragmentHolder;
import meldavo.videocon.officehive.fragemnt.SlidingTabLayout;
import meldavo.videocon.officehive.fragemnt.VideoListFragment;

public class AndroidHomeConverter extends AppCompatActivity {

    /**
     * Tab titles are read by position in getPageTitle, so their order must match the cases in
     * getItem: 0 is video and 1 is audio.
     */
    CharSequence Titles[] = {"Video", "Audio"};

    SlidingTabLayout slidingTabs;
    Toolbar toolbar;
    TextView titleView;
    ViewPager pager;

    ActionPopupMenu videoPopup;
    ActionPopupMenu audioPopup;

    /**
     * These three fields hold the item most recently chosen from either list. showVideoOptions and
     * showAudioOptions write them just before a popup opens, and the popup listeners read them on
     * click. There is one selection at a time, so each show overwrites the last.
     */
    Uri selectedUri;
    String selectedPath;
    int selectedPosition;

    /**
     * Assigned in onCreate. handleExitCount reads it, so back handling depends on onCreate having
     * run.
     */
    SharedPreferences prefs;

    ImageButton addButton;

    @Override
    public void onBackPressed() {
        handleExitCount();
    }

    /**
     * Steps the stored "isexit" counter through 0, 1 and 2 on successive back presses. Trace: a
     * stored 0 (also the default) writes 1 and shows the rate dialog without finishing. The next
     * press reads 1, takes the else branch, writes 2 and finishes. The press after that reads 2,
     * writes 0 and finishes. The dialog therefore appears on the first of every three back
     * presses.
     */
    private void handleExitCount() {
        int count = prefs.getInt("isexit", 0);

        Log.e("", "Count Rate "+count);

        if (count == 0) {
            count++;

            // The new count is saved before the dialog shows, so the next back press advances even
            // if the dialog never gets a button tap.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("isexit", count);
            editor.commit();

            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.dialog_rate_us);
            // Not cancelable, so back or an outside touch will not close it; only Cancel or the
            // rate button does.
            dialog.setCancelable(false);

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());

            // When getScreenWidth reports 720 or more, the dialog gets a fixed 320dp width
            // converted to pixels; narrower screens let it span the full width.
            if (DisplayUtils.getScreenWidth() >= 720) lp.width = DisplayUtils.dpToPx(320);
            else lp.width = WindowManager.LayoutParams.MATCH_PARENT;

            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            window.setAttributes(lp);

            TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);
            TextView tvSave = (TextView) dialog.findViewById(R.id.tvSave);

            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel dismisses the dialog and finishes the activity, completing the back
                    // action the dialog interrupted.
                    dialog.dismiss();
                    finish();
                }
            });

            tvSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // If no app handles the market scheme, the ActivityNotFoundException is
                    // swallowed and the dialog still dismisses. In both cases the activity stays
                    // open after rating.
                    try {
                        startActivity(myAppLinkToMarket);
                    } catch (ActivityNotFoundException e) {
                    }
                    dialog.dismiss();
                }
            });

            dialog.show();

        } else if (count == 2) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("isexit", 0);
            editor.commit();

            finish();
        } else {
            count++;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("isexit", count);
            editor.commit();

            finish();
        }
    }

    public void shareAudio(Uri fileUri) {
        try {
            Intent mShareIntent = new Intent(Intent.ACTION_SEND);
            mShareIntent.setType("audio/*");
            mShareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            startActivity(Intent.createChooser(mShareIntent, "Share File"));
        } catch (Exception e) {

        }
    }

    /**
     * The selection fields must be set before show, because the video popup listener reads them
     * when an action is clicked. Exceptions from show are swallowed.
     */
    public void showVideoOptions(View v, Uri uri, String path, int position) {
        try {
            selectedUri = uri;
            selectedPath = path;
            selectedPosition = position;

            videoPopup.show(v);
        } catch (Exception e) {
        }
    }

    /**
     * Round-trips the path through Uri.parse and toString, then passes it to VideoaudioConvert
     * under the "videopath" extra.
     */
    public void openVideoEditor(String videoUri) {
        Intent intent = new Intent(AndroidHomeConverter.this, VideoaudioConvert.class);
        intent.putExtra("videopath", Uri.parse(videoUri).toString());
        startActivity(intent);
    }

    public void showAudioOptions(View v, Uri uri, String path, int position) {
        try {
            selectedUri = uri;
            selectedPath = path;
            selectedPosition = position;

            audioPopup.show(v);

        } catch (Exception e) {
        }
    }

    /**
     * Uses the same "videopath" extra key as the video editor, but starts ConvertedAudioConvert.
     */
    public void openConvertedAudio(String audioUri) {
        Intent intent = new Intent(AndroidHomeConverter.this, ConvertedAudioConvert.class);
        intent.putExtra("videopath", Uri.parse(audioUri).toString());
        startActivity(intent);
    } public void openVideoPlayer(String videoUri) {

        // Sends the path under "song" with "way" set to 0. openAudioPlayer builds the same bundle
        // and differs only in the target activity.
        try {
            Intent i = new Intent(AndroidHomeConverter.this, ConvertedVideoViewPlay.class);
            Bundle bundle = new Bundle();
            bundle.putString("song", videoUri);
            bundle.putInt("way", 0);
            i.putExtras(bundle);
            startActivity(i);


        } catch (Exception e) {

        }

    }  public void openAudioPlayer(String audioUri) {

        try {
            Intent i = new Intent(AndroidHomeConverter.this, AudioViewPlay.class);
            Bundle bundle = new Bundle();
            bundle.putString("song", audioUri);
            bundle.putInt("way", 0);
            i.putExtras(bundle);
            startActivity(i);


        } catch (Exception e) {

        }

    }

    /**
     * The root folder sits under external storage and is named by the folder_name string resource.
     * An existing folder is left as is; mkdirs also creates any missing parents.
     */
    public void createFolder() {
        File dir = new File(Environment.getExternalStorageDirectory() + "/" + this.getResources().getString(R.string.folder_name));

        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * The Video subfolder under the same root.
     */
    public void createVideoFolder() {
        File dir = new File(Environment.getExternalStorageDirectory() + "/" + this.getResources().getString(R.string.folder_name) + "/Video");

        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public void createAudioFolder() {
        File dir = new File(Environment.getExternalStorageDirectory() + "/" + this.getResources().getString(R.string.folder_name) + "/Audio");

        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_black);

        slidingTabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        slidingTabs.setDistributeEvenly(true);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // Runs on every launch, and each call does nothing if its folder already exists.
        createFolder();
        createVideoFolder();
        createAudioFolder();

        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        // Ids 1, 2 and 4 are the actionId values the listeners below branch on. The same three
        // item instances are added to both popups.
        FormatItem editItem = new FormatItem(1, "Edit", getResources().getDrawable(R.mipmap.edit_icon));
        FormatItem deleteItem = new FormatItem(2, "Delete", getResources().getDrawable(R.mipmap.delete_icon));
        FormatItem shareItem = new FormatItem(4, "Share", getResources().getDrawable(R.mipmap.share_icon));

        videoPopup = new ActionPopupMenu(this, LinearLayout.VERTICAL);
        videoPopup.addActionItem(editItem);
        videoPopup.addActionItem(deleteItem);
        videoPopup.addActionItem(shareItem);

        videoPopup.setActionListener(new ActionPopupMenu.ActionListener() {
            @Override
            public void onActionClick(ActionPopupMenu source, int pos, int actionId) {
                // Edit opens the video editor with the selected path. Delete passes path, position
                // and uri to VideoListAdapter's static confirmDelete. Share sends the uri. Any
                // other id does nothing.
                videoPopup.setSelected(pos);

                if (actionId == 1) {
                    Log.e("", " == edit ==");
                    openVideoEditor(selectedPath);
                } else if (actionId == 2) {
                    Log.e("", " == delete ==");
                    VideoListAdapter.confirmDelete(selectedPath, selectedPosition, selectedUri);
                } else if (actionId == 4) {
                    Log.e("", " == share ==");
                    shareAudio(selectedUri);
                }
            }
        });

        audioPopup = new ActionPopupMenu(this, LinearLayout.VERTICAL);
        audioPopup.addActionItem(editItem);
        audioPopup.addActionItem(deleteItem);
        audioPopup.addActionItem(shareItem);

        audioPopup.setActionListener(new ActionPopupMenu.ActionListener() {
            @Override
            public void onActionClick(ActionPopupMenu source, int pos, int actionId) {
                audioPopup.setSelected(pos);

                if (actionId == 1) {
                    Log.e("", " == edit ==");
                    openConvertedAudio(selectedPath);
                } else if (actionId == 2) {
                    Log.e("", " == delete ==");
                    // Unlike the video branch, the audio delete passes only path and position,
                    // with no uri.
                    MusicListAdapter.confirmDelete(selectedPath, selectedPosition);
                } else if (actionId == 4) {
                    Log.e("", " == share ==");
                    shareAudio(selectedUri);
                }
            }
        });

        titleView = (TextView) findViewById(R.id.toolbar_title);

        // Every tab uses line_color for both the indicator and the dividers, whatever its
        // position.
        slidingTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.line_color);
            }

            @Override
            public int getDividerColor(int position) {
                return getResources().getColor(R.color.line_color);
            }

        });

        pager = (ViewPager) findViewById(R.id.pager);

        // The adapter and pager go into HomeFragmentHolder's static fields so other code can reach
        // them. Each onCreate replaces the previous pair.
        HomeFragmentHolder.adapter = new HomePagerAdapter(getSupportFragmentManager());

        pager.setAdapter(HomeFragmentHolder.adapter);
        HomeFragmentHolder.pager = pager;

        // Tabs are bound after the pager has its adapter, because the tab titles come from the
        // adapter's getPageTitle.
        slidingTabs.setViewPager(pager);

        addButton = (ImageButton)findViewById(R.id.btn_add);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("", "Current fragment "+pager.getCurrentItem());
                // The current page picks the selection screen: 0 opens video selection and 1 opens
                // audio selection.
                if (pager.getCurrentItem() == 0) {
                    Intent i = new Intent(AndroidHomeConverter.this, ConvertedSelectVideo.class);
                    startActivity(i);
                } else if(pager.getCurrentItem() == 1) {
                    Intent i = new Intent(AndroidHomeConverter.this, ConvertedSelectAudio.class);
                    startActivity(i);
                }
            }
        });
    }

    /**
     * Serves two pages, the video list at 0 and the audio list at 1, each created with the
     * application context.
     */
    public class HomePagerAdapter extends FragmentPagerAdapter {

        final int PAGE_COUNT = 2;

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the ViewPager treat every page as gone on
            // notifyDataSetChanged, so the pages are destroyed and rebuilt.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int i) {
            // Stays null for any index other than 0 or 1. getCount returns 2, so the pager only
            // requests those two.
            Fragment fragment = null;
            switch (i) {
                case 0:
                    fragment = VideoListFragment.createInstance(i, getApplicationContext());
                    break;
                case 1:
                    fragment = AudioListFragment.createInstance(i, getApplicationContext());
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return Titles[position];
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;

        int id = item.getItemId();

        // Settings starts AppSettings and then lets super decide the return value. Rate and share
        // report the item as handled with true.
        if (id == R.id.action_settings) {
            startActivity(new Intent(getApplicationContext(),
                    AppSettings.class));
            returnValue = super.onOptionsItemSelected(item);
        } else if (id == R.id.action_rateus) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("market://details?id=" + getPackageName()));
            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) {
            }
            returnValue = true;
        } else if (id == R.id.action_friend) {
            // The shared text is the store's web page address built from the package name, sent as
            // plain text with the app name as subject.
            String shareBody = "https://play.google.com/store/apps/details?id="
                    + getPackageName();
            Intent sharingIntent = new Intent(
                    Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(
                    android.content.Intent.EXTRA_SUBJECT,
                    getResources().getString(R.string.app_name));
            sharingIntent.putExtra(
                    android.content.Intent.EXTRA_TEXT,
                    shareBody);
            startActivity(Intent.createChooser(sharingIntent,
                    "Share Video Audio Cutter Using "));
            returnValue = true;

        } else {
            returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

}
