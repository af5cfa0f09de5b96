/*
 * Splash screen that keeps the display on, waits six seconds, then opens AndroidHomeConverter and
 * finishes itself. The back key instead finishes it and ends the process.
 */
package meldavo.audiocutter.mediaconvertercutter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

public class ConverterLuncher extends Activity {
    // Splash display time, in milliseconds
    private final static int SPLASH_DISPLAY_LENGTH = 6000;


    @Override
    public void onBackPressed() {
        // System.exit(0) ends the whole process, so the delayed start of the home screen never
        // runs.
        finish();
        System.exit(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_home);

        // Cleared again in both onStop and onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The runnable is not removed in onStop, so the home screen starts 6000 ms after onCreate
        // even if the splash has been stopped.
        new Handler().postDelayed(new Runnable() {

            public void run() {
                // This method will be executed once the timer is over
                // Start the home activity
                Intent i = new Intent(ConverterLuncher.this, AndroidHomeConverter.class);
                startActivity(i);
                // close this activity
                finish();
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    @Override
    protected void onDestroy() {
        System.gc();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onDestroy();
    }

    @Override
    protected void onStop() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onStop();
    }


}
