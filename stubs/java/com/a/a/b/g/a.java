package com.a.a.b.g;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * Stand-in for Universal Image Loader's BitmapProcessor under its obfuscated name: a(Bitmap) is
 * process(Bitmap).
 */
public abstract class a implements BitmapProcessor {
    public abstract Bitmap a(Bitmap bitmap);

    @Override
    public Bitmap process(Bitmap bitmap) {
        return a(bitmap);
    }
}
