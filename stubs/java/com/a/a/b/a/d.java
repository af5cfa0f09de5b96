package com.a.a.b.a;

/**
 * Stand-in for Universal Image Loader's ImageScaleType under its obfuscated name; c_2.a maps it to
 * the real constant of the same name.
 */
public enum d {
    IN_SAMPLE_POWER_OF_2
}
