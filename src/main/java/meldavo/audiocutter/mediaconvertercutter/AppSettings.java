/*
 * Shows a settings screen with a toolbar title, a banner ad, a checkbox, the storage folder path,
 * a back button and a rate-us entry, all set up in one pass of onCreate. The folder path is built
 * from external storage and the folder_name resource, the same way the home screen builds its root
 * folder. The rate-us entry opens a dialog sized by screen width. Its Cancel only dismisses the
 * dialog, and its rate button opens the store page.
 */
package meldavo.audiocutter.mediaconvertercutter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AppSettings extends Activity {

    TextView titleText;
    ImageButton backButton;
    TextView rateUsText;
    
    TextView pathText;
    CheckBox androidCheckBox;
    AdView adView;
    
    String folderPath;

    /**
     * Returns false when there is no active network; otherwise returns whether the active network
     * is connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            return false;
        } else
            return ni.isConnected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_settings);

        titleText = (TextView)findViewById(R.id.toolbar_title);
        titleText.setText("App Settings");
        
        folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.folder_name);

        adView = (AdView) findViewById(R.id.adView);

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // The child-directed flag is set on the builder before build, so it is part of the request
        // that loadAd sends.
        adRequestBuilder.tagForChildDirectedTreatment(true);

        AdRequest adRequest = adRequestBuilder.build();

        adView.loadAd(adRequest);
        
        androidCheckBox = (CheckBox)findViewById(R.id.chkAndroid);
        // Set checked on every creation; nothing here reads or stores its state.
        androidCheckBox.setChecked(true);
        
        pathText = (TextView)findViewById(R.id.txt_path);
        
        pathText.setText("Path :- "+folderPath);
        
        backButton = (ImageButton)findViewById(R.id.btn_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        rateUsText = (TextView)findViewById(R.id.txt_rateus);

        rateUsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Dialog dialog = new Dialog(AppSettings.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setContentView(R.layout.dialog_rate_us);
                dialog.setCancelable(false);

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                Window window = dialog.getWindow();
                lp.copyFrom(window.getAttributes());

                // Uses the same sizing as the home screen's rate dialog: 320dp on screens reported
                // as 720 or wider, otherwise full width.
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
                        // Unlike the home screen's dialog, Cancel only closes the dialog and the
                        // settings screen stays open.
                        dialog.dismiss();
                    }
                });

                tvSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        // If no app handles the market link, the exception is swallowed and the
                        // dialog still closes.
                        try {
                            startActivity(myAppLinkToMarket);
                        } catch (ActivityNotFoundException e) {
                        }
                        dialog.dismiss();
                    }
                });

                dialog.show();

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isNetworkConnected()) {
        }
    }
}
