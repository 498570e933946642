/*
 * Drives the activities in a loop: after each one is set up and the main looper drained, its
 * shadow's next started intent decides the next front activity, and only intents naming a class in
 * this app's package are followed. Once no more starts are found, it waits a bounded real time for
 * work on other threads, walks the visible view tree for texts and draws the decor view into a PNG
 * named after the front activity.
 */
package com.valvitro.snoopdetector;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way the host does: the launcher activity, then each activity of this app
 * that the front one starts, as the system would. Prints the front screen's visible texts and
 * writes its picture to target/screens/. Run it with the command in the README; it is not one of
 * the tests. With -Dstart.setupComplete=true it starts as after setup: setup complete, powered on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Boolean.getBoolean reads a JVM system property, so this is false unless the property is
        // set to true. The prefs are written before the activity is built so that its setup sees
        // them.
        if (Boolean.getBoolean("start.setupComplete")) {
            MainActivityTest.prefs().edit().putBoolean("prefs_setup_completeV3", true).putBoolean("prefs_poweredOn", true).commit();
        }
        Activity front = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains posted main-thread work so that starts made from callbacks posted during setup
        // are recorded before the loop looks.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        // getNextStartedActivity removes one intent per call, so the loop ends once the current
        // front activity has started nothing more. Each new front activity's own starts are read
        // on the next turn.
        while ((next = shadowOf(front).getNextStartedActivity()) != null) {
            // Implicit intents and intents for other packages are skipped, since there is no class
            // in this app to build for them.
            if (next.getComponent() == null
                    || !next.getComponent().getPackageName().equals(front.getPackageName())) continue;
            Class<? extends Activity> type =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // Passing the intent makes its action and extras available to the new activity's
            // getIntent().
            front = Robolectric.buildActivity(type, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // let the screen's background work (such as Checkout's inventory answer) reach it
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View decor = front.getWindow().getDecorView();
        System.out.println("Front screen: " + front.getClass().getSimpleName());
        printTexts(decor);
        // The decor view's size comes from the layout done during setup. PNG is lossless, so the
        // quality value of 100 has no effect.
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        File file = new File("target/screens/" + front.getClass().getSimpleName() + ".png");
        // Creates target/screens if it is missing; FileOutputStream overwrites an earlier picture
        // of the same screen.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // isShown is false if this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) return;
        // Empty texts are skipped, and the rest print in depth-first tree order, indented two
        // spaces.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
