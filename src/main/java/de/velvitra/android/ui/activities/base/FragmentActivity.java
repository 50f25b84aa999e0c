package de.velvitra.android.ui.activities.base;

import android.app.ActionBar;
import android.app.Fragment;
import android.os.Bundle;
import android.view.MenuItem;

import de.velvitra.android.R;
import de.velvitra.android.ui.misc.SessionHelper;
import de.velvitra.android.ui.misc.TransitionHelper;

/**
 * Hosts the single fragment from {@link #createFragment()} in R.id.container, with an up button
 * that goes back.
 */
public abstract class FragmentActivity extends SessionActivity {

    /**
     * Called once, on first creation. After recreation the framework restores the fragment.
     */
    protected abstract Fragment createFragment();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);

        // Without an authenticated session the app restarts; the fragments skip their setup then.
        if (SessionHelper.needsRestart(this)) {
            return;
        }

        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, createFragment())
                    .commit();
        }

        // set back button
        ActionBar actionBar = getActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                TransitionHelper.applyBackTransition(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        TransitionHelper.applyBackTransition(this);
    }
}
