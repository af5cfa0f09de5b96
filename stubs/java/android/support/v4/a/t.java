package android.support.v4.a;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Stand-in for the support library's FragmentPagerAdapter under its obfuscated name; hands on to
 * com.google.android:support-v4. a(int), b(), a(Object) and c(int) are getItem, getCount,
 * getItemPosition and getPageTitle.
 */
public abstract class t extends FragmentPagerAdapter {
    public t(p fragmentManager) {
        super(fragmentManager.manager);
    }

    public abstract k a(int position);

    public abstract int b();

    public int a(Object object) {
        return super.getItemPosition(object);
    }

    public CharSequence c(int position) {
        return super.getPageTitle(position);
    }

    @Override
    public Fragment getItem(int position) {
        return a(position);
    }

    @Override
    public int getCount() {
        return b();
    }

    @Override
    public int getItemPosition(Object object) {
        return a(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return c(position);
    }
}
