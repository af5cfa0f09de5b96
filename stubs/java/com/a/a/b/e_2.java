package com.a.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Stand-in for Universal Image Loader's ImageLoaderConfiguration under its obfuscated name; hands
 * on to com.nostra13.universalimageloader 1.9.5.
 */
public final class e_2 {
    final ImageLoaderConfiguration configuration;

    e_2(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    /** Stand-in for ImageLoaderConfiguration.Builder. */
    public static class a {
        private final ImageLoaderConfiguration.Builder builder;

        public a(Context context) {
            builder = new ImageLoaderConfiguration.Builder(context);
        }

        public a a(com.a.a.a.b.a.c memoryCache) {
            builder.memoryCache(memoryCache);
            return this;
        }

        public a a(c_2 defaultOptions) {
            builder.defaultDisplayImageOptions(defaultOptions.options);
            return this;
        }

        /** Builds the configuration. */
        public e_2 a() {
            return new e_2(builder.build());
        }
    }
}
