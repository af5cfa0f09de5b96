package com.a.a.b;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

/**
 * Stand-in for Universal Image Loader's DisplayImageOptions under its obfuscated name; hands on to
 * com.nostra13.universalimageloader 1.9.5.
 */
public final class c_2 {
    final DisplayImageOptions options;

    c_2(DisplayImageOptions options) {
        this.options = options;
    }

    /** Stand-in for DisplayImageOptions.Builder. */
    public static class a {
        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        /** Image shown while loading. */
        public a a(int imageRes) {
            builder.showImageOnLoading(imageRes);
            return this;
        }

        public a b(boolean resetViewBeforeLoading) {
            builder.resetViewBeforeLoading(resetViewBeforeLoading);
            return this;
        }

        public a a(boolean considerExifParams) {
            builder.considerExifParams(considerExifParams);
            return this;
        }

        /** Caches in memory. */
        public a a() {
            builder.cacheInMemory(true);
            return this;
        }

        /** Caches on disk. */
        public a b() {
            builder.cacheOnDisk(true);
            return this;
        }

        public a a(com.a.a.b.a.d scaleType) {
            builder.imageScaleType(ImageScaleType.valueOf(scaleType.name()));
            return this;
        }

        public a a(Bitmap.Config config) {
            builder.bitmapConfig(config);
            return this;
        }

        /** Delay before loading, in milliseconds. */
        public a b(int delay) {
            builder.delayBeforeLoading(delay);
            return this;
        }

        public a a(BitmapDisplayer displayer) {
            builder.displayer(displayer);
            return this;
        }

        public a a(com.a.a.b.g.a processor) {
            builder.preProcessor(processor);
            return this;
        }

        /** Builds the options. */
        public c_2 c() {
            return new c_2(builder.build());
        }
    }
}
