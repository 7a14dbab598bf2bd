/*
 * Runs this JUnit class from its own main: main starts the StubServer from TestSupport.server(),
 * sets system properties, runs launch() through JUnitCore under Robolectric, then stops the server
 * and exits with the result. launch() resolves the package's launch intent. show() builds that
 * activity and prints every visible non-empty text in its view tree. It then renders the screen at
 * 1080x1920 into a PNG, and launch() repeats this for the next activity the first one started, if
 * any.
 */
package cn.oblavan.manager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.oblavan.manager.server.StubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The program's start here: starts the stand-in server, points the app at it, launches the
 * manifest's LAUNCHER activity under Robolectric (the app's host here), prints the texts on the
 * screen and writes it to a PNG; the same for the screen it sends the user on to.
 * Run: mvn -B test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        // Set before runClasses so the Robolectric runner sees it when JUnitCore creates it for
        // this class.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Only filled when no http.agent was given on the command line, so a -D value wins.
        if (System.getProperty("http.agent") == null) {
            System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; Robolectric Build/AP3A)");
        }
        // The server starts before any test runs and is stopped only after runClasses returns, so
        // it serves the whole run.
        StubServer server = TestSupport.server();
        System.out.println("stand-in server: " + server.baseUrl());
        // Runs the @Test methods under the class's @RunWith runner; failures are collected in the
        // Result rather than thrown here.
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        server.stop();
        // Exit code 0 only when every test passed; System.exit ends the JVM even if other threads
        // are still alive.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first screen's PNG is written before looking for a follow-on screen.
        Activity activity = show(launch, "target/start-1.png");
        // A second PNG is written only when the first screen started another activity; null means
        // it started none.
        Intent next = TestSupport.nextStarted(activity);
        if (next != null) {
            show(next, "target/start-2.png");
        }
    }

    private static Activity show(Intent intent, String png) throws Exception {
        // The activity class is loaded by name from the intent's component, so whichever activity
        // the manifest marks as launcher is shown.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity from create through resume, and visible() makes its window
        // shown so the decor view can be drawn.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
        // Settling first lets work posted during startup run before any text is read.
        TestSupport.settle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + cls.getSimpleName());
        printTexts(root);
        // Measured and laid out exactly at 1080x1920 before drawing, so every PNG has that size
        // and layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; the stream is closed even if compress
        // throws.
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + png);
        return activity;
    }

    /**
     * Depth-first in child order, so texts print in view-tree order; a view that is not VISIBLE
     * hides its whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their labels print; empty texts are
        // skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
