/*
 * Hosts the object list and a navigation drawer for a session, and routes clicks from both
 * fragments to other screens. onCreate first honours a details request from the launching intent.
 * It then inflates the layout, injects the drawer, wires the drawer toggle, and adds or recovers
 * the two fragments by tag. A subscription on the session's user supplies the list's default and
 * unread tags; it is started in each onResume and cancelled in each onPause. Drawer open and close
 * events invalidate the options menu, so onPrepareOptionsMenu can hide the list actions while the
 * drawer is open.
 */
package de.velvitra.android.ui.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import de.velvitra.android.R;
import de.velvitra.android.accounts.AccountsFacade;
import de.velvitra.android.api.model.User;
import de.velvitra.android.gcm.GcmActivityHelper;
import de.velvitra.android.session.model.Models;
import de.velvitra.android.session.model.Subscriptions;
import de.velvitra.android.ui.activities.base.SessionActivity;
import de.velvitra.android.ui.fragments.NavFragment;
import de.velvitra.android.ui.fragments.ObjectListFragment;
import de.velvitra.android.ui.misc.SessionHelper;
import de.velvitra.android.ui.misc.TransitionHelper;
import de.velvitra.android.util.lambda.Action1;

import java.util.UUID;

import timber.log.Timber;

/**
 * The activity holding the navigation drawer and the fragment showing the list of objects.
 */
public class ObjectListActivity extends SessionActivity implements NavFragment.Listener, ObjectListFragment.Listener {

    /** Identifier for extra holding the type of the object that should be opened immediately */
    public static final String EXTRA_OBJECT_TYPE = "objectType";
    /** Identifier for extra holding the {@link UUID} of the object that should be opened immediately */
    public static final String EXTRA_OBJECT_UUID = "objectUUID";

    /**
     * The fragments are added under these tags on first creation and looked up by them after
     * recreation, so add and find must use the same strings.
     */
    private static final String FRAGMENT_NAVIGATION = "navigation";
    private static final String FRAGMENT_OBJECT_LIST = "objectList";

    /**
     * ButterKnife.inject fills this through the injector, so it stays null until onCreate has
     * called inject.
     */
    @InjectView(R.id.drawer_layout) DrawerLayout drawerLayout;

    private ActionBarDrawerToggle drawerToggle;
    private ObjectListFragment objectListFragment;
    private NavFragment navFragment;
    private Subscriptions subscriptions = new Subscriptions();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When SessionHelper reports that a restart is needed, the whole setup below is skipped
        // and the fields stay unset.
        if(!SessionHelper.needsRestart(this)) {
            // look for a details screen request
            Bundle extras = getIntent().getExtras();
            // The request is honoured only when both extras are present. The UUID is read as a
            // Serializable and cast, so the sender must put a UUID object, not its string form.
            // The details screen is started on top of this activity, so going back returns to the
            // list.
            if(extras != null && extras.containsKey(EXTRA_OBJECT_UUID) && extras.containsKey(EXTRA_OBJECT_TYPE)) {
                UUID objectUUID = (UUID) extras.getSerializable(EXTRA_OBJECT_UUID);
                String objectType = extras.getString(EXTRA_OBJECT_TYPE);
                Timber.d("Details screen requested for %s %s", objectType, objectUUID);
                onObjectClicked(objectUUID, objectType);
            }

            setContentView(R.layout.activity_main);

            // Must come after setContentView, because the injector finds drawer_layout in the
            // inflated views and initializeNavDrawer needs the field.
            ButterKnife.inject(this);

            initializeNavDrawer();


            Models models = session.getModels();
            assert models != null;

            //Get the fragments or create them if not existent yet
            if (savedInstanceState == null) {
                objectListFragment = new ObjectListFragment();
                navFragment = new NavFragment();
                getFragmentManager().beginTransaction()
                        .add(R.id.container, objectListFragment, FRAGMENT_OBJECT_LIST)
                        .add(R.id.left_drawer, navFragment, FRAGMENT_NAVIGATION)
                        .commit();
            } else {
                objectListFragment = (ObjectListFragment) getFragmentManager().findFragmentByTag(FRAGMENT_OBJECT_LIST);
                navFragment = (NavFragment) getFragmentManager().findFragmentByTag(FRAGMENT_NAVIGATION);
            }

            // register for receiving the user's "All" and "Unread" tags
            subscriptions.add(models.getUser(), new Action1<User>() {
                @Override public void call(User user) {
                    if (getSelectedTag() == null) {
                        Timber.d("No tag set, falling back to tag_all (%s)", user.tagAll);
                        setSelectedTag(user.tagAll);
                    }

                    objectListFragment.setUnreadTag(user.tagUnread);
                }
            });
        }
    }

    @Override protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the drawer indicator in line with the drawer's open state once the restored state
        // has been applied.
        drawerToggle.syncState();
    }

    @Override protected void onResume() {
        super.onResume();

        GcmActivityHelper.checkPlayServices(this);
        subscriptions.start();
    }

    @Override protected void onPause() {
        super.onPause();

        subscriptions.cancel();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        // For example, with the drawer open, drawerOpen is true and search, tags and refresh are
        // hidden. Items missing from the inflated menu are skipped.
        boolean drawerOpen = drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);

        // hide search, change tags and refresh when drawer is open
        for(int menuId : new int[] { R.id.search, R.id.action_tags, R.id.action_refresh }) {
            MenuItem item = menu.findItem(menuId);
            if(item != null) {
                item.setVisible(!drawerOpen);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The home button toggles the drawer instead of navigating up.
            case android.R.id.home:
                if(drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
                return true;
            case R.id.action_logout:
                // The session is closed and the active account is cleared before StartupActivity
                // starts, so StartupActivity picks the next screen from the state left after
                // logout. finish() keeps this list off the back stack.
                session.close();
                new AccountsFacade(this).clearActiveAccount();

                Intent intent = new Intent(this, StartupActivity.class);
                startActivity(intent);
                finish();

                TransitionHelper.applyBackTransition(this);

                return true;
            case R.id.action_about:
                startActivity(new Intent(this, AboutActivity.class));
                TransitionHelper.applyNextTransition(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // NavFragment.Listener implementation
    @Override public void onProfileClicked() {
        startActivity(new Intent(this, ProfileActivity.class));
        TransitionHelper.applyNextTransition(this);
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Filters the list and then closes the drawer; closing the drawer also refreshes the menu
     * through the toggle.
     */
    @Override public void onTypeFilterClicked(String objectType) {
        setTypeFilter(objectType);
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override public void onLinksClicked() {
        startActivity(new Intent(this, LinksActivity.class));
        TransitionHelper.applyNextTransition(this);
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override public void onSettingsClicked() {
        Toast.makeText(this, R.string.coming_soon, Toast.LENGTH_SHORT).show();
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Only the four listed types open DetailsActivity, with the id under "uuid" and the type under
     * "type". For example, "fax" opens the details screen, while any other string only shows a
     * toast.
     */
    @Override public void onObjectClicked(UUID uuid, String type) {
        assert uuid != null;
        assert !TextUtils.isEmpty(type);

        switch(type) {
            case "fax":
            case "recording":
            case "conference":
            case "contact":

                Timber.i("Viewing details for %s (%s)", type, uuid);

                Intent intent = new Intent(this, DetailsActivity.class);
                intent.putExtra("uuid", uuid);
                intent.putExtra("type", type);
                startActivity(intent);
                TransitionHelper.applyNextTransition(this);

                break;

            default:
                Toast.makeText(this, R.string.type_not_yet_supported, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * @return the currently selected tag id
     */
    public UUID getSelectedTag() {
        // Valid only after onCreate has created or recovered the list fragment; the user callback
        // relies on this when it checks for a missing tag.
        assert objectListFragment != null;
        return objectListFragment.getSelectedTag();
    }

    /**
     * Selects and displays the specified tag
     * @param tagId The id of the tag to select.
     */
    public void setSelectedTag(UUID tagId) {
        assert objectListFragment != null;
        objectListFragment.setSelectedTag(tagId);
    }

    /**
     * Selects and displays the specified type.
     * @param objectType The type to filter for.
     */
    public void setTypeFilter(String objectType) {
        objectListFragment.setTypeFilter(objectType);
    }

    /**
     * Requires drawerLayout to be injected first, and it must run before onPostCreate, which calls
     * syncState on the toggle created here.
     */
    private void initializeNavDrawer() {
        assert drawerLayout != null;

        // enable home button
        ActionBar actionBar = getActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // The toggle drives the drawer from the action bar home button. Its open and closed
        // callbacks invalidate the options menu, which re-runs onPrepareOptionsMenu to hide or
        // show search, tags and refresh.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.drawable.ic_navigation_drawer, R.string.show_navigation, R.string.hide_navigation) {
            @Override public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }

            @Override public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();
            }
        };
        // Makes the toggle the drawer's listener, so it receives the open and close events that
        // its overrides react to.
        drawerLayout.setDrawerListener(drawerToggle);
    }
}
