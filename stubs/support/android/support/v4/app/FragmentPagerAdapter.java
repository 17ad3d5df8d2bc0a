// Stand-in for the support library's android.support.v4.app.FragmentPagerAdapter, written for this
// project. It names one fragment per page; the ViewPager asks it to add each page's fragment into
// the pager (by the pager's id) through the framework's FragmentManager.
package android.support.v4.app;

import android.view.ViewGroup;

public abstract class FragmentPagerAdapter {

    private final android.app.FragmentManager manager;

    public FragmentPagerAdapter(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentPagerAdapter(FragmentManager manager) {
        this(manager.framework);
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    /**
     * Called by ViewPager: gives the fragment of one page, adding it into the pager first unless a
     * fragment with this page's tag is already in the manager (for example one the system restored).
     * The view shows up in the pager once the transaction has run (when the main looper idles).
     */
    public android.app.Fragment instantiateItem(ViewGroup pager, int position) {
        if (pager.getId() == ViewGroup.NO_ID) {
            throw new IllegalStateException("a ViewPager needs an id to hold fragments");
        }
        // The support library tags with "android:switcher:" plus pager and item id, not this form.
        String tag = "pager:" + pager.getId() + ":" + position;
        android.app.Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = getItem(position);
            // Allowing state loss: a page list built by a late AsyncTask must not crash a stopped activity.
            manager.beginTransaction().add(pager.getId(), fragment, tag).commitAllowingStateLoss();
        }
        return fragment;
    }
}
