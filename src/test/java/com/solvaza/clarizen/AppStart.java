package com.solvaza.clarizen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.solvaza.clarizen.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The program's start: Robolectric is the app's host here. It starts the stand-in server on a
 * loopback port, launches the manifest's launcher activity as Android would, lets it settle,
 * prints the texts on screen and saves a screenshot (target/start-screen.png). With
 * -Dstart.user and -Dstart.password it then goes on as a user would: points the app at the
 * server through the hidden Change Server screen, logs in and shows the landing page
 * (target/start-landing.png). Run it with the README's start command; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppStart {

    @Test
    public void start() throws IOException {
        StandInServer server = AppDriver.server();
        System.out.println("== Stand-in server: " + server.apiBase() + " (Change Server link: " + server.changeServerLink() + ")");
        AppDriver app = new AppDriver();
        show(app, app.launch(), "start-screen.png");
        String user = System.getProperty("start.user");
        if (user != null) {
            app.login(user, System.getProperty("start.password", ""));
            show(app, app.top(), "start-landing.png");
        }
    }

    private static void show(AppDriver app, Activity activity, String fileName) throws IOException {
        System.out.println("== Screen: " + activity.getClass().getSimpleName());
        for (String text : app.texts()) {
            System.out.println("  " + text);
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("build.dir", "target"), fileName);
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screenshot: " + png.getAbsolutePath());
    }
}
