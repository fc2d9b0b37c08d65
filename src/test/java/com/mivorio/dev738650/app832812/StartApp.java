/*
 * Runs the index screen under Robolectric with native graphics on a fixed 360x640 dp xhdpi screen,
 * that is 720x1280 px. It waits for the visible thumbnails, prints the title and how many are
 * shown, and saves a PNG of the window. It asserts nothing, so a partial load still prints and
 * saves.
 */
package com.mivorio.dev738650.app832812;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start, not a test: `mvn -q test -Dtest=StartApp` launches the manifest's launcher,
 * lets its thumbnails load, prints what the screen shows and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        ActivityController<Gallery161576> controller =
                Robolectric.buildActivity(Gallery161576.class).setup();
        Gallery161576 index = controller.get();
        RecyclerView recycler = (RecyclerView) index.findViewById(R.id.recycler);
        int shown = 0;
        // Polls up to 200 times at 10 ms, about 2 seconds, stopping once every adapter item shows
        // a drawable. Only attached children are counted, so when the grid shows fewer cells than
        // there are items, the loop runs to its limit.
        for (int wait = 0; wait < 200 && shown < recycler.getAdapter().getItemCount(); wait++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            // The count is a fresh snapshot each round, because cells fill in between rounds.
            shown = 0;
            for (int i = 0; i < recycler.getChildCount(); i++) {
                ImageView thumbnail = (ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail);
                if (thumbnail.getDrawable() != null) {
                    shown++;
                }
            }
        }
        System.out.println("Title: " + index.getTitle());
        System.out.println("Thumbnails shown: " + shown + " of " + recycler.getAdapter().getItemCount());
        // Drawing the decor view into a bitmap of its own size captures the laid-out window,
        // toolbar included.
        View decor = index.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        // The path is relative to the working directory, and its target folder must already exist,
        // as it does during a Maven build.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }
}
