/*
 * Signs in account 3 and builds MainActivity, then waits until some shown ListView has data rows
 * and advances the main looper by one simulated second before capturing the screen. feedShown and
 * collectTexts both walk the view tree depth first, and collectTexts skips any hidden subtree. The
 * screen is laid out again at its current size and drawn into a bitmap, which needs the NATIVE
 * graphics mode for real rendering.
 */
package net.briverix.android.briverix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import net.briverix.server.SignIn;
import net.briverix.server.TestBackend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README: mvn -q test -Dtest=Start): the backend replacement, a signed-in
 * seeded guest, and MainActivity showing the home feed; prints the texts on screen and writes
 * target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * The backend is started once for the class, before any test runs.
     */
    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @Test
    public void start() throws Exception {
        SignIn.signIn(RuntimeEnvironment.getApplication(), 3);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View screen = activity.getWindow().getDecorView();
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return feedShown(screen);
            }
        });
        // Runs main-looper messages posted up to one second ahead, so delayed work is done before
        // the capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        StringBuilder texts = new StringBuilder();
        collectTexts(screen, texts);
        System.out.println(texts);

        // Measuring with EXACTLY specs at the current size, then laying out, gives the views
        // settled bounds before drawing.
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getWidth(), screen.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screens/start.png");
        // Creates target/screens if it is missing; the result is not checked, and a failure shows
        // up when the stream opens.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen: " + file.getAbsolutePath());
    }

    /** A list with rows besides its header and footer is on screen. */
    private static boolean feedShown(View view) {
        if (view instanceof ListView && view.isShown()) {
            ListView list = (ListView) view;
            // The adapter count includes header and footer rows, so it must exceed them. For
            // example, with one header and one footer, a count of 3 means one data row.
            return list.getAdapter() != null && list.getAdapter().getCount()
                    > list.getHeaderViewsCount() + list.getFooterViewsCount();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The search stops at the first shown list that has data rows.
                if (feedShown(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A view that is not shown, or has a hidden ancestor, is skipped with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped, so blank labels add no empty lines to the output.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
