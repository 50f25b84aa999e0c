package de.velvitra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import de.velvitra.android.ui.activities.AboutActivity;
import de.velvitra.android.ui.activities.LicensesActivity;

import java.time.Year;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J23: about and licenses from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Rule
    public AppRule app = new AppRule("data/app.json");

    @Test
    public void aboutShowsVersionAndCopyrightAndOpensLicenses() throws Exception {
        shadowOf(app.login("alice", "alice-secret")).clickMenuItem(R.id.action_about);
        app.device.settle();
        assertTrue(app.top() instanceof AboutActivity);
        // The expected version comes from the package manager, so the check holds for whatever
        // versionName the build carries.
        String version = app.top().getPackageManager().getPackageInfo(app.top().getPackageName(), 0).versionName;
        assertEquals(app.top().getString(R.string.about_version, version), ((TextView) app.view(R.id.version)).getText().toString());
        assertEquals("© " + Year.now() + " velvitra", ((TextView) app.view(R.id.copyright)).getText().toString());

        app.click(R.id.licenses);
        assertTrue(app.top() instanceof LicensesActivity);
        // The licenses screen is expected to hold the WebView as the first child of its content
        // view.
        WebView page = (WebView) ((ViewGroup) app.top().findViewById(android.R.id.content)).getChildAt(0);
        String html = shadowOf(page).getLastLoadData().data;
        assertTrue(html, html.startsWith("<html>") && html.contains("Software licenses") && html.endsWith("</html>"));
    }
}
