/*
 * Shows a SharesFragment for one object. createIntent stores the object's UUID and type as extras,
 * and createFragment copies those two values into the fragment's arguments under the same keys, so
 * the fragment reads them with EXTRA_UUID and EXTRA_TYPE.
 */
package de.velvitra.android.ui.activities;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import de.velvitra.android.ui.activities.base.FragmentActivity;
import de.velvitra.android.ui.fragments.SharesFragment;

import java.util.UUID;

public class SharesActivity extends FragmentActivity {

    public static final String EXTRA_UUID = "uuid";
    public static final String EXTRA_TYPE = "type";

    public static Intent createIntent(Context context, UUID uuid, String type) {
        Intent intent = new Intent(context, SharesActivity.class);
        intent.putExtra(EXTRA_UUID, uuid);
        intent.putExtra(EXTRA_TYPE, type);
        return intent;
    }

    @Override protected Fragment createFragment() {
        // An extra missing from the intent becomes null here and is passed on to the fragment as
        // null.
        UUID uuid = (UUID) getIntent().getSerializableExtra(EXTRA_UUID);
        String type = getIntent().getStringExtra(EXTRA_TYPE);

        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_UUID, uuid);
        bundle.putString(EXTRA_TYPE, type);

        Fragment sharesFragment = new SharesFragment();
        sharesFragment.setArguments(bundle);

        return sharesFragment;
    }
}
