/*
 * Runs the app's launcher start on a landscape tablet configuration and saves a picture of it. The
 * test first marks the phone's Wi-Fi as connected through Host. It then resolves the package's
 * launch intent and builds LoginActivity through its full lifecycle. After waiting up to 10 s for
 * FragmentLogin, it draws the window's decor view into an ARGB bitmap and writes that bitmap as a
 * PNG.
 */
package com.valrivio.mdvr.direct;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.valrivio.mdvr.direct.fragment.login.FragmentLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start: LoginActivity from the launcher intent on a landscape tablet, its window written to target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        // Set before the activity is built, so the activity's start already sees a connected Wi-Fi
        // network.
        Host.wifi(true);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() runs create, start, resume and makes the window visible, so the decor view has a
        // size afterwards.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        Session.waitFor(() -> Session.fragment(activity, FragmentLogin.class) != null, 10000);
        View root = activity.getWindow().getDecorView();
        // Uses the laid-out size of the decor view, which covers the whole window including any
        // dialog-free decoration.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
