/*
 * Checks that launching the app on a device with nothing stored opens the login screen, and that
 * the screen has username and password fields.
 */
package de.velvitra.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.velvitra.android.ui.activities.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Rule
    public AppRule app = new AppRule("data/app.json");

    @Test
    public void freshDeviceShowsLoginForm() {
        assertTrue(app.launch() instanceof LoginActivity);
        assertNotNull(app.view(R.id.username));
        assertNotNull(app.view(R.id.password));
    }
}
