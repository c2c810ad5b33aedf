/*
 * Opens LoginActivity against a freshly started HrStubServer, prints every non-empty text on its
 * screen and its dialog, and renders its window into a 1080 by 1920 PNG. NATIVE graphics mode is
 * what makes the canvas hold real pixels.
 */
package com.teltetix.inventivehr;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.teltetix.inventivehr.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of `mvn test`): starts the stand-in HR server, points the
 * app at it, launches the launcher activity, prints the texts on screen and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        StandIn.startServer(RuntimeEnvironment.getApplication());
        System.out.println("Stand-in HR server at " + StandIn.server.baseUrl());
        // setup() takes the activity through create, start and resume, so its views exist before
        // texts are read.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        for (String text : StandIn.texts(activity)) {
            System.out.println("screen: " + text);
        }
        View root = activity.getWindow().getDecorView();
        // Measuring and laying out the window at the bitmap's size means draw fills the whole
        // picture.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // mkdirs lets FileOutputStream create the file even when target does not exist yet.
        new java.io.File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
        shadowOf(getMainLooper()).idle();
    }
}
