/*
 * Supplies a new ProfileFragment whenever the FragmentActivity base class asks createFragment for
 * the fragment to show.
 */
package de.velvitra.android.ui.activities;

import android.app.Fragment;

import de.velvitra.android.ui.activities.base.FragmentActivity;
import de.velvitra.android.ui.fragments.ProfileFragment;

/**
 * This activity handles showing {@link de.velvitra.android.ui.fragments.ProfileFragment}.
 */
public class ProfileActivity extends FragmentActivity {

    @Override protected Fragment createFragment() {
        return new ProfileFragment();
    }
}
