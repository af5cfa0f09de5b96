package com.a.a.b;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Stand-in for Universal Image Loader's ImageLoader under its obfuscated name; hands on to
 * com.nostra13.universalimageloader 1.9.5.
 */
public class d_2 extends ImageLoader {
    private static d_2 instance;

    /** The single instance. */
    public static synchronized d_2 a() {
        if (instance == null) {
            instance = new d_2();
        }
        return instance;
    }

    /** Initialises the loader; must run before the first display. */
    public void a(e_2 configuration) {
        init(configuration.configuration);
    }

    /** Loads the image at uri into view. */
    public void a(String uri, ImageView view, c_2 options) {
        displayImage(uri, view, options.options);
    }
}
