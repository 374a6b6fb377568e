/*
 * Runs the app once under Robolectric from its launcher intent and reports what it reaches, either
 * as a JUnit test or through main. start drives the flow: it seeds a device id, builds
 * SplashActivity, and pumps the main looper through waitFor until Splash has started another
 * activity. It then builds MainActivity from that same intent and waits until firstPage finds the
 * first category's page holding templates. shot idles the looper and renders a window's decor view
 * to a PNG under target/, and the categories, the first page's templates and any dialog left
 * showing are printed. main wraps the test in JUnitCore and turns its outcome into the process
 * exit status.
 */
package com.solnero.oneclickvideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;

import com.solnero.baselibrary.model.webbean.aedata.Data;
import com.solnero.oneclickvideo.activity.AE.MainViewPageFragment;
import com.solnero.oneclickvideo.activity.MainActivity;
import com.solnero.oneclickvideo.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's start: launches the app from its launcher activity (SplashActivity) against the
 * backend named by -Doneclickvideo.api, follows it to MainActivity, prints what the screen shows
 * and writes a screenshot of each screen it reaches under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // The property is only printed here; "null" in the output means no backend was named on
        // the command line.
        System.out.println("backend: " + System.getProperty("oneclickvideo.api"));
        // A device always has an ANDROID_ID (the app's device id); Robolectric starts with none.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c3a9b7d2468");
        // Built the way a launcher builds it, so Splash receives the same action and category as
        // on a real cold start.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        // setup() carries the activity through create, start and resume, so the splash is on
        // screen before its screenshot.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        shot(splash.getWindow().getDecorView(), "start-1-splash");
        // peek leaves the intent queued so the next line can take it. waitFor gives up silently
        // after 5 s, which is why the null check follows.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) throw new AssertionError("SplashActivity opened nothing");
        System.out.println("SplashActivity opened " + next.getComponent().getShortClassName());

        // Starting from the intent Splash produced keeps whatever extras Splash put on it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Categories and templates arrive over the network, so this polls for up to 15 s until the
        // first page exists and has a non-empty list.
        waitFor(() -> firstPage(main) != null && !firstPage(main).getCurrentDataList().isEmpty(), 15000);
        List<Data> titles = main.getTitleAdapter().getTitleArraylist();
        StringBuilder line = new StringBuilder("categories:");
        for (Data d : titles) line.append(" [").append(d.getName()).append(']');
        System.out.println(line);
        // Looked up again because the wait can end by timeout with no page created, which the null
        // branch reports.
        MainViewPageFragment page = firstPage(main);
        if (page == null) {
            System.out.println("first page: not shown");
        } else {
            System.out.println("first page (" + page.getData().getName() + "): " + page.getCurrentDataList().size() + " templates");
            for (int i = 0; i < page.getCurrentDataList().size(); i++) {
                System.out.println("  " + (i + 1) + ". " + page.getCurrentDataList().get(i).getName()
                        + ("1".equals(page.getCurrentDataList().get(i).getIs_vip()) ? " (VIP)" : ""));
            }
        }
        shot(main.getWindow().getDecorView(), "start-2-main");
        // Only the most recent dialog is checked, and any dialog still showing is printed and
        // captured under the privacy-terms name.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog shown over MainActivity: privacy terms");
            shot(dialog.getWindow().getDecorView(), "start-3-privacy-terms");
        }
    }

    /**
     * Returns null until the title adapter holds at least one title and a page fragment has
     * created its view. The match is by object identity with the first title's Data, so a page
     * holding an equal but different Data object is skipped.
     */
    private static MainViewPageFragment firstPage(MainActivity main) {
        if (main.getTitleAdapter() == null || main.getTitleAdapter().getTitleArraylist().isEmpty()) return null;
        Data first = main.getTitleAdapter().getTitleArraylist().get(0);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainViewPageFragment && ((MainViewPageFragment) f).getData() == first && f.getView() != null) {
                return (MainViewPageFragment) f;
            }
        }
        return null;
    }

    /** Runs the main looper (and the clock) until the condition holds, letting network threads answer. */
    private static void waitFor(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        // Each round advances the looper clock by 100 ms and then sleeps 50 ms of real time so
        // network threads can post their answers. On timeout it returns without failing, and the
        // final idle runs anything posted after the last check.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so pending layout and drawing run. Sizes are clamped to at least 1 because
     * Bitmap.createBitmap rejects a zero dimension, so a view never laid out yields a 1x1 image.
     * The target/ directory must already exist or FileOutputStream throws.
     */
    private static void shot(View root, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/" + name + ".png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot: " + out.getPath() + " (" + w + "x" + h + ")");
    }

    /**
     * Prints each failure's stack trace and exits with 0 when the test passed, 1 otherwise, so a
     * script can branch on the result.
     */
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(AppStart.class);
        r.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.out.println(r.wasSuccessful() ? "start: ok" : "start: failed");
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
