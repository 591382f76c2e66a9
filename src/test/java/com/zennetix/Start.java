package com.zennetix;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.zennetix.controller.API;
import com.zennetix.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.ApiServer;

/**
 * The program's start under Robolectric, its host here (not a test): starts the stand-in server,
 * points the app at it, launches the launcher activity, and writes a picture of each tab to
 * target/. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start();
        API.DOMAIN = server.baseUrl();
        System.out.println("stand-in API server at " + server.baseUrl());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] tabs = {"home", "sheets", "find", "me"};
        for (String tab : tabs) {
            switch (tab) {
                case "sheets": activity.btnReport_Click(null); break;
                case "find": activity.btnFind_Click(null); break;
                case "me": activity.btnAccount_Click(null); break;
                default: activity.btnTakePhoto_Click(null); break;
            }
            settle();
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/tab-" + tab + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("wrote " + png);
        }
        server.stop();
    }

    /** Lets the app's requests to the server come back and the screen draw. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
