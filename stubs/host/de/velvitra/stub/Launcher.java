/*
 * Stand-in for Android's launcher on the Robolectric host: it is not part of the app. It starts the
 * API stand-in with the demo data, launches StartupActivity by its LAUNCHER intent, starts each
 * activity the app then asks for (through Device) until one stays, writes a screenshot of that screen to a PNG and
 * prints which activity it shows. Run it with: mvn -B test -Dtest=Launcher
 */
package de.velvitra.stub;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws Exception {
        ApiServer server = ApiServer.start(8086, Paths.get(System.getProperty("data", "stubs/host/data/demo.json")));
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("de.velvitra.android", "de.velvitra.android.ui.activities.StartupActivity");
            // Android starts what the app asks for; the screen that stays is the one the user sees.
            Activity activity = new Device().launch(intent);
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            String file = System.getProperty("screenshot", "target/screenshot.png");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Showing " + activity.getClass().getSimpleName() + " (screenshot: " + file + ")");
        } finally {
            server.stop();
        }
    }
}
