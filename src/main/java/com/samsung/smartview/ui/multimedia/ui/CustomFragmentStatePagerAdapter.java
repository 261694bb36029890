/*
 * Keeps two position-indexed lists: live fragments, and the states saved when pages were
 * destroyed. instantiateItem and destroyItem queue their adds and removes in one transaction,
 * opened on first need and committed in finishUpdate, so each pager update cycle becomes a single
 * commit. saveState holds only the saved states, and restoreState empties the fragment cache, so
 * pages are rebuilt or found again by tag and pick up their states by position. setPrimaryItem
 * keeps the menu and user-visible hint on for the current page only.
 */
package com.samsung.smartview.ui.multimedia.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager adapter whose pages are fragments added under the tag {@link #getTag(int)} of their
 * position, so other code can find a page by tag. A page whose fragment is still in the fragment
 * manager under its tag is reused; a page that leaves the pager is removed and its state kept.
 */
public abstract class CustomFragmentStatePagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;

    /**
     * Transaction collecting this update's adds and removes; null between finishUpdate and the
     * next change.
     */
    private FragmentTransaction curTransaction;

    /**
     * Saved state per position, null where a page had none; padded with nulls as positions grow.
     */
    private final ArrayList<Fragment.SavedState> savedState = new ArrayList<Fragment.SavedState>();

    /**
     * Live fragment per position, set to null when destroyItem takes the page away.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    private Fragment currentPrimaryItem;

    public CustomFragmentStatePagerAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    public abstract String getTag(int position);

    @Override
    public void startUpdate(ViewGroup container) {
        // Fragments are added to the container by its id, so a pager without an id cannot host
        // them.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A cached page is returned as it is, with nothing queued in the transaction.
        if (fragments.size() > position) {
            Fragment f = fragments.get(position);
            if (f != null) {
                return f;
            }
        }
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        Fragment fragment = fragmentManager.findFragmentByTag(getTag(position));
        // A fragment found under the tag is reused only if it sits in this container; otherwise
        // getItem builds a new one.
        if (fragment == null || fragment.getId() != container.getId()) {
            fragment = getItem(position);
            // Initial saved state can only be given to a fragment not yet added, so only fresh
            // fragments get it.
            if (!fragment.isAdded() && savedState.size() > position) {
                Fragment.SavedState fss = savedState.get(position);
                if (fss != null) {
                    fragment.setInitialSavedState(fss);
                }
            }
            if (!fragment.isAdded()) {
                curTransaction.add(container.getId(), fragment, getTag(position));
            }
        }
        // Pads with nulls so that set works. Example: size 1 and position 3 appends three nulls,
        // giving size 4.
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        // Every page starts hidden until setPrimaryItem chooses it.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        fragments.set(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        while (savedState.size() <= position) {
            savedState.add(null);
        }
        // A fragment that is not added has no state to save, so its slot becomes null.
        savedState.set(position, fragment.isAdded() ? fragmentManager.saveFragmentInstanceState(fragment) : null);
        if (fragments.size() > position) {
            fragments.set(position, null);
        }
        curTransaction.remove(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (curTransaction != null) {
            // Commits at once, even after the activity has saved its state, so the fragments are
            // in place before the pager matches their views.
            curTransaction.commitNowAllowingStateLoss();
            curTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // Returns null when no page was ever destroyed, since only saved states are kept.
        Bundle state = null;
        if (savedState.size() > 0) {
            state = new Bundle();
            Fragment.SavedState[] fss = new Fragment.SavedState[savedState.size()];
            savedState.toArray(fss);
            state.putParcelableArray("states", fss);
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            Parcelable[] fss = bundle.getParcelableArray("states");
            savedState.clear();
            // The cached fragments are dropped; instantiateItem finds them again by tag or creates
            // them anew.
            fragments.clear();
            if (fss != null) {
                for (Parcelable p : fss) {
                    savedState.add((Fragment.SavedState) p);
                }
            }
        }
    }
}
