package com.teltator.alarmclock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.teltator.alarmclock.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import themeserver.ThemeServer;

/**
 * Starts the app in its host, Robolectric, as the launcher does: SplashActivity with MAIN / LAUNCHER,
 * the splash delay passes, then the screen that shows (MainActivity) is written to a PNG whose path
 * is printed. Run: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The theme list's stand-in server, and the setting that points the app at it.
        ThemeServer server = ThemeServer.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("extra_weac_shared_preferences_file", Context.MODE_PRIVATE)
                .edit().putString("theme_list_url", server.getListUrl()).commit();
        MainActivity main = TestApp.startMain().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/main-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of the main screen: " + file);
        server.stop();
    }
}
