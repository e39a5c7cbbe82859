package com.brinelor.robot;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinelor.robot.ui.YLSplashActivity;
import com.unisound.unikar.cloud.CloudStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command, not a test: `mvn -q test -Dtest=AppStart`. Starts the cloud stand-in on loopback, then the app
 * from its launcher as Android would, lets the splash delay pass, prints the activity in front with its visible texts
 * and saves a screenshot to target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        CloudStandIn cloud = YLTestCloud.start();
        System.out.println("Cloud stand-in at " + cloud.url());
        Activity splash = Robolectric.buildActivity(YLSplashActivity.class).setup().get();
        // Moves looper time on seven seconds without waiting for them; if this is shorter than the
        // splash delay, no started intent is recorded and the next line fails.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The class is loaded by name from the intent's component, and the intent goes along with
        // it, so the screen sees whatever extras the splash put in.
        Activity front = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        // Fifty rounds, each an idle plus a 20 ms sleep, give about one second of real time for
        // callbacks posted from other threads to arrive.
        for (int i = 0; i < 50; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("Activity in front: " + front.getClass().getSimpleName());
        View root = front.getWindow().getDecorView();
        printTexts(root);
        // Exact measure specs and a layout at 1080 by 1920 give the screenshot that size, whatever
        // the emulated display is.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        cloud.stop();
    }

    /**
     * Walks the tree depth first; a view that is not VISIBLE is skipped with all its children. A
     * TextView prints its text, or its hint in parentheses when the text is empty, so an empty
     * field with hint "Phone" prints "(Phone)".
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text.length() > 0) {
                System.out.println("  " + text);
            } else if (hint != null && hint.length() > 0) {
                System.out.println("  (" + hint + ")");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
