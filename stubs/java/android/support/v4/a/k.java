package android.support.v4.a;

/**
 * Stand-in for the support library's Fragment under its obfuscated name; hands on to
 * android.support.v4.app.Fragment of com.google.android:support-v4.
 */
public class k extends android.support.v4.app.Fragment {
}
