package com.syvorix.asus2;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android would, with Robolectric as the host (not a test; stubs/start.sh runs
 * it with -Dtest=Launcher inside the private network namespace). It starts the stand-in devices on
 * the folder of property start.folder (or on a few WAV files it writes), opens MainActivity, runs
 * until the Library screen lists the stand-in media server, prints the texts on the screen and
 * saves a screenshot to property start.screenshot (default target/screenshot.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    private static final int WIDTH = 480;
    private static final int HEIGHT = 800;

    @Test
    public void start() throws Exception {
        String folder = System.getProperty("start.folder", "");
        File screenshot = new File(System.getProperty("start.screenshot", "target/screenshot.png")).getAbsoluteFile();
        long timeoutMs = Long.parseLong(System.getProperty("start.timeout", "30000"));

        AppHost host = new AppHost();
        try {
            host.startDevices(folder.isEmpty() ? AppHost.writeWavFolder(3, 10) : new File(folder));
            final MainActivity activity = host.startMain();
            boolean listed = host.waitUntil(() -> librariesListed(host.list()), timeoutMs);

            View decor = activity.getWindow().getDecorView();
            AppHost.layout(decor, View.MeasureSpec.EXACTLY, WIDTH, HEIGHT);
            System.out.println("Title: " + activity.getSupportActionBar().getTitle());
            List<String> texts = new ArrayList<String>();
            collectTexts(activity.findViewById(android.R.id.content), texts);
            for (String text : texts)
                System.out.println("  " + text);
            for (Dialog dialog : showingDialogs()) {
                System.out.println("Dialog:");
                texts.clear();
                collectTexts(dialog.getWindow().getDecorView(), texts);
                for (String text : texts)
                    System.out.println("  " + text);
            }
            save(decor, screenshot);
            System.out.println("Screenshot: " + screenshot);
            assertTrue("no media server listed on the Library screen within " + timeoutMs + " ms", listed);
        } finally {
            host.tearDown();
        }
    }

    /** True when the Library screen's list holds at least one media server. */
    private static boolean librariesListed(ListView listView) {
        return listView != null && listView.getAdapter() instanceof ASLibraryFragment.ASLibraryAdapter
                && !((ASLibraryFragment.ASLibraryAdapter) listView.getAdapter()).libraries.isEmpty();
    }

    private static List<Dialog> showingDialogs() {
        List<Dialog> dialogs = new ArrayList<Dialog>();
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing())
                dialogs.add(dialog);
        return dialogs;
    }

    /** The texts of the visible TextViews under view, in layout order. */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }

    /** Draws the activity's window, and each showing dialog centred over it, into a PNG file. */
    private static void save(View decor, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (Dialog dialog : showingDialogs()) {
            View dialogDecor = dialog.getWindow().getDecorView();
            AppHost.layout(dialogDecor, View.MeasureSpec.AT_MOST, WIDTH * 9 / 10, HEIGHT);
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((WIDTH - dialogDecor.getWidth()) / 2, (HEIGHT - dialogDecor.getHeight()) / 2);
            dialogDecor.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
