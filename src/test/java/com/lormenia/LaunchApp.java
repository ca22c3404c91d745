package com.lormenia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lormenia.activity.LaunchActivity;
import com.lormenia.activity.MainActivity;
import com.lormenia.server.StubServer;
import com.lormenia.testsupport.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): starts the backend stand-in, launches LaunchActivity as the system
 * would, lets the splash pass to MainActivity, prints what the screen shows and saves it as a PNG.
 * Its name does not end in Test, so `mvn test` runs it only when asked by -Dtest=LaunchApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        System.out.println("backend stand-in on port " + StubServer.launch());
        final LaunchActivity splash = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        System.out.println("splash shown: " + splash.getClass().getSimpleName());
        // Waits in real time for the background fetch. Only then is the looper clock moved, so the
        // splash's timed step acts on loaded data.
        AppTest.waitUntil("the first image page", () -> LaunchActivity.list != null);
        // Advances the paused main looper 5 s so the splash's delayed posts run. The activity it
        // starts is only recorded, so it is built from that intent next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Built from the splash's own intent, so MainActivity gets the extras a real launch
        // passes.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        final View root = main.getWindow().getDecorView();
        AppTest.waitUntil("the image feed", () -> {
            ListView list = (ListView) root.findViewById(R.id.image_list_view);
            return list != null && list.getChildCount() > 0;
        });
        // Lets Fresco and UIL bring the pictures in.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        System.out.println("screen: " + main.getClass().getSimpleName());
        print(root, "  ");
        // The root must already be laid out. A zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/start.png");
        // Creates target/screenshots when missing. Each run overwrites start.png.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("picture saved to " + out.getAbsolutePath());
    }

    /** Prints the texts shown on the screen, one line each; list rows are indented. */
    private static void print(View view, String indent) {
        // A hidden view, or one wholly off screen, is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Only children of a ListView go one step deeper. For example, a text inside a row
                // of a list nested in another list gets four extra spaces.
                print(group.getChildAt(i), view instanceof ListView ? indent + "  " : indent);
            }
        }
    }
}
