package com.bratetix.onetwo.application;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.HashSet;
import java.util.Set;

/**
 * Shows one fragment at a time in a container of an activity: showFragment adds the fragment the
 * first time and hides the one shown before; removeFragment takes a fragment out again.
 */
public class FragmentSwitcher {
    private final FragmentManager manager;
    private final int containerId;
    // fragments this switcher has added; isAdded() lags behind until the commit runs
    private final Set<Fragment> added = new HashSet<>();
    private Fragment current;

    public FragmentSwitcher(FragmentActivity activity, int containerId) {
        this.manager = activity.getSupportFragmentManager();
        this.containerId = containerId;
    }

    public void showFragment(Fragment fragment) {
        if (fragment == null || fragment == current) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        if (current != null) {
            transaction.hide(current);
        }
        if (added.add(fragment)) {
            transaction.add(containerId, fragment);
        } else {
            transaction.show(fragment);
        }
        transaction.commitAllowingStateLoss();
        current = fragment;
    }

    public void removeFragment(Fragment fragment) {
        if (fragment == null || !added.remove(fragment)) {
            return;
        }
        manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        if (fragment == current) {
            current = null;
        }
    }
}
